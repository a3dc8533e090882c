package com.ralrerix.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * What an identity token carries: the user it was made for and extra claims.
 */
public class JsonWebTokenPayLoad
{
	private final String userId;
	private Map<String, Object> extraProperties = new HashMap<String, Object>();

	public JsonWebTokenPayLoad(String userId)
	{
		this.userId = userId;
	}

	public String getUserId()
	{
		return userId;
	}

	public Map<String, Object> getExtraProperties()
	{
		return extraProperties;
	}

	public void setExtraProperties(Map<String, Object> extraProperties)
	{
		this.extraProperties = extraProperties == null ? new HashMap<String, Object>() : extraProperties;
	}
}
