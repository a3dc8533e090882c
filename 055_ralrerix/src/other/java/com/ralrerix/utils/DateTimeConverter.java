package com.ralrerix.utils;

import com.ralrerix.utils.localization.ErrorMsgLib;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class is used to convert date time string into a date time string in a different format.
 * It is specifically designed to help with i-server date time string.  It can generate date string
 * using a specified locale.
 * <p>
 * The i-server date string is GMT and is in the format of yyyy-MM-dd HH:mm:ss
 */
public class DateTimeConverter {
	private static final int dateStyle = DateFormat.SHORT;
	private static final int timeStyle = DateFormat.MEDIUM;
	private DateFormat inputFormatter;
	private static final String serverPattern = "yyyy-MM-dd HH:mm:ss";
	private DateFormat outputFormatter;
	private int outputLocaleID;
	
	public DateTimeConverter() {
		inputFormatter = new SimpleDateFormat(serverPattern);
		inputFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		Locale defaultLocale = Locale.getDefault();
		outputLocaleID = ErrorMsgLib.convertJavaLocaleToLCID(defaultLocale);
		outputFormatter = DateFormat.getDateTimeInstance(dateStyle, timeStyle, defaultLocale);
	}
	public int getLocaleID(){
		return outputLocaleID;
	}
	public void setLocaleID(int pLocaleID) {
		if (pLocaleID != outputLocaleID) {
			outputLocaleID = pLocaleID;
			TimeZone timeZone = outputFormatter.getTimeZone();
			outputFormatter = DateFormat.getDateTimeInstance(dateStyle, timeStyle, ErrorMsgLib.convertLCIDToJavaLocale(pLocaleID));
			outputFormatter.setTimeZone(timeZone);
		}
	}
	public String getTimeZoneID() {
		return outputFormatter.getTimeZone().getID();
	}
	public void setTimeZoneID(String pTimeZoneID) {
		outputFormatter.setTimeZone(TimeZone.getTimeZone(pTimeZoneID));
	}
	public String convert(String dateStr) throws WebUtilsException {
		try {
			Date d = inputFormatter.parse(dateStr);
			return outputFormatter.format(d);
		}catch(ParseException e) {
			throw new WebUtilsException(e.getMessage());
		}
	}
	public static String[] getAvailableTimeZoneIDs() {
		return TimeZone.getAvailableIDs();
	}
}
