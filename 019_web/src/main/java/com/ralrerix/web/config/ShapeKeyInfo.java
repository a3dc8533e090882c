/*
 * Configuration element for a shapeKey node that pairs a key attribute, which is also the
 * element's key, with a path attribute.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class ShapeKeyInfo extends AbstractConfigurationElement {
	
	public final static String NODE_SHAPEKEY = "shapeKey";
	
	public static final String ATT_KEY= "key"; 
	public static final String ATT_PATH = "path"; 
	
	public ShapeKeyInfo() {
		setNodeName( NODE_SHAPEKEY );
	}
	
	protected String getKeyAttribute() {
		return ATT_KEY;
	}
	
	/**
	 * The getter is named getShapeKey but reads the key attribute, so setShapeKey changes the
	 * element's own key.
	 */
	public String getShapeKey() {
		return getStrAttribute( ATT_KEY );
	}

	public void setShapeKey( String id ) {
		setStrAttribute( ATT_KEY, id );
	}

	public String getShapeKeyPath() {
		return getStrAttribute( ATT_PATH );
	}

	public void setShapeKeyPath( String path ) {
		setStrAttribute( ATT_PATH, path );
	}
}
