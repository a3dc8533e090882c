package com.ralrerix.utils;

import com.ralrerix.webapi.EnumDSSXMLDataType;

import java.text.ParseException;
import java.util.Locale;

/**
 * Checks of values typed by users: integers, reals in a locale's format, and dates.
 */
public class ValidationHelper
{
	private ValidationHelper()
	{
	}

	/**
	 * Reads a whole decimal integer, surrounding spaces allowed.
	 */
	public static Integer getValidInt(String value) throws ParseException
	{
		if (value == null) {
			throw new ParseException("No integer value", 0);
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			throw new ParseException("Not an integer: \"" + value + "\"", 0);
		}
	}

	public static boolean isValidInt(String value)
	{
		try {
			getValidInt(value);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * True when the value is an integer within min and max, both included.
	 */
	public static boolean isValidInt(String value, int min, int max)
	{
		try {
			int number = getValidInt(value).intValue();
			return number >= min && number <= max;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * The integer the value holds, or the default when it holds none.
	 */
	public static int fixInt(String value, int defaultValue)
	{
		try {
			return getValidInt(value).intValue();
		} catch (ParseException e) {
			return defaultValue;
		}
	}

	/**
	 * Reads a real number written in the locale's format; the whole text must be a number.
	 */
	public static Double getValidReal(String value, Locale locale) throws ParseException
	{
		return Double.valueOf(FormatUtils.parseNumber(value, locale).doubleValue());
	}

	public static boolean isValidReal(String value, Locale locale)
	{
		try {
			getValidReal(value, locale);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * True when the value is a real number within min and max, both included.
	 */
	public static boolean isValidReal(String value, Locale locale, double min, double max)
	{
		try {
			double number = getValidReal(value, locale).doubleValue();
			return number >= min && number <= max;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * True when the value reads as a date, a time or both in the locale's formats.
	 */
	public static boolean isValidDate(String value, Locale locale)
	{
		try {
			FormatUtils.parseAnyDate(value, locale);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * True when the value can be read as the given data type (EnumDSSXMLDataType): whole numbers
	 * for the integer types, reals for the other numeric types, dates and times for the date
	 * types. Values of any other type are accepted as they are.
	 */
	public static boolean validateValueDataType(String value, int dataType, Locale locale)
	{
		switch (dataType) {
			case EnumDSSXMLDataType.DssXmlDataTypeInteger:
			case EnumDSSXMLDataType.DssXmlDataTypeUnsigned:
			case EnumDSSXMLDataType.DssXmlDataTypeShort:
			case EnumDSSXMLDataType.DssXmlDataTypeLong:
				try {
					Number number = FormatUtils.parseNumber(value, locale);
					return number.doubleValue() == Math.rint(number.doubleValue())
							&& (dataType != EnumDSSXMLDataType.DssXmlDataTypeUnsigned || number.doubleValue() >= 0);
				} catch (ParseException e) {
					return false;
				}
			case EnumDSSXMLDataType.DssXmlDataTypeDate:
			case EnumDSSXMLDataType.DssXmlDataTypeTime:
			case EnumDSSXMLDataType.DssXmlDataTypeTimeStamp:
				return isValidDate(value, locale);
			default:
				if (FormatUtils.isNumericDataType(dataType)) {
					return isValidReal(value, locale);
				}
				return true;
		}
	}
}
