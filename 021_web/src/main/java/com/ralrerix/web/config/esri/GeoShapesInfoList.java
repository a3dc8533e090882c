/*
 * Holds the "shapes" list and registers GeoShapeInfo for each "shape" child, with indexed access
 * through getGeoShape. ESRIConfigurationInfo registers it under "shapes".
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class GeoShapesInfoList extends AbstractConfigurationElementList
{
	public static final String NODE_GEOSHAPES = "shapes";
	
	public GeoShapesInfoList(){
		setNodeName(NODE_GEOSHAPES);
		registerElementInList(GeoShapeInfo.NODE_GEOSHAPE, GeoShapeInfo.class);
	}
	
	protected String getKeyAttribute(){
		return null;
	}
	
	public GeoShapeInfo getGeoShape (int index){
		return (GeoShapeInfo) get(index);
	}
}
