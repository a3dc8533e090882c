package com.ralrerix.utils;

public class TimeZoneUtils
{
	/**
	 * The ID of the time zone used when none is chosen.
	 */
	public static final String STANDARD_UTC_TIMEZONE = "UTC";

	private TimeZoneUtils()
	{
	}
}
