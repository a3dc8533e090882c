package com.ralrerix.web.objects;

/**
 * One subtotal available on a parsed metric: the subtotal definition metric and, when the metric
 * names one, the metric implementing it.
 */
public interface WebMetricSubtotal {

    /**
     * Returns the subtotal definition metric.
     */
    public WebMetric getDefinition();

    /**
     * Returns the implementing metric, or null when there is none.
     */
    public WebMetric getImplementation();
}
