package com.ralrerix.utils.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * An ordered list of JSON values.
 */
public class JSONArray implements Iterable<Object> {
	private final ArrayList<Object> list = new ArrayList<Object>();

	public JSONArray() {
	}

	/**
	 * Parses 'source', which must be a JSON array.
	 */
	public JSONArray(String source) throws JSONException {
		this(new JSONTokener(source));
	}

	public JSONArray(JSONTokener tokener) throws JSONException {
		if (tokener.nextClean() != '[') {
			throw tokener.syntaxError("A JSONArray text must start with '['");
		}
		char c = tokener.nextClean();
		if (c == ']') {
			return;
		}
		tokener.back();
		while (true) {
			list.add(tokener.nextValue());
			c = tokener.nextClean();
			if (c == ']') {
				return;
			}
			if (c != ',') {
				throw tokener.syntaxError("Expected a ',' or ']'");
			}
		}
	}

	/**
	 * An array of the elements of 'collection'; null elements become JSON null.
	 */
	public JSONArray(Collection<?> collection) {
		if (collection != null) {
			for (Object o : collection) {
				list.add(o == null ? JSONObject.NULL : o);
			}
		}
	}

	/**
	 * An array of the elements of the Java array 'array'.
	 */
	public JSONArray(Object array) throws JSONException {
		if (array == null || !array.getClass().isArray()) {
			throw new JSONException("JSONArray initial value should be a string or collection or array.");
		}
		int length = Array.getLength(array);
		for (int i = 0; i < length; i++) {
			Object o = Array.get(array, i);
			list.add(o == null ? JSONObject.NULL : o);
		}
	}

	public int length() {
		return list.size();
	}

	public Object get(int index) throws JSONException {
		if (index < 0 || index >= list.size()) {
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		return list.get(index);
	}

	public String getString(int index) throws JSONException {
		return get(index).toString();
	}

	public int getInt(int index) throws JSONException {
		Object value = get(index);
		try {
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
		} catch (NumberFormatException e) {
			throw new JSONException("JSONArray[" + index + "] is not a number.");
		}
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		Object value = get(index);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(int index) throws JSONException {
		Object value = get(index);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONArray.");
	}

	/**
	 * Appends 'value'; null is appended as JSON null.
	 */
	public JSONArray put(Object value) {
		list.add(value == null ? JSONObject.NULL : value);
		return this;
	}

	public JSONArray put(int value) {
		return put(Integer.valueOf(value));
	}

	public JSONArray put(long value) {
		return put(Long.valueOf(value));
	}

	public JSONArray put(boolean value) {
		return put(Boolean.valueOf(value));
	}

	public Iterator<Object> iterator() {
		return list.iterator();
	}

	/**
	 * The array as compact JSON text.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(JSONObject.valueToString(list.get(i)));
		}
		return sb.append(']').toString();
	}
}
