package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The "dbPreferences" list of "dbPreference" elements of the database properties, accessed by position.
 */
public class DBPreferencesInfoList extends AbstractConfigurationElementList
{
	public static final String NODE_NAME = "dbPreferences";

	public DBPreferencesInfoList()
	{
		setNodeName(NODE_NAME);
		registerElementInList(DBPreferenceInfo.NODE_DBPREFERENCE, DBPreferenceInfo.class);
	}

	public DBPreferenceInfo getDBPreference(int index)
	{
		return (DBPreferenceInfo) get(index);
	}
}
