/*
 * Map configuration node whose one registered child is the token element, which the typed getter
 * returns.
 */
package com.ralrerix.web.config.mapbox;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class MapBoxConfigurationInfo extends AbstractConfigurationElement {
	
	public static final String NODE_MAPBOXCONFIGURATION = "mbc";

	public MapBoxConfigurationInfo() {
		super();
		setNodeName(NODE_MAPBOXCONFIGURATION);
		// Registering the token class under its node name is what lets getMapBoxToken fetch it by
		// that same name.
		registerElement(MapBoxTokenInfo.NODE_MAPBOXTOKEN, MapBoxTokenInfo.class);
	}

	@Override
	protected String getKeyAttribute() {
		return null;
	}
	
	public MapBoxTokenInfo getMapBoxToken() {
		return (MapBoxTokenInfo) getElement(MapBoxTokenInfo.NODE_MAPBOXTOKEN);
	}
}
