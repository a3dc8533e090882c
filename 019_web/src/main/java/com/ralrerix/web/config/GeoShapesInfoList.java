/*
 * List node shapes whose children are shape elements read as GeoShapeInfo.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class GeoShapesInfoList extends AbstractConfigurationElementList
{
	public final static String NODE_GEOSHAPES = "shapes";
	
	public GeoShapesInfoList()
	{
		setNodeName ( NODE_GEOSHAPES );
		registerElementInList( GeoShapeInfo.NODE_GEOSHAPE, GeoShapeInfo.class );
	}

	protected String getKeyAttribute()
	{
		return null;
	}

	public GeoShapeInfo getGeoShape ( int n )
    {
        // GeoShapeInfo is the only registered child type, so this cast matches every entry.
        return ( (GeoShapeInfo)this.get(n) );
    }
}
