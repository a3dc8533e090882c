package com.ralrerix.web.objects;

/**
 * Threshold collection owned by a template attribute; deltas are wrapped in report manipulation
 * elements naming the attribute, as those of a template metric name the metric.
 */
class WebThresholdsAttributeImpl extends WebThresholdsImpl {
  WebTemplateAttributeImpl owner;

  WebThresholdsAttributeImpl(WebObjectsFactory factory, WebTemplateAttributeImpl owner) {
    super(factory);
    this.owner = owner;
  }

  WebThresholdsImpl newThresholds() {
    return new WebThresholdsAttributeImpl(getFactory(), owner);
  }

  WebThresholdImpl newThreshold() {
    return new WebThresholdTemplateAttributeImpl(owner, this);
  }

  WebObjectInfoImpl getDependentContainer() {
    return owner.getOwnerUnit().getOwnerTemplate().getDependentContainer();
  }

  int getManipulationMethodTypeReorder() {
    return 61;
  }

  /**
   * Writes the manipulation header with the attribute's id and type; buildDeltaEnd closes the
   * manipulation element opened here.
   */
  void buildDeltaStart(WebXMLBuilder xmlBuilder, int opType) {
    xmlBuilder.addChild("report_manipulation");
    xmlBuilder.addValueTag("report_manipulation_method", opType);
    xmlBuilder.addChild("unit_id");
    xmlBuilder.addText(owner.getAttributeInfo().getID());
    xmlBuilder.closeElement();
    xmlBuilder.addChild("unit_type");
    xmlBuilder.addText(String.valueOf(owner.getAttributeInfo().getType()));
    xmlBuilder.closeElement();
  }

  void buildDeltaEnd(WebXMLBuilder xmlBuilder) {
    xmlBuilder.closeElements("report_manipulation", true);
  }

  /**
   * Report manipulations have no transaction form; only document units take transaction deltas.
   */
  void buildTransactionDeltaStart(WebXMLBuilder xmlBuilder, int objectType) {
    throw new UnsupportedOperationException("Transaction deltas are not supported on report thresholds");
  }
}
