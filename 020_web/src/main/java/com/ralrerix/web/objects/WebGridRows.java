package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebGridRows {

    /** Returns the identified item from within the Collection of data values.
     *
     *  @param index An int containing the index of the row desired.
     *  @return A WebRow object from the Collection of data rows.
     */
    public WebRow get(int index);

    /** Returns the number of WebRows from this Collection.
     *
     *  @return The number of rows within this Collection.
     */
    public int size();

    /**Returns an enumeration of the WebGridRows
     *
     * @return 	A enumeration for the collection of WebRows.
     */
    public Enumeration elements();

    /**Returns true if this collection of objects is empty.
     *
     * @return 	true if there are no objects within this collection.
     */
    public boolean isEmpty();
}
