package com.ralrerix.web.objects;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * Implementation class for the <code>WebTime</code> interface.
 */
class WebTimeImpl implements WebTime {

	/**
	 * @param wof instance of <tt>WebObjectsFactory</tt> for the <tt>WebTime</tt> object
	 */
	WebTimeImpl(WebObjectsFactory wof) {
		_factory = wof;
		_time = "";
		_isDynamic = false;
		_dynamicTimeType = 0;
		_dynamicDayOffset = 0;
		_dynamicYear = 0;
		_dynamicMonth = 0;
		_dynamicWeek = 0;
		_dynamicDayOfWeek = 0;
		_dynamicDay = 0;
		_dynamicMonthOffset = 0;
		_dynamicHour = 0;
		_dynamicMinute = 0;
		_convertLocale = false;
	}

	/**
	 * @return the time value
	 */
	public String getTime() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getTime", "Property value", _time);
		}
		return _time;
	}

	/**
	 * Sets a static time value.
	 * 
	 * @param time
	 *            the time value
	 */
	public void setTime(String time) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setTime", "Property value", time);
		}

		// Setting a static time always switches the object back to static mode; the dynamic fields
		// are kept but are no longer used by getText or buildXML.
		_isDynamic = false;
		_time = time;
	}

	/**
	 * Returns true if the date is dynamic and false if it's a static time.
	 * 
	 * @return true if the date is dynamic, false otherwise
	 */
	public boolean isDynamicDate() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isDynamicDate", "Property value",
					String.valueOf(_isDynamic));
		}
		return _isDynamic;
	}

	/**
	 * Returns the type of the dynamic time.
	 * 
	 * @return value of static constant
	 */
	public int getDynamicTimeType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDynamicTimeType", "Property value",
					String.valueOf(_dynamicTimeType));
		}
		return _dynamicTimeType;
	}

	/**
	 * Sets the type of the dynamic time. See getDynamicTimeType.
	 * 
	 * @param dynamicTimeType
	 *            type of dynamic time
	 */
	public void setDynamicTimeType(int dynamicTimeType) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setDynamicTimeType",
					"Property value", String.valueOf(dynamicTimeType));
		}
		_dynamicTimeType = dynamicTimeType;
	}

	/**
	 * Gets the number of days to offset the date from the relative time
	 * selected. See getDynamicTimeType.
	 * 
	 * @return the number of days to offset the date from the relative time
	 *         selected
	 */
	public int getDynamicDayOffset() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDynamicDayOffset",
					"Property value", String.valueOf(_dynamicDayOffset));
		}
		return _dynamicDayOffset;
	}

	/**
	 * Sets number of days to offset the date from the relative time selected.
	 * See getDynamicTimeType.
	 * 
	 * @param dynamicDayOffset the number of days to offset the date from the relative time selected
	 */
	public void setDynamicDayOffset(int dynamicDayOffset) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setDynamicDayOffset",
					"Property value", String.valueOf(dynamicDayOffset));
		}
		_dynamicDayOffset = dynamicDayOffset;
	}

	/**
	 * Gets the number of months to offset the date from the relative time
	 * selected. See getDynamicTimeType.
	 * 
	 * @return the number of months to offset the date from the relative time
	 *         selected
	 */
	public int getDynamicMonthOffset() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDynamicMonthOffset",
					"Property value", String.valueOf(_dynamicMonthOffset));
		}
		return _dynamicMonthOffset;
	}

	/**
	 * Sets number of months to offset the date from the relative time selected.
	 * See getDynamicTimeType.
	 * 
	 * @param dynamicMonthOffset the number of months to offset the date from the relative time selected
	 */
	public void setDynamicMonthOffset(int dynamicMonthOffset) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setDynamicMonthOffset",
					"Property value", String.valueOf(dynamicMonthOffset));
		}
		_dynamicMonthOffset = dynamicMonthOffset;
	}

	/**
	 * Gets the year of the relative time selected. See getDynamicTimeType.
	 * 
	 * @return the year of the offset time selected
	 */
	public int getDynamicYear() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDynamicYear", "Property value",
					String.valueOf(_dynamicYear));
		}
		return _dynamicYear;
	}

	/**
	 * Sets the number of years to offset the date from the relative time
	 * selected. See getDynamicTimeType.
	 * 
	 * @param dynamicYear the number of years to offset the date from the relative time selected
	 */
	public void setDynamicYear(int dynamicYear) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setDynamicYear", "Property value",
					String.valueOf(dynamicYear));
		}
		_dynamicYear = dynamicYear;
	}

	/**
	 * Gets the month of the relative time selected.
	 * 
	 * @return the month of the offset time selected
	 */
	public int getDynamicMonth() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDynamicMonth", "Property value",
					String.valueOf(_dynamicMonth));
		}
		return _dynamicMonth;
	}

	/**
	 * Sets the number of months to offset the date from the relative time
	 * selected. See getDynamicTimeType.
	 * 
	 * @param dynamicMonth the number of months to offset the date from the relative time selected
	 */
	public void setDynamicMonth(int dynamicMonth) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setDynamicMonth", "Property value",
					String.valueOf(dynamicMonth));
		}
		_dynamicMonth = dynamicMonth;
	}

	/**
	 * Gets the week of the relative time selected. See getDynamicTimeType.
	 * 
	 * @return the week of the offset time selected
	 */
	public int getDynamicWeek() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDynamicWeek", "Property value",
					String.valueOf(_dynamicWeek));
		}
		return _dynamicWeek;
	}

	/**
	 * Sets the number of weeks to offset the date from the relative time
	 * selected. See getDynamicTimeType.
	 * 
	 * @param dynamicWeek the number of weeks to offset the date from the relative time selected
	 */
	public void setDynamicWeek(int dynamicWeek) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setDynamicWeek", "Property value",
					String.valueOf(dynamicWeek));
		}
		_dynamicWeek = dynamicWeek;
	}

	/**
	 * Gets the day of the week of the relative time selected. See
	 * getDynamicTimeType.
	 * 
	 * @return the day of the week of the offset time selected
	 */
	public int getDynamicDayOfWeek() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDynamicDayOfWeek",
					"Property value", String.valueOf(_dynamicDayOfWeek));
		}
		return _dynamicDayOfWeek;
	}

	/**
	 * Sets the day of week of the relative time selected. See
	 * getDynamicTimeType.
	 * 
	 * @param dynamicDayOfWeek the day of the week of the relative time selected
	 */
	public void setDynamicDayOfWeek(int dynamicDayOfWeek) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setDynamicDayOfWeek",
					"Property value", String.valueOf(dynamicDayOfWeek));
		}
		_dynamicDayOfWeek = dynamicDayOfWeek;
	}

	/**
	 * Gets the day of the month of the relative time selected. See
	 * getDynamicTimeType.
	 * 
	 * @return the day of the month of the offset time selected
	 */
	public int getDynamicDay() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDynamicDay", "Property value",
					String.valueOf(_dynamicDay));
		}
		return _dynamicDay;
	}

	/**
	 * Sets the day of the month of the relative time selected. See
	 * getDynamicTimeType.
	 * 
	 * @param dynamicDay the day of the month selected
	 */
	public void setDynamicDay(int dynamicDay) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setDynamicDay", "Property value",
					String.valueOf(dynamicDay));
		}
		_dynamicDay = dynamicDay;
	}

	/**
	 * Gets the number of hours to offset the time selected. See
	 * getDynamicTimeType.
	 * 
	 * @return the number of hours offset from the time selected
	 */
	public int getDynamicHour() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDynamicHour", "Property value",
					String.valueOf(_dynamicHour));
		}
		return _dynamicHour;
	}

	/**
	 * Sets the number of hours offset to the time selected. See
	 * getDynamicTimeType.
	 * 
	 * @param dynamicHour the number of hours to offset the relative time
	 */
	public void setDynamicHour(int dynamicHour) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setDynamicHour", "Property value",
					String.valueOf(dynamicHour));
		}
		_dynamicHour = dynamicHour;
	}

	/**
	 * Gets the number of minutes to offset the time selected. See
	 * getDynamicTimeType.
	 * 
	 * @return the number of minutes offset from the time selected
	 */
	public int getDynamicMinute() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDynamicMinute",
					"Property value", String.valueOf(_dynamicMinute));
		}
		return _dynamicMinute;
	}

	/**
	 * Sets the number of minutes offset to the time selected. See
	 * getDynamicTimeType.
	 * 
	 * @param dynamicMinute the number of minutes to offset the relative time
	 */
	public void setDynamicMinute(int dynamicMinute) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setDynamicMinute",
					"Property value", String.valueOf(dynamicMinute));
		}
		_dynamicMinute = dynamicMinute;
	}

	/**
	 * Returns the text description of the time: the time value itself for a
	 * static time, or a generated description for a dynamic time.
	 * 
	 * @return text description of time
	 */
	public String getText() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getText", "ENTRY");
		}

		String ret = "";
		try {
			// Static times return the stored string unchanged; only dynamic times are generated,
			// using the display locale of the factory's session.
			if (!_isDynamic) {
				ret = _time;
			} else {
				ret = generateDynamicDateText();
			}

			return ret;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getText", "RETURN", ret);
			}
		}
	}

	/**
	 * Marks the time as dynamic.
	 */
	void setDynamic() {
		// The mode is changed without resetting any field, so the current _time and dynamic values
		// are then read as a dynamic date.
		_isDynamic = true;
	}

	/**
	 * Creates an XML representation of this time object.
	 * 
	 * @param builder the XML builder to write to
	 * @param strict whether a static time is also written as a time prompt element
	 */
	void buildXML(WebXMLBuilder builder, boolean strict) {
		// Only a static time in non-strict mode is written as bare text; strict mode or any
		// dynamic time always produces a "tp" element, so the reader must handle both forms.
		if (!_isDynamic && !strict) {
			builder.addTextMixed(_time);
		} else {
			builder.addChild("tp");
			if (_isDynamic) {
				builder.addChild("dt");
				builder
						.addAttribute("dyt", _dynamicTimeType);
				builder.addAttribute("do", _dynamicDayOffset);
				builder.addAttribute("dy", _dynamicYear);
				builder.addAttribute("dm", _dynamicMonth);
				builder.addAttribute("dw", _dynamicWeek);
				builder.addAttribute("dow", _dynamicDayOfWeek);
				builder.addAttribute("dd", _dynamicDay);
				// The "dr" attribute carries _time for dynamic times too, and
				// generateDynamicDateText parses it when bit 0x20 of the type is set; dropping it
				// would lose the explicit date on a round trip.
				builder.addAttribute("dr", _time);
				builder.addAttribute("dmo", _dynamicMonthOffset);
				builder.addAttribute("dh", _dynamicHour);
				builder.addAttribute("dmi", _dynamicMinute);
				builder.closeElement();
			} else {
				builder.addChild("stt");
				builder.addAttribute("stv", _time);
			}
			// Closes every open element back to "tp", which also closes "stt", since that branch
			// does not call closeElement itself.
			builder.closeElements("tp", true);
		}
	}

	void handleTp(SAXSupport support) {
		new TpHandler(support);
	}

	class TpHandler extends AbstractHandler {
		static final String INNER_CLASS_NAME = "com.ralrerix.web.objects.WebTimeImpl$TpHandler";

		TpHandler(SAXSupport support) {
			super(support);
		}

		/**
		 * Invoked for the start tag of the elements. Reads the dynamic or
		 * static time element directly below the time prompt element.
		 * 
		 * @param uri element's namespace URI
		 * @param localName element's local name
		 * @param qName element's qualified (prefixed) name
		 * @param attr element's attribute list including inherited attributes.
		 */
		@Override
		protected void doStartElement(String uri, String localName, String qName,
				AttributesXt attr) throws SAXException {

			// Only elements directly below the handler's starting element are read, so same-named
			// elements nested deeper are ignored. When both "dt" and "stt" appear, the later one
			// wins, since each overwrites _isDynamic and _time.
			if (depth == 1 && "dt".equals(localName)) {

				_isDynamic = true;
				// Missing attributes fall back to 0 (or "" for "dr"), matching the constructor
				// defaults, so a partial element reads the same as a freshly built object with
				// only the given fields set.
				_dynamicTimeType = attr.getIntValue("dyt", 0);
				_dynamicDayOffset = attr.getIntValue("do", 0);
				_dynamicYear = attr.getIntValue("dy", 0);
				_dynamicMonth = attr.getIntValue("dm", 0);
				_dynamicWeek = attr.getIntValue("dw", 0);
				_dynamicDayOfWeek = attr.getIntValue("dow", 0);
				_dynamicDay = attr.getIntValue("dd", 0);
				_time = attr.getStrValue("dr", "");
				_dynamicMonthOffset = attr.getIntValue("dmo", 0);
				_dynamicHour = attr.getIntValue("dh", 0);
				_dynamicMinute = attr.getIntValue("dmi", 0);

				if (_convertLocale) {
					try {
						// The element's attributes are read before any locale conversion, so the
						// conversion applies to the value just taken from "dr"; the flag is
						// cleared afterwards so that only the first time element read after
						// setLocales is converted, even when parsing fails and the warning is
						// logged instead.
						_time = WebUtils.convertValue(_time, 14,
							_fromLocale, _toLocale);
					} catch (ParseException e) {
						Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "doStartElement",
								"date parse failure: " + e.getMessage(), e);
					}
					_convertLocale = false;
				}
			} else if (depth == 1 && "stt".equals(localName)) {
				_isDynamic = false;
				_time = attr.getStrValue("stv");

				if (_convertLocale) {
					try {
						// Same one-shot conversion as for the dynamic element: a ParseException
						// leaves the unconverted "stv" value in place, and the flag is still
						// cleared.
						_time = WebUtils.convertValue(_time, 14,
							_fromLocale, _toLocale);
					} catch (ParseException e) {
						Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "doStartElement",
								"date parse failure: " + e.getMessage(), e);
					}
					_convertLocale = false;
				}
			}
		}

		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {
		}
	}

	/**
	 * Creates a new instance of the <code>WebTimeImpl</code> object using the
	 * current instance's attributes.
	 * 
	 * @return a <code>WebTimeImpl</code> object
	 */
	WebTimeImpl createClone() {
		// The new instance starts from constructor defaults, and the time and dynamic fields are
		// then copied over it one by one.
		WebTimeImpl newTime = new WebTimeImpl(_factory);
		newTime._time = this._time;
		newTime._isDynamic = this._isDynamic;
		newTime._dynamicTimeType = this._dynamicTimeType;
		newTime._dynamicDayOffset = this._dynamicDayOffset;
		newTime._dynamicYear = this._dynamicYear;
		newTime._dynamicMonth = this._dynamicMonth;
		newTime._dynamicWeek = this._dynamicWeek;
		newTime._dynamicDay = this._dynamicDay;
		newTime._dynamicDayOfWeek = this._dynamicDayOfWeek;
		newTime._dynamicMonthOffset = this._dynamicMonthOffset;
		newTime._dynamicHour = this._dynamicHour;
		newTime._dynamicMinute = this._dynamicMinute;

		return newTime;
	}

	private static String getMonthDescFromID(int monthID, Locale locale) {
		String monthDesc = "";

		// An ID outside 1 to 12 returns an empty string.
		switch (monthID) {
		case 1:
			monthDesc = ErrorMsgLib.getAndFormatString(locale, -2147481504);
			break;
		case 2:
			monthDesc = ErrorMsgLib.getAndFormatString(locale, -2147481503);
			break;
		case 3:
			monthDesc = ErrorMsgLib.getAndFormatString(locale, -2147481502);
			break;
		case 4:
			monthDesc = ErrorMsgLib.getAndFormatString(locale, -2147481501);
			break;
		case 5:
			monthDesc = ErrorMsgLib.getAndFormatString(locale, -2147481500);
			break;
		case 6:
			monthDesc = ErrorMsgLib.getAndFormatString(locale, -2147481499);
			break;
		case 7:
			monthDesc = ErrorMsgLib.getAndFormatString(locale, -2147481498);
			break;
		case 8:
			monthDesc = ErrorMsgLib.getAndFormatString(locale, -2147481497);
			break;
		case 9:
			monthDesc = ErrorMsgLib.getAndFormatString(locale, -2147481496);
			break;
		case 10:
			monthDesc = ErrorMsgLib.getAndFormatString(locale, -2147481495);
			break;
		case 11:
			monthDesc = ErrorMsgLib.getAndFormatString(locale, -2147481494);
			break;
		case 12:
			monthDesc = ErrorMsgLib.getAndFormatString(locale, -2147481493);
			break;
		}

		return monthDesc;
	}

	private static String getWeekDescFromID(int weekID, Locale locale) {
		String weekDesc;

		// Week IDs 2 to 5 have their own messages; every other value, including 0 and 1, falls to
		// the default message.
		switch (weekID) {
		case 2:
			weekDesc = ErrorMsgLib.getAndFormatString(locale, -2147481491);
			break;
		case 3:
			weekDesc = ErrorMsgLib.getAndFormatString(locale, -2147481490);
			break;
		case 4:
			weekDesc = ErrorMsgLib.getAndFormatString(locale, -2147481489);
			break;
		case 5:
			weekDesc = ErrorMsgLib.getAndFormatString(locale, -2147481488);
			break;
		default:
			weekDesc = ErrorMsgLib.getAndFormatString(locale, -2147481492);
			break;
		}

		return weekDesc;
	}

	private static String getDayOfWeekDescFromID(int weekDayID, Locale locale) {
		String weekdayDesc = null;

		// Day IDs 1 to 6 have their own messages; every other value falls to the default message.
		switch (weekDayID) {
		case 1:
			weekdayDesc = ErrorMsgLib.getAndFormatString(locale, -2147481486);
			break;
		case 2:
			weekdayDesc = ErrorMsgLib.getAndFormatString(locale, -2147481485);
			break;
		case 3:
			weekdayDesc = ErrorMsgLib.getAndFormatString(locale, -2147481484);
			break;
		case 4:
			weekdayDesc = ErrorMsgLib.getAndFormatString(locale, -2147481483);
			break;
		case 5:
			weekdayDesc = ErrorMsgLib.getAndFormatString(locale, -2147481482);
			break;
		case 6:
			weekdayDesc = ErrorMsgLib.getAndFormatString(locale, -2147481481);
			break;
		default:
			weekdayDesc = ErrorMsgLib.getAndFormatString(locale, -2147481487);
			break;
		}

		return weekdayDesc;
	}

	/**
	 * Returns dynamic date text
	 * 
	 */
	private String generateDynamicDateText() {

		// Every description is built in the session's display locale, so the same object can
		// render differently in different sessions.
		Locale locale = _factory.getIServerSession().getDisplayLocale();

		String sDatePart = "";
		String sTimePart = "";

		// handle date values
		String sEnglishNow = ErrorMsgLib.getAndFormatString(locale, -2147481467);
		String sPlus = "";
		String sMinus = "";

		// the low five bits of DynamicTimeType select the date type; higher bits flag the time options
		int dateTypeMask = 0x1f;
		// Only values 3 to 6 in the low five bits produce date text below; any other value leaves
		// the date part empty unless bit 0x20 supplies one. For example, a type of 0x45 gives date
		// type 5 with the hour offset flag 0x40 set.
		int iTempDynamicType = _dynamicTimeType & dateTypeMask;

		// descriptions of the day and month offsets
		String days = "";
		String months = "";
		// A zero offset takes the second message with the absolute value 0. Both descriptions are
		// always built, but they are only used by the date types that have a nonzero day or month
		// offset.
		if (_dynamicDayOffset > 0) {
			days = ErrorMsgLib.getAndFormatString(locale, -2147481449, new String[] {String.valueOf(_dynamicDayOffset)});
		} else {
			days = ErrorMsgLib.getAndFormatString(locale, -2147481601, new String[] {String.valueOf(Math.abs(_dynamicDayOffset))});
		}

		if (_dynamicMonthOffset > 0) {
			months = ErrorMsgLib.getAndFormatString(locale, -2147481118, new String[] {String.valueOf(_dynamicMonthOffset)});
		} else {
			months = ErrorMsgLib.getAndFormatString(locale, -2147481117, new String[] {String.valueOf(Math.abs(_dynamicMonthOffset))});
		}

		// * * * * * * * * * * H A N D L I N G * * D A T E * * * * * * * * * * * *
		switch (iTempDynamicType) {
		case 3:
			// handle year
			if (_dynamicYear != 0) {
				// A zero year gives only the option description followed by a space; a nonzero
				// year adds a direction word and the year count.
				StringBuffer tempBuffer = new StringBuffer(getDynamicOptionDescFromID(3, locale));
				if (_dynamicYear > 0) {
					tempBuffer.append(" " + ErrorMsgLib.getAndFormatString(locale, -2147481480) + " " + _dynamicYear + " " + ErrorMsgLib.getAndFormatString(locale, -2147481455) + " ");
				} else if (_dynamicYear < 0) {
					tempBuffer.append(" " + ErrorMsgLib.getAndFormatString(locale, -2147481479) + " " + Math.abs(_dynamicYear) + " " + ErrorMsgLib.getAndFormatString(locale, -2147481455) + " ");
				}

				sDatePart = tempBuffer.toString();
			} else {
				sDatePart = getDynamicOptionDescFromID(3, locale) + " ";
			}

			// handle month
			if (_dynamicMonth != 0) {
				// Each smaller unit is phrased relative to the nearest nonzero larger unit (month
				// to year, week to month or year, day to week, month or year), so that
				// generateTextForPlusMinus can join units of the same sign with a comma.
				sDatePart = generateTextForPlusMinus(_dynamicYear, _dynamicMonth, sDatePart, ErrorMsgLib.getAndFormatString(locale, -2147481456), locale);
			}

			// handle weeks
			if (_dynamicWeek != 0) {
					if (_dynamicMonth != 0) {
						sDatePart = generateTextForPlusMinus(_dynamicMonth, _dynamicWeek, sDatePart, ErrorMsgLib.getAndFormatString(locale, -2147481457), locale);
					} else {
						if (_dynamicYear != 0) {
							sDatePart = generateTextForPlusMinus(_dynamicYear, _dynamicWeek, sDatePart, ErrorMsgLib.getAndFormatString(locale, -2147481457), locale);
						} else {
							sDatePart = generateTextForPlusMinus(0, _dynamicWeek, sDatePart, ErrorMsgLib.getAndFormatString(locale, -2147481457), locale);
						}
					}
			}

			// handle day
			if (_dynamicDay != 0) {
					if (_dynamicWeek != 0) {
						sDatePart = generateTextForPlusMinus(_dynamicWeek, _dynamicDay, sDatePart, ErrorMsgLib.getAndFormatString(locale, -2147481458), locale);
					} else {
						if (_dynamicMonth != 0) {
							sDatePart = generateTextForPlusMinus(_dynamicMonth, _dynamicDay, sDatePart, ErrorMsgLib.getAndFormatString(locale, -2147481458), locale);
						} else {
							if (_dynamicYear != 0) {
								sDatePart = generateTextForPlusMinus(_dynamicYear, _dynamicDay, sDatePart, ErrorMsgLib.getAndFormatString(locale, -2147481458), locale);
							} else {
								sDatePart = generateTextForPlusMinus(0, _dynamicDay, sDatePart, ErrorMsgLib.getAndFormatString(locale, -2147481458), locale);
							}
						}
					}
			}
			break;

		case 4:
			// A zero day and month offset selects the short message; otherwise the weekday is
			// described together with the "now" text and the combined day and month offsets.
			if (_dynamicDayOffset == 0 && _dynamicMonthOffset == 0) {
				sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481450, new String[] {getDayOfWeekDescFromID(_dynamicDayOfWeek, locale)});
			} else {
				sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481451, new String[] {getDayOfWeekDescFromID(_dynamicDayOfWeek, locale), sEnglishNow, days+" "+months});
			}
			break;
		case 5:
			if (_dynamicDayOffset == 0 && _dynamicMonthOffset == 0) {
				if (_dynamicDay > 0) {
					sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481119, new String[] {String.valueOf(_dynamicDay)});
				} else if (_dynamicDay < 0) {
					// A day of -1 with month 0, and a month of exactly -1, each use their own
					// message; the remaining negative days pass both the day and the month as
					// absolute values.
					if (_dynamicDay == -1 && _dynamicMonth == 0) {
						sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481602);
					} else if (_dynamicMonth == -1) {
						sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481164, new String[] {String.valueOf(Math.abs(_dynamicDay))});
					} else {
						sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481164, new String[] {String.valueOf(Math.abs(_dynamicDay)), String.valueOf(Math.abs(_dynamicMonth))});
					}
				} else {
					// A day of 0 means the date is given by week and weekday instead of a day
					// number.
					sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481454, new String[] {getWeekDescFromID(_dynamicWeek, locale), getDayOfWeekDescFromID(_dynamicDayOfWeek, locale)});
				}
			} else {
				if (_dynamicDay > 0) {
					sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481111, new String[] {String.valueOf(_dynamicDay), sEnglishNow, days+" "+months});
				} else if (_dynamicDay < 0) {
					if (_dynamicDay == -1 && _dynamicMonth == 0) {
						sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481460, new String[] {sEnglishNow, days+" "+months});
					} else if (_dynamicMonth == -1) {
						sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481112, new String[] {String.valueOf(Math.abs(_dynamicDay)), sEnglishNow, days+" "+months});
					} else {
						sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481112, new String[] {String.valueOf(Math.abs(_dynamicDay)), String.valueOf(Math.abs(_dynamicMonth)), sEnglishNow, days+" "+months});
					}
				} else {
					sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481462, new String[] {getWeekDescFromID(_dynamicWeek, locale), getDayOfWeekDescFromID(_dynamicDayOfWeek, locale), sEnglishNow, days+" "+months});
				}
			}
			break;
		case 6:
			if (_dynamicDayOffset == 0 && _dynamicMonthOffset == 0) {
				// A positive day selects month plus day; otherwise week, weekday and month are
				// used. A month outside 1 to 12 yields an empty month description.
				if (_dynamicDay > 0) {
					sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481463, new String[] {getMonthDescFromID(_dynamicMonth, locale), String.valueOf(_dynamicDay)});
				} else {
					sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481464, new String[] {getWeekDescFromID(_dynamicWeek, locale), getDayOfWeekDescFromID(_dynamicDayOfWeek, locale), getMonthDescFromID(_dynamicMonth, locale)});
				}
			} else {
				if (_dynamicDay > 0) {
					sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481465, new String[] {getMonthDescFromID(_dynamicMonth, locale), String.valueOf(_dynamicDay), sEnglishNow, days+" "+months});
				} else {
					sDatePart = ErrorMsgLib.getAndFormatString(locale, -2147481466, new String[] {getWeekDescFromID(_dynamicWeek, locale), getDayOfWeekDescFromID(_dynamicDayOfWeek, locale), getMonthDescFromID(_dynamicMonth, locale), sEnglishNow, days+" "+months});
				}
			}
			break;
		default:
			break;
		}

		// * * * * * * * * * * H A N D L I N G * * T I M E * * * * * * * * * * *
		// an explicit date replaces the generated date description
		if ((_dynamicTimeType & 0x20) == 0x20) {
			DateFormat df = FormatUtils.getDateOutputFormat(locale);
			try {
				// _time is parsed with the display locale's output format, so it must have been
				// stored in that format.
				java.util.Date d = df.parse(_time);
				sDatePart = FormatUtils.formatDate(d, locale) + " ";
			} catch (IllegalArgumentException e) {
				Log.logger.logp(Level.WARNING, CLASSNAME, "generateDynamicDateText", "date parse failure: " + e.getMessage(), e);
			} catch (ParseException e) {
				Log.logger.logp(Level.WARNING, CLASSNAME, "generateDynamicDateText", "date parse failure: " + e.getMessage(), e);
			}
		}

		// attach the date stuff to the rest of the string describing the time
		StringBuffer output = new StringBuffer(sDatePart);

		// The time part is added only when the hour or minute is nonzero, so midnight without
		// offsets adds nothing.
		if (_dynamicHour != 0 || _dynamicMinute != 0) {
			// display hours: relative offset when flagged, explicit hour otherwise
			if ((_dynamicTimeType & 0x40) == 0x40) {
				sTimePart = getDynamicOptionDescFromID(64, locale) + " ";
				sTimePart += generateTextForPlusMinus(0, _dynamicHour, "", ErrorMsgLib.getAndFormatString(locale, -2147481009), locale) + " ";
				output.append(sTimePart);
			} else {
				Calendar c = Calendar.getInstance();
				// Only the hour field is meaningful here; the date fields are placeholders for the
				// Calendar so that formatTime can render the hour.
				c.set(0, 0, 0, _dynamicHour, 0, 0);

				output.append(" " + FormatUtils.formatTime(c.getTime(), locale) + " ");
			}

			// display minutes
			if ((_dynamicTimeType & 0x80) == 0x80) {
				sTimePart = getDynamicOptionDescFromID(128, locale) + " ";
				sTimePart += generateTextForPlusMinus(0, _dynamicMinute, "", ErrorMsgLib.getAndFormatString(locale, -2147481008), locale);
				output.append(sTimePart);
			} else {
				output.append(ErrorMsgLib.getAndFormatString(locale, -2147481010, new String[]{String.valueOf(_dynamicMinute)}));
			}
		}

		return output.toString();
	}

	/**
	 * Generate part of the display string of the dynamic date property
	 * 
	 * @param high the enclosing value the text is relative to, 0 if none
	 * @param low the value to describe
	 * @param sInput the text generated so far
	 * @param sParam the unit description
	 * @param locale the display locale
	 * @return the extended text
	 */
	private static String generateTextForPlusMinus(int high, int low, String sInput, String sParam, Locale locale) {
		String sOutput = sInput;

		// With no enclosing value, the low value is always given its own plus or minus word. A low
		// of 0 falls into the negative branch and prints as 0.
		if (high == 0) {
			if (low > 0) {
				sOutput += ErrorMsgLib.getAndFormatString(locale, -2147481480) + " " + low + " " + sParam + " ";
			} else {
				sOutput += ErrorMsgLib.getAndFormatString(locale, -2147481479) + " " + Math.abs(low) + " " + sParam + " ";
			}
		} else {
			// When the low value has the same sign as the enclosing value, it is appended after a
			// comma to the trimmed text, continuing the same direction. When the signs differ, the
			// opposite direction word is written. For example, with high 2 and low 3 the text
			// gains ", 3 <unit> "; with high 2 and low -3 it gains the minus word, then "3 <unit>
			// ".
			if (low > 0) {
				if (high > 0) {
					sOutput = sOutput.trim() + ", " + low + " " + sParam + " ";
				} else {
					sOutput += ErrorMsgLib.getAndFormatString(locale, -2147481480) + " " + low + " " + sParam + " ";
				}
			} else {
				if (high > 0) {
					sOutput += ErrorMsgLib.getAndFormatString(locale, -2147481479) + " " + Math.abs(low) + " " + sParam + " ";
				} else {
					sOutput = sOutput.trim() + ", " + Math.abs(low) + " " + sParam + " ";
				}
			}
		}

		return sOutput;
	}

	/**
	 * Gets the text description for a dynamic option ID
	 * 
	 * @param optID
	 * @param locale
	 *            the display locale
	 * @return the text description for the given option ID
	 */
	private static String getDynamicOptionDescFromID(int optID, Locale locale) {
		String optDesc = "";

		// Unlisted IDs return an empty string. The IDs 64 and 128 match the hour and minute flag
		// bits of the dynamic time type.
		switch (optID) {
		case 2:
			optDesc = ErrorMsgLib.getAndFormatString(locale, -2147481478);
			break;
		case 3:
			optDesc = ErrorMsgLib.getAndFormatString(locale, -2147481467);
			break;
		case 4:
			optDesc = ErrorMsgLib.getAndFormatString(locale, -2147481470);
			break;
		case 5:
			optDesc = ErrorMsgLib.getAndFormatString(locale, -2147481469);
			break;
		case 6:
			optDesc = ErrorMsgLib.getAndFormatString(locale, -2147481468);
			break;
		case 7:
			optDesc = ErrorMsgLib.getAndFormatString(locale, -2147481475);
			break;
		case 8:
			optDesc = ErrorMsgLib.getAndFormatString(locale, -2147481476);
			break;
		case 9:
			optDesc = ErrorMsgLib.getAndFormatString(locale, -2147481474);
			break;
		case 10:
			optDesc = ErrorMsgLib.getAndFormatString(locale, -2147481473);
			break;
		case 11:
			optDesc = ErrorMsgLib.getAndFormatString(locale, -2147481472);
			break;
		case 12:
			optDesc = ErrorMsgLib.getAndFormatString(locale, -2147481477);
			break;
		case 13:
			optDesc = ErrorMsgLib.getAndFormatString(locale, -2147481471);
			break;
		case 64:
			optDesc = ErrorMsgLib.getAndFormatString(locale, -2147481011);
			break;
		case 128:
			optDesc = ErrorMsgLib.getAndFormatString(locale, -2147481012);
			break;
		}

		return optDesc;
	}

	void setLocales(int inlocale, int outlocale) {
		// Conversion is armed only when the two locales differ and the target is nonzero;
		// otherwise any previously armed conversion stays as it was.
		if ((inlocale != outlocale) && (outlocale != 0)) {
			_fromLocale = inlocale;
			_toLocale = outlocale;
			_convertLocale = true;
		}
	}

	// boolean that determines the mode of time.
	private boolean _isDynamic;

	// Time displayed if static time is selected OR if dynamic time is selected
	//
	private String _time;

	// Type of dynamic time selected/specified when dynamic time is used instead
	// of explicit time
	//
	private int _dynamicTimeType;

	// Number of days offset from the time selected for the dynamic type
	//
	private int _dynamicDayOffset;

	// Year selected for the explicit date section of the dynamic date
	//
	private int _dynamicYear;

	// Month selected for the explicit date section of the dynamic date
	//
	private int _dynamicMonth;

	// Week selected for the explicit date section of the dynamic date
	//
	private int _dynamicWeek;

	// Day of week selected for the explicit date section of the dynamic date
	//
	private int _dynamicDayOfWeek;

	// Day selected for the explicit date section of the dynamic date
	//
	private int _dynamicDay;

	// Number of months offset from the time selected for the dynamic type
	//
	private int _dynamicMonthOffset;

	// Hour selected for the explicit date section of the dynamic date
	//
	private int _dynamicHour;

	// Minute selected for the explicit date section of the dynamic date
	//
	private int _dynamicMinute;

	private int _fromLocale;

	private int _toLocale;

	private boolean _convertLocale;
	
	/**
	 * WebObjectsFactory instance to get the display locale from the session
	 */
	private WebObjectsFactory _factory;

	/**
	 * Class name used in logging Framework
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebTimeImpl";

}
