/*
 * List node map-style-list whose children are map-style elements read as MapStyle, and which is
 * itself keyed by its name attribute.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class MapStyleList extends AbstractConfigurationElementList
{

    public static final String NODE_MAP_STYLE_LIST = "map-style-list";

    // ATT_KEYs
    public static final String ATT_NAME = "name";

    public MapStyleList()
    {
        setNodeName(NODE_MAP_STYLE_LIST);
        registerElementInList(MapStyle.NODE_MAP_STYLE, MapStyle.class);
    }

    public String getName()
    {
        return getStrAttribute(ATT_NAME);
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.utils.config.AbstractConfigurationElement#getKeyAttribute()
     */
    protected String getKeyAttribute()
    {
        // The key is name, the same attribute that getName returns unchanged from getStrAttribute.
        return ATT_NAME;
    }

}
