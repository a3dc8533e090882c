package com.ralrerix.web.app.maps;

import java.awt.geom.Point2D;

/**
 * The spherical Mercator projection of web maps, on tiles of 256 pixels: the world at zoom level
 * 0 is one tile, longitude -180 at x 0 and 180 at x 256, the equator at y 128, y growing
 * southward. Each zoom level doubles the map's width.
 */
public class GoogleMapProjection implements MapProjection {

	private static final int TILE_SIZE = 256;

	/** Latitudes beyond this are clipped, where the Mercator map reaches its square edge. */
	private static final double MAX_LATITUDE = 85.0511287798066;

	public int getTileSize() {
		return TILE_SIZE;
	}

	public Point2D.Double fromLatLngToPoint(LatLng latLng) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latLng.getLat()));
		double x = TILE_SIZE * (latLng.getLng() + 180.0) / 360.0;
		double sinLat = Math.sin(Math.toRadians(lat));
		double y = TILE_SIZE * (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI));
		return new Point2D.Double(x, y);
	}

	public PixelPoint fromPointToPixelPoint(Point2D.Double point, int zoom) {
		double scale = 1 << zoom;
		return new PixelPoint(point.getX() * scale, point.getY() * scale);
	}
}
