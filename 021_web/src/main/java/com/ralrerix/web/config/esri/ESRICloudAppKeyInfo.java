package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * The "key" element of the ESRI cloud applications: the API key, held as the element's text.
 */
public class ESRICloudAppKeyInfo extends AbstractConfigurationElement
{
	public static final String NODE_NAME = "key";

	public ESRICloudAppKeyInfo()
	{
		setNodeName(NODE_NAME);
	}

	protected String getKeyAttribute()
	{
		return null;
	}

	/** The key is read from the element's text. */
	protected boolean useNodeValue()
	{
		return true;
	}
}
