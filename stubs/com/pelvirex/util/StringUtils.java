// Stands in for the collector host program's API (not available): string checks.
package com.pelvirex.util;

public class StringUtils {

	public static boolean isNullOrWhitespace(String str) {
		return str == null || str.trim().isEmpty();
	}
}
