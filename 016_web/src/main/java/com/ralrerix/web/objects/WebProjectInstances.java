package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebProjectInstances {
    /**
     * The statuses of the projects that are loaded and run jobs: active (0) and execution idle (1).
     */
    public static final int[] STATUS_ACTIVE_EXECIDLE = { 0, 1 };


    /**
     * returns the number of project instances in this list.
     *
     * @return the number of project instances in this list
     */
    public int size();

    /**
     * returns <code>true</code> if this collection contains no project instances.
     *
     * @return <code>true</code> if this collection contains no project instances
     */
    public boolean isEmpty();

    /**
     * returns the list items stored at the indicated index position.
     *
     * @param index an index into this collection, where 0 indicates the first position
     *
     * @return the list item stored at that position in the collection
     */
    public WebProjectInstance get(int index) throws IndexOutOfBoundsException;

    /**
     * is a legacy enumeration method.  Returns an enumeration of the project instances.
     *
     * @return an enumeration of the project instances
     */
    public Enumeration<WebProjectInstance> elements();

    /**
     * returns the list item with the specified id.
     *
     * @param id the id of the desired list item
     *
     * @return the list item with the specified id
     *
     * @throws <code>java.lang.IllegalArgumentException</code> if the list item was not found
     */
    public WebProjectInstance itemByID(int id) throws IllegalArgumentException;

    public WebProjectInstance itemByName(String name) throws IllegalArgumentException;

    public WebProjectInstance itemByDSSID(String id) throws IllegalArgumentException;

    /**
     * Drops the parsed list so the next access reparses cachedXML with the new filter. A null array
     * disables filtering.
     */
    public void setFilterStatus(int[] iStatus);

    public WebProjectInstances find(int[] iStatus);

    /**
     * returns the list item with the specified name and case sensitivity.
     *
     * @param name the name of the desired list item
     * @param t true indicates that the search should be case insensitive
     *
     * @return the list item with the specified name
     *
     * @throws java.lang.IllegalArgumentException if the list item was not found
     */
    public WebProjectInstance itemByName(String name, boolean t) throws IllegalArgumentException;
}
