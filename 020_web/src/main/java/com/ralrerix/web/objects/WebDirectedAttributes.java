package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebDirectedAttributes {

    /**
     * Adds a WebDirectedAttribute to the collection.
     *
     * @param a The WebAttribute to add.
     * @param dir An int that indicates the direction of the directed attribute.    */
    public WebDirectedAttribute add (WebAttribute a, int dir);

    /**
     * Get the directed attribute at the given position.
     *
     * @param  n  int Position of the directed attribute to retrieve.
     * @exception IndexOutOfBoundsException If index is less than zero or greater than or equal to the number of directed attributes in the collection.    */
    public WebDirectedAttribute get (int n) throws IndexOutOfBoundsException;

    /**
     * Remove a WebDirectedAttribute from the collection
     *
     * @param n The ordinal number of the WebDirectedAttribute to remove.
     * @exception IndexOutOfBoundsException If index is less than zero or greater than or equal to the number of directed attributes in the collection.    */
    public void remove (int n) throws IndexOutOfBoundsException;

    /**
     * Returns the number of WebDirectedAttributes in the collection.
     *
     * @return int Collection size.
     */
    public int size ();

    /**
     * Returns true if this collection contains no elements.
     *
     * @return boolean True if this collection contains no elements.
     */
    public boolean isEmpty ();

    /**
     * Removes all elements from this collection.
     */
    public void clear();

    /**
     * Returns an enumeration of the directed attributes in this collection.
     *
     * @return Enumeration collection of WebDirectedAttributes
     */
    public Enumeration elements();
}
