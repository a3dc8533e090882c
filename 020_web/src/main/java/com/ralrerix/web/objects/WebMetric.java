package com.ralrerix.web.objects;

/**
 * The <code>WebMetric</code> interface represents a <b>metric</b> object. This
 * object appears in the web objects hierarchy:
 * 
 <pre>
 *  WebObjectsFactory
 *    +WebObjectsSource
 *      +WebReport
 *        +WebGrid
 *          +WebGridGenerator
 *            +WebHeaderList
 *              +WebHeader
 *                +WebMetric 
 * </pre>
 */
public interface WebMetric extends WebObjectInfo {
	/**
	 * Retrieves the XML representation of the metric object.
	 * 
	 * @return the XML representation of the metric object. The returned string
	 *         looks similar to the following: <br>
	 *         <pre>
	 * &lt;Metric ID='YN5U6GXZLUSIY9Q53K1W439ISBG1DN' Name='Metric_Expression_2'&gt;
	 * &lt;Expression&gt;
	 * &lt;Configuration&gt;
	 *  &lt;Subtotal CalCycle='&amp;lt;Empty&amp;gt; &amp;lt;Empty&amp;gt;' Cycle='&amp;lt;Empty&amp;gt;' Cycle_ID='&amp;lt;Empty&amp;gt;'/&gt;
	 * &lt;/Configuration&gt;
	 *&lt;Operands&gt;
	 *  &lt;Operand Type='1' Value='YN5U6GXZLUSIY9Q53K1W439ISH611N' Value_Type='2'/&gt;
	 *&lt;/Operands&gt;
	 *&lt;/Expression&gt;
	 *&lt;Format Align='-1' Formatting_Option='1' Number_Format='0;0'/&gt;
	 *&lt;/Metric&gt;
	 *</pre>
	 * 
	 */
	public String getRootExpressionXML() throws WebObjectsException;

	/**
	 * Returns the formula of a derived metric; empty for other metrics.
	 */
	public String getFormula();

	/**
	 * Whether HTML in the metric's values may be run rather than shown as text.
	 */
	public boolean getIsAllowedHtmlExecution();
}
