/*
 * Configuration element for an "at" node, keyed by its "id" attribute, with three registered child
 * elements: "ml", "qf" and "ea", each built as its own text-valued class. Each typed getter
 * fetches a child by its node-name constant and casts the result to the class registered under
 * that name.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class RalrerixAttributeInfo extends AbstractConfigurationElement
{
  public RalrerixAttributeInfo() 
  {
    setNodeName(NODE_MICROSTRATEGYATTRIBUTE);
    // Each name registered here is the same constant that a getter below passes to getElement. A
    // registration and its getter must therefore stay paired, or the getter's cast will not match
    // the object it receives.
    registerElement(ESRIOnPremiseMapLayerUrlInfo.NODE_MAPLAYERURL, ESRIOnPremiseMapLayerUrlInfo.class);
    registerElement(ESRIOnPremiseQueryFieldInfo.NODE_ESRIQUERYFIELD, ESRIOnPremiseQueryFieldInfo.class);
    registerElement(ESRIOnPremiseAttributeInfo.NODE_ESRIATTRIBUTE, ESRIOnPremiseAttributeInfo.class);
  }

  protected String getKeyAttribute()
  {
    return ATT_ID;
  }

  public static final String NODE_MICROSTRATEGYATTRIBUTE = "at";
  public static final String ATT_ID = "id";

  
  public String getId()
  {
    return getStrAttribute(ATT_ID);
  }

  public void setId(String id)
  {
    setStrAttribute(ATT_ID, id);
  }
  
  public ESRIOnPremiseMapLayerUrlInfo getMapLayerUrl()
  {
    return (ESRIOnPremiseMapLayerUrlInfo)getElement(ESRIOnPremiseMapLayerUrlInfo.NODE_MAPLAYERURL);
  }
  
  public ESRIOnPremiseQueryFieldInfo getESRIQueryField()
  {
    return (ESRIOnPremiseQueryFieldInfo)getElement(ESRIOnPremiseQueryFieldInfo.NODE_ESRIQUERYFIELD);
  }
  
  public ESRIOnPremiseAttributeInfo getESRIAttribute()
  {
    return (ESRIOnPremiseAttributeInfo)getElement(ESRIOnPremiseAttributeInfo.NODE_ESRIATTRIBUTE);
  }
 
}
