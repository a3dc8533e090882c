package com.ralrerix.web.config.esri;

import com.ralrerix.web.config.GeoShapesInfoList;

/**
 * The "shapes" list of "shape" elements of the ESRI configuration, accessed by position.
 */
public class ESRIGeoShapesInfoList extends GeoShapesInfoList
{
	public ESRIGeoShapesInfoList()
	{
		super();
		registerElementInList(ESRIGeoShapeInfo.NODE_GEOSHAPE, ESRIGeoShapeInfo.class);
	}

	@Override
	public ESRIGeoShapeInfo getGeoShape(int index)
	{
		return (ESRIGeoShapeInfo) get(index);
	}
}
