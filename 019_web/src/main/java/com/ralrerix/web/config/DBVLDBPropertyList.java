package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The "dbVLDBProperties" list of "dbVLDBProperty" elements of a database preference, accessed by position.
 */
public class DBVLDBPropertyList extends AbstractConfigurationElementList
{
	public static final String NODE_NAME = "dbVLDBProperties";

	public DBVLDBPropertyList()
	{
		setNodeName(NODE_NAME);
		registerElementInList(DBVLDBProperty.NODE_VLDBPROPERTY, DBVLDBProperty.class);
	}

	public DBVLDBProperty getDBVLDBProperty(int index)
	{
		return (DBVLDBProperty) get(index);
	}
}
