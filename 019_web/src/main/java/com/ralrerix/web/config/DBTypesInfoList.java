package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The "dbTypes" list of "dbType" elements of the database properties, accessed by position.
 */
public class DBTypesInfoList extends AbstractConfigurationElementList
{
	public static final String NODE_NAME = "dbTypes";

	public DBTypesInfoList()
	{
		setNodeName(NODE_NAME);
		registerElementInList(DBTypeInfo.NODE_DBTYPE, DBTypeInfo.class);
	}

	public DBTypeInfo getDBType(int index)
	{
		return (DBTypeInfo) get(index);
	}
}
