package com.ralrerix.web.app.maps.topology;

import com.ralrerix.web.app.maps.GeoPoint;
import com.ralrerix.web.app.maps.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An arc of a topology: a run of points that one or two rings share, in the order it was first
 * met.
 */
class TopoArc {

	private final List<GeoPoint> points;

	TopoArc(List<GeoPoint> points) {
		this.points = points == null ? Collections.<GeoPoint>emptyList() : new ArrayList<GeoPoint>(points);
	}

	int size() {
		return points.size();
	}

	GeoPoint getGeoPointAt(int index) {
		return points.get(index);
	}

	/**
	 * @return the coordinates of the arc's points, in order
	 */
	List<LatLng> getAllLatLngs() {
		List<LatLng> latlngs = new ArrayList<LatLng>(points.size());
		for (GeoPoint point : points) {
			latlngs.add(point.getPoint());
		}
		return latlngs;
	}
}
