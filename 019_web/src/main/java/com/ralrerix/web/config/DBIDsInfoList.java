package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The "dbIDs" list of "dbID" elements of the database properties, accessed by position.
 */
public class DBIDsInfoList extends AbstractConfigurationElementList
{
	public static final String NODE_NAME = "dbIDs";

	public DBIDsInfoList()
	{
		setNodeName(NODE_NAME);
		registerElementInList(DBIDInfo.NODE_DBID, DBIDInfo.class);
	}

	public DBIDInfo getDBID(int index)
	{
		return (DBIDInfo) get(index);
	}
}
