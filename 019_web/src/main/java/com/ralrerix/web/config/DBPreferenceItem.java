/*
 * A single "dbPreferenceItem" name/value pair, keyed by n, whose two getters both return an empty
 * string in place of a missing attribute.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class DBPreferenceItem extends AbstractConfigurationElement
{
	public static final String NODE_PREFERENCEITEM = "dbPreferenceItem";
	/**
	 * Unlike most sibling classes, these attribute names are public, and the value is stored under
	 * "value" rather than the short "v".
	 */
	public static final String ATT_VALUE = "value";
	public static final String ATT_NAME = "n";

	public DBPreferenceItem() 
	{
		setNodeName(NODE_PREFERENCEITEM);
	}
	
	@Override
	protected String getKeyAttribute() { return ATT_NAME; }
	
	public String getName() {
		String name = getStrAttribute(ATT_NAME);
		return name == null ? "" : name;
	}
	
	public void setName(String name) { setStrAttribute(ATT_NAME, name); }
	
	public String getValue() {
		String value = getStrAttribute(ATT_VALUE);
		return value == null ? "" : value;
	}
	
	public void setValue(String v) { setStrAttribute(ATT_VALUE, v); }
}
