package com.ralrerix.web.objects;

/**
 * Shortcut node (node type 17) that refers to a unit of a grid in a document: the target object of
 * the unit, the attribute form used when the target is an attribute, and the key of the grid
 * node.
 */
public interface WebGridUnitShortcutNode extends WebShortcutNode {

    /**
     * Returns the attribute form used when the target is an attribute.
     */
    public WebAttributeForm getFormInfo();

    /**
     * Returns the key of the document node the grid unit belongs to.
     */
    public String getNodeKey();
}
