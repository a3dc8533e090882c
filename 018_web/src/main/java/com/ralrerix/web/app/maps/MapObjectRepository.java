package com.ralrerix.web.app.maps;

import java.util.Map;

/**
 * A source of map objects (shapes) loaded from a location and answering geometry requests.
 */
public interface MapObjectRepository<T> extends GeoDataRequestResultVisitor<T> {

	/**
	 * Loads the objects at the location (a folder of shape files, a KML file...).
	 *
	 * @param recordCount the shape type (or record count) the request is for
	 * @return the key the loaded source is known by in later requests
	 */
	String loadObjects(String location, Integer recordCount);

	/**
	 * As {@link #loadObjects(String, Integer)}, with the settings of the source (for KML: the
	 * names of the properties that hold the shapes' names).
	 */
	String loadObjects(String location, Integer recordCount, Map<String, String> params);

	/**
	 * @return the geometry of the object of that key, null if it can't be read
	 */
	GeoData getCachedGeoData(String key);
}
