/*
 * Holds the "esriNameConversions" list node; its constructor registers "elem" children as
 * ESRINameConversionElement, which getNameConversionElement casts back to.
 */
package com.ralrerix.web.config.esri.conversion;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class ESRINameConversions extends AbstractConfigurationElementList {
  public static final String NODE_ESRI_NAME_CONVERSIONS = "esriNameConversions";

  public ESRINameConversions() {
    setNodeName(NODE_ESRI_NAME_CONVERSIONS);
    registerElementInList(ESRINameConversionElement.NODE_NAME_CONVERSION_ELEMENT, ESRINameConversionElement.class);
  }

  protected String getKeyAttribute() {
    return null;
  }

  /**
   * Looks entries up by position rather than by key, since getKeyAttribute gives null.
   */
  public ESRINameConversionElement getNameConversionElement(int a_nIndex) {
    return (ESRINameConversionElement)get(a_nIndex);
  }
}
