/*
 * Configuration element for the "channel" node, whose value is its text content because
 * useNodeValue returns true. Export turns that text into a child text node.
 */
package com.ralrerix.web.config.google;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationSource;

import org.w3c.dom.Element;

public class GoogleChannel extends AbstractConfigurationElement
{
  public GoogleChannel() 
  {
    setNodeName(NODE_GOOGLECHANNEL);
  }

  protected String getKeyAttribute()
  {
    return null;
  }

  protected boolean useNodeValue()
  {
    return true;
  }

  public static final String NODE_GOOGLECHANNEL = "channel";

  protected void exportNodeValueToXML(Element xmlElement, ConfigurationSource configSource)
  {
    String innerText = getNodeValue(configSource);
    // Null text returns early, and the length check skips an empty string, so only non-empty text
    // is written.
    if (innerText == null) {
      return;
    }
   	
    if (innerText.length() > 0)
    {
      xmlElement.appendChild(xmlElement.getOwnerDocument().createTextNode(innerText));
    }
  }
 
}
