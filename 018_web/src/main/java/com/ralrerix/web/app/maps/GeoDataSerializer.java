package com.ralrerix.web.app.maps;

/**
 * Turns a geometry into serialized data (see {@link GeoDataJSONSerializer},
 * {@link GeoDataByteSerializer}).
 */
public interface GeoDataSerializer {

	GeoDataOutput serialize(GeoData data);
}
