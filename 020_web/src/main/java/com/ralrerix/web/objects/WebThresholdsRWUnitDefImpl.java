/*
 * Threshold collection for a report-unit definition, creating RWThresholdImpl thresholds bound to
 * that unit. Delta start and end are handed to the owner's startDelta and endDelta rather than
 * written to the builder, and reordering uses method code 56.
 */
package com.ralrerix.web.objects;

class WebThresholdsRWUnitDefImpl extends WebThresholdsImpl {

  RWUnitDefImpl owner;

  WebThresholdsRWUnitDefImpl(WebObjectsFactory factory, RWUnitDefImpl owner) {
    super(factory);
    this.owner = owner;
  }

  WebThresholdImpl newThreshold() {
    return new RWThresholdImpl(this, owner);
  }

  WebThresholdsImpl newThresholds() {
    return new WebThresholdsRWUnitDefImpl(getFactory(), owner);
  }

  WebObjectInfoImpl getDependentContainer() {
    return owner.getDependentContainer();
  }

  int getManipulationMethodTypeReorder() {
    return 56;
  }

  void buildDeltaStart(WebXMLBuilder xmlBuilder, int opType) {
    // The builder argument is ignored; the owner writes the delta opening itself.
    owner.startDelta(opType);
  }

  /**
   * As with buildDeltaStart, the owner starts the delta element itself.
   */
  void buildTransactionDeltaStart(WebXMLBuilder xmlBuilder, int objectType) {
    // The object type is passed to the same startDelta that takes an operation code elsewhere.
    owner.startDelta(objectType);
  }

  void buildDeltaEnd(WebXMLBuilder xmlBuilder) {
    owner.endDelta();
  }
}
