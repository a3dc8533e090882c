package com.ralrerix.web.app.maps;

import java.util.ArrayList;
import java.util.List;

/**
 * A geometry made of polygons, as a shape of several islands.
 */
public class MultiGeoPolygon extends MultiGeoData {

	public void addGeoPolygon(GeoPolygon polygon) {
		add(polygon);
	}

	/**
	 * Returns the polygons of the shape, in order.
	 */
	public List<GeoPolygon> getPolygons() {
		List<GeoPolygon> polygons = new ArrayList<GeoPolygon>();
		for (GeoData item : getItems()) {
			if (item instanceof GeoPolygon) {
				polygons.add((GeoPolygon) item);
			}
		}
		return polygons;
	}

	@Override
	public int getGeoType() {
		return TYPE_MULTI_POLYGON;
	}
}
