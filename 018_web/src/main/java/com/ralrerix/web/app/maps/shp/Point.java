package com.ralrerix.web.app.maps.shp;

/**
 * A point record of a shapefile (Point, PointZ, PointM; only x and y are kept).
 */
public class Point extends Shape {

	private final double x;
	private final double y;

	public Point(TYPEEMUN type, double x, double y) {
		super(type);
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/**
	 * @return "[x,y]"
	 */
	@Override
	public String getString() {
		return "[" + x + "," + y + "]";
	}
}
