/*
 * Read-only element for a Properties node that exposes one integer attribute, mtp, and three
 * string attributes, with no key attribute.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class Properties extends AbstractConfigurationElement
{
	public final static String NODE_PROPERTIES = "Properties";

	// attribute names

	protected static final String ATT_MTP = "mtp";
	/**
	 * XML attribute names are case-sensitive, and Shape and Subtype start with an uppercase
	 * letter, unlike mtp and sa.
	 */
	protected static final String ATT_SHAPE = "Shape";
	protected static final String ATT_SHOWAREA = "sa";
	protected static final String ATT_SUBTYPE = "Subtype";

	public Properties()
	{
		setNodeName( NODE_PROPERTIES );
	}

	public int getMtp()
	{
		return ( getIntAttribute( ATT_MTP ) );
	}

	public String getShape()
	{
		return ( getStrAttribute( ATT_SHAPE ) );
	}
	
	public String getShowArea()
	{
		return ( getStrAttribute( ATT_SHOWAREA ) );
	}
	
	public String getSubtype()
	{
		return ( getStrAttribute( ATT_SUBTYPE ) );
	}

	protected String getKeyAttribute()
	{
		return null;
	}
}
