package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The "dbVersions" list of "dbVersion" elements of a database, accessed by position.
 */
public class DBVersionsInfoList extends AbstractConfigurationElementList
{
	public static final String NODE_NAME = "dbVersions";

	public DBVersionsInfoList()
	{
		setNodeName(NODE_NAME);
		registerElementInList(DBVersionInfo.NODE_DBVERSION, DBVersionInfo.class);
	}

	public DBVersionInfo getDBVersion(int index)
	{
		return (DBVersionInfo) get(index);
	}

	/**
	 * Puts the new version in the place of the old one, under the old one's key.
	 */
	public void replaceDBVersion(DBVersionInfo newVersion, DBVersionInfo oldVersion)
	{
		for (int i = 0; i < size(); i++)
		{
			if (get(i) == oldVersion)
			{
				put(getKey(i), newVersion);
				return;
			}
		}
	}
}
