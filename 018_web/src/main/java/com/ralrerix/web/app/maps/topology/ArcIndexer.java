package com.ralrerix.web.app.maps.topology;

import com.ralrerix.web.app.maps.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The arcs of a topology by number, with a lookup of the arc that runs along given coordinates.
 */
class ArcIndexer {

	/** Find an arc with the same points in the same order. */
	static final int SAME_ORDER = 1;
	/** Find an arc with the same points in the reverse order. */
	static final int REVERSE_ORDER = 2;

	private final List<TopoArc> arcs = new ArrayList<TopoArc>();

	/** Arc numbers by the coordinate of their first point. */
	private final Map<LatLng, List<Integer>> byFirstPoint = new HashMap<LatLng, List<Integer>>();

	/** Arc numbers by the coordinate of their last point. */
	private final Map<LatLng, List<Integer>> byLastPoint = new HashMap<LatLng, List<Integer>>();

	/**
	 * @return the number of the arc added
	 */
	int addArc(TopoArc arc) {
		int number = arcs.size();
		arcs.add(arc);
		if (arc.size() > 0) {
			index(byFirstPoint, arc.getGeoPointAt(0).getPoint(), number);
			index(byLastPoint, arc.getGeoPointAt(arc.size() - 1).getPoint(), number);
		}
		return number;
	}

	private static void index(Map<LatLng, List<Integer>> map, LatLng key, int number) {
		List<Integer> numbers = map.get(key);
		if (numbers == null) {
			numbers = new ArrayList<Integer>();
			map.put(key, numbers);
		}
		numbers.add(number);
	}

	TopoArc getArcAt(int number) {
		return arcs.get(number);
	}

	int size() {
		return arcs.size();
	}

	/**
	 * @param mode {@link #SAME_ORDER} or {@link #REVERSE_ORDER}
	 * @return the number of the arc that has exactly these coordinates in that order, -1 if none
	 */
	int findArcNeighbor(List<LatLng> points, int mode) {
		if (points == null || points.isEmpty()) {
			return -1;
		}
		boolean reverse = mode == REVERSE_ORDER;
		List<Integer> candidates = (reverse ? byLastPoint : byFirstPoint).get(points.get(0));
		if (candidates == null) {
			return -1;
		}
		int n = points.size();
		for (Integer number : candidates) {
			TopoArc arc = arcs.get(number);
			if (arc.size() != n) {
				continue;
			}
			boolean same = true;
			for (int i = 0; i < n && same; i++) {
				LatLng arcPoint = arc.getGeoPointAt(reverse ? n - 1 - i : i).getPoint();
				same = arcPoint.equals(points.get(i));
			}
			if (same) {
				return number;
			}
		}
		return -1;
	}
}
