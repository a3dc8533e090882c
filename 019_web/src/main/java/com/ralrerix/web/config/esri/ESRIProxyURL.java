/*
 * Configuration element for a "proxyURL" node: its text content holds the URL and its "alwaysUse"
 * attribute is handled as a string. Export writes the text as a child text node only when the text
 * is neither null nor empty.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationSource;

import org.w3c.dom.Element;

public class ESRIProxyURL extends AbstractConfigurationElement
{
  public ESRIProxyURL() 
  {
    setNodeName(NODE_PROXY_URL);
  }

  protected String getKeyAttribute()
  {
    return null;
  }

  protected boolean useNodeValue()
  {
    return true;
  }

  public static final String NODE_PROXY_URL = "proxyURL";
  public static final String ALWAYS_USE = "alwaysUse";
 
  protected void exportNodeValueToXML(Element xmlElement, ConfigurationSource configSource)
  {
    String innerText = getNodeValue(configSource);
    if (innerText == null) {
      return;
    }
   	
    if (innerText.length() > 0)
    {
      xmlElement.appendChild(xmlElement.getOwnerDocument().createTextNode(innerText));
    }  
  }
  
  /**
   * When StringUtils.isNotEmpty rejects the stored attribute, this returns the string "false"
   * instead, so callers always get a value. Any other stored text is returned unchanged and is not
   * normalised to a boolean; for example, "yes" comes back as "yes".
   */
  public String getAlwaysUse()
  {
  	String ifAlwaysUseProxy = getStrAttribute(ALWAYS_USE);    
    if (StringUtils.isNotEmpty(ifAlwaysUseProxy))
    {
		  return ifAlwaysUseProxy;
	  }
    else
    {
    	return "false";
    }
    
  }
  
  public void setAlwaysUse(String alwaysUse)
  {
    setStrAttribute(ALWAYS_USE, alwaysUse);
  } 
}
