/*
 * List node shapeKeys whose children are shapeKey elements read as ShapeKeyInfo.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class ShapeKeysInfoList extends AbstractConfigurationElementList {
	
	public final static String NODE_SHAPEKEYS = "shapeKeys";
	
	public ShapeKeysInfoList() {
		setNodeName( NODE_SHAPEKEYS );
		registerElementInList( ShapeKeyInfo.NODE_SHAPEKEY, ShapeKeyInfo.class );
	}

	protected String getKeyAttribute() {
		return null;
	}

	public ShapeKeyInfo getShapeKeyInfo ( int n ) {
		// ShapeKeyInfo is the only registered child type, so this cast matches every entry.
		return ( (ShapeKeyInfo)this.get(n) );
	}
}
