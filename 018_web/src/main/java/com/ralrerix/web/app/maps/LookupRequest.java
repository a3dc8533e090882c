package com.ralrerix.web.app.maps;

import java.util.ArrayList;
import java.util.List;

/**
 * A lookup request: the types of the lookup, most detailed first ("3:2:1", shape type 3 within 2
 * within 1), and the field each type is looked up by, in the same order ("name:abbr:name"). The
 * first type is the target type.
 */
public class LookupRequest extends GeoRequestBase {

	private static final String SEPARATOR = ":";

	private final String lookup;

	public LookupRequest(String key, String targetType, String queryField, String lookup) {
		super(key, targetType, queryField);
		this.lookup = lookup;
	}

	public String getLookup() {
		return lookup;
	}

	/**
	 * @return the types of the lookup in order; null without a lookup
	 * @throws NumberFormatException when a type is not a number
	 */
	public List<Integer> lookupTypeHierarchy() {
		if (lookup == null || lookup.trim().length() == 0) {
			return null;
		}
		List<Integer> types = new ArrayList<Integer>();
		for (String type : lookup.split(SEPARATOR)) {
			if (type.trim().length() > 0) {
				types.add(Integer.valueOf(type.trim()));
			}
		}
		return types;
	}

	/**
	 * @return the field of each type of the lookup; null when the request names no field
	 */
	public List<String> queryFieldHierarchy() {
		String field = getQueryField();
		if (field == null || field.trim().length() == 0) {
			return null;
		}
		List<String> fields = new ArrayList<String>();
		for (String name : field.split(SEPARATOR)) {
			fields.add(name.trim());
		}
		return fields;
	}
}
