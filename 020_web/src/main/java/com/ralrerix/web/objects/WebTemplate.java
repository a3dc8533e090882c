package com.ralrerix.web.objects;

/**
 * The Template class deals with template. 
 */
public interface WebTemplate extends WebObjectInfo {

	/**
	 * Gets the row axis.
	 * 
	 * @return the WebAxis object containing the template units
	 */
	public WebAxis getRows();

	/**
	 * Gets the column axis.
	 * 
	 * @return the WebAxis object containing the template units
	 */
	public WebAxis getColumns();

	/**
	 * Gets the page axis.
	 * 
	 * @return the WebAxis object containing the template units
	 */
	public WebAxis getPages();

	/**
	 * Gets the requested axis.
	 * 
	 * @param axisId the enumeration value for row, column, or page axis
	 * @return the WebAxis object containing the template units
	 * @exception IllegalArgumentException if AXIS_ID is incorrect
	 */
	public WebAxis getAxis(int axisId) throws IllegalArgumentException;

	/**
	 * Determines if the metric template unit exists as a separate instance.
	 * 
	 * @return whether the metric template unit exists in the template
	 */
	public boolean hasMetrics();

	/**
	 * Gets an accessor for the template metric(s) object with which you can perform various operations,
	 * such as adding, sorting, or removing. 
	 * 
	 * @return The Template Metric object
	 */
	public WebTemplateMetrics getTemplateMetrics();

	/**
	 * Gets the attributes on the template (the targets of its attribute units), with their
	 * thresholds.
	 * 
	 * @return The Template Attributes object
	 */
	public WebTemplateAttributes getTemplateAttributesCollection();

	/**
	 * Gets the template metrics that are on the template but disabled (not shown), in no
	 * particular order; empty when there are none.
	 *
	 * @return an iterator over the disabled WebTemplateMetric objects
	 */
	public java.util.Iterator getDisabledMetrics();

	/**
	 * Adds a new template unit associated with the object info.
	 * We can add the attribute, consolidation, custom group, or Dummy.
	 * @param object a WebCallableUnit object
	 * @param axisId an enumeration value for the row or column axis; see constants for details
	 * @param pos the position of this template unit on the axis
	 * @return the WebTemplateUnit object for this template unit
	 * @throws UnsupportedOperationException
	 * @throws IllegalArgumentException
	 */
	public WebTemplateUnit add(WebObjectInfo object, int axisId, int pos) throws UnsupportedOperationException,
			IllegalArgumentException;

	/**
	 * Adds a new template unit on an axis associated with the object info.
	 * 
	 * @param object a WebCallableUnit object
	 * @param axisId an enumeration value for the row or column axis; see constants for details
	 * @param pos the position of this template unit on the axis
	 * @param abs if this template unit should be grouped with the attribute on its left on the axis (absolute or relative)
	 * @return the WebTemplateUnit object for this template unit
	 * @throws UnsupportedOperationException
	 * @throws IllegalArgumentException
	 */
	public WebTemplateUnit add(WebObjectInfo object, int axisId, int pos, boolean abs) throws UnsupportedOperationException,
			IllegalArgumentException;

	/**
	 * Inserts the metric template unit on the specified axis.
	 * 
	 * @param axisId an enumeration value for the row or column axis; see constants for details
	 * @param pos the position of this template unit on the axis
	 * @return the WebTemplateUnit object for this template unit
	 * @throws UnsupportedOperationException
	 * @throws IllegalArgumentException
	 */
	public WebTemplateUnit addMetrics(int axisId, int pos) throws UnsupportedOperationException,
			IllegalArgumentException;

	/**
	 * Removes a template unit associated with an object info.
	 * 
	 * @param object a WebCallableUnit object
	 * @param abs if this template unit should be grouped with the attribute on its left on the axis (absolute or relative)
	 * @throws UnsupportedOperationException
	 * @throws ClassCastException
	 */
	public void remove(WebObjectInfo object, boolean abs) throws UnsupportedOperationException;

	/**
	 * Removes a template unit associated with an object info.
	 * 
	 * @param object the WebObjectInfo object on a template unit
	 * @throws UnsupportedOperationException
	 */
	public void remove(WebObjectInfo object) throws UnsupportedOperationException;

	/**
	 * Removes the metric template unit(s).
	 * 
	 * @throws UnsupportedOperationException
	 */
	public void removeMetrics() throws UnsupportedOperationException;

	/**
	 * Removes the metric template unit(s).
	 * 
	 * @param abs if this template unit should be grouped with the attribute on its left on the axis (absolute or relative)
	 * @throws UnsupportedOperationException
	 */
	public void removeMetrics(boolean abs) throws UnsupportedOperationException;

