package com.ralrerix.web.objects;

/**
 * Transformation metrics allow you to take a base metric and 'move' it forward by a given
 * unit.  For example, a transformation metric can take the base metric sales and move it
 * forward from May to June in the date table.  Note that the metric can be a new
 * metric or it can already exist on the template.
 * <br></br>
 * Note that the base metric on the transformation is the metric by which the object
 * comparisons are done to create this unit.  When sending a create manipulation to the
 * server, it is useful to know if the base metric is a derived metric.  It does matter
 * since the creation manipulation must be different in that case.
 *
 */
class WebTransformationMetricImpl implements WebTransformationMetric {

    private WebMetric metric;
    private WebObjectInfo transformationRole;
    private int formulaType;

    private WebObjectsFactory factory;
    private WebTemplate template;
    private WebTemplateMetric templateMetric;
    private WebObjectInfoImpl workingSetObject;

    /**
     * This creates a new transformation metric.  This metric will take the given metric
     * as the base metric, and will be based by the given role in the transformation.  If the
     * metric is null, or it does not exist in the template or the working set, then an
     * IllegalArgumentException is thrown.
     *
     */
    WebTransformationMetricImpl(WebObjectsFactory f, WebMetric metricBase,
        WebObjectInfo role, WebReportInstanceImpl reportInstance) throws IllegalArgumentException, WebObjectsException {
        // the only additional check on the metric is its existance in the working set
        this.metric = metricBase;

        // These are cleared before validateMetric runs, which sets templateMetric or
        // workingSetObject depending on where the metric is found.
        this.templateMetric = null;
        this.template = null;
        this.workingSetObject = null;

        // this is where the metric object gets checked if it is part of any of the template units metrics
        // working set object metrics, etc..
        if ( ! validateMetric(this.metric, reportInstance) ) {
            // A rejected metric throws before role, formula type and factory are set.
            throw new IllegalArgumentException( "The metric does not exist in neither the template or the working set.");
        }

        this.transformationRole = role;
        // The formula type starts at 1 until setFormulaType changes it.
        this.formulaType = 1;
        this.factory = f;
    }

    /**
     * Returns whether the base metric is a derived metric or not.  If it is a derived metric,
     * then a derived metric creation should be added to the template delta when adding this
     * template unit to a template.  If it is not, then a normal metric creation packet must
     * be added.
     * <br/>
     */
    boolean isBaseMetricDerived() {
        // Template membership takes precedence. Otherwise the constructor has already ensured that
        // workingSetObject is non-null.
        if ( this.templateMetric != null ) {
            return this.templateMetric.isDerived();
        }

        // if it is not in the template, then it must be in the working set
        return this.workingSetObject.getWorkingSetInfo().isDerivedMetric();
    }

    /*
     * Returns the name of the base metric.
     */
    String getName() {
        if ( this.templateMetric != null ) {
            return this.templateMetric.getMetric().getName();
        }

        return workingSetObject.getName();
    }

    /*
     * Returns the ID of the base metric.
     */
    String getID() {
        if ( this.templateMetric != null ) {
            return this.templateMetric.getMetric().getID();
        }

        return workingSetObject.getID();
    }

    /**
     * Retrieve the base metric on which this transformation metric is based.
     */
    public WebMetric getMetric() {
        return this.metric;
    }

    /**
     * Returns the role by which the metric transformation is done.
     */
    public WebObjectInfo getTransformationRole() {
        return this.transformationRole;
    }

    /**
     * Returns the formula type for this transformation metric.  The values are defined in
     * <code>com.ralrerix.webapi.EnumDSSXMLMetricTransformationFormulaType</code>.
     */
    public int getFormulaType() {
        return this.formulaType;
    }

    /**
     * Sets the formula type for this transformation metric.  The values are defined in
     * <code>com.ralrerix.webapi.EnumDSSXMLMetricTransformationFormulaType</code>.
     */
    public void setFormulaType(int ft) {
        this.formulaType = ft;
    }

    /**
     * This method tries to find the given metric in any of the objects contained on the
     * working set or the template units of this report.  If it is there, the
     * appropriate member object is set.  It is used in the constructor of this object to
     * identify if the metric exists or not.
     *
     * @param metricToCheck The metric object that must be found.
     *
     * @return boolean True if the metric was found and/or retrieved from something.
     *         Otherwise false.
     */
    private boolean validateMetric( WebMetric metricToCheck, WebReportInstanceImpl rpt )
        throws IllegalArgumentException, WebObjectsException {
        // no null strings or objects
        if ( metricToCheck == null ) {
            // A null metric throws IllegalArgumentException here, ahead of the constructor's own
            // "does not exist" message.
            throw new IllegalArgumentException( "The metric cannot be null.");
        }

        // first obtain the template
        this.template = rpt.getTemplate();

        // obtain the metrics on the template, then try to retrieve the key
        WebTemplateMetrics templateMetrics = this.template.getTemplateMetrics();
        // The template is searched first; the working set is only consulted when the metric is not
        // on the template.
        if ( templateMetrics.contains( metricToCheck ) ) {
            this.templateMetric = templateMetrics.getItemByKey(templateMetrics.keyOf(metricToCheck));

            // since it was found here, then we can return already
            return true;
        }

        // obtain the working set and look the metric up there
        WebWorkingSetImpl workingSet = (WebWorkingSetImpl) rpt.getWorkingSet();
        // Assumes the working set is a WebWorkingSetImpl; a null result means the metric was not
        // found anywhere.
        this.workingSetObject = workingSet.getObjectInfoInWorkingSet(metricToCheck);

        if ( this.workingSetObject == null ) {
            return false;
        }

        // otherwise it was found
        return true;
    }
}
