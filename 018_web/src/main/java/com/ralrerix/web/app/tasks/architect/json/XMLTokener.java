/*
 * Adds XML-aware reading to JSONTokener by installing an org.json XMLTokener as the shared tokener
 * and forwarding the XML reads to it. skipPast is built here on top of next() rather than
 * delegated.
 */
package com.ralrerix.web.app.tasks.architect.json;

import java.util.HashMap;

public class XMLTokener extends JSONTokener
{
	/**
	 * The same HashMap instance as the library's entity table, not a copy.
	 */
	public static final HashMap entity = org.json.XMLTokener.entity;

	/**
	 * Passing a library XMLTokener to the superclass is what lets the casts below succeed.
	 */
	public XMLTokener(String s)
	{
		super(new org.json.XMLTokener(s));
	}

	public String nextCDATA() throws JSONException
	{
		try {
			return ((org.json.XMLTokener) jsonTokener).nextCDATA();
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public Object nextContent() throws JSONException
	{
		try {
			return ((org.json.XMLTokener) jsonTokener).nextContent();
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public Object nextEntity(char ampersand) throws JSONException
	{
		try {
			return ((org.json.XMLTokener) jsonTokener).nextEntity(ampersand);
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public Object nextMeta() throws JSONException
	{
		try {
			return ((org.json.XMLTokener) jsonTokener).nextMeta();
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	public Object nextToken() throws JSONException
	{
		try {
			return ((org.json.XMLTokener) jsonTokener).nextToken();
		} catch (org.json.JSONException jsonException) {
			throw new JSONException(jsonException);
		}
	}

	/**
	 * Reads until the text of `to` has just been consumed, keeping the last to.length() characters
	 * in a circular buffer. offset marks the oldest character in that buffer. For to "]]>" and
	 * input "a]]>": the buffer starts as a,],] and fails to match; '>' replaces slot 0 and offset
	 * moves to 1; reading from slot 1 gives ],],> and true is returned. An empty `to` returns true
	 * without reading.
	 */
	public boolean skipPast(String to) throws JSONException
	{
		boolean rc = true;

		int i;
		int offset = 0;
		int length = to.length();
		char[] circle = new char[length];

		for (i = 0; i < length; i += 1) {
			char c = next();
			// next() gives 0 at end of input, so input shorter than `to` returns false.
			if (c == 0) {
				return false;
			}
			circle[i] = c;
		}
		for (; ; ) {
			int j = offset;
			rc = true;
			for (i = 0; i < length; i += 1) {
				if (circle[j] != to.charAt(i)) {
					rc = false;
					break;
				}
				j += 1;
				if (j >= length) {
					j -= length;
				}
			}
			if (rc) {
				return true;
			}
			char c = next();
			if (c == 0) {
				return false;
			}
			circle[offset] = c;
			offset += 1;
			if (offset >= length) {
				offset -= length;
			}
		}
	}
}
