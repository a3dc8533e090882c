package com.ralrerix.web.objects;

/**
 * Group-by subtotal instance (type 3): a list of unit lists, each one subtotal grouping.
 */
public interface WebGroupBySubtotalInstance extends WebSubtotalInstance {

    /**
     * Returns the lists of subtotal units.
     */
    public SimpleList getListOfSubtotalUnits();

    /**
     * Returns a new, empty list of units; it is not added to the lists until the caller adds it.
     */
    public SimpleList addNewSubtotalUnits();
}
