/*
 * Wraps an org.json JSONTokener so JSON text can be read character by character or value by value,
 * exposing only this package's types. Every method forwards to the one wrapped tokener, so all
 * reads share its position. org.json.JSONException is rethrown as this package's JSONException,
 * and nextValue passes parsed objects and arrays through JSONObject.wrapOrgJson.
 */
package com.ralrerix.web.app.tasks.architect.json;

import java.io.InputStream;
import java.io.Reader;
import java.util.Objects;

public class JSONTokener
{
	/**
	 * Protected so XMLTokener can reach it and cast it back to the XML tokener it supplied. All
	 * read position lives in this object.
	 */
	protected org.json.JSONTokener jsonTokener;

	/**
	 * Stores the given library tokener without copying. This is how XMLTokener installs its
	 * XML-specific tokener.
	 */
	JSONTokener(org.json.JSONTokener jsonTokener)
	{
		this.jsonTokener = jsonTokener;
	}

	org.json.JSONTokener toOrgJSON()
	{
		return jsonTokener;
	}

	/**
	 * Equality and hash come from the wrapped tokener, so two wrappers around one tokener instance
	 * are equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		JSONTokener that = (JSONTokener) o;
		return jsonTokener.equals(that.jsonTokener);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(jsonTokener);
	}

	public JSONTokener(Reader reader)
	{
		jsonTokener = new org.json.JSONTokener(reader);
	}

	public JSONTokener(InputStream inputStream) throws JSONException
	{
		try {
			jsonTokener = new org.json.JSONTokener(inputStream);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public JSONTokener(String s)
	{
		jsonTokener = new org.json.JSONTokener(s);
	}

	/**
	 * Moves the shared read position back by one character. The library allows only a single step
	 * back between reads.
	 */
	public void back() throws JSONException
	{
		try {
			jsonTokener.back();
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public static int dehexchar(char c)
	{
		return org.json.JSONTokener.dehexchar(c);
	}

	public boolean end()
	{
		return jsonTokener.end();
	}

	public boolean more() throws JSONException
	{
		try {
			return jsonTokener.more();
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public char next() throws JSONException
	{
		try {
			return jsonTokener.next();
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public char next(char c) throws JSONException
	{
		try {
			return jsonTokener.next(c);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public String next(int n) throws JSONException
	{
		try {
			return jsonTokener.next(n);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public char nextClean() throws JSONException
	{
		try {
			return jsonTokener.nextClean();
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public String nextString(char quote) throws JSONException
	{
		try {
			return jsonTokener.nextString(quote);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public String nextTo(char delimiter) throws JSONException
	{
		try {
			return jsonTokener.nextTo(delimiter);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public String nextTo(String delimiters) throws JSONException
	{
		try {
			return jsonTokener.nextTo(delimiters);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	/**
	 * Reads the next complete value. Objects and arrays come back as this package's wrappers;
	 * other values come back as the library produced them.
	 */
	public Object nextValue() throws JSONException
	{
		try {
			return JSONObject.wrapOrgJson(jsonTokener.nextValue());
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public char skipTo(char to) throws JSONException
	{
		try {
			return jsonTokener.skipTo(to);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	/**
	 * Builds a JSONException carrying the library's message with the current read position
	 * appended, but does not throw it; the caller throws it.
	 */
	public JSONException syntaxError(String message)
	{
		return new JSONException(jsonTokener.syntaxError(message));
	}

	public String toString()
	{
		return jsonTokener.toString();
	}
}
