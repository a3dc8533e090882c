package com.ralrerix.utils;

import com.ralrerix.webapi.EnumDSSXMLDataType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Locale-dependent formatting and parsing of dates, times and numbers. The patterns come from the
 * Java locale data, unless the formatter file given to init overrides them. That file is a
 * properties file whose keys are the pattern kind and the locale, such as "date.en_US" or
 * "time.de"; the kinds are date, time and number. The server reads and writes raw values in the
 * US patterns.
 */
public class FormatUtils
{
	private static final String DATE = "date";
	private static final String TIME = "time";
	private static final String NUMBER = "number";

	private static Properties patterns = new Properties();

	private FormatUtils()
	{
	}

	/**
	 * Loads the pattern overrides from the formatter file. A null or empty name loads nothing.
	 */
	public static synchronized void init(String formatterFile) throws WebUtilsException
	{
		Properties loaded = new Properties();
		if (formatterFile != null && formatterFile.length() > 0) {
			InputStream in = null;
			try {
				in = new FileInputStream(formatterFile);
				loaded.load(in);
			} catch (IOException e) {
				throw new WebUtilsException(e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		patterns = loaded;
	}

	/**
	 * Drops the loaded pattern overrides.
	 */
	public static synchronized void destroy()
	{
		patterns = new Properties();
	}

	private static String getOverride(String kind, Locale locale)
	{
		Properties current = patterns;
		String value = current.getProperty(kind + "." + locale.toString());
		if (value == null) {
			value = current.getProperty(kind + "." + locale.getLanguage());
		}
		return value;
	}

	private static Locale nonNull(Locale locale)
	{
		return locale == null ? Locale.getDefault() : locale;
	}

	// ---------------------------------------------------------------- patterns

	/**
	 * The short date pattern of the locale, always with a four-digit year.
	 */
	public static String getDateOutputFormatPattern(Locale locale)
	{
		locale = nonNull(locale);
		String pattern = getOverride(DATE, locale);
		if (pattern == null) {
			pattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();
			if (pattern.indexOf("yyyy") < 0) {
				pattern = pattern.replaceAll("y+", "yyyy");
			}
		}
		return pattern;
	}

	public static String getTimeOutputFormatPattern(Locale locale)
	{
		locale = nonNull(locale);
		String pattern = getOverride(TIME, locale);
		if (pattern == null) {
			pattern = ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, locale)).toPattern();
		}
		return pattern;
	}

	public static String getNumberOutputFormatPattern(Locale locale)
	{
		locale = nonNull(locale);
		String pattern = getOverride(NUMBER, locale);
		if (pattern == null) {
			pattern = ((DecimalFormat) NumberFormat.getNumberInstance(locale)).toPattern();
		}
		return pattern;
	}

	public static String getIntegerOutputFormatPattern(Locale locale)
	{
		return ((DecimalFormat) NumberFormat.getIntegerInstance(nonNull(locale))).toPattern();
	}

	/**
	 * The patterns a date typed by the user may follow, the output pattern first.
	 */
	public static List<String> getDateInputFormatPatterns(Locale locale)
	{
		locale = nonNull(locale);
		List<String> result = new ArrayList<String>();
		addPattern(result, getDateOutputFormatPattern(locale));
		addPattern(result, ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern());
		addPattern(result, ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, locale)).toPattern());
		addPattern(result, ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, locale)).toPattern());
		return result;
	}

	public static List<String> getTimeInputFormatPatterns(Locale locale)
	{
		locale = nonNull(locale);
		List<String> result = new ArrayList<String>();
		addPattern(result, getTimeOutputFormatPattern(locale));
		addPattern(result, ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, locale)).toPattern());
		addPattern(result, ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale)).toPattern());
		return result;
	}

	public static List<String> getNumberInputFormatPatterns(Locale locale)
	{
		List<String> result = new ArrayList<String>();
		addPattern(result, getNumberOutputFormatPattern(locale));
		addPattern(result, getIntegerOutputFormatPattern(locale));
		return result;
	}

	public static List<String> getIntegerInputFormatPatterns(Locale locale)
	{
		List<String> result = new ArrayList<String>();
		addPattern(result, getIntegerOutputFormatPattern(locale));
		return result;
	}

	private static void addPattern(List<String> list, String pattern)
	{
		if (!list.contains(pattern)) {
			list.add(pattern);
		}
	}

	// ---------------------------------------------------------------- formats

	public static DateFormat getDateOutputFormat(Locale locale)
	{
		return newDateFormat(getDateOutputFormatPattern(locale), locale);
	}

	/**
	 * The date and time pattern used to show a point in time: the date pattern, a space and the
	 * time pattern. A new instance is returned on each call.
	 */
	public static SimpleDateFormat getDateTimeDisplayFormat(Locale locale)
	{
		return newDateFormat(getDateOutputFormatPattern(locale) + " " + getTimeOutputFormatPattern(locale), locale);
	}

	public static DecimalFormat getNumberOutputFormat(Locale locale)
	{
		locale = nonNull(locale);
		return new DecimalFormat(getNumberOutputFormatPattern(locale), new java.text.DecimalFormatSymbols(locale));
	}

	private static SimpleDateFormat newDateFormat(String pattern, Locale locale)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern, nonNull(locale));
		format.setLenient(false);
		return format;
	}

	/**
	 * The patterns of the locale as XML: &lt;formats&gt; with date, time, datetime and number
	 * children, plus the decimal and grouping separators.
	 */
	public static String getFormatXML(Locale locale)
	{
		locale = nonNull(locale);
		java.text.DecimalFormatSymbols symbols = new java.text.DecimalFormatSymbols(locale);
		StringBuilder xml = new StringBuilder("<formats>");
		appendElement(xml, "date", getDateOutputFormatPattern(locale));
		appendElement(xml, "time", getTimeOutputFormatPattern(locale));
		appendElement(xml, "datetime", getDateTimeDisplayFormat(locale).toPattern());
		appendElement(xml, "number", getNumberOutputFormatPattern(locale));
		appendElement(xml, "decimal", String.valueOf(symbols.getDecimalSeparator()));
		appendElement(xml, "grouping", String.valueOf(symbols.getGroupingSeparator()));
		return xml.append("</formats>").toString();
	}

	private static void appendElement(StringBuilder xml, String name, String value)
	{
		xml.append('<').append(name).append('>');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&':
					xml.append("&amp;");
					break;
				case '<':
					xml.append("&lt;");
					break;
				case '>':
					xml.append("&gt;");
					break;
				default:
					xml.append(c);
			}
		}
		xml.append("</").append(name).append('>');
	}

	// ---------------------------------------------------------------- formatting

	public static String formatDate(Date date, Locale locale)
	{
		return getDateOutputFormat(locale).format(date);
	}

	public static String formatTime(Date date, Locale locale)
	{
		return newDateFormat(getTimeOutputFormatPattern(locale), locale).format(date);
	}

	public static String formatDateTime(Date date, Locale locale)
	{
		return getDateTimeDisplayFormat(locale).format(date);
	}

	/**
	 * Like formatDateTime, but a date at midnight is shown without its time.
	 */
	public static String displayDateTime(Date date, Locale locale)
	{
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(date);
		if (calendar.get(java.util.Calendar.HOUR_OF_DAY) == 0 && calendar.get(java.util.Calendar.MINUTE) == 0
				&& calendar.get(java.util.Calendar.SECOND) == 0) {
			return formatDate(date, locale);
		}
		return formatDateTime(date, locale);
	}

	// ---------------------------------------------------------------- parsing

	public static Date parseDate(String value, Locale locale) throws ParseException
	{
		return parseWithPatterns(value, locale, getDateInputFormatPatterns(locale));
	}

	public static Date parseTime(String value, Locale locale) throws ParseException
	{
		return parseWithPatterns(value, locale, getTimeInputFormatPatterns(locale));
	}

	public static Date parseDateTime(String value, Locale locale) throws ParseException
	{
		List<String> dateTimePatterns = new ArrayList<String>();
		List<String> datePatterns = getDateInputFormatPatterns(locale);
		List<String> timePatterns = getTimeInputFormatPatterns(locale);
		for (int i = 0; i < datePatterns.size(); i++) {
			for (int j = 0; j < timePatterns.size(); j++) {
				addPattern(dateTimePatterns, datePatterns.get(i) + " " + timePatterns.get(j));
			}
		}
		return parseWithPatterns(value, locale, dateTimePatterns);
	}

	/**
	 * Reads a value that may be a date and time, a date alone or a time alone, tried in that
	 * order.
	 */
	public static Date parseAnyDate(String value, Locale locale) throws ParseException
	{
		try {
			return parseDateTime(value, locale);
		} catch (ParseException e) {
		}
		try {
			return parseDate(value, locale);
		} catch (ParseException e) {
		}
		return parseTime(value, locale);
	}

	private static Date parseWithPatterns(String value, Locale locale, List<String> patternList) throws ParseException
	{
		if (value == null) {
			throw new ParseException("No value to parse", 0);
		}
		String text = value.trim();
		for (int i = 0; i < patternList.size(); i++) {
			ParsePosition position = new ParsePosition(0);
			Date date = newDateFormat(patternList.get(i), locale).parse(text, position);
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		throw new ParseException("Unparseable date: \"" + value + "\"", 0);
	}

	/**
	 * Reads a number written in the locale's format; the whole text must be used.
	 */
	public static Number parseNumber(String value, Locale locale) throws ParseException
	{
		if (value == null) {
			throw new ParseException("No value to parse", 0);
		}
		String text = value.trim();
		DecimalFormat format = getNumberOutputFormat(locale);
		format.setParseBigDecimal(true);
		ParsePosition position = new ParsePosition(0);
		Number number = format.parse(text, position);
		if (number == null || position.getIndex() != text.length()) {
			throw new ParseException("Unparseable number: \"" + value + "\"", position.getErrorIndex() < 0 ? position.getIndex() : position.getErrorIndex());
		}
		return number;
	}

	// ---------------------------------------------------------------- converting

	/**
	 * Rewrites a date, time or date and time from one locale's format to another's, keeping the
	 * parts the value has.
	 */
	public static String convertAnyDate(String value, Locale fromLocale, Locale toLocale) throws ParseException
	{
		try {
			return formatDateTime(parseDateTime(value, fromLocale), toLocale);
		} catch (ParseException e) {
		}
		try {
			return formatDate(parseDate(value, fromLocale), toLocale);
		} catch (ParseException e) {
		}
		return formatTime(parseTime(value, fromLocale), toLocale);
	}

	/**
	 * Rewrites a number from one locale's format to another's, without grouping and without
	 * losing digits.
	 */
	public static String convertNumber(String value, Locale fromLocale, Locale toLocale) throws ParseException
	{
		BigDecimal number = (BigDecimal) parseNumber(value, fromLocale);
		DecimalFormat format = getNumberOutputFormat(toLocale);
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(Math.max(number.scale(), 0));
		format.setMinimumFractionDigits(0);
		return format.format(number);
	}

	/**
	 * Rewrites a number from the locale's format to the plain form Java reads, such as "1.234,5"
	 * in German to "1234.5".
	 */
	public static String convertNumber(String value, Locale fromLocale) throws ParseException
	{
		return convertNumber(value, fromLocale, Locale.US);
	}

	public static String convertBigDecimal(String value, Locale fromLocale, Locale toLocale) throws ParseException
	{
		return convertNumber(value, fromLocale, toLocale);
	}

	/**
	 * Turns a value typed in the locale's format into the raw form the server reads (US
	 * patterns), according to its data type; other types pass unchanged.
	 */
	public static String parseInputForIServer(String value, int dataType, Locale locale) throws ParseException
	{
		switch (dataType) {
			case EnumDSSXMLDataType.DssXmlDataTypeDate:
			case EnumDSSXMLDataType.DssXmlDataTypeTime:
			case EnumDSSXMLDataType.DssXmlDataTypeTimeStamp:
				return convertAnyDate(value, locale, Locale.US);
			default:
				if (isNumericDataType(dataType)) {
					return convertNumber(value, locale, Locale.US);
				}
				return value;
		}
	}

	/**
	 * True for the integer, decimal and floating point data types (EnumDSSXMLDataType), and for
	 * big decimals (30).
	 */
	static boolean isNumericDataType(int dataType)
	{
		switch (dataType) {
			case EnumDSSXMLDataType.DssXmlDataTypeInteger:
			case EnumDSSXMLDataType.DssXmlDataTypeUnsigned:
			case EnumDSSXMLDataType.DssXmlDataTypeNumeric:
			case EnumDSSXMLDataType.DssXmlDataTypeDecimal:
			case EnumDSSXMLDataType.DssXmlDataTypeReal:
			case EnumDSSXMLDataType.DssXmlDataTypeDouble:
			case EnumDSSXMLDataType.DssXmlDataTypeFloat:
			case EnumDSSXMLDataType.DssXmlDataTypeShort:
			case EnumDSSXMLDataType.DssXmlDataTypeLong:
			case 30:
				return true;
			default:
				return false;
		}
	}
}
