package com.ralrerix.web.app.maps;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Writes a geometry as JSON arrays of coordinates: a point as [a,b], a path as an array of points,
 * a polygon as an array of rings (outer ring first), a multi-geometry as an array of its parts.
 * Format version 1 writes each point as [lat,lng], version 2 as [lng,lat] (the order of KML and
 * GeoJSON).
 */
public class GeoDataJSONSerializer implements GeoDataSerializer {

	private final int version;

	public GeoDataJSONSerializer(int version) {
		this.version = version;
	}

	@Override
	public GeoDataOutput serialize(GeoData data) {
		StringBuilder json = new StringBuilder();
		write(json, data);
		final String text = json.toString();
		return new GeoDataOutput() {
			@Override
			public String getString() {
				return text;
			}

			@Override
			public ByteBuffer getBinary() {
				return null;
			}
		};
	}

	private void write(StringBuilder json, GeoData data) {
		if (data instanceof GeoPoint) {
			LatLng point = ((GeoPoint) data).getPoint();
			json.append('[');
			if (version >= 2) {
				json.append(point.getLng()).append(',').append(point.getLat());
			} else {
				json.append(point.getLat()).append(',').append(point.getLng());
			}
			json.append(']');
		} else if (data instanceof GeoPath) {
			writeList(json, ((GeoPath) data).getPoints());
		} else if (data instanceof GeoPolygon) {
			writeList(json, ((GeoPolygon) data).getRings());
		} else if (data instanceof MultiGeoData) {
			writeList(json, ((MultiGeoData) data).getItems());
		} else {
			json.append("[]");
		}
	}

	private void writeList(StringBuilder json, List<? extends GeoData> items) {
		json.append('[');
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				json.append(',');
			}
			write(json, items.get(i));
		}
		json.append(']');
	}
}
