/*
 * Holds one threshold on a template metric: it keeps a prefix, a suffix and an apply-to-subtotals
 * flag as properties, carries a "grid_format" format, and tracks whether it is a delivery
 * threshold. The delivery flag is written as an "is_delivery" attribute on the full XML form and
 * on every create, remove and update delta, and is read back from the same attribute when parsing.
 * When the flag is set, WebThresholdsMetricImpl.add files the threshold in the owner's alerts
 * collection instead of its own list.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;

class WebThresholdTemplateMetricImpl extends WebThresholdImpl
    implements WebThresholdTemplateMetric, WebFormatHost {
  private static final String Tag_Prefix = "prefix";
  private static final String Tag_Suffix = "suffix";
  private static final String Tag_Apply_To_Subtotals = "apply_to_subtotals";

  /**
   * Template metric this threshold belongs to; getFactory reads the factory from it, not from the
   * owning collection.
   */
  WebTemplateMetricImpl metric;
  /**
   * Starts false and changes only through setIsDelivery, which parsing also calls.
   */
  private boolean isDeliveryTypeThreshold = false;

  WebThresholdTemplateMetricImpl(WebTemplateMetricImpl metric, WebThresholdsImpl owner) {
    super(owner);
    this.metric = metric;
    // The format is built with the tag from getFormatTag ("grid_format") and this object as its
    // host, using the session of the owning collection's factory.
    this.format = WebFormatFactory.createFormat(owner.getFactory().getIServerSession(), getFormatTag(), this);
  }

  public String getPrefix() {
    return getPropertyValue(Tag_Prefix);
  }

  public void setPrefix(String prefix) {
    setPropertyValue(Tag_Prefix, prefix);
  }

  public String getSuffix() {
    return getPropertyValue(Tag_Suffix);
  }

  public void setSuffix(String suffix) {
    setPropertyValue(Tag_Suffix, suffix);
  }

  public boolean applyToSubtotals() {
    return getPropertyValueBoolean(Tag_Apply_To_Subtotals);
  }

  public void setApplyToSubtotals(boolean applyToSubtotals) {
    setPropertyValueBoolean(Tag_Apply_To_Subtotals, applyToSubtotals);
  }

  public WebTemplateMetric getTemplateMetric() {
    return this.metric;
  }

  public void generateFormatDelta(WebFormat format, WebPropertyObj wpo) {
  }

  WebMetric getMetric() {
    // The cast requires the container to be a WebThresholdsMetricImpl; any other container type
    // throws ClassCastException here.
    return ((WebThresholdsMetricImpl) getContainer()).owner.getMetric();
  }

  String getFormatTag() {
    return "grid_format";
  }

  /**
   * The create, update and remove codes are 58, 59 and 60; the collection-level reorder code for
   * this kind is 61, in WebThresholdsMetricImpl.
   */
  int getManipulationMethodTypeCreate() {
    return 58;
  }

  int getManipulationMethodTypeRemove() {
    return 60;
  }

  int getManipulationMethodTypeUpdate() {
    return 59;
  }

  public WebObjectsFactory getFactory() {
    // Comes from the metric rather than from the owner collection passed to the constructor.
    return this.metric.factory;
  }

  public boolean isDeliveryThreshold() {
    return isDeliveryTypeThreshold;
  }

  public void setIsDelivery(boolean isDelivery) {
    this.isDeliveryTypeThreshold = isDelivery;
  }

  void addThresholdAttrs(WebXMLBuilder xmlBuilder) {
    super.addThresholdAttrs(xmlBuilder);
    addDeliveryTypeAttr(xmlBuilder);
  }

  void addThresholdAttrsDeltaCreate(WebXMLBuilder xmlBuilder) {
    super.addThresholdAttrsDeltaCreate(xmlBuilder);
    addDeliveryTypeAttr(xmlBuilder);
  }

  void addThresholdAttrsDeltaRemove(WebXMLBuilder xmlBuilder) {
    super.addThresholdAttrsDeltaRemove(xmlBuilder);
    addDeliveryTypeAttr(xmlBuilder);
  }

  void addThresholdAttrsDeltaUpdate(WebXMLBuilder xmlBuilder) {
    super.addThresholdAttrsDeltaUpdate(xmlBuilder);
    addDeliveryTypeAttr(xmlBuilder);
  }

  /**
   * Only a true flag is written, as the value 1, so a missing attribute means false and
   * round-trips through handleThresholdTagAttrs.
   */
  private void addDeliveryTypeAttr(WebXMLBuilder xmlBuilder) {
    if (isDeliveryTypeThreshold) {
      xmlBuilder.addAttribute("is_delivery", 1);
    }
  }

  void handleThresholdTagAttrs(AttributesXt atts) throws SAXSupportException {
    super.handleThresholdTagAttrs(atts);
    // A missing "is_delivery" attribute defaults to false, so parsing also clears a flag set
    // earlier.
    setIsDelivery(atts.getBoolValue("is_delivery", false));
  }
}
