package com.ralrerix.web.objects;

/**
 * Owner of a threshold collection, exposing the identity and format the thresholds need.
 */
public interface WebThresholdsContainer {
  WebThresholds getThresholds();
  int getType();
  String getName();
  String getID();
  WebFormat getFormat();
  void initElementSource(WebAttribute attribute, WebElementSource elementSource);
}
