/*
 * Pairs a metric with a transformation role and a formula type, after checking that the metric can
 * be reached from the given view. The constructor's validation looks for the metric first among
 * the template's metrics and then in the view's working set, and stores whichever it finds;
 * getName and getID then read from that stored object.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

class WebTransformationMetricImpl implements WebTransformationMetric {
    private WebMetric metric;
    private WebObjectInfo transformationRole;
    private int formulaType;
    private WebTemplateMetric templateMetric;
    private WebTemplate template;
    /**
     * After construction the template metric is set when the template contains the metric;
     * otherwise this field is set and non-null.
     */
    private WebObjectInfoImpl workingSetObject;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebTransformationMetricImpl";

    WebTransformationMetricImpl(WebObjectsFactory factory, WebMetric inMetric, WebObjectInfo inTransformationRole, WebViewInstanceImpl view) throws IllegalArgumentException, WebObjectsException {
        this.metric = inMetric;
        this.templateMetric = null;
        this.template = null;
        this.workingSetObject = null;
        // Validation runs before the role is stored, so a rejected metric throws
        // IllegalArgumentException and no object is created.
        this.validateMetric(this.metric, view);
        this.transformationRole = inTransformationRole;
        // The formula type starts at 1 until setFormulaType changes it.
        this.formulaType = 1;
    }

    String getName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebTransformationMetricImpl", "getName", "ENTRY");
        }

        String returnString = null;

        try {
            // The name comes from the template metric's own metric object when the metric was
            // found there, otherwise from the working set entry; the finally block logs the
            // result, which is null if a lookup threw.
            if (this.templateMetric != null) {
                returnString = this.templateMetric.getMetric().getName();
            } else {
                returnString = this.workingSetObject.getName();
            }

            return returnString;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebTransformationMetricImpl", "getName", "RETURN", returnString);
            }

        }
    }

    String getID() {
        String ID = null;
        // Uses the same source as getName, with the template metric checked first.
        if (this.templateMetric != null) {
            ID = this.templateMetric.getMetric().getID();
        } else {
            ID = this.workingSetObject.getID();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebTransformationMetricImpl", "getID", "Property value", ID);
        }

        return ID;
    }

    public WebMetric getMetric() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebTransformationMetricImpl", "getMetric", "Property value", this.metric);
        }

        return this.metric;
    }

    public WebObjectInfo getTransformationRole() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebTransformationMetricImpl", "getTransformationRole", "Property value", this.transformationRole);
        }

        return this.transformationRole;
    }

    public int getFormulaType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebTransformationMetricImpl", "getFormulaType", "Property value", String.valueOf(this.formulaType));
        }

        return this.formulaType;
    }

    public void setFormulaType(int formulaType) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebTransformationMetricImpl", "setFormulaType", "Property value", String.valueOf(formulaType));
        }

        this.formulaType = formulaType;
    }

    private void validateMetric(WebMetric metric, WebViewInstanceImpl view) throws IllegalArgumentException, WebObjectsException {
        // A null metric is logged at SEVERE and rejected before the view is read.
        if (metric == null) {
            IllegalArgumentException iae = new IllegalArgumentException("The metric cannot be null.");
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebTransformationMetricImpl", "validateMetric", "EXCEPTION", iae);
            throw iae;
        } else {
            // This also records the view's template. The metric is located by its key in the
            // template metrics, so the stored template metric is the collection's entry, not the
            // argument.
            this.template = view.getTemplate();
            WebTemplateMetrics templateMetrics = this.template.getTemplateMetrics();
            if (templateMetrics.contains(metric)) {
                this.templateMetric = (WebTemplateMetric)templateMetrics.getItemByKey(templateMetrics.keyOf(metric));
            } else {
                // Falls back to the view's working set, which must be a WebWorkingSetImpl; a null
                // result means the metric is in neither place, and it is logged and rejected.
                this.workingSetObject = (WebObjectInfoImpl)((WebWorkingSetImpl)view.getWorkingSet()).getObjectInfoInWorkingSet(metric);
                if (this.workingSetObject == null) {
                    IllegalArgumentException iae = new IllegalArgumentException("The metric does not exist in neither the template or the working set.");
                    Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebTransformationMetricImpl", "validateMetric", "EXCEPTION", iae);
                    throw iae;
                }
            }

        }
    }
}
