/*
 * Wraps one LatLng as a geometry; the no-argument constructor leaves it null, which hasPointIn
 * treats as outside every box.
 */
package com.ralrerix.web.app.maps;

/**
 * A point geometry: one position.
 */
public class GeoPoint extends GeoData {

	private LatLng point;

	public GeoPoint() {
	}

	public GeoPoint(LatLng point) {
		this.point = point;
	}

	public LatLng getPoint() {
		return point;
	}

	public void setPoint(LatLng point) {
		this.point = point;
	}

	@Override
	public int getGeoType() {
		return TYPE_POINT;
	}
}
