package com.ralrerix.web.config.shape;

import com.ralrerix.web.config.GeoShapesInfoList;
import com.ralrerix.web.config.ShapeConfigurationInfo;

/**
 * The "shape-config" element of the page configuration: the area layers, the geographic roles and
 * the shapes (read as MSTRGeoShapeInfo) the maps can show.
 */
public class MSTRShapeConfigurationInfo extends ShapeConfigurationInfo
{
	public static final String NODE_SHAPE_CONFIGURATION = "shape-config";

	public MSTRShapeConfigurationInfo()
	{
		super();
		setNodeName(NODE_SHAPE_CONFIGURATION);
		registerElement(GeoShapesInfoList.NODE_GEOSHAPES, MSTRGeoShapesInfoList.class);
	}

	/**
	 * The shapes of the shape configuration, each read as MSTRGeoShapeInfo.
	 */
	public static class MSTRGeoShapesInfoList extends GeoShapesInfoList
	{
		public MSTRGeoShapesInfoList()
		{
			super();
			registerElementInList(MSTRGeoShapeInfo.NODE_GEOSHAPE, MSTRGeoShapeInfo.class);
		}
	}
}
