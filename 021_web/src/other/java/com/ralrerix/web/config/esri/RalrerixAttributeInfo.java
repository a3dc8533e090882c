/*
 * Models one "at" element keyed by its "id" attribute. Its other settings are child elements, not
 * attributes. The constructor registers one class per child tag, and each getter fetches that
 * child by the same tag constant.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * A RalreRix attribute keyed by "id". It holds three optional leaf children: the map layer
 * URL, the query field and the ESRI attribute.
 */
public class RalrerixAttributeInfo extends AbstractConfigurationElement
{
	public static final String NODE_MICROSTRATEGYATTRIBUTE = "at";
	public static final String ATT_ID = "id";

	public RalrerixAttributeInfo()
	{
		setNodeName(NODE_MICROSTRATEGYATTRIBUTE);
		// The getters below pass these same constants to getElement, so registration and lookup
		// stay matched.
		registerElement(MapLayerUrlInfo.NODE_MAPLAYERURL, MapLayerUrlInfo.class);
		registerElement(ESRIQueryFieldInfo.NODE_ESRIQUERYFIELD, ESRIQueryFieldInfo.class);
		registerElement(ESRIAttributeInfo.NODE_ESRIATTRIBUTE, ESRIAttributeInfo.class);
	}

	protected String getKeyAttribute()
	{
		return ATT_ID;
	}

	public String getId()
	{
		return getStrAttribute(ATT_ID);
	}

	public void setId(String id)
	{
		setStrAttribute(ATT_ID, id);
	}

	/**
	 * Returns the child element itself, not a string. MapLayerUrlInfo holds its URL as the node
	 * value and writes it out as a text child only when it is non-empty.
	 */
	public MapLayerUrlInfo getMapLayerUrl()
	{
		return (MapLayerUrlInfo) getElement(MapLayerUrlInfo.NODE_MAPLAYERURL);
	}

	public ESRIQueryFieldInfo getESRIQueryField()
	{
		return (ESRIQueryFieldInfo) getElement(ESRIQueryFieldInfo.NODE_ESRIQUERYFIELD);
	}

	public ESRIAttributeInfo getESRIAttribute()
	{
		return (ESRIAttributeInfo) getElement(ESRIAttributeInfo.NODE_ESRIATTRIBUTE);
	}
}
