package com.ralrerix.utils;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of string keys to string values holding at most a given number of entries: when it is
 * full, putting a new key drops the least recently used one. It travels as a string, "key=value"
 * entries joined with '&amp;', keys and values URL-encoded, least recently used first.
 */
public class LRUHashList
{
	private final int capacity;
	private final LinkedHashMap<String, String> entries;

	public LRUHashList(int capacity)
	{
		this.capacity = Math.max(capacity, 1);
		this.entries = new LinkedHashMap<String, String>(16, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry<String, String> eldest)
			{
				return size() > LRUHashList.this.capacity;
			}
		};
	}

	/**
	 * The value of the key, or null; reading counts as a use.
	 */
	public Object get(String key)
	{
		return entries.get(key);
	}

	public void put(String key, Object value)
	{
		entries.put(key, value == null ? null : value.toString());
	}

	/**
	 * Adds the entries of a string made by toString; null or empty adds none. Entries that cannot
	 * be read are skipped.
	 */
	public void load(String serialized)
	{
		if (serialized == null || serialized.length() == 0) {
			return;
		}
		String[] pairs = serialized.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int pos = pairs[i].indexOf('=');
			if (pos <= 0) {
				continue;
			}
			try {
				put(WebURLDecoder.decode(pairs[i].substring(0, pos), "UTF-8"),
						WebURLDecoder.decode(pairs[i].substring(pos + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
			}
		}
	}

	public String toString()
	{
		StringBuilder result = new StringBuilder();
		for (Iterator<Map.Entry<String, String>> it = entries.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			if (entry.getValue() == null) {
				continue;
			}
			try {
				if (result.length() > 0) {
					result.append('&');
				}
				result.append(WebURLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(WebURLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
			}
		}
		return result.toString();
	}
}
