/*
 * Wraps one "layer" configuration element, exposing its id, title, type, ml and scope attributes
 * as strings through the base class's attribute accessors, plus a nested shapeKeys child list. The
 * id attribute is the element's key, and AreaLayersInfoList parses it as a base-10 integer when it
 * searches layers by id.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * An object for reading areaLayer configuration elements
 *
 */
@SuppressWarnings("unchecked")
public class AreaLayerInfo extends AbstractConfigurationElement 
{
	public static final String NODE_AREALAYER     = "layer";
	public static final String ATT_ID             = "id";
	public static final String ATT_TITLE          = "title";
	public static final String ATT_TYPE           = "type";
	public static final String ATT_MAPLAYERURL    = "ml";
    public static final String ATT_SCOPE          = "scope";

	public AreaLayerInfo()
	{
		// Registering shapeKeys in the constructor lets getShapeKeys find the child later; both
		// places must use the same "shapeKeys" string.
		setNodeName(NODE_AREALAYER);
		//sub-elements
		registerElement("shapeKeys", ShapeKeysInfoList.class 	 	  );
	}

	public ShapeKeysInfoList getShapeKeys() { return (ShapeKeysInfoList)getElement("shapeKeys"); }

	@Override
	protected String getKeyAttribute() { return ATT_ID; }

	public String  getID() { return getStrAttribute(ATT_ID); }
	public void setID(String id)  {  setStrAttribute(ATT_ID,id); }

    public String getTitle() { return getStrAttribute(ATT_TITLE); }
    public void setTitle(String title) { setStrAttribute(ATT_TITLE, title);	}

	public String  getType() { return getStrAttribute(ATT_TYPE); }
	public void setType(String type)  {  setStrAttribute(ATT_TYPE,type); }

	public String  getMapLayerUrl() { return getStrAttribute(ATT_MAPLAYERURL); }
	public void setMapLayerUrl(String url)  {  setStrAttribute(ATT_MAPLAYERURL,url); }

	public String  getScope() { return getStrAttribute(ATT_SCOPE); }
	public void setScope(String value)  {  setStrAttribute(ATT_SCOPE, value); }

}
