/*
 * Static bridge to org.json's XML conversion. Constants and helpers come straight from the
 * library, and XML text converts into this package's JSONObject. toString unwraps this package's
 * JSONObject or JSONArray values before the library renders them as XML, and library errors are
 * rethrown as this package's JSONException.
 */
package com.ralrerix.web.app.tasks.architect.json;

public class XML
{
	/**
	 * Each constant holds the library's own boxed Character reference, so it compares identical to
	 * the library's constant.
	 */
	public static final Character AMP = org.json.XML.AMP;

	public static final Character APOS = org.json.XML.APOS;

	public static final Character BANG = org.json.XML.BANG;

	public static final Character EQ = org.json.XML.EQ;

	public static final Character GT = org.json.XML.GT;

	public static final Character LT = org.json.XML.LT;

	public static final Character QUEST = org.json.XML.QUEST;

	public static final Character QUOT = org.json.XML.QUOT;

	public static final Character SLASH = org.json.XML.SLASH;

	public static String escape(String string)
	{
		return org.json.XML.escape(string);
	}

	public static void noSpace(String string) throws JSONException
	{
		try {
			org.json.XML.noSpace(string);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public static Object stringToValue(String string)
	{
		return org.json.XML.stringToValue(string);
	}

	/**
	 * Parses XML text with the library and wraps the resulting object. A malformed document
	 * surfaces as this package's JSONException.
	 */
	public static JSONObject toJSONObject(String string) throws JSONException
	{
		try {
			return new JSONObject(org.json.XML.toJSONObject(string));
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public static String toString(Object object) throws JSONException
	{
		object = JSONObject.unwrapToOrgJson(object);
		try {
			return org.json.XML.toString(object);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public static String toString(Object object, String tagName) throws JSONException
	{
		try {
			return org.json.XML.toString(JSONObject.unwrapToOrgJson(object), tagName);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}
}
