package com.ralrerix.web.objects;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * An ordered collection of display units with paging fields (block begin and count) and a child
 * count that may differ from size.
 */
public interface WebDisplayUnits
{

    public abstract void add(WebDisplayUnit webdisplayunit)
        throws UnsupportedOperationException;

    public abstract WebDisplayUnit get(int i)
        throws IndexOutOfBoundsException;

    public abstract void remove(int i)
        throws UnsupportedOperationException, IndexOutOfBoundsException;

    /**
     * Removes the given unit; throws IllegalArgumentException when it is not held.
     */
    public abstract void remove(WebDisplayUnit unit)
        throws UnsupportedOperationException, IllegalArgumentException;

    public abstract void clear()
        throws UnsupportedOperationException;

    public abstract boolean isEmpty();

    public abstract int size();

    public abstract Enumeration elements();

    /**
     * Returns the first match, including matches nested in unit details, or null.
     */
    public abstract WebDisplayUnit findItem(Object obj);

    /**
     * Returns a read-only collection of all matches, or null when there are none.
     */
    public abstract WebDisplayUnits findAllItems(Object obj);

    public abstract void highlightUnits()
        throws WebObjectsException;

    public abstract void highlightUnits(boolean flag)
        throws WebObjectsException;

    public abstract void addDetails(boolean flag)
        throws WebObjectsException;

    public abstract void setSelected(boolean flag);

    /**
     * May report a total larger than the units actually held.
     */
    public abstract int getChildCount();

    public abstract void setChildCount(int i);

    public abstract int getSelectedCount();

    public abstract int getBlockBegin();

    public abstract void setBlockBegin(int i);

    public abstract int getBlockCount();

    public abstract void setBlockCount(int i);

    public abstract int getObjectCount(int i);

    /**
     * Returns the number of folders in the collection, counting those outside the current block.
     */
    public abstract int getFolderCount();

    /**
     * Returns the units in order, each with its key, as WebDisplayUnitEntry objects.
     */
    public abstract Enumeration entries();

    public abstract boolean containsObject(WebDisplayUnit unit);

    public abstract boolean containsKey(int key);

    public abstract void removeItemByKey(int key)
        throws UnsupportedOperationException, IllegalArgumentException;

    /**
     * Orders the units in place; the comparator is given WebDisplayUnitEntry objects.
     */
    public abstract void sort(Comparator c);

    /**
     * Passes each unit to the visitor, for as long as it answers shallContinue; with recursive
     * set, the units inside each unit are visited too.
     */
    public abstract void applyVisitor(DisplayUnitsVisitor visitor, boolean recursive) throws WebObjectsException;

    /**
     * Returns the selected units; with recursive set, the selected units inside each unit too.
     */
    public abstract Enumeration getSelectedItems(boolean recursive) throws WebObjectsException;
}
