/*
 * Represents a "dbPreference" element keyed by its name n. It holds two child lists, VLDB
 * properties under dbVLDBProperties and preference items under dbPreferenceItems, and each getter
 * casts the child it looks up by that name.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class DBPreferenceInfo extends AbstractConfigurationElement 
{
	public static final String NODE_DBPREFERENCE = "dbPreference";
	protected static final String ATT_NAME = "n";
	
	public DBPreferenceInfo() 
	{
		setNodeName(NODE_DBPREFERENCE);
		registerElement("dbVLDBProperties", DBVLDBPropertyList.class);
		registerElement("dbPreferenceItems", DBPreferenceItemList.class);
	}
	
	@Override
	protected String getKeyAttribute() { return ATT_NAME; }
	
	public String getName() {
		String name = getStrAttribute(ATT_NAME);
		// An absent name reads as an empty string.
		return name == null ? "" : name;
	}
	
	public void setName(String name) { setStrAttribute(ATT_NAME, name); }
	
	public DBVLDBPropertyList getVLDBProperties() { return (DBVLDBPropertyList)getElement("dbVLDBProperties"); }
	
	public DBPreferenceItemList getPreferenceItems() { return (DBPreferenceItemList)getElement("dbPreferenceItems"); }
}
