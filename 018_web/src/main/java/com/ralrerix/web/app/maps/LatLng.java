package com.ralrerix.web.app.maps;

/**
 * A geographic position: latitude and longitude in degrees. Two positions with the same
 * coordinates are equal, so positions can key the point maps of the topology.
 */
public class LatLng {

	private final double lat;

	private final double lng;

	public LatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LatLng)) {
			return false;
		}
		LatLng other = (LatLng) o;
		return Double.compare(lat, other.lat) == 0 && Double.compare(lng, other.lng) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(lat) + Double.hashCode(lng);
	}

	@Override
	public String toString() {
		return lat + "," + lng;
	}
}
