/*
 * Configuration element for the "ea" node, which keeps its data as the node's text rather than as
 * attributes, because useNodeValue returns true. On export, that text becomes a child text node of
 * the element.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationSource;

import org.w3c.dom.Element;

public class ESRIOnPremiseAttributeInfo extends AbstractConfigurationElement
{
  public ESRIOnPremiseAttributeInfo() 
  {
    setNodeName(NODE_ESRIATTRIBUTE);
  }

  protected String getKeyAttribute()
  {
    return null;
  }

  protected boolean useNodeValue()
  {
    return true;
  }

  public static final String NODE_ESRIATTRIBUTE = "ea";

  protected void exportNodeValueToXML(Element xmlElement, ConfigurationSource configSource)
  {
    String innerText = getNodeValue(configSource);
    // A null value writes nothing, and the length check below also skips an empty string, so in
    // both cases the exported element has no text child.
    if (innerText == null) {
      return;
    }
   	
    if (innerText.length() > 0)
    {
      xmlElement.appendChild(xmlElement.getOwnerDocument().createTextNode(innerText));
    }
  }
 
}
