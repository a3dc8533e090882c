/*
 * Configuration element for the "qf" node, whose data is its text content because useNodeValue
 * returns true. Export writes that text into the element as a text node.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationSource;

import org.w3c.dom.Element;

public class ESRIOnPremiseQueryFieldInfo extends AbstractConfigurationElement
{
  public ESRIOnPremiseQueryFieldInfo() 
  {
    setNodeName(NODE_ESRIQUERYFIELD);
  }

  protected String getKeyAttribute()
  {
    return null;
  }

  protected boolean useNodeValue()
  {
    return true;
  }

  public static final String NODE_ESRIQUERYFIELD = "qf";

  protected void exportNodeValueToXML(Element xmlElement, ConfigurationSource configSource)
  {
    String innerText = getNodeValue(configSource);
    // A null value returns early, and the length check skips an empty string, so neither one
    // produces a text node.
    if (innerText == null) {
      return;
    }
   	
    if (innerText.length() > 0)
    {
      xmlElement.appendChild(xmlElement.getOwnerDocument().createTextNode(innerText));
    }
  }
 
}
