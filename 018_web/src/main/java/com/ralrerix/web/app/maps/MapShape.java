package com.ralrerix.web.app.maps;

import java.util.HashMap;
import java.util.Map;

/**
 * A shape of a map source: its id, shape type and name, and the key its geometry is kept under in
 * its repository. The serialized geometry is kept for each serializer that asked for it.
 */
public class MapShape {

	private final String id;
	private final int type;
	private final String name;
	private final String dataKey;
	private final MapObjectRepository<MapShape> repository;
	private final Map<GeoDataSerializer, GeoDataOutput> cachedData = new HashMap<GeoDataSerializer, GeoDataOutput>();

	public MapShape(String id, int type, String name, String dataKey, MapObjectRepository<MapShape> repository) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.dataKey = dataKey;
		this.repository = repository;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the geometry of the shape, from its repository; null if it can't be read
	 */
	public GeoData getGeoData() {
		return repository.getCachedGeoData(dataKey);
	}

	/**
	 * @return the geometry as the serializer writes it (an empty geometry when it can't be read)
	 */
	public GeoDataOutput getCachedData(GeoDataSerializer serializer) {
		GeoDataOutput output = cachedData.get(serializer);
		if (output == null) {
			GeoData data = getGeoData();
			output = serializer.serialize(data != null ? data : new MultiGeoPolygon());
			cachedData.put(serializer, output);
		}
		return output;
	}
}
