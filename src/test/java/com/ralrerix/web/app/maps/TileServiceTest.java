package com.ralrerix.web.app.maps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Bounds crossing the antimeridian take the tiles at both edges of the map, not those between.
 */
class TileServiceTest {

	@Test
	void boundsAcrossTheAntimeridianTakeTheEdgeColumns() {
		// zoom 2: a 4 x 4 tile map; longitude 170 lies in column 3, -170 in column 0, latitudes
		// 10 and -10 in rows 1 and 2
		LatLng southWest = new LatLng(-10, 170);
		LatLng northEast = new LatLng(10, -170);

		assertEquals(Arrays.asList(4, 7, 8, 11), TileService.getMapTiles(southWest, northEast, 2));
	}
}
