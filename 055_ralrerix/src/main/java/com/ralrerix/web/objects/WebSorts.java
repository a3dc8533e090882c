package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * A collection of WebSort objects.
 */
public interface WebSorts {

	// Add methods

	/**
	 * Adds a new, default WebSort object to the end of the collection of WebSort objects.
	 * @param p_sortType The sort type of sort element WebConstants.SORT_TYPE_...
	 * @return The new WebSort object
	 * @throws UnsupportedOperationException is thrown when the given sort type is not supported.
	 * @throws IllegalArgumentException is thrown when the given sort type is invalid
	 * @see com.ralrerix.web.objects.WebMetricSort
	 * @see com.ralrerix.web.objects.WebAttributeFormSort
	 * @see com.ralrerix.web.objects.WebAttributeSort
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_ATTRIBUTES
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_ALL
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_ATTRIBUTELATTICE
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_ELEMENTS
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_FORM
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_IMPLICIT
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_METRICEXPRESSION
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_METRICHIERARCHICAL
	 */
	public abstract WebSort add(int p_sortType)
		throws IllegalArgumentException, UnsupportedOperationException;

	/**
	 * Adds a new, default WebSort object to the collection of WebSort objects.
	 * @param p_sortType The sort type of sort element WebConstants.SORT_TYPE_...
	 * @param p_position The key of the sort at whose place the new sort is inserted,
	 *                   or -1 to append the new sort at the end
	 * @return The new WebSort object
	 * @throws IllegalArgumentException is thrown when the given sort type is invalid
	 * @throws UnsupportedOperationException is thrown when the given sort type is not supported.
	 * @see com.ralrerix.web.objects.WebMetricSort
	 * @see com.ralrerix.web.objects.WebAttributeFormSort
	 * @see com.ralrerix.web.objects.WebAttributeSort
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_ATTRIBUTES
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_ALL
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_ATTRIBUTELATTICE
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_ELEMENTS
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_FORM
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_IMPLICIT
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_METRICEXPRESSION
	 * @see com.ralrerix.web.objects.WebConstants#SORT_TYPE_METRICHIERARCHICAL
	 */
	public abstract WebSort add(int p_sortType, int p_position)
		throws IllegalArgumentException, UnsupportedOperationException;

	/**
	 * Returns the WebSort object given by the index.
	 * Indexes used by this method are zero-based.
	 * @throws IndexOutOfBoundsException is thrown when the index is
	 *                                   outside the range [0..Size-1]
	 * @param p_position The index of the sort element
	 * @see #remove(int)
	 * @see #size
	 * @return the sort at index p_position in this collection
	 */
	public abstract WebSort get(int p_position) throws IndexOutOfBoundsException;

	/**
	 * Returns the WebSort object given by the key (a unique identification).
	 * @param p_key
	 * @return The sort that has the unique identifier p_key in this collection.
	 * @throws IllegalArgumentException is thrown when p_key is not a valid key for
	 *                                  this sorts collection.
	 * @see #getItemByKey(int)
	 * @see #removeItemByKey(int)
	 */
	public abstract WebSort getItemByKey(int p_key) throws IllegalArgumentException;

	/**
	 * Removes the sort at the given index from this sorts collection.
	 * @throws IndexOutOfBoundsException is thrown when p_position is
	 *                                   outside the range [0..Size-1]
	 * @param p_position The zero-based index of the WebSort object
	 * @see #get(int)
	 * @see #removeItemByKey(int)
	 */
	public abstract void remove(int p_position)
		throws IndexOutOfBoundsException;

	/**
	 * Removes the sort with p_key from this sorts collection.
	 * @throws IllegalArgumentException is thrown when p_key is invalid.
	 * @param p_key the key of the sort that is to be removed from this collection
	 * @see #getItemByKey(int)
	 * @see #remove(int)
	 */
	public abstract void removeItemByKey(int p_key)
		throws IllegalArgumentException;

	/**
	 * Removes all the WebSort objects from the WebSorts collection.
	 * @see #size
	 */
	public abstract void clear();

	/**
	 * Changes the position of the sort at fromPosition to toPosition and
	 * re-order the positions of the sorts in the collection.
	 * @param fromPosition - the position of the sort to be moved.
	 * @param toPosition - the new position of the sort.
	 * @throws IllegalArgumentException is thrown when the given fromPostion or
	 *                                  toPosition is out of the range [1..Size].
	 */
	public abstract void move(int fromPosition, int toPosition)
		throws IllegalArgumentException;

	/**
	 * Returns true if there are no WebSort objects in the collection.
	 *
	 * @see com.ralrerix.utils.SimpleListObj#isEmpty()
	 * @see #clear
	 * @see #size
	 * @return True if the WebSorts collection is empty, false otherwise.
	 */
	public abstract boolean isEmpty();

	/**
	 * Returns the number of WebSort objects in the WebSorts collection.
	 * @see #clear
	 * @see #isEmpty
	 * @return Size of this sorts collection
	 */
	public abstract int size();

	/**
	 * Test whether this sorts collection contains a sort with its key equal to p_key.
	 * @param p_key
	 * @return true if this sort collection contains a sort with the key p_key, false otherwise.
	 */
	public abstract boolean containsKey(int p_key);

	/**
	 * Enumerates the sorts in the collection.
	 * @see java.util.Enumeration
	 * @return An Enumeration of all the sorts in the collection
	 */
	public abstract Enumeration elements();

	/**
	 * Returns true when the sorts on the axis keep each element under its parent.
	 */
	public abstract boolean getRespectParent();
}
