package com.ralrerix.web.transform;

public interface LayoutParserDefns {

    /**
     * @return the number of items in the collection
     */
    public int getCount();

    /**
     * Returns the name of the global parser.
     * This is the name of the default parser defined for this StyleCatalog.
     * @return The name of the global parser
     */
    public String getGlobalParserName();

    /**
     * Sets the name of the global parser.
     * This is the name of the default parser defined for this StyleCatalog.
     * If name is null, then the global parser isn't defined, the first element of the
     * LayoutParserDefns list will be used as the global parser.
     * @param name The name of the global parser
     */
    public void setGlobalParserName(String name);

    /**
     * Gets the LayoutParserDefn element at the given index.
     * @param index the 0-based index
     * @returns the LayoutParserDefn element
     */
    public LayoutParserDefn getLayoutParserDefn(int index) throws IndexOutOfBoundsException;

    /**
     * Gets the LayoutParserDefn element for the specified name.
     * @param name the element name
     * @return the LayoutParserDefn object
     * @exception IllegalArgumentException If an invalid name is specified.
     */
    public LayoutParserDefn getLayoutParserDefn(String name) throws IllegalArgumentException;

    public void remove(int index) throws IndexOutOfBoundsException, UnsupportedOperationException;

    public void remove(String key) throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * Adds a new LayoutParserDefn element with the specified name and returns
     * the added LayoutParserDefn
     * @param name the element name
     * @return the LayoutParserDefn object
     * @exception IllegalArgumentException If an invalid name is specified.
     * @exception UnsupportedOperationException If attempting to put an invalid
     *            element to this collection.
     */
    public LayoutParserDefn newLayoutParserDefn(String name) throws IllegalArgumentException, UnsupportedOperationException;

    public LayoutParserDefn getGlobalParserDefn();
}
