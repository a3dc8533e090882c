package com.ralrerix.web.app.maps;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Writes a geometry as bytes (big-endian): its type code (see {@link GeoData}) as an int, then
 * <ul>
 * <li>a point: its latitude and longitude as doubles;</li>
 * <li>a path: the number of points, then each point's latitude and longitude;</li>
 * <li>a polygon: the number of rings, then each ring as a path;</li>
 * <li>a multi-geometry: the number of parts, then each part as written here (type code first).</li>
 * </ul>
 * The buffer returned is at position 0 with its limit at its capacity. Format version 1 is the
 * only one.
 */
public class GeoDataByteSerializer implements GeoDataSerializer {

	private static final int INT_SIZE = 4;
	private static final int DOUBLE_SIZE = 8;

	private final int version;

	public GeoDataByteSerializer(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	@Override
	public GeoDataOutput serialize(GeoData data) {
		final ByteBuffer buffer = ByteBuffer.allocate(size(data));
		write(buffer, data);
		buffer.flip();
		return new GeoDataOutput() {
			@Override
			public String getString() {
				return null;
			}

			@Override
			public ByteBuffer getBinary() {
				return buffer;
			}
		};
	}

	private static int size(GeoData data) {
		int size = INT_SIZE;
		if (data instanceof GeoPoint) {
			size += 2 * DOUBLE_SIZE;
		} else if (data instanceof GeoPath) {
			size += INT_SIZE + 2 * DOUBLE_SIZE * ((GeoPath) data).size();
		} else if (data instanceof GeoPolygon) {
			size += INT_SIZE;
			for (GeoPath ring : ((GeoPolygon) data).getRings()) {
				size += INT_SIZE + 2 * DOUBLE_SIZE * ring.size();
			}
		} else if (data instanceof MultiGeoData) {
			size += INT_SIZE;
			for (GeoData item : ((MultiGeoData) data).getItems()) {
				size += size(item);
			}
		}
		return size;
	}

	private static void write(ByteBuffer buffer, GeoData data) {
		buffer.putInt(data.getGeoType());
		if (data instanceof GeoPoint) {
			LatLng point = ((GeoPoint) data).getPoint();
			buffer.putDouble(point.getLat());
			buffer.putDouble(point.getLng());
		} else if (data instanceof GeoPath) {
			writePoints(buffer, ((GeoPath) data).getPoints());
		} else if (data instanceof GeoPolygon) {
			List<GeoPath> rings = ((GeoPolygon) data).getRings();
			buffer.putInt(rings.size());
			for (GeoPath ring : rings) {
				writePoints(buffer, ring.getPoints());
			}
		} else if (data instanceof MultiGeoData) {
			List<GeoData> items = ((MultiGeoData) data).getItems();
			buffer.putInt(items.size());
			for (GeoData item : items) {
				write(buffer, item);
			}
		}
	}

	private static void writePoints(ByteBuffer buffer, List<GeoPoint> points) {
		buffer.putInt(points.size());
		for (GeoPoint point : points) {
			buffer.putDouble(point.getPoint().getLat());
			buffer.putDouble(point.getPoint().getLng());
		}
	}
}
