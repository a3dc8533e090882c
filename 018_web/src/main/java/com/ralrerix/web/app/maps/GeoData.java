package com.ralrerix.web.app.maps;

/**
 * A geometry of a map shape. Its type code tells which kind it is: 1 point, 2 multi-point,
 * 3 line (path), 4 multi-line, 5 polygon, 6 multi-polygon.
 */
public abstract class GeoData {

	public static final int TYPE_POINT = 1;
	public static final int TYPE_MULTI_POINT = 2;
	public static final int TYPE_PATH = 3;
	public static final int TYPE_MULTI_PATH = 4;
	public static final int TYPE_POLYGON = 5;
	public static final int TYPE_MULTI_POLYGON = 6;

	/**
	 * Returns the type code of the geometry.
	 */
	public abstract int getGeoType();

	/**
	 * Returns the geometry as the serializer writes it.
	 */
	public GeoDataOutput serialize(GeoDataSerializer serializer) {
		return serializer.serialize(this);
	}
}
