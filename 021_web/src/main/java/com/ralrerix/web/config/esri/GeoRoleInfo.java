/*
 * Models one "role" element with two string attributes: "id", which is named as the key, and
 * "name". GeoRolesInfoList builds one instance for each "role" child it registers.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class GeoRoleInfo extends AbstractConfigurationElement
{
	public static final String NODE_GEOROLE = "role";
	
	public static final String ATT_ID = "id";
	public static final String ATT_NAME = "name";
	
	public GeoRoleInfo(){
		setNodeName(NODE_GEOROLE);
	}
	
	protected String getKeyAttribute(){
		return ATT_ID;
	}
	
	public String getID(){
		return getStrAttribute(ATT_ID);
	}
	
	public void setID(String id){
		setStrAttribute(ATT_ID, id);
	}
	
	public String getName(){
		return getStrAttribute(ATT_NAME);
	}
	
	public void setName(String name){
		setStrAttribute(ATT_NAME, name);
	}
}
