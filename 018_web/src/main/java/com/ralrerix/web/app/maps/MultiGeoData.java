package com.ralrerix.web.app.maps;

import java.util.ArrayList;
import java.util.List;

/**
 * A geometry made of several geometries, as the parts of a KML MultiGeometry.
 */
public class MultiGeoData extends GeoData {

	private final List<GeoData> items = new ArrayList<GeoData>();

	public void add(GeoData item) {
		items.add(item);
	}

	public List<GeoData> getItems() {
		return items;
	}

	/**
	 * Returns the multi type of the parts' type (a multi-polygon for polygons), or the type of a
	 * multi-point when there are no parts.
	 */
	@Override
	public int getGeoType() {
		if (items.isEmpty()) {
			return TYPE_MULTI_POINT;
		}
		int type = items.get(0).getGeoType();
		return type % 2 == 1 ? type + 1 : type;
	}
}
