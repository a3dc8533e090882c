package com.ralrerix.web.objects;

/**
 * Subtotal of a parsed metric, filled by WebParsedMetricParser from the "msb" element: its
 * definition ("sbdm") and implementation ("sbim") metrics.
 */
class WebMetricSubtotalImpl implements WebMetricSubtotal {

    private WebMetric definition;
    private WebMetric implementation;

    public WebMetric getDefinition() {
        return this.definition;
    }

    void setDefinition(WebMetric definition) {
        this.definition = definition;
    }

    public WebMetric getImplementation() {
        return this.implementation;
    }

    void setImplementation(WebMetric implementation) {
        this.implementation = implementation;
    }
}
