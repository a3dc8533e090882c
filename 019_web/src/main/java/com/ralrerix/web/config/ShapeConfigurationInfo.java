/*
 * Groups three named child elements, layers, shapes and roles, and returns each through a typed
 * getter that casts the element registered under the same name.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class ShapeConfigurationInfo extends AbstractConfigurationElement
{
	/**
	 * Unlike its child lists, this constructor sets no node name.
	 */
	public ShapeConfigurationInfo()
	{
		registerElement( "layers", 
							AreaLayersInfoList.class );

		registerElement( GeoShapesInfoList.NODE_GEOSHAPES, 
							GeoShapesInfoList.class );

		registerElement( GeoRolesInfoList.NODE_GEOROLES, 
							GeoRolesInfoList.class );
	}
	
	/**
	 * @see com.ralrerix.utils.config.AbstractConfigurationElement#getKeyAttribute()
	 */
	protected String getKeyAttribute()
	{
		// no attribute for named elements
		return null;
	}
	
	public AreaLayersInfoList getAreaLayers()
	{
		// layers is a string literal here and in the constructor, while the other two children use
		// their lists' constants, so a rename of the node must change both places.
		return ( (AreaLayersInfoList)getElement( "layers" ));
	}

	public GeoRolesInfoList getGeoRoles()
	{
		return ( (GeoRolesInfoList)getElement( GeoRolesInfoList.NODE_GEOROLES ));
	}

	public GeoShapesInfoList getGeoShapes()
	{
		return ( (GeoShapesInfoList)getElement( GeoShapesInfoList.NODE_GEOSHAPES ));
	}
}