	/**
	 * Find a template unit based on an axis number and position on the axis.
	 * 
	 * @param axisInt the axis number (either row or column)
	 * @param posInt the position on the axis
	 * @return the WebTemplateUnit for this template unit
	 * @throws UnsupportedOperationException
	 * @throws IllegalArgumentException
	 */
	public WebTemplateUnit getTemplateUnit(int axisInt, int posInt) throws UnsupportedOperationException,
			IllegalArgumentException;

	/**
	 * Finds a template unit.
	 * 
	 * @param object a WebCallableUnit object
	 * @return the WebTemplateUnit
	 * @throws UnsupportedOperationException
	 * @throws ClassCastException
	 * @throws IllegalArgumentException
	 */
	public WebTemplateUnit getTemplateUnit(WebObjectInfo object) throws UnsupportedOperationException,
			IllegalArgumentException;

	/**
	 * Adds the template unit.
	 * 
	 * @param unit the WebTemplateUnit for the template unit
	 * @param axisId an enumeration value for the row or column axis; see constants for details
	 * @param pos the position of this template unit on the axis
	 * @return the WebTemplateUnit for the template unit
	 * @throws UnsupportedOperationException
	 * @throws IllegalArgumentException
	 */
	public WebTemplateUnit add(WebTemplateUnit unit, int axisId, int pos) throws UnsupportedOperationException,
			IllegalArgumentException;

	/**
	 * Removes the template unit.
	 * 
	 * @param unit the WebTemplateUnit for the template unit
	 * @throws UnsupportedOperationException
	 * @throws IllegalArgumentException
	 */
	public void remove(WebTemplateUnit unit) throws UnsupportedOperationException, IllegalArgumentException;

	/**
	 * Removes the template unit.
	 * 
	 * @param unit the WebTemplateUnit for the template unit
	 * @param abs if this template unit should be grouped with the attribute on its left on the axis (absolute or relative)
	 * @throws UnsupportedOperationException
	 * @throws IllegalArgumentException
	 */
	public void remove(WebTemplateUnit unit, boolean abs) throws UnsupportedOperationException,
			IllegalArgumentException;

	/**
	 * Finds a template unit based on its key from
	 * <code>WebTemplateUnit.getKey()</code>.
	 * 
	 * @param key the WebTemplateUnit key from WebTemplateUnit.getKey()
	 * @return the WebTemplateUnit for this object
	 * @throws UnsupportedOperationException
	 * @throws IllegalArgumentException
	 */
	public WebTemplateUnit findTemplateUnit(int key) throws UnsupportedOperationException, IllegalArgumentException;

	/**
	 * Retrieves the subtotals information for the requested metric.
	 * 
	 * @param metric the metric for which the subtotals information is required
	 * @return the WebTemplateMetricSubtotals object for the specified metric
	 * @exception IllegalArgumentException if the metric is invalid
	 */
	public WebTemplateMetricSubtotals getSubtotals(WebMetric metric) throws IllegalArgumentException;

	/**
	 * Gets all the subtotals on this template
	 * 
	 * @return a WebTemplateSubtotals object containing all the subtotals
	 */
	public WebTemplateSubtotals getSubtotals();

	/**
	 * Gets the template attribute.
	 * 
	 * @return a SimpleList containing the WebTemplateAttribute objects for this template
	 */
	public SimpleList getTemplateAttributes();

	/**
	 * Checks to see if the unit exists on the template.
	 * 
	 * @param unit the WebObjectInfo for a dimension validation as an attribute or consolidation or custom group on the template
	 * @return if the unit exists on the template
	 */
	public boolean contains(WebObjectInfo unit);

	/**
	 * Gets the units of the template.
	 * 
	 * @return a SimpleList object containing the WebObjectInfo objects for all the template units of this template
	 */
	public SimpleList getUnits();

	/**
	 * Determines if the subtotals are turned on.
	 * 
	 * @return whether the subtotals are shown
	 */
	public boolean isShowSubtotals();

	/**
	 * Turns subtotal display on or off for the whole template, the setter paired with
	 * isShowSubtotals.
	 */
	public void showSubtotals(boolean b);

	/**
	 * Reports whether banding is shown, matching the value set by showBanding.
	 */
	public boolean isShowBanding();

	/**
	 * Reports whether any subtotals exist, which differs from isShowSubtotals, since that one only
	 * reports whether they are displayed.
	 */
	public boolean hasSubtotals();

	/**
	 * Turns banding on or off, the setter paired with isShowBanding.
	 */
	public void showBanding(boolean b);

	/**
	 * Clears the current element selections held by the template.
	 */
	public void clearCurrentElements();

	/**
	 * Returns the container that holds the template's formatting.
	 */
	public WebTemplateFormatContainer getFormatContainer();
}
