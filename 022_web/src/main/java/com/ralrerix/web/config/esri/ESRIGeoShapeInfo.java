package com.ralrerix.web.config.esri;

/**
 * A "shape" element of the ESRI configuration: a geographic shape with, besides the attributes of
 * every shape, the query field and the ESRI attribute matching the shape's elements on the map
 * layer.
 */
public class ESRIGeoShapeInfo extends com.ralrerix.web.config.GeoShapeInfo
{
	public static final String ATT_QUERYFIELD = "qf";
	public static final String ATT_ESRIATTRIBUTE = "ea";

	public ESRIGeoShapeInfo()
	{
		super();
	}

	public String getQueryField()
	{
		return getStrAttribute(ATT_QUERYFIELD);
	}

	public String getESRIAtttribute()
	{
		return getStrAttribute(ATT_ESRIATTRIBUTE);
	}
}
