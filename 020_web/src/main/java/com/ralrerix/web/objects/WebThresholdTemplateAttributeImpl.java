package com.ralrerix.web.objects;

/**
 * Threshold attached to a template attribute: the base threshold state and its deltas, with the
 * report manipulation methods of template thresholds.
 */
class WebThresholdTemplateAttributeImpl extends WebThresholdImpl implements WebFormatHost {

  WebTemplateAttributeImpl attribute;

  WebThresholdTemplateAttributeImpl(WebTemplateAttributeImpl attribute, WebThresholdsImpl owner) {
    super(owner);
    this.attribute = attribute;
    // Format is built here, after attribute is set, so the format host can reach this threshold
    // during creation.
    this.format = WebFormatFactory.createFormat(owner.getFactory().getIServerSession(), getFormatTag(), this);
  }

  /**
   * Left empty, so format changes on this threshold produce no delta of their own.
   */
  public void generateFormatDelta(WebFormat format, WebPropertyObj wpo) {
  }

  String getFormatTag() {
    return "grid_format";
  }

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
    return getContainer().getFactory();
  }
}
