package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * The "ea" leaf element, whose value is its text content. It has no key attribute, so it is looked
 * up by node name.
 */
public class ESRIAttributeInfo extends AbstractConfigurationElement
{
	public static final String NODE_ESRIATTRIBUTE = "ea";

	public ESRIAttributeInfo()
	{
		setNodeName(NODE_ESRIATTRIBUTE);
	}

	protected String getKeyAttribute()
	{
		return null;
	}

	/** Return true if the node should use the value of this node */
    protected boolean useNodeValue()
    {
        return true;
    }
    

    
	/** Writes the leaf node's value as a text child of the given element */
    protected void exportNodeValueToXML(Element node, ConfigurationSource source)
    {
        String value = getNodeValue(source);
        if (value == null)
        {
            return;
        }
        // An empty value is written as an element with no text child, the same as a null value.
        if (value.length() > 0)
            
        {
            Document doc = node.getOwnerDocument();
            Text n = doc.createTextNode(value);
            node.appendChild(n);
        }
    }

}
