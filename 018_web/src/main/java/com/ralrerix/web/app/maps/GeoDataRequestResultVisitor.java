package com.ralrerix.web.app.maps;

/**
 * Answers the geometry requests of the map widgets from a source of map objects: a lookup request
 * gets the source's key, its tile map, its name lists and its type hierarchy; a query request gets
 * the objects it matches.
 */
public interface GeoDataRequestResultVisitor<T> {

	String getLookupKey(LookupRequest request);

	void addTileMap(LookupRequest request, TreeSerializer serializer);

	void addNameList(LookupRequest request, TreeSerializer serializer);

	void addHierarchy(LookupRequest request, TreeSerializer serializer);

	void addMatchedMapObject(QueryRequest request, MapObjectSerializer<T> serializer);
}
