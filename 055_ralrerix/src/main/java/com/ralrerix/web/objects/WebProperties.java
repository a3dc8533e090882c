/*
 * Declares an ordered collection of properties that can be looked up by position, ID or name. The
 * mutators declare UnsupportedOperationException, and the by-name and by-ID lookups declare
 * IllegalArgumentException. populate and getXML move the collection to and from an XML string.
 * findPropertyByName is the name lookup that declares no exception.
 */
package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebProperties
{

    public abstract WebProperty add(int i, String s, String s1)
        throws UnsupportedOperationException;

    public abstract void removeByName(String s)
        throws IllegalArgumentException, UnsupportedOperationException;

    public abstract void removeByID(int i)
        throws IllegalArgumentException, UnsupportedOperationException;

    public abstract void remove(int i)
        throws IndexOutOfBoundsException, UnsupportedOperationException;

    public abstract void clear()
        throws UnsupportedOperationException;

    public abstract WebProperty get(int i)
        throws IndexOutOfBoundsException;

    public abstract WebProperty getByID(int i)
        throws IllegalArgumentException, UnsupportedOperationException;

    public abstract WebProperty getByName(String s)
        throws IllegalArgumentException;

    public abstract int size();

    public abstract boolean isEmpty();

    public abstract void populate(String s)
        throws WebObjectsException;

    public abstract String getXML();

    public abstract Enumeration elements();

    public abstract WebProperty findPropertyByName(String s);

    /**
     * @return the name of the report's grid style in the user's language, null when the
     *         properties name no style
     */
    public abstract String getReportStyleLocalizedName();
}
