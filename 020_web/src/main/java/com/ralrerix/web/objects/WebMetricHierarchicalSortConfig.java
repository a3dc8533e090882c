package com.ralrerix.web.objects;

/**
 * The settings of a hierarchical metric sort: the metric sort is applied within the levels of the
 * hierarchy, ordered by the subtotal given by its ID or by its type.
 */
public interface WebMetricHierarchicalSortConfig extends WebMetricSortConfig {

    /**
     * @return the ID of the subtotal used for hierarchical sorting.
     */
    public String getSubtotalID();

    /**
     * @return the type of the subtotal used for hierarchical sorting.
     */
    public int getSubtotalType();

    /**
     * Sets the subtotal, by type, to use for hierarchical sorting.
     *
     * @param subtotalType the subtotal type.
     */
    public void setSubtotalByType(int subtotalType) throws IllegalArgumentException;

    /**
     * Sets the subtotal, by ID, to use for hierarchical sorting.
     *
     * @param subtotalID the subtotal ID.
     */
    public void setSubtotalID(String subtotalID);
}
