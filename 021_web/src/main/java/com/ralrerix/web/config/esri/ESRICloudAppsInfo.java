package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/*
 * The wrapper class for the ESRI cloud applications configuration.
 */
public class ESRICloudAppsInfo extends AbstractConfigurationElement
{
	public static final String NODE_ESRICLOUDAPPS = "apps";

	public static final String ATT_CLIENT_AUTHENTICATION = "clientAuthentication";

	/**
	 * The child elements "applist" and "key" are registered by name. The getters below use the
	 * same literals, so any change must be made in both places.
	 */
	public ESRICloudAppsInfo()
	{
		setNodeName(NODE_ESRICLOUDAPPS);
		registerElement("applist", ESRICloudAppsInfoList.class);
		registerElement("key", ESRICloudAppKeyInfo.class);
	}

	protected String getKeyAttribute()
	{
		return null;
	}

	public ESRICloudAppsInfoList getAppList()
	{
		return (ESRICloudAppsInfoList) getElement("applist");
	}
	
	/**
	 * Returns true when the applications authenticate on the client rather than through the
	 * application key.
	 */
	public boolean isClientAuthentication()
	{
		return getBoolAttribute(ATT_CLIENT_AUTHENTICATION);
	}

	public ESRICloudAppKeyInfo getESRICloudKey()
	{
		return (ESRICloudAppKeyInfo) getElement("key");
	}
	
}
