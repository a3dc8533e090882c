package com.ralrerix.utils.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object: names mapped to values, kept in the order they were added. Values are
 * JSONObject, JSONArray, String, Boolean, Number or NULL.
 */
public class JSONObject {
	/**
	 * The JSON null value; isNull() is true for it and for a missing name.
	 */
	public static final Object NULL = new Object() {
		public String toString() {
			return "null";
		}
	};

	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	/**
	 * Parses 'source', which must be a JSON object.
	 */
	public JSONObject(String source) throws JSONException {
		this(new JSONTokener(source));
	}

	/**
	 * Reads the next JSON object from 'tokener'.
	 */
	public JSONObject(JSONTokener tokener) throws JSONException {
		if (tokener.nextClean() != '{') {
			throw tokener.syntaxError("A JSONObject text must begin with '{'");
		}
		char c = tokener.nextClean();
		if (c == '}') {
			return;
		}
		tokener.back();
		while (true) {
			Object key = tokener.nextValue();
			if (!(key instanceof String)) {
				throw tokener.syntaxError("Expected a name");
			}
			if (tokener.nextClean() != ':') {
				throw tokener.syntaxError("Expected a ':' after a name");
			}
			map.put((String) key, tokener.nextValue());
			c = tokener.nextClean();
			if (c == '}') {
				return;
			}
			if (c != ',') {
				throw tokener.syntaxError("Expected a ',' or '}'");
			}
		}
	}

	/**
	 * The value of 'key'; a missing name throws.
	 */
	public Object get(String key) throws JSONException {
		Object value = map.get(key);
		if (value == null) {
			throw new JSONException("JSONObject[" + quote(key) + "] not found.");
		}
		return value;
	}

	/**
	 * Strings as they are; other values as their JSON text.
	 */
	public String getString(String key) throws JSONException {
		return get(key).toString();
	}

	public int getInt(String key) throws JSONException {
		Object value = get(key);
		try {
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
		} catch (NumberFormatException e) {
			throw new JSONException("JSONObject[" + quote(key) + "] is not an int.");
		}
	}

	public long getLong(String key) throws JSONException {
		Object value = get(key);
		try {
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
		} catch (NumberFormatException e) {
			throw new JSONException("JSONObject[" + quote(key) + "] is not a long.");
		}
	}

	/**
	 * true and false, also written as strings in any case.
	 */
	public boolean getBoolean(String key) throws JSONException {
		Object value = get(key);
		if (Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(value.toString())) {
			return true;
		}
		if (Boolean.FALSE.equals(value) || "false".equalsIgnoreCase(value.toString())) {
			return false;
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a Boolean.");
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		Object value = get(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		Object value = get(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
	}

	public boolean has(String key) {
		return map.containsKey(key);
	}

	/**
	 * True when 'key' is missing or holds null.
	 */
	public boolean isNull(String key) {
		Object value = map.get(key);
		return value == null || value == NULL;
	}

	/**
	 * The string for 'key', or "" when it is missing.
	 */
	public String optString(String key) {
		return optString(key, "");
	}

	public String optString(String key, String defaultValue) {
		Object value = map.get(key);
		return value == null || value == NULL ? defaultValue : value.toString();
	}

	/**
	 * Sets 'key'; a null value removes it.
	 */
	public JSONObject put(String key, Object value) throws JSONException {
		if (key == null) {
			throw new JSONException("Null key.");
		}
		if (value == null) {
			map.remove(key);
		} else {
			checkNumber(value);
			map.put(key, value);
		}
		return this;
	}

	public JSONObject put(String key, int value) throws JSONException {
		return put(key, Integer.valueOf(value));
	}

	public JSONObject put(String key, long value) throws JSONException {
		return put(key, Long.valueOf(value));
	}

	public JSONObject put(String key, double value) throws JSONException {
		return put(key, Double.valueOf(value));
	}

	public JSONObject put(String key, boolean value) throws JSONException {
		return put(key, Boolean.valueOf(value));
	}

	/**
	 * Adds 'value' to the array held by 'key', creating the array when 'key' is missing. A 'key'
	 * holding anything but an array throws.
	 */
	public JSONObject append(String key, Object value) throws JSONException {
		Object current = map.get(key);
		if (current == null) {
			put(key, new JSONArray().put(value));
		} else if (current instanceof JSONArray) {
			checkNumber(value);
			((JSONArray) current).put(value);
		} else {
			throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
		}
		return this;
	}

	/**
	 * Removes 'key' and returns its value, or null when it was missing.
	 */
	public Object remove(String key) {
		return map.remove(key);
	}

	public Iterator<String> keys() {
		return map.keySet().iterator();
	}

	public int length() {
		return map.size();
	}

	/**
	 * The object as compact JSON text.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		boolean first = true;
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			sb.append(quote(entry.getKey())).append(':').append(valueToString(entry.getValue()));
		}
		return sb.append('}').toString();
	}

	/**
	 * 'value' as JSON text: strings quoted, other values by their own text.
	 */
	static String valueToString(Object value) {
		if (value == null || value == NULL) {
			return "null";
		}
		if (value instanceof String) {
			return quote((String) value);
		}
		return value.toString();
	}

	/**
	 * 'string' in double quotes, with quotes, backslashes, control characters and "</" escaped.
	 */
	public static String quote(String string) {
		if (string == null) {
			return "\"\"";
		}
		StringBuilder sb = new StringBuilder(string.length() + 2);
		sb.append('"');
		char previous = 0;
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
			case '"':
			case '\\':
				sb.append('\\').append(c);
				break;
			case '/':
				if (previous == '<') {
					sb.append('\\');
				}
				sb.append(c);
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\r':
				sb.append("\\r");
				break;
			default:
				if (c < ' ' || (c >= '\u2028' && c <= '\u2029')) {
					String hex = Integer.toHexString(c);
					sb.append("\\u").append("0000", hex.length(), 4).append(hex);
				} else {
					sb.append(c);
				}
			}
			previous = c;
		}
		return sb.append('"').toString();
	}

	// JSON has no text for infinities or NaN
	static void checkNumber(Object value) throws JSONException {
		if (value instanceof Double && (((Double) value).isInfinite() || ((Double) value).isNaN())
				|| value instanceof Float && (((Float) value).isInfinite() || ((Float) value).isNaN())) {
			throw new JSONException("JSON does not allow non-finite numbers.");
		}
	}
}
