package com.ralrerix.web.app.maps.shp;

/**
 * A record of a shapefile made of parts: a polygon (each part a ring), a polyline (each part a
 * line) or a multipoint (one part), with their Z and M forms (only x and y are kept).
 */
public class Polygon extends Shape {

	private final int[] parts;
	private final double[] xs;
	private final double[] ys;

	/**
	 * @param parts the index of the first point of each part
	 * @param xs the x (longitude) of each point
	 * @param ys the y (latitude) of each point
	 */
	public Polygon(TYPEEMUN type, int[] parts, double[] xs, double[] ys) {
		super(type);
		this.parts = parts;
		this.xs = xs;
		this.ys = ys;
	}

	public int getPartCount() {
		return parts.length;
	}

	public int getPointCount() {
		return xs.length;
	}

	public double getX(int point) {
		return xs[point];
	}

	public double getY(int point) {
		return ys[point];
	}

	/**
	 * @return the index of the first point of the part
	 */
	public int getPartStart(int part) {
		return parts[part];
	}

	/**
	 * @return the index after the last point of the part
	 */
	public int getPartEnd(int part) {
		return part + 1 < parts.length ? parts[part + 1] : xs.length;
	}

	/**
	 * @return the parts as JSON: [[[x,y],...],...]
	 */
	@Override
	public String getString() {
		StringBuilder json = new StringBuilder("[");
		for (int part = 0; part < parts.length; part++) {
			if (part > 0) {
				json.append(',');
			}
			json.append('[');
			for (int point = getPartStart(part); point < getPartEnd(part); point++) {
				if (point > getPartStart(part)) {
					json.append(',');
				}
				json.append('[').append(xs[point]).append(',').append(ys[point]).append(']');
			}
			json.append(']');
		}
		return json.append(']').toString();
	}
}
