/*
 * Models one "layer" element as four string attributes: id, title, type and a map layer URL. Each
 * getter and setter reads or writes one attribute through the base class, and "id" is named as the
 * key attribute. ESRIAreaLayersInfoList registers this class for its "layer" children.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class ESRIAreaLayerInfo extends AbstractConfigurationElement
{
	public static final String NODE_ESRIAREALAYER = "layer";
	public static final String ATT_ID = "id";
	public static final String ATT_TITLE = "title";
	public static final String ATT_TYPE = "type";
	/**
	 * The map layer URL is an attribute named "ml" here, while MapLayerUrlInfo uses the same name
	 * for a child element.
	 */
	public static final String ATT_MAPLAYERURL = "ml";
	
	public ESRIAreaLayerInfo(){
		setNodeName(NODE_ESRIAREALAYER);
	}
	
	protected String getKeyAttribute(){
		return ATT_ID;
	}
	
	public String getID(){
		return getStrAttribute(ATT_ID);
	}
	
	public void setID(String name){
		setStrAttribute(ATT_ID, name);
	}
	
	public String getTitle(){
		return getStrAttribute(ATT_TITLE);
	}
	
	public void setTitle(String title){
		setStrAttribute(ATT_TITLE, title);
	}
	
	public String getType(){
		return getStrAttribute(ATT_TYPE);
	}
	
	public void setType(String type){
		setStrAttribute(ATT_TYPE, type);
	}
	
	public String getMapLayerUrl(){
		return getStrAttribute(ATT_MAPLAYERURL);
	}
	
	public void setMapLayerUrl(String url){
		setStrAttribute(ATT_MAPLAYERURL, url);
	}
}
