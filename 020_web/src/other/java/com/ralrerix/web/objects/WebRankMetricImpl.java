package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * This class implements the WebRankMetric which defines the methods necessary
 * for a class in a rank metrics collection within a view instance.
 */
class WebRankMetricImpl implements WebRankMetric {

    private WebMetric metric;
    private WebObjectInfo breakByUnit;
    private boolean ascending;
    private boolean dynamic;

    WebTemplateMetric templateMetric;
    private WebTemplate template;
    private WebObjectInfoImpl workingSetObject;

    private static final String CLASSNAME
        = "com.ralrerix.web.objects.WebRankMetricImpl";

    WebRankMetricImpl(WebObjectsFactory factory, WebMetric metric,
            WebViewInstanceImpl viewInst)
            throws IllegalArgumentException, WebObjectsException {

        this.metric = metric;
        this.templateMetric = null;
        this.template = null;
        this.workingSetObject = null;

        // Also sets template, and sets either templateMetric or workingSetObject. getName and
        // getID depend on one of them being set.
        validateMetric(this.metric, viewInst);
        this.breakByUnit = null;
        this.ascending = true;
        this.dynamic = false;
    }

    String getName(){
        if (this.templateMetric != null) {
            return this.templateMetric.getMetric().getName(); 
        } else {
            // Used when the metric was found only in the working set; validateMetric makes sure
            // workingSetObject is then not null.
            return this.workingSetObject.getName();
        }
    }
    
    String getID(){
        if (this.templateMetric != null) {
            return this.templateMetric.getMetric().getID(); 
        } else {
            return this.workingSetObject.getID();
        }
    }
    
    /**
     * Returns the metrics used for this ranking metric.
     */
    public WebMetric getMetric() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMetric",
                "Property value", metric);
        }
        return this.metric;
    }

    /**
     * Retrieves whether the rank should be calculated in an ascending order
     *
     * @return boolean Whether the rank metric is ascending.
     */
    public boolean isAscending() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isAscending",
                "Property value", String.valueOf(ascending));
        }
        return this.ascending;
    }

    /**
     * setAscending(): Sets whether the rank should be calculated in an ascending
     *                 order.
     *
     * @param ascending Whether the rank metric is ascending.
     */
    public void setAscending(boolean ascending) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setAscending",
                "Property value", String.valueOf(ascending));
        }
        this.ascending = ascending;
    }

    /**
     * getBreakByUnit(): Retrieves the break by unit that represents the lowest
     *                   level in the view that ranking should be applied.
     *
     * @return WebObjectInfo The break by unit
     */
    public WebObjectInfo getBreakByUnit() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getBreakByUnit",
                "Property value", breakByUnit);
        }
        return this.breakByUnit;
    }

    /**
     * setBreakByUnit(): Sets the break by unit that represents the lowest
     *                   level in the view that ranking should be applied.
     *
     * @param breakByUnit The break by unit
     */
    public void setBreakByUnit(WebObjectInfo breakByUnit)
    throws IllegalArgumentException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "setBreakByUnit", new Object[] {breakByUnit});
            }

            if (breakByUnit != null) {
                // Called only to check the unit is on the template; the result is ignored, and any
                // exception it throws stops the assignment. Null clears the unit without a check.
                this.template.getTemplateUnit(breakByUnit);
            }
            this.breakByUnit = breakByUnit;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "setBreakByUnit");
            }
        }
    }

    /**
     * Retrieves whether the rank should be calculated dynamically
     *
     * @return boolean Whether the rank metric is dynamic
     */
    public boolean isDynamic() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isDynamic",
                "Property value", String.valueOf(dynamic));
        }
        return this.dynamic;
    }

    /**
     * setDynamic(): Sets whether the rank should be calculated dynamically
     *
     * @param dynamic Whether the rank metric is dynamic
     */
    public void setDynamic(boolean dynamic) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setDynamic",
                "Property value", String.valueOf(dynamic));
        }
        this.dynamic = dynamic;
    }

    /**
     * Validates that the passed in metric is available in the template of the
     * view instance, and if so sets templateMetric to it.  Otherwise the metric
     * is looked up in the working set; if it is not there either, an
     * IllegalArgumentException is thrown.
     *
     * @param metric
     * @param viewInst
     * @throws java.lang.IllegalArgumentException
     * @throws WebObjectsException
     */
    private void validateMetric(WebMetric metric, WebViewInstanceImpl viewInst)
    throws IllegalArgumentException, WebObjectsException {
        if (metric == null) {
            IllegalArgumentException ex
                = new IllegalArgumentException("The metric cannot be null.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validateMetric",
                "EXCEPTION", ex);

            throw ex;
        }

        this.template = viewInst.getTemplate();
        WebTemplateMetrics tMetrics = this.template.getTemplateMetrics();
        // The template is tried first; the working set is searched only when the template does not
        // contain the metric.
        if (tMetrics.contains(metric)) {
            this.templateMetric = tMetrics.getItemByKey(tMetrics.keyOf(metric));
        } else {
            // The working set must be a WebWorkingSetImpl for this cast to work.
            WebWorkingSetImpl ws = (WebWorkingSetImpl) viewInst.getWorkingSet();
            this.workingSetObject = ws.getObjectInfoInWorkingSet(metric);
            if (this.workingSetObject == null) {
                IllegalArgumentException ex
                    = new IllegalArgumentException("The metric does not exist in neither the template or the working set.");
     Log.logger.logp(Level.SEVERE, CLASSNAME, "validateMetric",
                    "EXCEPTION", ex);
                throw ex;
            }
        }
    }
}
