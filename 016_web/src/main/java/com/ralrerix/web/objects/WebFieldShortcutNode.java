package com.ralrerix.web.objects;

/**
 * Shortcut node (node type 18) that refers to a field of a transaction: the key of the document
 * node the field belongs to, the key of the field and the data type of its values.
 */
public interface WebFieldShortcutNode extends WebNode {

    /**
     * Returns the key of the document node the field belongs to.
     */
    public String getNodeKey();

    /**
     * Returns the key of the field.
     */
    public String getFieldKey();

    /**
     * Returns the data type of the field's values, -1 when unknown.
     */
    public int getDataType();

    /**
     * Returns the name shown for the field.
     */
    public String getName();
}
