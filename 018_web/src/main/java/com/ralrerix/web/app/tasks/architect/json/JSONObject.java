/*
 * Wraps an org.json JSONObject so callers work with this package's JSONObject, JSONArray,
 * JSONTokener and JSONException instead of the library's types. Nearly every method forwards to
 * the one backing object. Values going in pass through unwrapToOrgJson and values coming out pass
 * through wrapOrgJson, so nested containers cross between the two type families. Any
 * org.json.JSONException is rethrown as this package's JSONException. Primitive getters and opt
 * methods return the library's results untouched, since no container is involved. The
 * package-private wrapping constructor, toOrgJSON and the two conversion helpers are what XML and
 * JSONTokener call to move values between the two forms.
 */
package com.ralrerix.web.app.tasks.architect.json;

import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class JSONObject
{
	/**
	 * The backing object every method reads or writes. It is assigned only in constructors. The
	 * package-private constructor stores the caller's reference rather than a copy, so changes
	 * made through either side are seen by both.
	 */
	private org.json.JSONObject jsonObject;
	/**
	 * Same sentinel object as org.json's NULL. A JSON null stored through this wrapper, or read
	 * back through opt or get, therefore compares identical with ==.
	 */
	public static final Object NULL = org.json.JSONObject.NULL;

	/**
	 * Wraps an existing library object without copying. getJSONObject and XML.toJSONObject use it
	 * to hand library results back as this package's type.
	 */
	JSONObject(org.json.JSONObject jsonObject)
	{
		this.jsonObject = jsonObject;
	}

	/**
	 * Returns the live backing object, not a copy, so unwrapToOrgJson and the XML helpers operate
	 * on the same data the wrapper holds.
	 */
	org.json.JSONObject toOrgJSON()
	{
		return jsonObject;
	}

	/**
	 * Equality and hash both come from the backing object. Two wrappers made around the same
	 * library instance are therefore equal, for example the results of two getJSONObject calls for
	 * one key.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		JSONObject that = (JSONObject) o;
		return jsonObject.equals(that.jsonObject);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(jsonObject);
	}

	/**
	 * Converts library values into this package's types before they reach callers. org.json
	 * objects and arrays each get a fresh wrapper. Collections become new ArrayLists and maps
	 * become new maps, with every element converted recursively. Any Java array, primitive or not,
	 * becomes an Object[]; for example int[]{1, 2} turns into Object[]{1, 2} holding boxed
	 * Integers. Anything else, including strings, numbers and the NULL sentinel, is returned
	 * unchanged, and null stays null.
	 */
	static Object wrapOrgJson(Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) obj);
		if (obj instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) obj);
		if (obj instanceof Collection)
			return ((Collection)obj).stream().map(JSONObject::wrapOrgJson).collect(Collectors.toCollection(ArrayList::new));
		if (obj instanceof Map)
			return ((Map)obj).entrySet().stream().collect(Collectors.toMap(x -> ((Map.Entry) x).getKey(), x -> wrapOrgJson(((Map.Entry) x).getValue())));
		// Element access goes through java.lang.reflect.Array, so this one branch handles int[],
		// double[] and object arrays alike.
		if (obj.getClass().isArray()) {
			int length = Array.getLength(obj);
			Object result[] = new Object[length];
			for (int i=0; i<result.length; i++)
				result[i] = wrapOrgJson(Array.get(obj, i));
			return result;
		}

		return obj;
	}

	/**
	 * Mirror of wrapOrgJson for the other direction. This package's JSONObject and JSONArray give
	 * up their backing library objects, and collections, maps and arrays are rebuilt with each
	 * element unwrapped. The library therefore never receives one of these wrapper types nested
	 * inside a value.
	 */
	static Object unwrapToOrgJson(Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof JSONObject)
			return ((JSONObject) obj).toOrgJSON();
		if (obj instanceof JSONArray)
			return ((JSONArray) obj).toOrgJSON();
		if (obj instanceof Collection)
			return ((Collection)obj).stream().map(JSONObject::unwrapToOrgJson).collect(Collectors.toCollection(ArrayList::new));
		if (obj instanceof Map)
			return ((Map)obj).entrySet().stream().collect(Collectors.toMap(x -> ((Map.Entry) x).getKey(), x -> unwrapToOrgJson(((Map.Entry) x).getValue())));
		if (obj.getClass().isArray()) {
			int length = Array.getLength(obj);
			Object result[] = new Object[length];
			for (int i=0; i<result.length; i++)
				result[i] = unwrapToOrgJson(Array.get(obj, i));
			return result;
		}
		
		return obj;
	}

	public JSONObject()
	{
		jsonObject = new org.json.JSONObject();
	}

	/**
	 * Copies only the listed names from jo. Each value goes through opt, which wraps it, then
	 * through putOnce, which unwraps it again, so the backing data ends up holding library types.
	 * An exception for one name is swallowed and the remaining names are still copied. A name
	 * missing from jo has a null opt, which putOnce does not store, and a name listed twice is
	 * refused by putOnce and skipped.
	 */
	public JSONObject(JSONObject jo, String[] names)
	{
		jsonObject = new org.json.JSONObject();
		int i = 0;
		while (i < names.length) {
			try {
				this.putOnce(names[i], jo.opt(names[i]));
			} catch (Exception ignore) {
			}
			// Or-ing with 0 leaves the sum unchanged, so this is a plain increment to the next
			// name.
			i = i + 1 | 0;
		}
	}

	/**
	 * Parses from the tokener's current position with the library parser, so the shared tokener
	 * ends up advanced past the object it read.
	 */
	public JSONObject(JSONTokener x) throws JSONException
	{
		try {
			jsonObject = new org.json.JSONObject(x.toOrgJSON());
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	/**
	 * Nested wrapper values are unwrapped first, because the library constructor works only with
	 * its own JSONObject and JSONArray types.
	 */
	public JSONObject(Map m)
	{
		jsonObject = new org.json.JSONObject((Map) unwrapToOrgJson(m));
	}

	/**
	 * The constructor is chosen from the argument's static type. A Map or String held in an Object
	 * variable therefore lands here and is read by the library as a bean, rather than copied or
	 * parsed.
	 */
	public JSONObject(Object bean)
	{
		jsonObject = new org.json.JSONObject(bean);
	}

	public JSONObject(Object object, String[] names)
	{
		jsonObject = new org.json.JSONObject(object, names);
	}

	public JSONObject(String source) throws JSONException
	{
		try {
			jsonObject = new org.json.JSONObject(source);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public JSONObject(String baseName, Locale locale) throws JSONException
	{
		try {
			jsonObject = new org.json.JSONObject(baseName, locale);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	/**
	 * The value is unwrapped first, so a wrapper passed in is stored as its library object. The
	 * library turns a repeated key into an array of the accumulated values.
	 */
	public JSONObject accumulate(String key, Object value) throws JSONException
	{
		try {
			jsonObject.accumulate(key, unwrapToOrgJson(value));
			return this;
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public JSONObject append(String key, Object value) throws JSONException
	{
		try {
			jsonObject.append(key, unwrapToOrgJson(value));
			return this;
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public static String doubleToString(double d)
	{
		return org.json.JSONObject.doubleToString(d);
	}

	/**
	 * Wrapping the result returns a nested object or array as this package's type. Strings,
	 * numbers and booleans come back as the library stored them.
	 */
	public Object get(String key) throws JSONException
	{
		try {
			return wrapOrgJson(jsonObject.get(key));
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public boolean getBoolean(String key) throws JSONException
	{
		try {
			return jsonObject.getBoolean(key);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public double getDouble(String key) throws JSONException
	{
		try {
			return jsonObject.getDouble(key);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public int getInt(String key) throws JSONException
	{
		try {
			return jsonObject.getInt(key);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}


	public JSONArray getJSONArray(String key) throws JSONException
	{
		try {
			return new JSONArray(jsonObject.getJSONArray(key));
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public JSONObject getJSONObject(String key) throws JSONException
	{
		try {
			return new JSONObject(jsonObject.getJSONObject(key));
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public long getLong(String key) throws JSONException
	{
		try {
			return jsonObject.getLong(key);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	/**
	 * Unwraps jo so the library lists the backing object's keys.
	 */
	public static String[] getNames(JSONObject jo)
	{
		return org.json.JSONObject.getNames(jo.toOrgJSON());
	}

	public static String[] getNames(Object object)
	{
		return org.json.JSONObject.getNames(object);
	}

	public String getString(String key) throws JSONException
	{
		try {
			return jsonObject.getString(key);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public boolean has(String key)
	{
		return jsonObject.has(key);
	}

	public JSONObject increment(String key) throws JSONException
	{
		try {
			jsonObject.increment(key);
			return this;
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public boolean isNull(String key)
	{
		return jsonObject.isNull(key);
	}

	/**
	 * Hands out the library's own iterator over the backing keys, with no wrapping.
	 */
	public Iterator keys()
	{
		return jsonObject.keys();
	}

	public int length()
	{
		return jsonObject.length();
	}

	/**
	 * The library gives null for an object with no keys. wrapOrgJson passes null through, so the
	 * cast yields null rather than an empty array.
	 */
	public JSONArray names()
	{
		return (JSONArray)wrapOrgJson(jsonObject.names());
	}

	public static String numberToString(Number n) throws JSONException
	{
		try {
			return org.json.JSONObject.numberToString(n);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	/**
	 * A missing key gives null instead of an exception. A present value is wrapped the same way
	 * get wraps it.
	 */
	public Object opt(String key)
	{
		return wrapOrgJson(jsonObject.opt(key));
	}

	public boolean optBoolean(String key)
	{
		return jsonObject.optBoolean(key);
	}

	public boolean optBoolean(String key, boolean defaultValue)
	{
		return jsonObject.optBoolean(key, defaultValue);
	}

	public double optDouble(String key)
	{
		return jsonObject.optDouble(key);
	}

	public double optDouble(String key, double defaultValue)
	{
		return jsonObject.optDouble(key, defaultValue);
	}

	public int optInt(String key)
	{
		return jsonObject.optInt(key);
	}

	public int optInt(String key, int defaultValue)
	{
		return jsonObject.optInt(key, defaultValue);
	}

	/**
	 * A missing key, or a key holding a non-array value, gives null from the library. wrapOrgJson
	 * passes that null through unchanged, so the cast returns null.
	 */
	public JSONArray optJSONArray(String key)
	{
		return (JSONArray)wrapOrgJson(jsonObject.optJSONArray(key));
	}

	public JSONObject optJSONObject(String key)
	{
		return (JSONObject)wrapOrgJson(jsonObject.optJSONObject(key));
	}

	public long optLong(String key)
	{
		return jsonObject.optLong(key);
	}

	public long optLong(String key, long defaultValue)
	{
		return jsonObject.optLong(key, defaultValue);
	}

	public String optString(String key)
	{
		return jsonObject.optString(key);
	}

	public String optString(String key, String defaultValue)
	{
		return jsonObject.optString(key, defaultValue);
	}

	/**
	 * Any NullPointerException raised inside the put is reported as a JSONException with the
	 * message "Null key.", not only one caused by a null key; every put overload below does the
	 * same.
	 */
	public JSONObject put(String key, boolean value) throws JSONException
	{
		try {
			jsonObject.put(key, value);
			return this;
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		} catch (NullPointerException nullPointerException) {
			throw new JSONException("Null key.");
		}
	}

	/**
	 * A plain Collection is converted into a new ArrayList of unwrapped elements before the
	 * library copies it into a JSON array.
	 */
	public JSONObject put(String key, Collection value) throws JSONException
	{
		try {
			jsonObject.put(key, (Collection) unwrapToOrgJson(value));
			return this;
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		} catch (NullPointerException nullPointerException) {
			throw new JSONException("Null key.");
		}
	}

	public JSONObject put(String key, double value) throws JSONException
	{
		try {
			jsonObject.put(key, value);
			return this;
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		} catch (NullPointerException nullPointerException) {
			throw new JSONException("Null key.");
		}
	}

	public JSONObject put(String key, int value) throws JSONException
	{
		try {
			jsonObject.put(key, value);
			return this;
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		} catch (NullPointerException nullPointerException) {
			throw new JSONException("Null key.");
		}
	}

	public JSONObject put(String key, long value) throws JSONException
	{
		try {
			jsonObject.put(key, value);
			return this;
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		} catch (NullPointerException nullPointerException) {
			throw new JSONException("Null key.");
		}
	}

	/**
	 * A Map is rebuilt with its values unwrapped before the library copies it into a nested
	 * object.
	 */
	public JSONObject put(String key, Map value) throws JSONException
	{
		try {
			jsonObject.put(key, (Map) unwrapToOrgJson(value));
			return this;
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		} catch (NullPointerException nullPointerException) {
			throw new JSONException("Null key.");
		}
	}

	public JSONObject put(String key, Object value) throws JSONException
	{
		try {
			jsonObject.put(key, unwrapToOrgJson(value));
			return this;
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		} catch (NullPointerException nullPointerException) {
			throw new JSONException("Null key.");
		}
	}

	/**
	 * Fails with JSONException if the key is already present. A null key or null value leaves the
	 * object unchanged.
	 */
	public JSONObject putOnce(String key, Object value) throws JSONException
	{
		try {
			jsonObject.putOnce(key, unwrapToOrgJson(value));
			return this;
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	/**
	 * Stores the pair only when both key and value are non-null; otherwise the object is left as
	 * it was.
	 */
	public JSONObject putOpt(String key, Object value) throws JSONException
	{
		try {
			jsonObject.putOpt(key, unwrapToOrgJson(value));
			return this;
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public static String quote(String string)
	{
		return org.json.JSONObject.quote(string);
	}

	/**
	 * Returns the removed value wrapped the same way get wraps it, or null when the key was
	 * absent.
	 */
	public Object remove(String key)
	{
		return wrapOrgJson(jsonObject.remove(key));
	}

	public static Object stringToValue(String string)
	{
		return org.json.JSONObject.stringToValue(string);
	}

	public static void testValidity(Object o) throws JSONException
	{
		try {
			org.json.JSONObject.testValidity(o);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	/**
	 * Unwraps names into a library array, lets the library collect this object's values for those
	 * names in order, then wraps the resulting array. A null or empty names gives null.
	 */
	public JSONArray toJSONArray(JSONArray names) throws JSONException
	{
		try {
			org.json.JSONArray temp = (org.json.JSONArray) unwrapToOrgJson(names);
			return (JSONArray)wrapOrgJson(jsonObject.toJSONArray(temp));
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public String toString()
	{
		return jsonObject.toString();
	}

	public String toString(int indentFactor) throws JSONException
	{
		try {
			return jsonObject.toString(indentFactor);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	/**
	 * Package-private formatter. It writes with the given indent step and starting indent into a
	 * fresh StringWriter and returns the text. The lock is taken on that writer's own buffer,
	 * which is local to this call.
	 */
	String toString(int indentFactor, int indent) throws JSONException
	{
		StringWriter sw = new StringWriter();
		synchronized (sw.getBuffer()) {
			try {
				return jsonObject.write(sw, indentFactor, indent).toString();
			} catch (org.json.JSONException jsonException) {
				throw new JSONException(jsonException);
			}
		}
	}

	/**
	 * Unwraps first, so the library formats a wrapper value by its backing data.
	 */
	public static String valueToString(Object value) throws JSONException
	{
		try {
			return org.json.JSONObject.valueToString(unwrapToOrgJson(value));
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	/**
	 * Formats one value for nesting at a given indent, with checks in this order. null gives the
	 * text null. A JSONString of this package whose toJSONString returns a String gives that text.
	 * Numbers go through numberToString and booleans print as true or false. Wrappers, maps,
	 * collections and arrays are formatted with the indents. Anything else is quoted from its
	 * toString; for example Character 'a' becomes the quoted text "a".
	 */
	static String valueToString(Object value, int indentFactor, int indent) throws JSONException
	{
		if (value == null) {
			return "null";
		}
		// An exception from toJSONString, or a non-String result, is ignored, and the checks below
		// decide the format instead.
		try {
			Object object;
			if (value instanceof JSONString && (object = ((JSONString) value).toJSONString()) instanceof String) {
				return (String) object;
			}
		} catch (Exception ignore) {
		}
		if (value instanceof Number) {
			return numberToString((Number) value);
		}
		if (value instanceof Boolean) {
			return value.toString();
		}
		if (value instanceof JSONObject) {
			return ((JSONObject) value).toString(indentFactor, indent);
		}
		if (value instanceof JSONArray) {
			return ((JSONArray) value).toString(indentFactor, indent);
		}
		// Maps, collections and arrays are first wrapped in a new JSONObject or JSONArray, so they
		// share the same indented formatting path.
		if (value instanceof Map) {
			return (new JSONObject((Map) value)).toString(indentFactor, indent);
		}
		if (value instanceof Collection) {
			return (new JSONArray((Collection) value)).toString(indentFactor, indent);
		}
		if (value.getClass().isArray()) {
			return (new JSONArray(value)).toString(indentFactor, indent);
		}
		return quote(value.toString());
	}

	/**
	 * Makes a round trip through the library. The value is unwrapped, org.json wraps it into a
	 * JSON-compatible form, and the result is wrapped back into this package's types.
	 */
	public static Object wrap(Object object)
	{
		return wrapOrgJson(org.json.JSONObject.wrap(unwrapToOrgJson(object)));
	}

	/**
	 * Writes compact JSON text to the caller's writer and returns the writer the library returns.
	 */
	public Writer write(Writer writer) throws JSONException
	{
		try {
			return jsonObject.write(writer);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}
}
