/*
 * Element for a json node whose content is its text value rather than attributes, with no key
 * attribute.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class MapStyleJson extends AbstractConfigurationElement
{

    public static final String NODE_JSON = "json";
    
    public MapStyleJson()
    {
        setNodeName(NODE_JSON);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.config.AbstractConfigurationElement#useNodeValue()
     */
    protected boolean useNodeValue()
    {
        // Returning true marks the node text as this element's value.
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.utils.config.AbstractConfigurationElement#getKeyAttribute()
     */
    protected String getKeyAttribute()
    {
        return null;
    }
    
}
