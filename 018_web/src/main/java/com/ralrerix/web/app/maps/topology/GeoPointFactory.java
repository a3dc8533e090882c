package com.ralrerix.web.app.maps.topology;

import com.ralrerix.web.app.maps.GeoPoint;
import com.ralrerix.web.app.maps.LatLng;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the points of a topology: one point object per coordinate, so that arcs meeting at a
 * coordinate share its point.
 */
class GeoPointFactory {

	private final Map<LatLng, GeoPoint> points = new HashMap<LatLng, GeoPoint>();

	GeoPoint createGeoPoint(double lat, double lng) {
		LatLng latlng = new LatLng(lat, lng);
		GeoPoint point = points.get(latlng);
		if (point == null) {
			point = new GeoPoint(latlng);
			points.put(latlng, point);
		}
		return point;
	}
}
