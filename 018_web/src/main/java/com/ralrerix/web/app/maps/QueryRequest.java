package com.ralrerix.web.app.maps;

/**
 * A query request: the shapes wanted, separated by ';' (ids, names, abbreviations, or
 * "name:parentType@parentName" for a shape within a parent, as the query field says), and the
 * bounding box they must fall in ("south,west,north,east", optional).
 */
public class QueryRequest extends GeoRequestBase {

	private final String objects;
	private final String boundingBox;

	public QueryRequest(String key, String targetType, String queryField, String objects, String boundingBox) {
		super(key, targetType, queryField);
		this.objects = objects;
		this.boundingBox = boundingBox;
	}

	public String getObjectsString() {
		return objects;
	}

	public String getBoundingBoxString() {
		return boundingBox;
	}
}
