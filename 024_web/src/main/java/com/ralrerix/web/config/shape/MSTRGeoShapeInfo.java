package com.ralrerix.web.config.shape;

import com.ralrerix.web.config.GeoShapeInfo;

/**
 * A "shape" element of the shape configuration: a geographic shape with, besides the attributes
 * of every shape, its category.
 */
public class MSTRGeoShapeInfo extends GeoShapeInfo
{
	public static final String ATT_SHAPE_CATEGORY = "shapeCat";

	public MSTRGeoShapeInfo()
	{
		super();
	}

	public String getShapecategory()
	{
		return getStrAttribute(ATT_SHAPE_CATEGORY);
	}
}
