package com.ralrerix.web.app.maps;

import java.awt.geom.Point2D;

/**
 * Projects geographic positions onto the square world map the map tiles cut up: a position gives
 * a world point (in pixels of zoom level 0), a world point gives the pixel point of a zoom level.
 */
public interface MapProjection {

	/**
	 * Returns the size in pixels of a square map tile.
	 */
	public int getTileSize();

	/**
	 * Returns the world point of a position.
	 */
	public Point2D.Double fromLatLngToPoint(LatLng latLng);

	/**
	 * Returns the pixel point of a world point at a zoom level.
	 */
	public PixelPoint fromPointToPixelPoint(Point2D.Double point, int zoom);
}
