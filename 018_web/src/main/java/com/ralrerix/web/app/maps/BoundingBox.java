/*
 * Holds a fixed rectangle; KMLShapeRepository builds it from "south,west,north,east" text, with
 * longitudes as x and latitudes as y, and tests points against it edges included.
 */
package com.ralrerix.web.app.maps;

/**
 * An axis-aligned rectangle given by its minimum and maximum coordinates.
 */
public class BoundingBox {

	private final double minX;

	private final double minY;

	private final double maxX;

	private final double maxY;

	public BoundingBox(double minX, double minY, double maxX, double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public double getMinX() {
		return minX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMaxY() {
		return maxY;
	}
}
