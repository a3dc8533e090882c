package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebGridPageHeaders extends WebGridHeaders {

    /** Returns the index into the array of gridHeaders from whence we started
     *	supplying items. This is always the first element in the
     *	<code>gridHeaders</code> list.
     *
     *  @return 	The starting element from whence this list of items was supplied.
     */
    public int getBlockBegin();

    /** Returns the block count of this list, which is always 0.
     *
     *  @return 	The block count of this list
     */
    public int getBlockCount();

    /** Returns the identified item from within the Collection of page headers.
     *
     *  @param index An int containing the index of the headers desired.
     *  @return 	A single WebHeaders object from the collection of headers.
     */
    public WebHeaders get(int index);

    /** Returns the number of WebHeaders from this collection.
     *
     *  @return 	The number of page headers within this collection.
     */
    public int size();

    /**Returns an enumeration of the WebPageHeadersImpl
     *
     * @return 	A enumeration for the collection of Page Headers.
     */
    public Enumeration elements();

    /**Returns true if this collection of objects is empty.
     *
     * @return 	true if there are no objects within this collection.
     */
    public boolean isEmpty();

    /** Returns true if this collection of headers should be displayed in pagestyle = tree
     *
     * @return 	true if this collection of headers should be displayed in pagestyle = tree
     */
    public boolean isTreeStyle();
}
