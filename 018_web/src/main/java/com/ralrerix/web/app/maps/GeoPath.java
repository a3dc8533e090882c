/*
 * Holds a line's points in order; GeoPolygon uses one per ring, and both serializers write the
 * points in list order.
 */
package com.ralrerix.web.app.maps;

import java.util.ArrayList;
import java.util.List;

/**
 * A line geometry, or a ring of a polygon: its points in order.
 */
public class GeoPath extends GeoData {

	private final List<GeoPoint> points = new ArrayList<GeoPoint>();

	public GeoPath() {
	}

	/**
	 * Copies the elements, so later changes to the given list don't reach this path.
	 */
	public GeoPath(List<GeoPoint> points) {
		this.points.addAll(points);
	}

	public void addPoint(GeoPoint point) {
		points.add(point);
	}

	public void addPoint(LatLng point) {
		points.add(new GeoPoint(point));
	}

	public GeoPoint getPointAt(int index) {
		return points.get(index);
	}

	/**
	 * Returns the live list: adding to it changes this path.
	 */
	public List<GeoPoint> getPoints() {
		return points;
	}

	public int size() {
		return points.size();
	}

	@Override
	public int getGeoType() {
		return TYPE_PATH;
	}
}
