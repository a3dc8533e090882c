package com.ralrerix.web.app.maps;

/**
 * A point in pixels of the map at one zoom level: x grows eastward, y grows southward from the
 * north-west corner of the map.
 */
public class PixelPoint {

	private final double x;

	private final double y;

	public PixelPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
