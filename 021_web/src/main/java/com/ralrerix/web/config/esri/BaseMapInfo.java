package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * A base-map entry keyed by its "key" attribute, whose content is carried as the element's text.
 */
public class BaseMapInfo extends AbstractConfigurationElement
{
	public static final String NODE_BASEMAP = "bm";
	public static final String ATT_KEY = "key";
	public static final String ATT_ISDYN = "isDyn";
	public static final String ATT_PROXYURL = "proxyURL";
	
	public BaseMapInfo(){
		setNodeName(NODE_BASEMAP);
	}
	
	protected String getKeyAttribute(){
		return ATT_KEY;
	}
	
	public String getKey(){
		return getStrAttribute(ATT_KEY);
	}
	
	public void setKey(String name){
		setStrAttribute(ATT_KEY, name);
	}

	/** Returns whether the base map is a dynamic map service, as configured ("true"/"false"). */
	public String getIsDyn(){
		return getStrAttribute(ATT_ISDYN);
	}

	/** Returns the proxy the base map is reached through, null when none. */
	public String getProxyURL(){
		return getStrAttribute(ATT_PROXYURL);
	}
	
	 /** Return true if the node should use the value of this node */
    protected boolean useNodeValue()
    {
        // The text content of the element is read as this node's value.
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
        // Null and empty values both produce an element with no text child.
        if (value.length() > 0)
            
        {
            Document doc = node.getOwnerDocument();
            Text n = doc.createTextNode(value);
            node.appendChild(n);
        }
    }

	
	
}
