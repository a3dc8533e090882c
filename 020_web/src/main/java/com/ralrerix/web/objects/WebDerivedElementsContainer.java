package com.ralrerix.web.objects;

/**
 * The owner of the derived elements of an attribute (a working set entry): it gives them their
 * factory and attribute, and adds their changes to the delta of its report.
 */
interface WebDerivedElementsContainer {

    public WebObjectsFactory getFactory();

    /**
     * Returns the ID of the attribute the derived elements belong to, or null.
     */
    public String getAttributeID();

    /**
     * Appends the derived element changes to 'buffer'.
     */
    public void appendDEDeltas(StringBuffer buffer, boolean flag);
}
