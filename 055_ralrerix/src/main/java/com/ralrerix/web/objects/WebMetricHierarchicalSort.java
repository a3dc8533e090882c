package com.ralrerix.web.objects;

/**
 * This interface specifies a metric hierarchical sort.
 * With this class, you construct a hierarchical sort which
 * sorts rows according to a specified metric.
 *
 */
public interface WebMetricHierarchicalSort extends WebMetricSort {

	/**
	 * Get the subtotal that is used to hierarchically sort on this metric.
	 * @return The current subtotal, null if the subtotal is not set.
	 */
	public WebTemplateMetricSubtotal getSubtotal();

	/**
	 * Set the subtotal that is used to hierarchically sort on this metric.
	 *
	 * @param subtotal The subtotal to set as the current subtotal.
	 *
	 */
	public void setSubtotal(WebTemplateMetricSubtotal subtotal);

	/**
	 * Set the subtotal that is used to hierarchically sort on this metric through subtotal type.
	 *
	 * @param subtotalType The subtotal type to set as the current subtotal, such as EnumDSSXMLSubtotalIDs.DssXmlSubtotalSummation
	 *
	 * @throws IllegalArgumentException If the input type is the custom subtotal type (-9).
	 * @throws WebObjectsRuntimeException If there is no subtotal collection for this metric, it will throw WebObjectsRuntimeException. 
	 */
	public void setSubtotalByType(int subtotalType) throws IllegalArgumentException;
	
}
