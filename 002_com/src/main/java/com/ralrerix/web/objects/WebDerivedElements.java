package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * A <i>WebDerivedElements</i> object is a collection of WebDerivedElement
 * objects, providing an interface for working with the collection. The order
 * of derived elements is the order in which the elements are displayed in the
 * grid.
 */

public interface WebDerivedElements {
    /**
     * Get the derived element at the given index.
     * 
     * @param index
     *            Zero based index
     * @return <code>{@link WebDerivedElement}</code> with the given index
     * @throws IndexOutOfBoundsException
     */
    public WebDerivedElement get(int index) throws IndexOutOfBoundsException;

    /**
     * Gets the derived element with the given name.
     * 
     * @param name
     *            Name of the derived element
     * @return <code>{@link WebDerivedElement}</code> with the given name
     * @throws IllegalArgumentException
     */
    public WebDerivedElement get(String name) throws IllegalArgumentException;

    /**
     * Gets the integer position of the derived element whose name is given.
     * 
     * @param name
     *            Name of the derived element
     * @return the integer position of the derived element whose name is given.
     *         Returns -1 if it doesn't exist.
     */
    public int indexOf(String name);

    /**
     * Adds a derived element at the given index. An index value of 0 inserts
     * the derived element at the head of the array (so that it is the first
     * derived element), while a negative index value or an index value of size
     * places it at the tail of the array (to make it the last element). If a
     * derived element with the given name exists, the new derived element is
     * used to replace the existing derived element.
     * 
     * @param deFrom
     *            <code>{@link WebDerivedElement}</code> to add
     * @param index
     *            Index at which to insert the derived element
     * @throws IllegalArgumentException
     * @throws IndexOutOfBoundsException
     */
    public void add(WebDerivedElement deFrom, int index)
            throws IllegalArgumentException, IndexOutOfBoundsException;

    /**
     * Removes a derived element at the given index.
     * 
     * @param index
     *            Index of derived element to remove
     * @return <code>{@link WebDerivedElement}</code> removed
     * @throws IndexOutOfBoundsException
     */
    public WebDerivedElement remove(int index) throws IndexOutOfBoundsException;

    /**
     * Removes a derived element with the given name.
     * 
     * @param DEName
     *            Name of the derived element to remove
     * @return <code>{@link WebDerivedElement}</code> removed, or
     *         <code>null</code> if there is no derived element with the given
     *         name
     */
    public WebDerivedElement remove(String DEName);

    /**
     * Change the DE position in the collection
     * 
     * @param oldName
     *            the old name to change position
     * @param newPos
     *            the new position to move to
     * @throws IllegalArgumentException
     * @throws IndexOutOfBoundsException
     */
    public void moveTo(String oldName, int newPos)
            throws IllegalArgumentException, IndexOutOfBoundsException;

    /**
     * Removes all derived elements.
     */
    public void clear();

    /**
     * Get the number of derived elements
     * 
     * @return Number of derived elements
     */
    public int size();

    /**
     * Test whether a derived element with the given name exists.
     * 
     * @param name
     *            Name of the derived element
     * @return True if exists and false otherwise.
     */
    public boolean contains(String name);

    /**
     * Get an enumeration of all derived elements.
     * 
     * @return An enumeration of all derived elements.
     */
    public Enumeration elements();

    /**
     * Is it editable
     * 
     * @return True if editable and false otherwise
     */
    public boolean isEditable();

    /**
     * Get linked object's name
     * 
     * <p>
     * linked object could be a view filter or threshold
     * 
     * @return linked object's name
     */
    public String getLinkedObjectName();

    /**
     * Test whether it is a linked DE
     */
    public boolean isLinked();

    /**
     * Get the position after which a new derived element is inserted; a residue element at the
     * end stays after new ones.
     * 
     * @return the insert position
     */
    public int getInsertPosition();

    /**
     * Test whether the derived elements are kept sorted rather than in their given order.
     */
    public boolean isSort();
}
