package com.ralrerix.utils;

import java.util.Locale;

/**
 * Turns a map position into text that element searches can use.
 */
public class ReverseGeoCode
{
	private ReverseGeoCode()
	{
	}

	/**
	 * The position "latitude,longitude" written as the two numbers, with a dot as decimal
	 * separator and six decimals, such as "48.856600,2.352200". A value that is not a valid
	 * position (latitude within ±90, longitude within ±180) is returned as it came.
	 */
	public static String toSearchPattern(String latlng)
	{
		if (latlng == null) {
			return null;
		}
		String[] parts = latlng.split(",");
		if (parts.length != 2) {
			return latlng;
		}
		try {
			double latitude = Double.parseDouble(parts[0].trim());
			double longitude = Double.parseDouble(parts[1].trim());
			if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
				return latlng;
			}
			return String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
		} catch (NumberFormatException e) {
			return latlng;
		}
	}
}
