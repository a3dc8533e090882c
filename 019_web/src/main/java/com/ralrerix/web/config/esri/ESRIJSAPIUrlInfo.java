/*
 * Configuration element for the "jsapiurl" node, whose single "url" attribute is read and written
 * as a string through the base class's attribute storage.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class ESRIJSAPIUrlInfo extends AbstractConfigurationElement
{
  public ESRIJSAPIUrlInfo() 
  {
    setNodeName(NODE_JSAPIURL);
  }

  /**
   * Returning null names no attribute as this element's key.
   */
  protected String getKeyAttribute()
  {
    return null;
  }

  public static final String NODE_JSAPIURL = "jsapiurl";
  public static String ATT_URL = "url";
 
  public String getAttUrl()
  {
    return getStrAttribute(ATT_URL);
  }

  public void setAttUrl(String att)
  {
    setStrAttribute(ATT_URL, att);
  }
  
  
}
