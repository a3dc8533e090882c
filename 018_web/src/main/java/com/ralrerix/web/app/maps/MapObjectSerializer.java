package com.ralrerix.web.app.maps;

import java.util.List;
import java.util.Map;

/**
 * Writes the map objects a query matched, with, for objects found by a name, the query text that
 * found each (object id to query text).
 */
public interface MapObjectSerializer<T> {

	void addIdKeyMap(Map<String, String> idKeyMap);

	void addMapObjects(List<T> objects);

	GeoDataOutput serialize();
}
