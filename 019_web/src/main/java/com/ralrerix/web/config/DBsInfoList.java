package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The "dbs" list of "db" elements of the database properties, accessed by position.
 */
public class DBsInfoList extends AbstractConfigurationElementList
{
	public static final String NODE_NAME = "dbs";

	public DBsInfoList()
	{
		setNodeName(NODE_NAME);
		registerElementInList(DBInfo.NODE_DB, DBInfo.class);
	}

	public DBInfo getDB(int index)
	{
		return (DBInfo) get(index);
	}
}
