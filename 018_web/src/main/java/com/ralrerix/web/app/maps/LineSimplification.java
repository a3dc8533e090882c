package com.ralrerix.web.app.maps;

import java.util.List;

/**
 * A way of simplifying a line (an arc of a shape) to fewer points, applied when shapes are
 * drawn at a coarse scale.
 */
public interface LineSimplification {

	/**
	 * Returns the points kept of the line, in order; the first and last points are kept.
	 */
	public List<LatLng> simplify(List<LatLng> points);
}
