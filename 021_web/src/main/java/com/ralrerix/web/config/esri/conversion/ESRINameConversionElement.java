/*
 * Models one conversion entry, a node named "elem" whose name, role and quantifier are string
 * attributes read and written through the inherited attribute accessors; ESRINameConversions
 * registers this class for its "elem" children.
 */
package com.ralrerix.web.config.esri.conversion;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class ESRINameConversionElement extends AbstractConfigurationElementList {
  public static final String NODE_NAME_CONVERSION_ELEMENT = "elem";

  public static final String ATT_NAME = "name";
  public static final String ATT_ROLE = "role";
  public static final String ATT_QUANTIFIER = "quantifier";

  public ESRINameConversionElement() {
    setNodeName(NODE_NAME_CONVERSION_ELEMENT);
  }

  protected boolean useNodeValue() {
    return true;
  }

  /**
   * No attribute is named as the element's key, so the base class receives null here.
   */
  protected String getKeyAttribute() {
    return null;
  }

  public String getName() {
    return getStrAttribute(ATT_NAME);
  }

  public void setName(String a_sName) {
    setStrAttribute(ATT_NAME, a_sName);
  }

  public String getRole() {
    return getStrAttribute(ATT_ROLE);
  }

  public void setRole(String a_sName) {
    setStrAttribute(ATT_ROLE, a_sName);
  }

  public String getQuantifier() {
    return getStrAttribute(ATT_QUANTIFIER);
  }

  /**
   * The argument is stored under the quantifier attribute even though its parameter is named
   * a_sName.
   */
  public void setQuantifier(String a_sName) {
    setStrAttribute(ATT_QUANTIFIER, a_sName);
  }
}
