package com.ralrerix.web.objects;

/**
 * Owner of a threshold collection, exposing the identity and format the thresholds need.
 */
public interface WebThresholdsContainer {
  WebThresholds getThresholds();
  int getType();
  /**
   * The object type of the object the thresholds are on (a metric, an attribute); -1 when the
   * container is not an object, as the units of a document.
   */
  default int getObjectType() {
    return -1;
  }
  String getName();
  String getID();
  WebFormat getFormat();
  void initElementSource(WebAttribute attribute, WebElementSource elementSource);
}
