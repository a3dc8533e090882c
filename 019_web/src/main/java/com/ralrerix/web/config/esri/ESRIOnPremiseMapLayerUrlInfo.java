/*
 * Configuration element for the "ml" node, whose content is its text value rather than attributes.
 * Export appends that text as a child text node of the element.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationSource;

import org.w3c.dom.Element;

public class ESRIOnPremiseMapLayerUrlInfo extends AbstractConfigurationElement
{
  public ESRIOnPremiseMapLayerUrlInfo() 
  {
    setNodeName(NODE_MAPLAYERURL);
  }

  protected String getKeyAttribute()
  {
    return null;
  }

  protected boolean useNodeValue()
  {
    return true;
  }

  public static final String NODE_MAPLAYERURL = "ml";

  protected void exportNodeValueToXML(Element xmlElement, ConfigurationSource configSource)
  {
    String innerText = getNodeValue(configSource);
    // Both null and empty text are skipped, so the element is written without a text child instead
    // of with an empty one.
    if (innerText == null) {
      return;
    }
   	
    if (innerText.length() > 0)
    {
      xmlElement.appendChild(xmlElement.getOwnerDocument().createTextNode(innerText));
    }
  }
 
}
