/*
 * Metric sort configuration: the metric, plus elements given as strings.
 */
package com.ralrerix.web.objects;

public interface WebMetricSortConfig extends WebSortConfig {

    public void setElements(String... elems);

    public WebMetric getMetric();

    public void setMetric(WebMetric m) throws IllegalArgumentException;
}
