/*
 * Holds the list of name-conversion entries. It registers MapNameConversionElement as the class
 * for each child node and returns entries by position in the list.
 */
package com.ralrerix.web.config.nameconversion;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class MapNameConversions  extends AbstractConfigurationElementList {
	
	public static final String NODE_ESRI_NAME_CONVERSIONS = "nameConversions";

	public MapNameConversions() {
		super();
		setNodeName(NODE_ESRI_NAME_CONVERSIONS);		
		registerElementInList(MapNameConversionElement.NODE_NAME_CONVERSION_ELEMENT, MapNameConversionElement.class);
	}

	@Override
	protected String getKeyAttribute() {
		return null;
	}
	
	/**
	 * The cast relies on MapNameConversionElement being the only element class this constructor
	 * registers.
	 */
	public MapNameConversionElement getNameConversionElement(int index) {
		return (MapNameConversionElement)get(index);
	}
}
