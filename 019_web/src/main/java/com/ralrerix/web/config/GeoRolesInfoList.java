/*
 * List node roles whose children are role elements read as GeoRoleInfo.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class GeoRolesInfoList extends AbstractConfigurationElementList
{
	public final static String NODE_GEOROLES = "roles";
	
	public GeoRolesInfoList()
	{
		setNodeName ( NODE_GEOROLES );
		registerElementInList( GeoRoleInfo.NODE_GEOROLE, GeoRoleInfo.class );
	}

	protected String getKeyAttribute()
	{
		return null;
	}

	public GeoRoleInfo getGeoRole ( int n )
    {
        // The cast matches every entry because role is the only child type registered in the
        // constructor.
        return ( (GeoRoleInfo)this.get(n) );
    }
}
