/*
 * Wraps a metric for a percent-to-total calculation and resolves it against a report instance at
 * construction. The template's metrics are checked first, then the working set, and construction
 * fails with IllegalArgumentException if neither holds the metric. Name, ID and the derived check
 * read from whichever source was found, preferring the template metric. The axis and unit lists
 * are created on first request over the report's template, and the axes bitmap is a plain stored
 * value.
 */
package com.ralrerix.web.objects;

class WebPercentToTotalMetricImpl
    implements WebPercentToTotalMetric
{

    WebPercentToTotalMetricImpl(WebObjectsFactory factory, WebMetric metric, WebReportInstanceImpl reportInstance)
        throws IllegalArgumentException, WebObjectsException
    {
        this.metric = metric;
        workingSetObject = null;
        templateMetric = null;
        template = null;
        // validateMetric also assigns template, so it has to run after template is cleared above.
        // It sets templateMetric when the template holds the metric and otherwise sets
        // workingSetObject.
        validateMetric(this.metric, reportInstance);
        axesUnits = null;
        units = null;
        axesBitMap = 0;
        this.factory = factory;
    }

    /**
     * A null templateMetric means construction found the metric in the working set, so the else
     * branch reads the working-set info instead.
     */
    boolean isBaseMetricDerived()
    {
        if(templateMetric != null)
            return templateMetric.isDerived();
        else
            return workingSetObject.getWorkingSetInfo().isDerivedMetric();
    }

    String getName()
    {
        if(templateMetric != null)
        {
            WebObjectInfo obj = templateMetric.getMetric();
            return obj.getName();
        } else
        {
            return workingSetObject.getName();
        }
    }

    String getID()
    {
        if(templateMetric != null)
        {
            WebObjectInfo obj = templateMetric.getMetric();
            return obj.getID();
        } else
        {
            return workingSetObject.getID();
        }
    }

    public WebMetric getMetric()
    {
        return metric;
    }

    public int getAxesBitMap()
    {
        return axesBitMap;
    }

    public void setAxesBitMap(int val)
    {
        axesBitMap = val;
    }

    /**
     * Each list is created once and cached; axesUnits and units are separate lists over the same
     * template.
     */
    public SimpleList getAxesUnits()
    {
        if(axesUnits == null)
            axesUnits = new TemplateObjectsList(template);
        return axesUnits;
    }

    public SimpleList getUnits()
    {
        if(units == null)
            units = new TemplateObjectsList(template);
        return units;
    }

    private void validateMetric(WebMetric metric, WebReportInstanceImpl finalReportInstance)
        throws IllegalArgumentException, WebObjectsException
    {
        if(metric == null)
            throw new IllegalArgumentException("The metric cannot be null.");
        template = finalReportInstance.getTemplate();
        WebTemplateMetrics templateMetrics = template.getTemplateMetrics();
        if(templateMetrics.contains(metric))
            templateMetric = templateMetrics.getItemByKey(templateMetrics.keyOf(metric));
        else
        {
            // The cast expects the report instance's working set to be a WebWorkingSetImpl. A null
            // lookup result ends construction with IllegalArgumentException.
            workingSetObject = ((WebWorkingSetImpl)finalReportInstance.getWorkingSet()).getObjectInfoInWorkingSet(metric);
            if(workingSetObject == null)
                throw new IllegalArgumentException("The metric does not exist in neither the template nor the working set.");
        }
    }

    private WebMetric metric;
    private WebObjectInfoImpl workingSetObject;
    private WebTemplateMetric templateMetric;
    private TemplateObjectsList axesUnits;
    private TemplateObjectsList units;
    private int axesBitMap;
    private WebObjectsFactory factory;
    private WebTemplate template;
}
