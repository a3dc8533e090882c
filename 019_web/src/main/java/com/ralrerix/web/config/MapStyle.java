/*
 * Configuration element for a map-style node, keyed by its id attribute, that carries a literal
 * desc, a desc-id and one registered json child read as MapStyleJson.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class MapStyle extends AbstractConfigurationElement
{

    public static final String NODE_MAP_STYLE = "map-style";
    /**
     * ATT_KEY is the id attribute, so setKey writes id and getKeyAttribute reports id.
     */
    public static final String ATT_KEY = "id";
    public static final String ATT_DESC = "desc";
    public static final String ATT_DESC_ID = "desc-id";

    
    protected String getKeyAttribute()
    {
        return ATT_KEY;
    }

    public MapStyle()
    {
        setNodeName(NODE_MAP_STYLE);
        // A single json child is registered here, and no getter in this class returns it.
        registerElement(MapStyleJson.NODE_JSON, MapStyleJson.class);
    }
    
    public void setKey ( String mapStyleID )
    {
        setStrAttribute ( ATT_KEY, mapStyleID );
    }

    public String getDescriptorID()
    {
        return getStrAttribute(ATT_DESC_ID);
    }

    public void setDescriptorID(String descriptorID)
    {
        setStrAttribute(ATT_DESC_ID, descriptorID);
    }
    
    public String getDescriptor()
    {
        return getStrAttribute(ATT_DESC);
    }

    public void setDescriptor(String description)
    {
        setStrAttribute(ATT_DESC, description);
    }
}
