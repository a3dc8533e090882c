package com.ralrerix.web.objects;

/**
 * This interface is a sub-interface of WebSort. A WebDefaultSort represents a
 * default sort object on a report. The sort target can be the metric, grid
 * attribute form, grid unit, grid total, or column grouping.
 * <p>
 * The setter and getter methods which apply to all sort objects are inherited
 * from WebSort.
 */
public interface WebDefaultSort extends WebSort {

	/**
	 * Returns the SortTarget of this sort
	 * 
	 * @return WebObjectInfo - The Object that is the SortTarget for this sort.
	 *         The specific WebObjectInfo sub-class returned depends on the type
	 *         of sort which is represented.
	 */
	public WebObjectInfo getTarget();

	/**
	 * Sets the SortTarget of this sort and marks the sorts as modified.
	 * 
	 * @param target -
	 *            The Object that is the SortTarget for this sort. The specific
	 *            sub-class required depends on the type of sort which is
	 *            represented.
	 * @throws IllegalArgumentException if target is null
	 */
	public void setTarget(WebObjectInfo target) throws IllegalArgumentException;

}
