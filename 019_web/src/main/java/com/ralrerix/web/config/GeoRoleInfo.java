/*
 * Configuration element for a role node that holds an id, which is also its key attribute, and a
 * display name, both as plain string attributes.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class GeoRoleInfo extends AbstractConfigurationElement
{
	public final static String NODE_GEOROLE = "role";
	
	// attribute names
	public static final String ATT_ID = "id"; 
	public static final String ATT_NAME = "name"; 
	
	public GeoRoleInfo()
	{
		setNodeName( NODE_GEOROLE );
	}
	
	/**
	 * Because id is also the key, setID changes the value the key attribute refers to.
	 */
	protected String getKeyAttribute()
	{
		return ATT_ID;
	}
	
	public String getID()
	{
		return getStrAttribute( ATT_ID );
	}

	public void setID( String id )
	{
		setStrAttribute( ATT_ID, id );
	}

	public String getName()
	{
		return getStrAttribute( ATT_NAME );
	}

	public void setName( String name )
	{
		setStrAttribute( ATT_NAME, name );
	}
	
}
