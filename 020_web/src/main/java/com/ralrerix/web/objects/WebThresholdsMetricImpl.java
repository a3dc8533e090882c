/*
 * Threshold collection for a template metric. It creates WebThresholdTemplateMetricImpl thresholds
 * and wraps every delta in a "report_manipulation" element. The element carries the method code
 * and the metric's unit id and type. Transaction deltas are rejected. Adding a delivery threshold
 * sends it to the owner's alerts collection instead of this list.
 */
package com.ralrerix.web.objects;

class WebThresholdsMetricImpl extends WebThresholdsImpl {
  WebTemplateMetricImpl owner;

  WebThresholdsMetricImpl(WebObjectsFactory factory, WebTemplateMetricImpl owner) {
    super(factory);
    this.owner = owner;
  }

  WebThresholdsImpl newThresholds() {
    // Makes an empty collection with the same factory and owner; createCopy then fills it.
    return new WebThresholdsMetricImpl(getFactory(), owner);
  }

  WebThresholdImpl newThreshold(){
    return new WebThresholdTemplateMetricImpl(owner, this);
  }

  WebObjectInfoImpl getDependentContainer() {
    return owner.getDependentContainer();
  }

  String getManipulationTag() {
    return "report_manipulation";
  }

  String getManipulationMethodTag() {
    return "report_manipulation_method";
  }

  int getManipulationMethodTypeReorder() {
    return 61;
  }

  /**
   * Leaves "report_manipulation" open so the caller can write the delta body before buildDeltaEnd
   * closes it. Example: a reorder writes method 61, then unit_id and unit_type, each closed at
   * once.
   */
  void buildDeltaStart(WebXMLBuilder xmlBuilder, int opType) {
    xmlBuilder.addChild(getManipulationTag());
    xmlBuilder.addValueTag(getManipulationMethodTag(), opType);
    xmlBuilder.addChild("unit_id");
    xmlBuilder.addText(owner.getMetric().getID());
    xmlBuilder.closeElement();
    xmlBuilder.addChild("unit_type");
    xmlBuilder.addText(String.valueOf(owner.getMetric().getType()));
    xmlBuilder.closeElement();
  }

  void buildDeltaEnd(WebXMLBuilder xmlBuilder) {
    // Closes the open elements up to and including "report_manipulation".
    xmlBuilder.closeElements(getManipulationTag(), true);
  }

  /**
   * Report manipulations have no transaction form; only document units take transaction deltas.
   */
  void buildTransactionDeltaStart(WebXMLBuilder xmlBuilder, int objectType) {
    // Throws on every call; this collection never builds a transaction delta.
    throw new UnsupportedOperationException("Transaction deltas are not supported on report thresholds");
  }

  void add(WebThresholdImpl threshold) {

    // A delivery threshold never enters this list, so size, lookups, isModified and delta building
    // here do not see it. Any other threshold, including one of another class, is stored normally.
    if(threshold instanceof WebThresholdTemplateMetricImpl){
      WebThresholdTemplateMetricImpl thresholdTM = (WebThresholdTemplateMetricImpl)threshold ;
      if(thresholdTM.isDeliveryThreshold())
      {
        owner.getAlertsImpl().add(threshold);
      }
      else{
        super.add(threshold);
      }
    }else{
      super.add(threshold);
    }
  }


}
