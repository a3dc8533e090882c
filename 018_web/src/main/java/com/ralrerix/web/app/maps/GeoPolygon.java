package com.ralrerix.web.app.maps;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon geometry: its outer ring first, then the rings of its holes.
 */
public class GeoPolygon extends GeoData {

	private final List<GeoPath> rings = new ArrayList<GeoPath>();

	public void addRing(GeoPath ring) {
		rings.add(ring);
	}

	public void addRing(List<GeoPoint> ring) {
		rings.add(new GeoPath(ring));
	}

	public List<GeoPath> getRings() {
		return rings;
	}

	/**
	 * Returns the number of rings.
	 */
	public int size() {
		return rings.size();
	}

	@Override
	public int getGeoType() {
		return TYPE_POLYGON;
	}
}
