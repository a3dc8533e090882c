package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectInfo;

public interface RWGroupBys {

    /**
     * Returns the Report as Editable definition object which contains this collection of group bys.
     *
     * @return the Report as Editable definition object which contains this collection of group bys.
     */
    public RWDefinition getRwDefinition();

    /**
     * Returns the number of group bys in the collection.
     *
     * @return the number of group bys in the collection.
     */
    public int size ();

    /**
     * Returns the indexed group by in the collection. The indexes of all group bys
     * in the collection are numbered uniformly, regardless of group by levels.
     *
     * @param index an integer specifying the group by index in the collection.
     *
     * @return the indexed group by in the collection.
     */
    public RWGroupBy get (int index);

    /**
     * Returns the group by in the collection identified by key.
     * <CODE>RWGroupBy.getKey()</CODE> returns the section key. 
     *
     * @param key a string specifying the group by key for which the group by is requested.
     *
     * @return the group by in the collection identified by <code>key</code>
     */
    public RWGroupBy getByKey(String key);

    /**
     * Returns the group by in the collection identified by group by level.
     *
     * @param level an integer specifying the group by level for which the group by is requested.
     *
     * @return the group by in the collection identified by <code>level</code>.
     *
     * @see EnumRWGroupByLevels
     */
    public RWGroupBy getByLevel(int level);

    /**
     * Returns the index of the group by in the collection.
     *
     * @param g group by for which the index in the collection is requested.
     *
     * @return the index of the group by in the collection, or -1 if is not found.
     */
    public int indexOf (RWGroupBy g);

    /**
     * Adds the object with the specified id and type, looked up in the default working set,
     * to the group by collection.
     *
     * @param id the id of the object to add to the group by collection.
     * @param type the type of the object to add to the group by collection.
     * @param key the key of the new group by.
     * @param beforeKey the key of the group by before which the new one is placed.
     *
     * @return the newly created group by.
     */
    public RWGroupBy add (String id, int type, String key, String beforeKey );

    /**
     * Adds an object to the group by collection.
     *
     * @param inf the object to be added as a WebObjectInfo object.
     * @param key the key of the new group by.
     * @param beforeKey the key of the group by before which the new one is placed.
     *
     * @return the newly created group by.
     */
    public RWGroupBy add (WebObjectInfo inf, String key, String beforeKey);

    /**
     * Adds an object to the group by collection together with header and footer entries.
     *
     * @param inf object to be added as a WebObjectInfo object
     * @param key the key of the new group by
     * @param beforeKey the key of the group by before which the new one is placed
     * @return the newly created group by
     */
    public RWGroupBy add (WebObjectInfo inf, String key, String beforeKey, String headerLeft, String headerCenter, String footerLeft, String footerRight);

    /**
     * Returns true if the object specified is in the group by collection.
     *
     * @param obj The object for which this method tests containment
     * in the group by objects collection.
     * @return  true if the object specified is in the group by collection
     */
    public boolean contains (WebObjectInfo obj);

    /**
     * Removes a group by object, specified by its key, from the group bys
     * collection. The method returns the RWGroupBy object that
     * was removed from the collection.
     *
     * @param key the key used to identify the group by that is to be removed from the collection.
     * @return the specified group by object that was removed from the collection.
     */
    public RWGroupBy removeByKey( String key );

    /**
     * Moves the group by object, indicated by the group by key, to the position
     * indicated by the <code>beforeKey</code>. If <code>beforeKey</code> is not specified,
     * the group by is moved before the group by at level 100.
     *
     * @param key the key used to identify the group by that is to be moved to a new location in the collection.
     * @param beforeKey the key used to identify the group by in front of which the group by specified by <code>key</code> will be placed.
     */
    public void moveByKey(String key, String beforeKey);

    /**
     * Returns <code>true</code> if the page-by tree is on the first page.
     *
     * @return whether or not this is the first page.
     */
    public boolean isFirstPage();

    /**
     * Returns <code>true</code> if the page-by tree is on the last page.
     *
     * @return whether or not this is the last page.
     */
    public boolean isLastPage();

    /**
     * Returns <code>true</code> if one or more invalid units are present in these group bys.
     *
     * @return <code>true</code> if one or more invalid units are present.
     */
    public boolean hasInvalidUnits();
}
