package com.ralrerix.web.transform;

import com.ralrerix.utils.concurrent.ReadWriteLock;

/**
 * Collection of source definitions, looked up by name or by index.
 */
public class LayoutSourceDefnsImpl
    extends AbstractStyleCatalogList
    implements LayoutSourceDefns {
    private static final String CLASS_NAME =
        LayoutSourceDefnsImpl.class.getName();

    protected static final String NODE_LAYOUT_SOURCE_DEFNS = "LayoutSourceDefns";

    public LayoutSourceDefnsImpl() {
        super();
    }

    LayoutSourceDefnsImpl(ReadWriteLock lock) {
        this();
    }

    /**
     * Gets the LayoutSourceDefn element at the given index.
     * @param index the 0-based index
     * @returns the LayoutSourceDefn element
     */
    public LayoutSourceDefn getLayoutSourceDefn(int index)
        throws IndexOutOfBoundsException{
        return (LayoutSourceDefn) get(index);
    }

    /**
     * Gets the LayoutSourceDefn element for the specified name.
     * @param name the element name
     * @return the LayoutSourceDefn object
     * @exception IllegalArgumentException If an invalid name is specified.
     */
    public LayoutSourceDefn getLayoutSourceDefn(String name)
        throws IllegalArgumentException {
        // Lookup by name; LayoutImpl.getLayoutSourceDefn resolves a layout's source through this
        // method.
        return (LayoutSourceDefn) get(name);
    }

    /**
     * Adds a new LayoutSourceDefn element with the specified name and returns
     * the added LayoutSourceDefn
     * @param name the element name
     * @return the LayoutSourceDefn object
     * @exception IllegalArgumentException If an invalid name is specified.
     * @exception UnsupportedOperationException If attempting to put an invalid
     *            element to this collection.
     */
    public LayoutSourceDefn newLayoutSourceDefn(String name)
        throws IllegalArgumentException, UnsupportedOperationException{
        // Creates and adds the entry, and the returned instance is the one stored in the list.
        return (LayoutSourceDefnImpl) newItem(name);
    }

    protected Class getListClass() {
        return LayoutSourceDefnImpl.class;
    }

    protected String getListNodeName() {
        return LayoutSourceDefnImpl.NODE_LAYOUT_SOURCE_DEFN;
    }
}
