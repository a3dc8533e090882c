package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The map styles file (mapStyles.xml): a &lt;map-decorations&gt; element holding
 * &lt;map-style-list name="..."&gt; lists of styles, kept by name (the "ajax" list is the one the
 * map widgets read).
 */
public class MapDecorations extends AbstractConfigurationElementList
{
    public static final String NODE_MAP_DECORATIONS = "map-decorations";

    public MapDecorations()
    {
        setNodeName(NODE_MAP_DECORATIONS);
        registerElementInList(MapStyleList.NODE_MAP_STYLE_LIST, MapStyleList.class);
    }
}
