package com.ralrerix.web.objects;

/**
 * A drill action that removes a metric from the report drilled to.
 */
public interface WebRemoveMetricDrillAction extends WebDrillAction {

    public WebMetric getMetric();

    public void setMetric(WebMetric metric);
}
