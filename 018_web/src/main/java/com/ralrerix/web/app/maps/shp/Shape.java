package com.ralrerix.web.app.maps.shp;

/**
 * A record of a shapefile (.shp). Its type is one of the shapefile shape types.
 */
public abstract class Shape {

	/**
	 * The shapefile shape types with their codes.
	 */
	public enum TYPEEMUN {
		NullShape(0), Point(1), PolyLine(3), Polygon(5), MultiPoint(8), PointZ(11), PolyLineZ(13), PolygonZ(15),
		MultiPointZ(18), PointM(21), PolyLineM(23), PolygonM(25), MultiPointM(28), MultiPatch(31);

		private final int code;

		TYPEEMUN(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * @return the type of the code
		 * @throws IllegalArgumentException for a code that is no shape type
		 */
		public static TYPEEMUN valueOf(int code) {
			for (TYPEEMUN type : values()) {
				if (type.code == code) {
					return type;
				}
			}
			throw new IllegalArgumentException("Unknown shape type " + code);
		}
	}

	private final TYPEEMUN shapeType;

	protected Shape(TYPEEMUN shapeType) {
		this.shapeType = shapeType;
	}

	public TYPEEMUN getShapeType() {
		return shapeType;
	}

	/**
	 * @return the coordinates of the shape as JSON arrays of [x,y] (longitude, latitude) points
	 */
	public abstract String getString();
}
