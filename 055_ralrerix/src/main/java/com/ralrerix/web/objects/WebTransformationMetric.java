package com.ralrerix.web.objects;

/**
 * Transformation metrics allow you to take a base metric and 'move' it forward by a given
 * unit.  For example, a transformation metric can take the base metric sales and move it
 * forward from May to June in the date table.  Note that the metric can be a new
 * metric or it can already exist on the template.
 * <br></br>
 * The base metric on the transformation is the metric by which the object
 * comparisons are done to create this unit.  When sending a create manipulation to the
 * server, it is useful to know if the base metric is a derived metric.  It does matter
 * since the creation manipulation must be different in that case.
 *
 */
public interface WebTransformationMetric {
    /**
     * Retrieve the base metric on which this transformation metric is based.
     * @return WebMetric The base metric.
     */
    public WebMetric getMetric();

    /**
     * Returns the role by which the metric transformation is done.
     *
     */
    public WebObjectInfo getTransformationRole();

    /**
     * Returns the formula type for this transformation metric.  The values are defined in
     * EnumDSSXMLMetricTransformationFormulaType.
     *
     */
    public int getFormulaType();

    /**
     * Sets the formula type for this transformation metric.  The values are defined in
     * EnumDSSXMLMetricTransformationFormulaType.
     *
     */
    public void setFormulaType(int ft);
}
