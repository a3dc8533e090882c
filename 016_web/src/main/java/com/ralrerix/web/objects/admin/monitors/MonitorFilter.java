package com.ralrerix.web.objects.admin.monitors;

/**
 * MonitorFilter allows the user to filter the data in a monitor result set by
 * the specified filter conditions.
 */
public interface MonitorFilter {
    /**
     * Add a filter condition to this filter.
     * 
     * @param criteria
     *            is the key according to which this filter criteria is based
     *            Note that CRITERIA_INVALID is not a valid criteria to use
     *            Also note that not all criterias are valid for all object
     *            types
     * 
     * @param comparisonOperator
     *            is the comparison operator used to evluate the filter
     * 
     * @param value
     *            is the String representation of the filter value
     * 
     * @return the newly created filter condition
     */
    public abstract MonitorFilterCondition add(int criteria, int comparisonOperator,
            String value);

    /**
     * Add a filter condition to this filter.
     * 
     * @param criteria
     *            is the key according to which this filter criteria is based
     *            Note that CRITERIA_INVALID is not a valid criteria to use
     *            Also note that not all criterias are valid for all object
     *            types
     * 
     * @param comparisonOperator
     *            is the comparison operator used to evluate the filter
     * 
     * @param nValues
     *            is an array of String values
     * 
     * @return the newly created filter condition
     */
    public abstract MonitorFilterCondition add(int criteria, int comparisonOperator,
            String[] nValues);

    /**
     * Find the filter condition at the specified index in this filter.
     * 
     * @param index
     *            is the index of the filter condition to find
     * 
     * @return the filter condition at the specified index
     */
    public abstract MonitorFilterCondition get(int index);

    /**
     * Get the size of this filter.
     * 
     * @return the number of filter condition contained in this filter
     */
    public abstract int size();

    /**
     * Clear this filter by removing all filter conditions.
     */
    public abstract void clear();

    /**
     * Remove the filter condition at the specified index from this filter.
     * 
     * @param index
     *            is the index of the filter condition to remove
     */
    public abstract void remove(int index);

    /**
     * Remove the specified filter condition from this filter.
     * 
     * @param condition
     *            is the filter condition to remove
     */
    public abstract void remove(MonitorFilterCondition condition);

    /**
	 * build the inbox filter xml from the filter objects.
	 * 
	 * @return the inbox filter xml.
	 */
	public abstract String buildInboxFilterXML();
}
