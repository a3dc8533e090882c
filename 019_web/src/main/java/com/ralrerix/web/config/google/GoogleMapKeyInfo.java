/*
 * Configuration element for the "mk" node, whose text content holds the map key and whose
 * "isPremier" attribute is kept as a string rather than a boolean. Export appends the text as a
 * child text node only when the text is neither null nor empty.
 */
package com.ralrerix.web.config.google;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationSource;

import org.w3c.dom.Element;

public class GoogleMapKeyInfo extends AbstractConfigurationElement
{
  public GoogleMapKeyInfo() 
  {
    setNodeName(NODE_GOOGLEMAPKEY);
  }

  protected String getKeyAttribute()
  {
    return null;
  }

  protected boolean useNodeValue()
  {
    return true;
  }

  public static final String NODE_GOOGLEMAPKEY = "mk";
  public static final String ATT_ISPREMIER = "isPremier";


  /**
   * Returns the raw attribute text with no default, unlike ESRIProxyURL.getAlwaysUse, so callers
   * receive whatever getStrAttribute yields for an attribute that was never set.
   */
  public String getIsPremier()
  {
    return getStrAttribute(ATT_ISPREMIER);
  }

  public void setIsPremier(String isPremier)
  {
    setStrAttribute(ATT_ISPREMIER, isPremier);
  }
  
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
 
}
