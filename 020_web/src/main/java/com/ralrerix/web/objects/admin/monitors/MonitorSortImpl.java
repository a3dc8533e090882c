package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.xml.XMLBuilder;

import java.util.ArrayList;

/**
 * <code>MonitorSortImpl</code> describes a sort order based on several fields
 * to provide a secondary and even a tertiary sort order based on sort field and
 * sort order.
 * 
 * <p>
 * Title: MonitorSortImpl
 * </p>
 * <p>
 * Description: package-protected
 * </p>
 * 
 * 
 */
class MonitorSortImpl implements MonitorSort {

    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.MonitorSortImpl";

    private ArrayList sortConditions;

    /**
     * Constructs a MonitorSort object
     */
    MonitorSortImpl() {
        this.sortConditions = new ArrayList();
    }

    // *********************************************
    // MonitorSort methods
    // *********************************************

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
    public MonitorSortCondition add(int field, int order) {
        // Conditions keep the order they were added in, and that order gives the primary,
        // secondary and tertiary sort.
        MonitorSortConditionImpl condition = new MonitorSortConditionImpl(
            field,
            order);
        sortConditions.add(condition);
        return condition;
    }

    /**
     * Retrieves the Sort Condition at the specified index.
     * 
     * @param index
     *            Retrieve the Sort Condition at this position in the list
     * @return the Sort Condition at the specified position in the list
     */
    public MonitorSortCondition get(int index) {
        // Throws instead of returning null, and uses the array exception rather than the list one.
        if (index < 0 || index >= sortConditions.size()) {
            throw new ArrayIndexOutOfBoundsException("Invalid index: " + index);
        }
        return (MonitorSortCondition) sortConditions.get(index);
    }

    /**
     * Removes the Sort Condition to be removed.
     * 
     * @param condition
     *            Sort Condition to be removed.
     */
    public void remove(MonitorSortCondition condition) {
        // Removes only the first matching entry, so a condition added twice needs two calls.
        if (sortConditions.contains(condition)) {
            sortConditions.remove(condition);
        }
    }

    /**
     * Removes the Sort Condition at the specified index
     * 
     * @param index
     *            Index of the Sort Condition to remove
     */
    public void remove(int index) {
        if (index < 0 || index >= sortConditions.size()) {
            throw new ArrayIndexOutOfBoundsException("Invalid index: " + index);
        }
        sortConditions.remove(index);
    }

    /**
     * The current number of Sort Conditions in the list.
     * 
     * @return The current number of Sort Conditions in the list.
     */
    public int size() {
        return sortConditions.size();
    }

    /**
     * Removes all Sort Conditions from the list.
     */
    public void clear() {
        sortConditions.clear();
    }

    // *********************************************
    // Additional methods
    // *********************************************

    /**
     * Returns an XML representation of the sort condition.
     * 
     * @return XML representation of the sort condition.
     */
    String buildXML() {
        XMLBuilder builder = new XMLBuilder();
        // With no conditions the result is an empty string, not an empty fss element.
        if (sortConditions.size() > 0) {

            builder.addChild("fss");
            // cn must equal the number of fs children that follow, for example 2 conditions give
            // cn="2".
            builder.addAttribute("cn", sortConditions.size());

            for (int i = 0; i < sortConditions.size(); i++) {
                ((MonitorSortConditionImpl) sortConditions.get(i))
                    .buildXML(builder);
            }

            builder.closeAll();
        }
        return builder.toString();
    }

}
