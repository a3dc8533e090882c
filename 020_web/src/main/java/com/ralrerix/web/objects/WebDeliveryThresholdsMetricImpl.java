package com.ralrerix.web.objects;

/**
 * The alerts (delivery thresholds) of a template metric. The metric's other thresholds collection
 * hands its delivery thresholds over to this one, which keeps them itself; its deltas and state are
 * written like those of the metric's thresholds.
 */
public class WebDeliveryThresholdsMetricImpl extends WebThresholdsMetricImpl {

  WebDeliveryThresholdsMetricImpl(WebObjectsFactory factory, WebTemplateMetricImpl owner) {
    super(factory, owner);
  }

  WebThresholdsImpl newThresholds() {
    return new WebDeliveryThresholdsMetricImpl(getFactory(), owner);
  }

  /**
   * Every threshold, delivery or not, stays in this collection; the metric thresholds' handing
   * over of delivery thresholds would otherwise come back here.
   */
  void add(WebThresholdImpl threshold) {
    addToInternalCollection(threshold);
  }
}
