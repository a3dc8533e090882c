package com.ralrerix.web.transform;

public interface LayoutSourceDefns {

    /**
     * @return the number of items in the collection
     */
    public int getCount();

    public void remove(int index) throws IndexOutOfBoundsException, UnsupportedOperationException;

    public void remove(String name) throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * Gets the LayoutSourceDefn element at the given index.
     * @param index the 0-based index
     * @returns the LayoutSourceDefn element
     */
    public LayoutSourceDefn getLayoutSourceDefn(int index) throws IndexOutOfBoundsException;

    /**
     * Gets the LayoutSourceDefn element for the specified name.
     * @param name the element name
     * @return the LayoutSourceDefn object
     * @exception IllegalArgumentException If an invalid name is specified.
     */
    public LayoutSourceDefn getLayoutSourceDefn(String name) throws IllegalArgumentException;

    /**
     * Adds a new LayoutSourceDefn element with the specified name and returns
     * the added LayoutSourceDefn
     * @param name the element name
     * @return the LayoutSourceDefn object
     * @exception IllegalArgumentException If an invalid name is specified.
     * @exception UnsupportedOperationException If attempting to put an invalid
     *            element to this collection.
     */
    public LayoutSourceDefn newLayoutSourceDefn(String name) throws IllegalArgumentException, UnsupportedOperationException;
}
