package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * The "qf" leaf element, whose value is its text content, with no key attribute.
 */
public class ESRIQueryFieldInfo extends AbstractConfigurationElement
{
	public static final String NODE_ESRIQUERYFIELD = "qf";

	public ESRIQueryFieldInfo()
	{
		setNodeName(NODE_ESRIQUERYFIELD);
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
        // Null and empty values both leave the exported element without a text child.
        if (value.length() > 0)
            
        {
            Document doc = node.getOwnerDocument();
            Text n = doc.createTextNode(value);
            node.appendChild(n);
        }
    }
    
}
