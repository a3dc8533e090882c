package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * The "ml" leaf element, whose map layer URL is its text content rather than an attribute.
 */
public class MapLayerUrlInfo extends AbstractConfigurationElement
{
	public static final String NODE_MAPLAYERURL = "ml";
	
	public MapLayerUrlInfo (){
		setNodeName(NODE_MAPLAYERURL);
	}
	
	/**
	 * @return no keyAttribute
	 */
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
        // An empty URL writes an element with no text child, the same as a null one.
        if (value.length() > 0)
            
        {
            Document doc = node.getOwnerDocument();
            Text n = doc.createTextNode(value);
            node.appendChild(n);
        }
    }
}
