/*
 * Holds the "roles" list and registers GeoRoleInfo for each "role" child, with indexed access
 * through getGeoRole. ESRIConfigurationInfo registers it under "roles".
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class GeoRolesInfoList extends AbstractConfigurationElementList
{
	public static final String NODE_GEOROLES = "roles";
	
	public GeoRolesInfoList(){
		setNodeName(NODE_GEOROLES);
		registerElementInList(GeoRoleInfo.NODE_GEOROLE, GeoRoleInfo.class);
	}
	
	protected String getKeyAttribute(){
		return null;
	}
	
	public GeoRoleInfo getGeoRole(int index){
		return (GeoRoleInfo) get(index);
	}

}
