package com.ralrerix.web.app.maps;

/**
 * What the geometry requests share: the key of the source, the shape type and the field the
 * shapes are looked up by ("id", "name", "abbr", or "name:abbr" for a shape within a parent).
 */
public abstract class GeoRequestBase {

	private final String key;
	private final String targetType;
	private final String queryField;

	protected GeoRequestBase(String key, String targetType, String queryField) {
		this.key = key;
		this.targetType = targetType;
		this.queryField = queryField;
	}

	public String getKey() {
		return key;
	}

	public String getTargetType() {
		return targetType;
	}

	/**
	 * @return the shape type as a number, 0 when there is none
	 * @throws NumberFormatException when the type is not a number
	 */
	public int getType() {
		return (targetType == null || targetType.trim().length() == 0) ? 0 : Integer.parseInt(targetType.trim());
	}

	public String getQueryField() {
		return queryField;
	}

	/**
	 * @return whether the query field names that field (any case, blanks around ignored)
	 */
	public static boolean matchesQueryField(String field, String name) {
		return field != null && name != null && field.trim().equalsIgnoreCase(name);
	}
}
