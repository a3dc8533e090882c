package com.ralrerix.web.objects.admin.monitors;

public interface MonitorSort {

    /**
     * Adds a condition to this sort request. Add multiple conditions to support
     * secondary &amp; tertiary sort order.
     * 
     * @param field
     *            field to sort on
     * @param order
     *            sort order
     * @return a MonitorCondition object representing this sort condition
     */
    public MonitorSortCondition add(int field, int order);

    /**
     * Retrieves the Sort Condition at the specified index.
     * 
     * @param index
     *            Retrieve the Sort Condition at this position in the list
     * @return the Sort Condition at the specified position in the list
     */
    public MonitorSortCondition get(int index);

    /**
     * Removes the Sort Condition to be removed.
     * 
     * @param condition
     *            Sort Condition to be removed.
     */
    public void remove(MonitorSortCondition condition);

    /**
     * Removes the Sort Condition at the specified index
     * 
     * @param index
     *            Index of the Sort Condition to remove
     */
    public void remove(int index);

    /**
     * The current number of Sort Conditions in the list.
     * 
     * @return The current number of Sort Conditions in the list.
     */
    public int size();

    /**
     * Removes all Sort Conditions from the list.
     */
    public void clear();
}
