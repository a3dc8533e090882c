package com.ralrerix.web.objects;

/**
 * The <code>WebMetricHeader</code> interface represents a header whose elements
 * are metrics. This object appears in the <code>WebHeaderList</code> hierarchy:
 * 
 <pre>
 *  WebObjectsFactory
 *    +WebObjectsSource
 *      +WebReport
 *        +WebGrid
 *          +WebGridGenerator
 *            +WebHeaderList
 *              +WebMetricHeader      
 * </pre>
 */
public interface WebMetricHeader extends WebHeader {
	/**
	 * Returns the corresponding <code>WebMetric</code> object associated with
	 * the header.
	 */
	public WebMetric getWebMetric();

	/**
	 * The largest value of the metric in the grid data; null when the header carries none.
	 */
	public String getMaxValue();

	/**
	 * The smallest value of the metric in the grid data; null when the header carries none.
	 */
	public String getMinValue();

	/**
	 * The number of values of the metric in the grid data; 0 when the header carries none.
	 */
	public int getCount();
}
