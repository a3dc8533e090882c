/*
 * Sort keyed on a metric, exposing that metric and its elements.
 */
package com.ralrerix.web.objects;

public interface WebMetricSort extends WebSort {

    public WebMetric getMetric();

    public void setMetric(WebMetric m) throws IllegalArgumentException;

    public WebElements getElements();
}
