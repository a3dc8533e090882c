package com.ralrerix.utils;

import java.util.HashMap;

/**
 * Keeps one shared instance of each distinct string handed to it, so that many objects holding
 * equal values hold the same instance.
 */
public class StringStore
{
	private final HashMap<String, String> strings = new HashMap<String, String>();

	/**
	 * The stored instance equal to the value, storing the value first if there is none; null
	 * stays null.
	 */
	public synchronized String intern(String value)
	{
		if (value == null) {
			return null;
		}
		String stored = strings.get(value);
		if (stored == null) {
			strings.put(value, value);
			stored = value;
		}
		return stored;
	}
}
