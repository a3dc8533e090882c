package com.ralrerix.web.app.maps;

/**
 * Gives the repository for a kind of map object and source, and makes the geometry requests.
 */
public class MapObjectFactory {

	/** Map objects that are shapes. */
	public static final int OBJECT_TYPE_SHAPE = 5;
	/** The shape files that come with the application. */
	public static final int SOURCE_SHAPE_FILES = 1001;
	/** Shapes of a custom KML file. */
	public static final int SOURCE_KML = 1002;

	/**
	 * @return the repository of shapes from that source
	 * @throws IllegalArgumentException for another kind of object or source
	 */
	public MapObjectRepository<MapShape> getMapObjectRepository(int objectType, int sourceType) {
		if (objectType == OBJECT_TYPE_SHAPE) {
			if (sourceType == SOURCE_SHAPE_FILES) {
				return MapShapeRepository.getInstance();
			}
			if (sourceType == SOURCE_KML) {
				return KMLShapeRepository.getInstance();
			}
		}
		throw new IllegalArgumentException("No map object repository for object type " + objectType + " and source " + sourceType);
	}

	public LookupRequest createLookupRequest(String key, String shapeType, String queryField, String lookup) {
		return new LookupRequest(key, shapeType, queryField, lookup);
	}

	public QueryRequest createQueryRequest(String key, String shapeType, String queryField, String shapes, String boundingBox) {
		return new QueryRequest(key, shapeType, queryField, shapes, boundingBox);
	}
}
