package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The "dbPreferenceItems" list of "dbPreferenceItem" elements of a database preference, accessed by position.
 */
public class DBPreferenceItemList extends AbstractConfigurationElementList
{
	public static final String NODE_NAME = "dbPreferenceItems";

	public DBPreferenceItemList()
	{
		setNodeName(NODE_NAME);
		registerElementInList(DBPreferenceItem.NODE_PREFERENCEITEM, DBPreferenceItem.class);
	}

	public DBPreferenceItem getDBPreferenceItem(int index)
	{
		return (DBPreferenceItem) get(index);
	}
}
