package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * An "app" element of the ESRI cloud applications: the id and the credentials (application id
 * and secret) of a registered application.
 */
public class ESRICloudAppInfo extends AbstractConfigurationElement
{
	public static final String NODE_NAME = "app";

	public static final String ATT_ID = "id";
	public static final String ATT_APPID = "AppID";
	public static final String ATT_APPSECRET = "AppSecret";

	public ESRICloudAppInfo()
	{
		setNodeName(NODE_NAME);
	}

	protected String getKeyAttribute()
	{
		return ATT_ID;
	}

	public String getID()
	{
		return getStrAttribute(ATT_ID);
	}

	public String getAppID()
	{
		return getStrAttribute(ATT_APPID);
	}

	public String getAppSecret()
	{
		return getStrAttribute(ATT_APPSECRET);
	}
}
