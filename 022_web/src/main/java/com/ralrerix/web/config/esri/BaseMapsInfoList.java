package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The "bms" list of "bm" (base map) elements of the ESRI configuration, accessed by position.
 */
public class BaseMapsInfoList extends AbstractConfigurationElementList
{
	public static final String NODE_NAME = "bms";

	public BaseMapsInfoList()
	{
		setNodeName(NODE_NAME);
		registerElementInList(BaseMapInfo.NODE_BASEMAP, BaseMapInfo.class);
	}

	public BaseMapInfo getBaseMap(int index)
	{
		return (BaseMapInfo) get(index);
	}
}
