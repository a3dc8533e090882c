/*
 * Holds one schedule trigger, either event-driven or time-based, and converts it to and from the
 * XML body its base class exchanges. Public setters record the daily, weekly, monthly or yearly
 * choice in subType and fill a set of shared TimeInfo fields, each a value plus a recurrence code.
 * buildXMLBody first normalises those fields for the chosen subtype and then writes them out.
 * Parsing goes the other way: handleBody reads the trigger attributes and installs a
 * TriggerParsingHandler, which fills the same fields element by element and infers subType from
 * the recurrences once the "tt" element closes. Any setter that changes state calls setModified so
 * the body is marked dirty.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.SAXException;

/*package*/ class WebScheduleTriggerImpl extends WebObjectInfoImpl implements WebScheduleTrigger
, WebScheduleTriggerTimeDaily, WebScheduleTriggerTimeWeekly, WebScheduleTriggerTimeMonthly, WebScheduleTriggerTimeYearly
, WebScheduleTriggerEvent{
	/**
	 * start always holds a date; stop is either a date-time or dynamic, meaning no stop date.
	 */
	private WebTimeImpl start, stop;
	private int type;	// 0 is event, 1 is time
	/**
	 * Both counts are only read from and written back to the XML attributes "moc" and "ol";
	 * nothing else in the class changes them.
	 */
	private int maxOccurences;
	private int occurrencesLeft;
	private int subType = -1;	// for time trigger: 1 is daily, 2 is weekly, 3 is monthly, 4 is yearly

	private static final int triggerTypeTime = 1;
	private static final int triggerTypeEvent = 0;

	private WebScheduleEvent event;
	private boolean repeat;
	
	/**
	 * Each field pairs a value with a recurrence code (every, once, last or never), and
	 * buildXMLBody writes both into the "tmv" and "tmr" attributes.
	 */
	private TimeInfo year, month, week, day, dow, hour, minute, second, millisecond;
	/**
	 * Chooses which day element buildXMLBody writes: "tda" from day when 0, "tdw" from dow when 1.
	 */
	private int dayType = 0;	// 0 is specific day, 1 is day of week
	
	private int dailyRecurrenceStartSeconds = 0;		// daily recurrence start time in seconds after midnight
	/**
	 * 24*60*60-60 = 86340 seconds, which is 23:59.
	 */
	private int dailyRecurrenceStopSeconds = 24*60*60-60;// daily recurrence stop time in seconds after midnight
	private int dailyRecurrenceIntervalMinutes = 1;		// daily recurrence interval in minutes

	private static final int every = -2;
	private static final int once = -3;
	private static final int last = -1;
	private static final int never = -100;	// this value depends on hour field in TimeInfo, please don't change it.
	
	/*package*/ WebScheduleTriggerImpl(WebObjectsFactory factory) {
		super(factory, 51);
		init();
	}
	
	/*package*/ WebScheduleTriggerImpl(WebObjectsFactory factory, String id) {
		super(factory, id, 51);
		init();
	}
	
	private void setModified() {
		setBodyDirty(true);
	}
	
	/**
	 * A new trigger is time-based, starts today in the session locale and has no stop date; it
	 * fires once at 00:00:00, and the millisecond field is never used.
	 */
	private void init() {
		start = new WebTimeImpl(factory);
		stop = new WebTimeImpl(factory);
		type = triggerTypeTime;
		// set start date to be today
		Date today = new Date();
		Locale locale = factory.getIServerSession().getLocale();
		// The date is formatted and then parsed back through setStartDate, so start is stored in
		// the same form as a caller-supplied date.
		setStartDate(FormatUtils.formatDate(today, locale));
		stop.setDynamic();
		clearDayThroughYear();
		hour = new TimeInfo(0, once);
		minute = new TimeInfo(0, once);
		second = new TimeInfo(0, once);
		millisecond = new TimeInfo(0, never);
	}
	
	/**
	 * Only year gets a real value (1, every); the other date fields keep the TimeInfo defaults of
	 * value -1 and recurrence never until a subtype setter fills them.
	 */
	private void clearDayThroughYear() {
		// set year to always, month day week dow to every
		year = new TimeInfo(1, every);
		month = new TimeInfo();
		week = new TimeInfo();
		dow = new TimeInfo();
		day = new TimeInfo();
	}

	//*************************get methods***********************************
	
	public String getStartDate() {
		return start.getTime();
	}
	
	/**
	 * The stop time is parsed and reformatted as a date only, which drops the 23:59:59 that
	 * setStopDate adds; text that cannot be parsed is returned as stored.
	 */
	public String getStopDate() {
		Locale locale = factory.getIServerSession().getLocale();
		try {
			return FormatUtils.formatDate(FormatUtils.parseAnyDate(stop.getTime(), locale), locale);
		} catch (ParseException e) {
			// if the date is in an non-supported format, should return the value instead
			return stop.getTime();
		}
	}

	public int getTriggerType() {
		return type;
	}

	//*************************set methods***********************************

	public void setStartDate(String date) {
		// Accepts any date form that FormatUtils can parse and stores it converted to the session
		// locale; bad text becomes an IllegalArgumentException.
		if (date == null) {
			throw new IllegalArgumentException("Cannot assign null start date to trigger");
		} else {
			try {
				Locale locale = factory.getIServerSession().getLocale();
				start.setTime(FormatUtils.convertAnyDate(date, locale, locale));
				setModified();
			} catch (ParseException e) {
				throw new IllegalArgumentException("Date is not in a right format.");
			}
		}
	}

	public void setStopDate(String date) {
		// A null or empty string clears the stop date by making it dynamic, so isStopDateSet then
		// returns false.
		if (date == null || "".equals(date)) {
			stop.setDynamic();
			setModified();
		} else {
			try {
				Locale locale = factory.getIServerSession().getLocale();
				// need to set it to midnight next day
				Calendar cal = Calendar.getInstance(locale);
				cal.setTime(FormatUtils.parseAnyDate(date, locale));
				// Moving to midnight of the next day and back one second stores 23:59:59 of the
				// given day, so the whole stop day is still covered.
				cal.add(Calendar.DAY_OF_YEAR, 1);
				cal.add(Calendar.SECOND, -1);		// work around for inclusive dates
				stop.setTime(FormatUtils.formatDateTime(cal.getTime(), locale));
				setModified();
			} catch (ParseException e) {
				throw new IllegalArgumentException("Date is not in a right format.");
			}
		}
	}

	public boolean isStopDateSet() {
		return !stop.isDynamicDate();
	}

	/**
	 * Each setToX switches the subtype and returns this object typed as the matching narrower
	 * interface, so callers can chain the subtype setters.
	 */
	public WebScheduleTriggerTimeDaily setToDaily() {
		isDaily();
		return this;
	}

	public WebScheduleTriggerTimeMonthly setToMonthly() {
		isMonthly();
		return this;
	}

	public WebScheduleTriggerTimeWeekly setToWeekly() {
		isWeekly();
		return this;
	}

	public WebScheduleTriggerTimeYearly setToYearly() {
		isYearly();
		return this;
	}

	public WebScheduleTriggerEvent setToEvent() {
		setTriggerTypeToEvent();
		return this;
	}
	
	/**
	 * Marks the body dirty only when the type actually changes.
	 */
	private void setType(int newType) {
		if (type != newType) {
			type = newType;
			setModified();
		}
	}
	
	private void setTriggerTypeToEvent() {
		setType(triggerTypeEvent);
	}
	
	// ************************* internal classes **************************
	
	static class TimeInfo {
		/**
		 * A TimeInfo built with no arguments has value -1 and recurrence never.
		 */
		int value = -1;
		int recurrence = never;
		TimeInfo(int value, int recurrence) {
			this.value = value;
			this.recurrence = recurrence;
		}
		/**
		 * Copies both fields into a new object, so the two do not share state afterwards.
		 */
		TimeInfo(TimeInfo timeInfo) {
			this.value = timeInfo.value;
			this.recurrence = timeInfo.recurrence;
		}
		TimeInfo() {
			
		}
	}
	
	//*************************1. event methods***********************************
	
	public WebScheduleEvent getEvent() {
		return event;
	}

	public void setEvent(WebScheduleEvent event) {
		// The trigger becomes event-based before the null check, so a null event still leaves the
		// type set to event.
		setTriggerTypeToEvent();
		if (event != null) {
			this.event = event;
			setModified();
		} else {
			throw new IllegalArgumentException("Cannot set null event in WebScheduleTriggerEventImpl");
		}
	}
	
	//************************2. time methods***********************************
	
	private void setTriggerTypeToTime() {
		setType(triggerTypeTime);
	}
	
	/**
	 * Pads to two digits, e.g. 7 gives "07" and 15 gives "15".
	 */
	private String addZero(int value) {
		if (value < 10) {
			return "0" + String.valueOf(value);
		}
		return String.valueOf(value);
	}
	
	// convert time to 24 hour
	private void parseTime(String time) {
		// Accepts "h:m:s" with an optional " am"/" pm" after the seconds. For "1:30:05 pm", h_m_s
		// is ["1","30","05 pm"] and s_ap is ["05","pm"].
		String h_m_s[] = time.split(":");
		String s_ap[] = h_m_s[h_m_s.length-1].split(" ");
		// handle various formats
		if ("".equals(h_m_s[0]) || "".equals(h_m_s[1]) || "".equals(s_ap[0])
				|| (!(s_ap.length <= 1 || s_ap[1].equalsIgnoreCase("am") || s_ap[1].equalsIgnoreCase("pm")))) {
			throw new IllegalArgumentException("Time " + time + " is not correctly formatted");
		}
		// Out-of-range numbers wrap instead of failing, so "25:61:00" becomes 01:01:00.
		hour.value = Integer.parseInt(h_m_s[0]) % 24;
		minute.value = Integer.parseInt(h_m_s[1]) % 60;
		second.value = Integer.parseInt(s_ap[0]) % 60;
		if (s_ap.length > 1) {
			// In 12-hour form 12 am becomes 0 and 1 pm becomes 1 % 12 + 12 = 13.
			hour.value %= 12;
			if (s_ap[1].equalsIgnoreCase("pm")) {
				hour.value += 12;
			}
		}
	}

	public void disableTriggerRepeat() {
		setTriggerTypeToTime();
		setRepeat(false);
       
	}
	
	private void setRepeat(boolean repeat) {
		// The XOR is true only when the new flag differs from the current one, so the body is
		// marked dirty only on a real change.
		if  (repeat ^ this.repeat) {
			this.repeat = repeat;
			setModified();
		}
	}
	
	private void setDailyRecurrenceIntervalMinutes(int dailyRecurrenceIntervalMinutes) {
		if (this.dailyRecurrenceIntervalMinutes != dailyRecurrenceIntervalMinutes) {
			this.dailyRecurrenceIntervalMinutes = dailyRecurrenceIntervalMinutes;
			setModified();
		}
	}

    /**
     * Type 0 gives hours from 1 to 23 and stores them as minutes, so 2 becomes 120; type 1 stores
     * minutes with no bounds check here. Repeat is switched on before the checks, so a rejected
     * value still leaves the trigger time-based and repeating.
     */
    public void enableTriggerRepeat(int repeatValueType, int repeatValue) {
        setTriggerTypeToTime();
        setRepeat(true);
        switch (repeatValueType) {
            case 0:
                // repeat frequency in hours.
                if (repeatValue < 1 || repeatValue > 23) {
                    throw new IllegalArgumentException("RepeatValue must be between 0 and 23");
                }
                setDailyRecurrenceIntervalMinutes(repeatValue * 60);
                break;
            case 1:
                // repeat frequency in minutes.
                setDailyRecurrenceIntervalMinutes(repeatValue);
                break;
            default:
                throw new IllegalArgumentException("RepeatValueType " + repeatValueType	+ " not recognized");
        }
    }
    
    /**
     * Accepts minutes from 0 to 1439, so the interval stays under one day, and passes them on as
     * type 1.
     */
    public void enableTriggerRepeat(int repeatValue) {
    	if (repeatValue >= 24 * 60) {
    		throw new IllegalArgumentException("TriggerRepeat value " + repeatValue + " is too large. Must be less than 1440");
    	}
    	if (repeatValue < 0) {
    		throw new IllegalArgumentException("TriggerRepeat value " + repeatValue + " is too small. Cannot be less than 0");
    	}
    	enableTriggerRepeat(1,repeatValue);
    }

	public int getRepeatValue() {
		return dailyRecurrenceIntervalMinutes;
	}

	/**
	 * Whole minutes only, e.g. a start of 3660 seconds gives 61.
	 */
	public int getMinutesAfterMidnight() {
		return dailyRecurrenceStartSeconds / 60;
	}

	/**
	 * The interval is always stored in minutes, so the type reported is always the minutes code.
	 */
	public int getRepeatValueType() {
		// hour = 0
		// minute = 1;
		return 1;
	}

	public int getTriggerSubType() {
		return subType;
	}

	/**
	 * Builds "HH:mm:ss" in 24-hour form from the hour, minute and second fields, e.g. "13:30:05".
	 */
	public String getTriggerTime() {
		return this.addZero(hour.value) + ":" + this.addZero(minute.value) + ":" + this.addZero(second.value);
	}

	public boolean isTriggerRepeatable() {
		return repeat;
	}

	/**
	 * Negative input fails in setRepeatStart with an IllegalArgumentException.
	 */
	public void setMinutesAfterMidnight(int minutesAfterMidnight) {
		setTriggerTypeToTime();
		setRepeatStart(minutesAfterMidnight*60);
	}

	public void setTriggerTime(String triggerTime) {
		setTriggerTypeToTime();
		// A fixed trigger time switches off daily repeat, since buildXMLBody writes either one
		// fixed time or a repeat window.
		if (triggerTime != null) {
			this.parseTime(triggerTime);
			this.disableTriggerRepeat();
		} else {
			throw new IllegalArgumentException("Cannot set null time");
		}
		
	}
	
	public int getRepeatStart() {
		return dailyRecurrenceStartSeconds;
	}
	
	public void setRepeatStart(int repeatStart) {
		if (repeatStart < 0) {
			throw new IllegalArgumentException("RepeatStart value " + repeatStart + " too small. Must be non-negative");
		}
		setTriggerTypeToTime();
		// it might not be a multiply of 60, so need to take care of this.
		int newRepeat = repeatStart - repeatStart % 60;
		if (this.dailyRecurrenceStartSeconds != newRepeat) {
			this.dailyRecurrenceStartSeconds = newRepeat;
			setModified();
		}
	}

	public int getRepeatStop() {
		return this.dailyRecurrenceStopSeconds;
	}
	
	public void setRepeatStop(int repeatStop) {
		if (repeatStop < 0) {
			throw new IllegalArgumentException("RepeatStart value " + repeatStop + " too small. Must be non-negative");
		}
		setTriggerTypeToTime();
		// Rounds down to a whole minute in the same way as setRepeatStart.
		int newRepeat = repeatStop - repeatStop % 60;
		if (this.dailyRecurrenceStopSeconds != newRepeat) {
			this.dailyRecurrenceStopSeconds = newRepeat;
			setModified();
		}
	}
	//*************************3. daily methods***********************************
     
    private void isDaily() {
    	setTriggerTypeToTime();
    	subType = 1;
    	dayType = 0;
    }
    
	public int getDailyRepeatValue() {
		return day.value;
	}

	public int getDailyType() {
		return dayType;
	}

	public void setDailyRepeatValue(int value) {
		isDaily();
		day.value = value;
		setModified();
	}

	public void setDailyType(int dailyType) {
		isDaily();
		switch (dailyType) {
		case 0:
			break;
		case 1:
			// Sets the five bits 1 through 5 of the day-of-week mask and leaves bits 0 and 6
			// clear.
			this.dow.value = 0x3e;// 0111110
			break;
		default:
			throw new IllegalArgumentException("DailyType " + dailyType + " unrecognized");
		}
		// Assigned after isDaily, which has just reset it to 0.
		this.dayType = dailyType;
		setModified();
	}
	//*************************4. weekly methods***********************************
   
    private void isWeekly() {
    	setTriggerTypeToTime();
    	subType = 2;
    }
    
	public int getWeeklyDays() {
		return dow.value;
	}

	public int getWeeklyRepeatValue() {
		return week.value;
	}

	public void setWeeklyDays(int weeklyDays) {
		isWeekly();
		// Only the low seven bits are kept, e.g. 0x1ff is stored as 0x7f.
		dow.value = weeklyDays & 0x7f;
		dow.recurrence = once;
		setModified();
	}

	public void setWeeklyRepeatValue(int weeklyRepeatValue) {
		isWeekly();
		week.value = weeklyRepeatValue;
		setModified();
	}
	
	//*****************************5. monthly methods*************************
	
    private void isMonthly() {
    	setTriggerTypeToTime();
    	subType = 3;
    }
    
    /**
     * Counts set bits with an unsigned shift, so negative inputs still end, e.g. 0x14 gives 2.
     */
    private int bitCount(int bitmap) {
    	int numOfOne = 0;
    	while (bitmap != 0) {
    		numOfOne += (bitmap & 1);
    		bitmap >>>= 1;
    	}
    	return numOfOne;
    }
	
	public int getDayOfWeek() {
		return dow.value;
	}

	public int getDate() {
		return day.value;
	}

	public int getMonthlyRepeatValue() {
		return month.value;
	}

	public int getMonthlyType() {
		return dayType;
	}

	public int getWeekOffset() {
		// An offset of 5 is stored as value 0 with recurrence last, so this maps it back to 5.
		if (week.recurrence == last) {
			return 5;
		} else {
			return week.value;
		}
	}
	
	public void setDayOfWeek(int dayOfWeek) {
		isMonthly();
		// only one day is allowed.
		if (bitCount(dayOfWeek & 0x7f) != 1) {
			throw new IllegalArgumentException("Day of week can only be set to one day");
		}
		dow.value = dayOfWeek;
		setModified();
	}

	public void setDate(int date) {
		isMonthly();
		// Accepts 0 through 31.
		if (date < 0 || date > 31) {
			throw new IllegalArgumentException("Monthly date must be between 1 and 31");
		}
		day.value = date;
		setModified();
	}
	
	public void setMonthlyRepeatValue(int value) {
		isMonthly();
		month.value = value;
		setModified();
	}
	
	public void setMonthlyType(int monthlyType) {
		isMonthly();
		if (monthlyType != 0 && monthlyType != 1) {
			throw new IllegalArgumentException("Monthly type " + monthlyType + " not recognized");
		}
		dayType = monthlyType;
		setModified();
	}
	
	public void setWeekOffset(int weekOffset) {
		isMonthly();
		// week.value is cleared before the range check, so a rejected offset still leaves it at 0.
		week.value = 0;
		if (weekOffset < 1 || weekOffset > 5) {
			throw new IllegalArgumentException("WeekOffset type " + weekOffset + " not recognized");
		} else {
			// Offsets 1 to 4 are stored as is with recurrence once; 5 is stored as 0 with
			// recurrence last.
			week.value = (weekOffset == 5? 0 : weekOffset);
			week.recurrence = (weekOffset == 5 ? last : once);
			setModified();
		}
	}		
	
	//*****************************6. yearly methods****************************
	
    private void isYearly() {
    	setTriggerTypeToTime();
    	subType = 4;
    }
    
	public int getYearlyDayOfWeek() {
		return dow.value;
	}

	public int getYearlyDate() {
		return day.value;
	}

	public int getYearlyRepeatValue() {
		return year.value;
	}

	public int getYearlyType() {
		return dayType;
	}

	public int getYearlyWeekOffset() {
		if (week.recurrence == last) {
			return 5;
		}
		return week.value;
	}

	public int getMonth() {
		return month.value;
	}

	/**
	 * Counts the set bits inline, the same way bitCount does, and needs exactly one of the low
	 * seven bits to be set.
	 */
	public void setYearlyDayOfWeek(int dayOfWeek) {
		int bitmap = dayOfWeek & 0x7f;
		int numOfOnes = 0;
		isYearly();
    	while (bitmap != 0) {
        	numOfOnes += bitmap & 1;
        	bitmap >>>= 1;
    	}
		if (numOfOnes != 1) {
			throw new IllegalArgumentException("Day of week can only be set to one day");
		}
		dow.value = dayOfWeek;
		setModified();
	}

	public void setYearlyDate(int date) {
		isYearly();
		if (date < 0 || date > 31) {
			throw new IllegalArgumentException("Monthly date must be between 1 and 31");
		}
		this.day.value = date;
		setModified();
	}

	public void setYearlyRepeatValue(int yearlyRepeatValue) {
		isYearly();
		year.value = yearlyRepeatValue;
		setModified();
	}

	public void setYearlyType(int yearlyType) {
		isYearly();
		switch (yearlyType) {
		case 0:
		case 1:
			dayType = yearlyType;
			setModified();
			break;
		default:
			throw new IllegalArgumentException("Monthly type " + yearlyType + " not recognized");
		}
	}
	
	public void setYearlyWeekOffset(int weekOffset) {
		isYearly();
		week.value = 0;
		if (weekOffset < 1 || weekOffset > 5) {
			throw new IllegalArgumentException("WeekOffset type " + weekOffset + " not recognized");
		} else {
			week.value = (weekOffset == 5? 0 : weekOffset);
			week.recurrence = (weekOffset == 5 ? last : once);
			setModified();
		}
	}

	/**
	 * Accepts 1 through 12; anything else throws and leaves the month unchanged.
	 */
	public void setMonth(int month) {
		isYearly();
	    switch (month) {
	      case 1:
	      case 2:
	      case 3:
	      case 4:
	      case 5:
	      case 6:
	      case 7:
	      case 8:
	      case 9:
	      case 10:
	      case 11:
	      case 12:
	    	  this.month.value = month;
	    	  setModified();
	    	  break;
	      default:
	        throw new IllegalArgumentException("Month " + month + " is unacceptable as it is not between 0 and 11");
	    }
	}

	//*************************XML utility methods***********************************

	// this is to make function call looks clean
    void createParser(SAXSupport parser)
    {
        // The handler is created only for its effect on the parser; no reference to it is kept
        // here.
        new TriggerParsingHandler(parser);
    }
    
    
	void handleBody(SAXSupport parser, String localname, AttributesXt attributes)
	    throws SAXException, IllegalArgumentException
	{
	    super.handleBody(parser, localname, attributes);
	    // type, maxOccurences and occurrencesLeft come from the element attributes; the child
	    // handler can later overwrite type when it meets a "schev" or "ty" element.
	    type = attributes.getIntValue("tt");
	    maxOccurences = attributes.getIntValue("moc");
	    occurrencesLeft = attributes.getIntValue("ol");
	    
	    createParser(parser);
	}
	
    void buildXMLBody(WebXMLBuilder builder)
    {
        super.buildXMLBody(builder);
        // Writes the start and stop times inside "tst" and "et", then either the event reference
        // or the time configuration, depending on type.
        WebXMLBuilder triggerRoot = builder.addChild("trd");
        triggerRoot.addAttribute("tt", type);
        triggerRoot.addAttribute("moc", maxOccurences);
        triggerRoot.addAttribute("ol", occurrencesLeft);
        triggerRoot.addChild("tst");
        start.buildXML(triggerRoot, true);
        triggerRoot.closeElement();
        triggerRoot.addChild("et");
        stop.buildXML(triggerRoot, true);
        triggerRoot.closeElement();
        // The event is written only for event triggers, by its "rfd" id with its name as text.
        if (event != null && type == triggerTypeEvent) {
        	triggerRoot.addChild("schev").addAttribute("rfd", ((WebObjectInfoImpl) event).idAttr).addText(event.getName()).closeElement();
        }

        if (type == triggerTypeTime) {
            // based on subType, normalize the value and recurrence of each time field.
            if (subType == 1) {
            	// daily trigger
            	// only need hour, minute, second
            	year.recurrence = every;
            	year.value = 1;
            	month.recurrence = every;
            	month.value = 1;
            	week.recurrence = every;
            	week.value = 1;
            	dow.recurrence = every;
            	day.recurrence = every;
            } else if (subType == 2) {
            	// weekly
            	year.recurrence = every;
            	year.value = 1;
            	month.recurrence = every;
            	month.value = 1;
            	week.recurrence = every;
            	dow.recurrence = once;
            	// Weekly triggers are written with "tdw", so dayType is forced to 1.
            	dayType = 1;
            } else if (subType == 3) {
            	// monthly:
            	// need day dow week
            	year.recurrence = every;
            	year.value = 1;
            	month.recurrence = every;
            	week.recurrence = once;
            	dow.recurrence = once;
            	day.recurrence = once;
            	if (day.value > 31) {day.value = 31;}
            	// A day mask that does not name exactly one day is reset to 1.
            	if (bitCount(dow.value) != 1) {dow.value = 1;}
            	if (week.value > 5) {week.value = 5;}

            } else if (subType == 4) {
            	// yearly
            	// need month day dow week dayType
            	year.recurrence = every;
            	month.recurrence = once;
            	week.recurrence = once;
            	dow.recurrence = once;
            	day.recurrence = once;
            	if (day.value > 31) {day.value = 31;}
            	if (bitCount(dow.value) != 1) {dow.value = 1;}
            	if (week.value > 5) {week.value = 5;}
            	if (month.value > 12) {month.value = 12;}
            }

            // The time fields are marked never when repeating so the "ttdr" window is used; the
            // parser reads hour.recurrence == never back as repeat = true.
            if (repeat) {
            	// daily trigger repeat
            	hour.recurrence = minute.recurrence = second.recurrence = never;	// if hour/minute/second is every or once, the repeat stuff is ignored

            } else {
            	// no daily trigger repeat
            	hour.recurrence = minute.recurrence = second.recurrence = once;
            }    	
            WebXMLBuilder config = triggerRoot.addChild("tt");

            config.addChild("ty").addAttribute("tmv", year.value).addAttribute("tmr", year.recurrence).closeElement();
            config.addChild("tmo").addAttribute("tmv", month.value).addAttribute("tmr", month.recurrence).closeElement();
            config.addChild("tw").addAttribute("tmv", week.value).addAttribute("tmr", week.recurrence).closeElement();
            // Only one of "tda" and "tdw" is written, chosen by dayType.
            if (dayType == 0) {
            	config.addChild("tda").addAttribute("tmv", day.value).addAttribute("tmr", day.recurrence).closeElement();
            } else if (dayType == 1) {
            	config.addChild("tdw").addAttribute("tmv", dow.value).addAttribute("tmr", dow.recurrence).closeElement();
            }
            config.addChild("th").addAttribute("tmv", hour.value).addAttribute("tmr", hour.recurrence).closeElement();
            config.addChild("tmi").addAttribute("tmv", minute.value).addAttribute("tmr", minute.recurrence).closeElement();
            config.addChild("tse").addAttribute("tmv", second.value).addAttribute("tmr", second.recurrence).closeElement();
            config.addChild("tms").addAttribute("tmv", millisecond.value).addAttribute("tmr", millisecond.recurrence).closeElement();
            
            // The repeat window is written only when repeat is on: start and stop in seconds,
            // interval in minutes.
            if (repeat) {
            	WebXMLBuilder ttdr = config.addChild("ttdr");
            	ttdr.addAttribute("drsts", dailyRecurrenceStartSeconds);
            	ttdr.addAttribute("drens", dailyRecurrenceStopSeconds);
            	ttdr.addAttribute("drevs", dailyRecurrenceIntervalMinutes);
            }
        }
        triggerRoot.closeElements("trd",true);
    }
    
    void buildOis(WebXMLBuilder builder)
    {
        super.buildOis(builder);
        // The event's object info is added only for event triggers that have an event.
        if (event != null && type == triggerTypeEvent) {
        	((WebScheduleEventImpl)event).addOi(builder, false);
        }
    }
    
    class TriggerParsingHandler extends AbstractHandler {
    	WebTime handleTime;
        public TriggerParsingHandler(SAXSupport parser) {
            super(parser);
            this.parser = parser;
        }

        /**
         * On closing "tt", subType is inferred from which fields recur once: month gives yearly
         * (4), day or week gives monthly (3), dow with week.value not 1 gives weekly (2), and
         * anything else gives daily (1).
         */
        protected void doEndElement(String s, String s1, String s2)
        		throws Exception {
        	if ("tt".equals(s1)) {
        		// only need to determine type is monthly or yearly; determin month or daily
        		int day_recurrence = WebScheduleTriggerImpl.this.day.recurrence == once ? 1 : 0;
        		int week_recurrence = WebScheduleTriggerImpl.this.week.recurrence == once ? 1 : 0;
        		int month_recurrence = WebScheduleTriggerImpl.this.month.recurrence == once ? 1 : 0;
        		int dow_recurrence = WebScheduleTriggerImpl.this.dow.recurrence == once ? 1 : 0;
        		if (month_recurrence != 0) {
        			WebScheduleTriggerImpl.this.subType = 4;
        		} else if (day_recurrence != 0 || week_recurrence != 0) {
        			WebScheduleTriggerImpl.this.subType = 3;
        		} else if (dow_recurrence != 0 && WebScheduleTriggerImpl.this.week.value != 1) {
        			WebScheduleTriggerImpl.this.subType = 2;
        		} else {
        			WebScheduleTriggerImpl.this.subType = 1;
        		}
        	}
        }

        protected void doStartElement(String s, String s1, String s2, AttributesXt attrs)
            	throws Exception {
            super.doStartElement(s, s1, s2, attrs);
            // "tst" and "et" each replace the start or stop time with a new object and point
            // handleTime at it, so that later "tp" elements fill that time.
            if ("tst".equals(s1)) {
            	// time
            	WebScheduleTriggerImpl.this.start = new WebTimeImpl(WebScheduleTriggerImpl.this.factory);
            	handleTime = WebScheduleTriggerImpl.this.start;
            }

            if ("et".equals(s1)) {
            	// time
            	WebScheduleTriggerImpl.this.stop = new WebTimeImpl(WebScheduleTriggerImpl.this.factory);
            	handleTime = WebScheduleTriggerImpl.this.stop;
            }
            
            if ("tp".equals(s1) && handleTime != null) {
				((WebTimeImpl) handleTime).handleTp(parser);
			}

            if ("schev".equals(s1)) {
            	// event
            	WebScheduleTriggerImpl.this.event = (WebScheduleEvent) (WebScheduleTriggerImpl.this.getSAXParser().getDependent(attrs.getValue("rfd")));
            	WebScheduleTriggerImpl.this.type = triggerTypeEvent;
            }
            
            if ("ty".equals(s1)) {
            	WebScheduleTriggerImpl.this.year.value = attrs.getIntValue("tmv");
            	WebScheduleTriggerImpl.this.year.recurrence = attrs.getIntValue("tmr");
            	// A "ty" element marks the trigger as time-based, overriding the type read from
            	// the attributes.
            	WebScheduleTriggerImpl.this.type = triggerTypeTime;
            }

            if ("tmo".equals(s1)) {
            	WebScheduleTriggerImpl.this.month.value = attrs.getIntValue("tmv");
            	WebScheduleTriggerImpl.this.month.recurrence = attrs.getIntValue("tmr");
            }

            if ("tw".equals(s1)) {
            	WebScheduleTriggerImpl.this.week.value = attrs.getIntValue("tmv");
            	WebScheduleTriggerImpl.this.week.recurrence = attrs.getIntValue("tmr");
            }

            if ("tda".equals(s1)) {
            	WebScheduleTriggerImpl.this.day.value = attrs.getIntValue("tmv");
            	WebScheduleTriggerImpl.this.day.recurrence = attrs.getIntValue("tmr");
            }

            if ("tdw".equals(s1)) {
            	WebScheduleTriggerImpl.this.dow.value = attrs.getIntValue("tmv");
            	WebScheduleTriggerImpl.this.dow.recurrence = attrs.getIntValue("tmr");
            	// Reading "tdw" implies day-of-week mode; dayType is not reset when "tda" is read.
            	WebScheduleTriggerImpl.this.dayType = 1;
            }

            if ("th".equals(s1)) {
            	WebScheduleTriggerImpl.this.hour.value = attrs.getIntValue("tmv");
            	WebScheduleTriggerImpl.this.hour.recurrence = attrs.getIntValue("tmr");
            	// Repeat is taken from the hour recurrence, which buildXMLBody sets to never only
            	// for repeating triggers.
            	WebScheduleTriggerImpl.this.repeat = (WebScheduleTriggerImpl.this.hour.recurrence == never);
            }

            if ("tmi".equals(s1)) {
            	WebScheduleTriggerImpl.this.minute.value = attrs.getIntValue("tmv");
            	WebScheduleTriggerImpl.this.minute.recurrence = attrs.getIntValue("tmr");
            }

            if ("tse".equals(s1)) {
            	WebScheduleTriggerImpl.this.second.value = attrs.getIntValue("tmv");
            	WebScheduleTriggerImpl.this.second.recurrence = attrs.getIntValue("tmr");
            }

            if ("tms".equals(s1)) {
            	WebScheduleTriggerImpl.this.millisecond.value = attrs.getIntValue("tmv");
            	WebScheduleTriggerImpl.this.millisecond.recurrence = attrs.getIntValue("tmr");
            }

            if ("ttdr".equals(s1)) {
            	// Copied directly, without the minute rounding or checks that the setters apply.
            	WebScheduleTriggerImpl.this.dailyRecurrenceStartSeconds = attrs.getIntValue("drsts");
            	WebScheduleTriggerImpl.this.dailyRecurrenceStopSeconds = attrs.getIntValue("drens");
            	WebScheduleTriggerImpl.this.dailyRecurrenceIntervalMinutes = attrs.getIntValue("drevs");
            }
        }
    }
}
