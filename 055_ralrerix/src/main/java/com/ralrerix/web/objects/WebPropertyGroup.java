package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * Read-only collection of property sets.
 */
public interface WebPropertyGroup extends WebPropertySets
{

    public abstract WebPropertySet get(int i)
        throws IndexOutOfBoundsException;

    public abstract boolean isEmpty();

    public abstract int size();

    public abstract Enumeration elements();

    /**
     * Lookups throw IllegalArgumentException when no set matches.
     */
    public abstract WebPropertySet getItemByName(String s)
        throws IllegalArgumentException;

    public abstract WebPropertySet getItemByID(String s)
        throws IllegalArgumentException;

    /**
     * Returns the property set of the given name, or null when the group has none.
     */
    public abstract WebPropertySet findItemByName(String name) throws IllegalArgumentException;

    /**
     * Returns the property set of the given ID, or null when the group has none.
     */
    public abstract WebPropertySet findItemByID(String id) throws IllegalArgumentException;

    /**
     * Returns true when the group holds a property set of the given name.
     */
    public abstract boolean hasItemByName(String name);
}
