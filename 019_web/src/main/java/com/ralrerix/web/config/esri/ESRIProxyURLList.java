/*
 * List element for the "proxyURLs" node. Each of its "proxyURL" children is built as an
 * ESRIProxyURL, and getProxyURL casts the entry at a given position to that type.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class ESRIProxyURLList extends AbstractConfigurationElementList
{
  
  public ESRIProxyURLList()
  {
    setNodeName(NODE_PROXYURLS);
    registerElementInList(ESRIProxyURL.NODE_PROXY_URL, ESRIProxyURL.class);
  }
  
  protected String getKeyAttribute()
  {
    return null;
  }
  
  public ESRIProxyURL getProxyURL(int index)
  {
    return (ESRIProxyURL) get(index);
  }
  
  public static final String NODE_PROXYURLS = "proxyURLs";
}
