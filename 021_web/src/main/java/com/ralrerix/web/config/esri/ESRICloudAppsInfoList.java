package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The "applist" list of "app" elements of the ESRI cloud applications, accessed by position.
 */
public class ESRICloudAppsInfoList extends AbstractConfigurationElementList
{
	public static final String NODE_NAME = "applist";

	public ESRICloudAppsInfoList()
	{
		setNodeName(NODE_NAME);
		registerElementInList(ESRICloudAppInfo.NODE_NAME, ESRICloudAppInfo.class);
	}

	public ESRICloudAppInfo getESRICloudApp(int index)
	{
		return (ESRICloudAppInfo) get(index);
	}
}
