/*
 * Describes a "dbID" element that pairs a name, stored in attribute n and used as the key, with an
 * integer value in attribute v.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * An object for reading dbID configuration elements
 *
 */
public class DBIDInfo extends AbstractConfigurationElement 
{
	public static final String NODE_DBID      = "dbID";
	protected static final String ATT_NAME      = "n";
	protected static final String ATT_VALUE     = "v";

	public DBIDInfo( )
	{
		setNodeName(NODE_DBID);
	}

	@Override
	protected String getKeyAttribute() { return ATT_NAME; }

	public String  getName() { 
		String name = getStrAttribute(ATT_NAME);
		// An absent name comes back as an empty string, while getValue passes on whatever
		// getIntAttribute yields.
		return name == null ? "" : name;
	}
	public void setName(String name)   {  setStrAttribute(ATT_NAME,name); }

	public int     getValue() { return getIntAttribute(ATT_VALUE); }
    public void setValue(int value) {  setIntAttribute(ATT_VALUE,value); }
}
