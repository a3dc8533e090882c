/*
 * Models a schedule trigger that fires either on a schedule event or at times of day on a daily,
 * weekly, monthly or yearly pattern. All four time patterns share one set of TimeInfo fields, a
 * day-type selector and the daily repeat window. Public setters validate input, switch the trigger
 * to the matching mode and mark the body dirty through setModified. handleBody reads the top-level
 * attributes and then installs TriggerParsingHandler, which fills the same fields from child
 * elements and derives the sub type when the time block ends. buildXMLBody first normalizes the
 * recurrence codes for the current sub type and then writes the fields back in the same element
 * layout the parser reads.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.DateTimeConverter;
import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.WebUtilsException;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.text.ParseException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * One object implements every trigger view, so setToDaily, setToWeekly, setToMonthly, setToYearly
 * and setToEvent return this as the matching interface. Values set through one view stay in the
 * shared fields when another view is chosen.
 */
class WebScheduleTriggerImpl extends WebObjectInfoImpl implements
                                                      WebScheduleTrigger,
                                                      WebScheduleTriggerTimeDaily,
                                                      WebScheduleTriggerTimeWeekly,
                                                      WebScheduleTriggerTimeMonthly,
                                                      WebScheduleTriggerTimeYearly,
                                                      WebScheduleTriggerEvent
{
    /**
     * Start and stop of the active period. They are replaced when tst and et elements are parsed
     * and are written back inside those same elements.
     */
    private WebTimeImpl start;
    private WebTimeImpl stop;
    /**
     * Trigger mode: 1 (triggerTypeTime) writes the time block in buildXMLBody, and 0
     * (triggerTypeEvent) writes the schev element.
     */
    private int type;
    /**
     * maxOccurences and occurrencesLeft are only read from the moc and ol attributes and written
     * back unchanged.
     */
    private int maxOccurences;
    private int occurrencesLeft;
    private static final int triggerTypeTime = 1;
    private static final int triggerTypeEvent = 0;
    private WebScheduleEvent event;
    private boolean repeat;

    /**
     * Time pattern chosen by the isDaily, isWeekly, isMonthly and isYearly helpers or by the
     * parser: 1, 2, 3 or 4. It stays -1 until one of them runs, and buildXMLBody's switch then
     * writes no pattern defaults.
     */
    private int subType = -1;
    private TimeInfo year;
    private TimeInfo month;
    private TimeInfo week;
    private TimeInfo day;
    private TimeInfo dow;
    private TimeInfo bd;
    private TimeInfo ld;
    private TimeInfo dom;
    private TimeInfo hour;
    private TimeInfo minute;
    private TimeInfo second;
    private TimeInfo millisecond;
    /**
     * Selects which day element buildXMLBody writes: 0 tda, 1 tdw, 2 tbd, 3 tld, 4 tdm. The parser
     * sets 1 to 4 from whichever of those elements it sees last.
     */
    private int dayType = 0; 
    /**
     * Repeat window defaults: start at second 0 and stop at 86400 - 60 = 86340 seconds, with an
     * interval of 1 minute. These are written in ttdr only while repeat is true.
     */
    private int dailyRecurrenceStartSeconds = 0;
    private int dailyRecurrenceStopSeconds = 86400 - 60;
    private int dailyRecurrenceIntervalMinutes = 1;
    private ZonedDateTime nextDeliveryZonedDateTime; 
    private String nextDelivery;
    private boolean scheduleTriggerExpired; 
    
     
    /**
     * Recurrence codes kept in TimeInfo.recurrence and written as the tmr attribute.
     */
    private static final int every = -2;
    private static final int once = -3;
    private static final int last = -1;
    private static final int never = -100;
    
    /**
     * Both constructors pass the same type code to the base class and run init, so new and
     * id-based triggers start with the same defaults.
     */
    WebScheduleTriggerImpl(WebObjectsFactory factory)
    {
        super(factory, 51);

        init();
    }

    WebScheduleTriggerImpl(WebObjectsFactory factory, String id)
    {
        super(factory, id, 51);
        
        init();
    }
    
    private void setModified()
    {
        setBodyDirty(true);
    }

    /**
     * Defaults to a time trigger starting on the current date with no stop date, at 00:00:00 with
     * no repeat. The start date goes through setStartDate, which also calls setModified.
     */
    private void init()
    {
        start = new WebTimeImpl(factory);
        stop = new WebTimeImpl(factory);
        type = 1;

        // The date is formatted and then parsed back in the session locale, so it takes the same
        // path as a caller-supplied date.
        this.setStartDate(FormatUtils.formatDate(new Date(), factory.getIServerSession().getLocale()));
        stop.setDynamic();

        clearDayThroughYear();

        hour = new TimeInfo(0, once);
        minute = new TimeInfo(0, once);
        second = new TimeInfo(0, once);
        millisecond = new TimeInfo(0, never);
    }

    /**
     * Year is set to value 1 with recurrence every. Every other day-to-month field gets the
     * TimeInfo default of value -1 and recurrence never.
     */
    private void clearDayThroughYear()
    {
        year = new TimeInfo(1, every);
        month = new TimeInfo();
        week = new TimeInfo();
        dow = new TimeInfo();
        day = new TimeInfo();
        bd = new TimeInfo();
        ld = new TimeInfo();
        dom = new TimeInfo();
    }

    public String getStartDate()
    {
        return start.getTime();
    }

    public String getNextDelivery()
    {
        return nextDelivery;
    }

    public void setNextDelivery(String nextDelivery)
    {
        this.nextDelivery = nextDelivery;
    }

    public void setScheduleTriggerExpired(boolean scheduleTriggerExpired)
    {
        this.scheduleTriggerExpired = scheduleTriggerExpired;
    }

    public boolean getScheduleTriggerExpired()
    {
        return scheduleTriggerExpired;
    }
    
    /**
     * Round-trips the stored stop time through a parse and a date-only format in the session
     * locale, dropping the end-of-day time that setStopDate adds. Text that cannot be parsed is
     * returned as stored.
     */
    public String getStopDate()
    {
        Locale locale = this.factory.getIServerSession().getLocale();
        try
        {
            return FormatUtils.formatDate(FormatUtils.parseAnyDate(stop.getTime(), locale), locale);
        } catch (ParseException e)
        {
            return stop.getTime();
        }
    }

    public int getTriggerType()
    {
        return type;
    }

    protected void setTriggerType(int type)
    {
        setType(type);
    }

    public ZonedDateTime getNextDeliveryZonedDateTime()
    {
        return nextDeliveryZonedDateTime;
    }

    public void setNextDeliveryZonedDateTime(ZonedDateTime nextDeliveryZonedDateTime)
    {
        this.nextDeliveryZonedDateTime = nextDeliveryZonedDateTime;
    }

    /**
     * The string is parsed in the session locale and re-emitted in that same locale before it is
     * stored. A ParseException surfaces as IllegalArgumentException.
     */
    public void setStartDate(String d)
    {
        if (d == null)
            throw new IllegalArgumentException("Cannot assign null start date to trigger");

        try
        {
            Locale locale = this.factory.getIServerSession().getLocale();
            start.setTime(FormatUtils.convertAnyDate(d, locale, locale));
            setModified();
        } catch (ParseException e)
        {
            throw new IllegalArgumentException("Date is not in a right format.");
        }
    }

    public void setStopDate(String d)
    {
        // Null or empty text clears the stop date to dynamic, so isStopDateSet then returns false.
        if (d == null || "".equals(d))
        {
            stop.setDynamic();
            setModified();
        } else
        {
            try
            {
                Locale locale = factory.getIServerSession().getLocale();
                // The Calendar uses the session locale so the day arithmetic below matches the
                // locale used to parse. Day D plus one day minus one second becomes D 23:59:59.
                Calendar calendar = Calendar.getInstance(locale);
                calendar.setTime(FormatUtils.parseAnyDate(d, locale));
                // stop at the last second of the given day
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                calendar.add(Calendar.SECOND, -1);
                // The value is stored with its time part. getStopDate is what strips that time
                // again for display.
                stop.setTime(FormatUtils.formatDateTime(calendar.getTime(), locale));
                setModified();
            } catch (ParseException e)
            {
                throw new IllegalArgumentException("Date is not in a right format.");
            }
        }
    }
    
	public boolean isStopDateSet() 
	{
        return !stop.isDynamicDate(); 
	}

    /**
     * Each setToX method only switches mode and returns this through the narrower interface. The
     * values for that pattern are set afterwards through that interface.
     */
    public WebScheduleTriggerTimeDaily setToDaily()
    {
        isDaily();
        return this;
    }

    public WebScheduleTriggerTimeMonthly setToMonthly()
    {
        isMonthly();
        return this;
    }

    public WebScheduleTriggerTimeWeekly setToWeekly()
    {
        isWeekly();
        return this;
    }

    public WebScheduleTriggerTimeYearly setToYearly()
    {
        isYearly();
        return this;
    }

    public WebScheduleTriggerEvent setToEvent()
    {
        setTriggerTypeToEvent();
        return this;
    }
    
    /**
     * Marks the body dirty only when the mode actually changes, so repeated calls with the same
     * type do not dirty it.
     */
    private void setType(int type)
    {
        if (this.type != type)
        {
            this.type = type;
            setModified();
        }
    }

    private void setTriggerTypeToEvent()
    {
        setType(triggerTypeEvent);
    }

    public WebScheduleEvent getEvent()
    {
        return event;
    }
    
    /**
     * The mode switches to event before the null check, so a call that throws still leaves the
     * trigger in event mode.
     */
    public void setEvent(WebScheduleEvent event)
    {
        setTriggerTypeToEvent();
        
        if (event != null)
        {
            this.event = event; 
            setModified();
        }
        else
            throw new IllegalArgumentException("Cannot set null event in WebScheduleTriggerEventImpl");
    }

    private void setTriggerTypeToTime()
    {
        setType(triggerTypeTime);
    }
    
    /**
     * Pads to two digits for getTriggerTime: 7 gives "07" and 12 gives "12".
     */
    private String addZero(int val)
    {
        if (val < 10) 
            return "0" + String.valueOf(val); 
        else
            return String.valueOf(val);  
    }
    
    /**
     * Accepts "H:M:S" with an optional " am" or " pm" after the seconds. Non-numeric parts throw
     * NumberFormatException from parseInt. Each part wraps by modulo, so hour 25 becomes 1 and
     * minute 75 becomes 15.
     */
    private void parseTime(String time)
    {
    	String[] tmpTokens = time.split(":");    	
    	// The last colon part is split on a space to separate the seconds from the optional am/pm
    	// marker.
    	String[] lastSet = tmpTokens[tmpTokens.length - 1].split(" ");
    	 
    	if ("".equals(tmpTokens[0]) || "".equals(tmpTokens[1]) || "".equals(lastSet[0]) || 
    	    (lastSet.length > 1 && !lastSet[1].equalsIgnoreCase("am") && 
    	     !lastSet[1].equalsIgnoreCase("pm")))
    	{
    		throw new IllegalArgumentException("Time " + time + " is not correctly formatted");
    	}
    	
    	// Trace of "7:05:30 pm": hour 7, minute 5, second 30, then 7 % 12 + 12 = 19. For "12:00:00
    	// am" the hour becomes 12 % 12 = 0.
    	hour.value = Integer.parseInt(tmpTokens[0]) % 24;
    	minute.value = Integer.parseInt(tmpTokens[1]) % 60;
    	second.value = Integer.parseInt(lastSet[0]) % 60;
    	if (lastSet.length > 1)
    	{ 
    		hour.value %= 12;	
    		if (lastSet[1].equalsIgnoreCase("pm"))
        		hour.value += 12;
    	}
    }

    /**
     * Switches to time mode and turns repeating off, which makes the time block write hour, minute
     * and second with recurrence once.
     */
    public void disableTriggerRepeat()
    {
        setTriggerTypeToTime();
        setRepeat(false);
    }
    
    /**
     * XOR is true only when the new flag differs from the current one, so setModified runs only on
     * a change.
     */
    private void setRepeat(boolean repeat) {
		if (repeat ^ this.repeat)
		{
			this.repeat = repeat;
			setModified(); 
		}
	}
    
    private void setDailyRecurrenceIntervalMinutes(int dailyRecurrenceIntervalMinutes){
    	if (this.dailyRecurrenceIntervalMinutes != dailyRecurrenceIntervalMinutes) {
    		this.dailyRecurrenceIntervalMinutes = dailyRecurrenceIntervalMinutes; 
    		setModified();
    	}
    }

    /**
     * Type 0 takes hours from 1 to 23 and stores them as minutes, so 3 becomes 180. Type 1 stores
     * minutes as given. Repeat is turned on before validation, so a rejected call still leaves
     * repeat enabled and time mode set.
     */
    public void enableTriggerRepeat(int repeatValueType, int repeatValue)
    {
        setTriggerTypeToTime();
        setRepeat(true);

        switch(repeatValueType)
        {
        case 0: // hours
            if (repeatValue < 1 || repeatValue > 23)
                throw new IllegalArgumentException("RepeatValue must be between 0 and 23");
            setDailyRecurrenceIntervalMinutes(60 * repeatValue);
            break;
        case 1: // minutes
            setDailyRecurrenceIntervalMinutes(repeatValue);
            break;
        default:
            throw new IllegalArgumentException("RepeatValueType " + repeatValueType
                                               + " not recognized");
        }
    }
    
    /**
     * Accepts 0 to 1439 minutes and delegates as minute type. For example, 90 gives an interval of
     * 90.
     */
    public void enableTriggerRepeat(int minutes)
    {
        if (minutes >= 60 * 24)
            throw new IllegalArgumentException("TriggerRepeat value " + minutes +
                                               " is too large. Must be less than 1440");
        if (minutes < 0) 
            throw new IllegalArgumentException("TriggerRepeat value " + minutes + 
                                               " is too small. Cannot be less than 0");

        enableTriggerRepeat(1, minutes);
    }

    /**
     * When repeating and the interval is -1 (a value that can arrive from the parsed drevs
     * attribute), it is derived from the hour and written back: hour 2 gives 120.
     */
    public int getRepeatValue()
    {
    	if (repeat && dailyRecurrenceIntervalMinutes == -1)
    		dailyRecurrenceIntervalMinutes = hour.value * 60; 
        return dailyRecurrenceIntervalMinutes;
    }

    /**
     * Stored in seconds and returned in whole minutes: 5400 seconds gives 90.
     */
    public int getMinutesAfterMidnight()
    {
    	return dailyRecurrenceStartSeconds / 60; 
    }

    /**
     * Always 1 (minutes), because enableTriggerRepeat converts hours to minutes before storing the
     * interval.
     */
    public int getRepeatValueType()
    {
        return 1;
    }

    public int getTriggerSubType()
    {
        return subType;
    }

    /**
     * Builds 24-hour "HH:mm:ss" text from the hour, minute and second values: 19, 5 and 0 give
     * "19:05:00".
     */
    public String getTriggerTime()
    {
    	return addZero(hour.value) + ":" + addZero(minute.value) + ":" + addZero(second.value);
    }

    public boolean isTriggerRepeatable()
    {
        return repeat;
    }

    /**
     * Converts minutes to seconds for setRepeatStart: 90 becomes 5400.
     */
    public void setMinutesAfterMidnight(int startTime)
    {
        setTriggerTypeToTime();
        setRepeatStart(startTime * 60);
    }

    /**
     * Setting a fixed time turns repeating off through disableTriggerRepeat, so a trigger has
     * either a single time or a repeat window.
     */
    public void setTriggerTime(String time)
    {
        setTriggerTypeToTime();

        if (time != null)
        {
            parseTime(time);
            disableTriggerRepeat();
        }
        else
            throw new IllegalArgumentException("Cannot set null time");
    }
    
    /**
     * When repeating, a stored -3660 is replaced with 0 and written back before it is returned.
     */
    public int getRepeatStart()
    {
    	if (repeat && dailyRecurrenceStartSeconds == -3660)
    		dailyRecurrenceStartSeconds = 0;
    	return dailyRecurrenceStartSeconds;
    }

    /**
     * Negative values are rejected. Seconds are rounded down to a whole minute, so 3725 becomes
     * 3720. The body is marked dirty only when the rounded value differs.
     */
    public void setRepeatStart(int startDay)
    {
        if (startDay < 0) 
            throw new IllegalArgumentException("RepeatStart value " + startDay +
                                               " too small. Must be non-negative");

        setTriggerTypeToTime();
        int currentStartSeconds = startDay - startDay % 60;
        if (dailyRecurrenceStartSeconds != currentStartSeconds) {
        	dailyRecurrenceStartSeconds = currentStartSeconds; 
        	setModified();
        }
    }

    /**
     * When repeating, a stored -3660 is replaced with 86340 and written back, the same value as
     * the default stop.
     */
    public int getRepeatStop()
    {
    	if (repeat && dailyRecurrenceStopSeconds == -3660)
    		dailyRecurrenceStopSeconds = 86400 - 60;
    	return dailyRecurrenceStopSeconds;
    }

    /**
     * Same rounding as setRepeatStart: 86399 becomes 86340.
     */
    public void setRepeatStop(int stopDay)
    {
        if (stopDay < 0) 
            throw new IllegalArgumentException("RepeatStart value " + stopDay +
                                               " too small. Must be non-negative");
        
        setTriggerTypeToTime();
        int currentStopSeconds = stopDay - stopDay % 60;
        if (dailyRecurrenceStopSeconds != currentStopSeconds) {
        	dailyRecurrenceStopSeconds = currentStopSeconds; 
        	setModified();
        }
    }

    /**
     * Resets dayType to 0, so setDailyType must assign its own dayType after calling this.
     */
    private void isDaily()
    {
        setTriggerTypeToTime();
        subType = 1;
        dayType = 0;
    }
    
    public int getDailyRepeatValue()
    {
        return day.value;
    }

    public int getDailyType()
    {
        return dayType;
    }

    /**
     * Stores the value in day.value with no range check.
     */
    public void setDailyRepeatValue(int value)
    {
        isDaily();
        day.value = value;
        setModified();
    }

    public void setDailyType(int value)
    {
        isDaily();
        switch (value)
        {
        case 0: break;
        // Type 1 also loads a fixed day-of-week mask, 0x3E (binary 111110), which buildXMLBody
        // then writes as tdw.
        case 1: dow.value = 0x3E; break;
        default: throw new IllegalArgumentException("DailyType " + value + " unrecognized");
        }
        dayType = value;
        setModified();
    }

    /**
     * Leaves dayType unchanged. buildXMLBody forces dayType to 1 for this sub type so the
     * day-of-week element is written.
     */
    private void isWeekly()
    {
        setTriggerTypeToTime();
        subType = 2;
    }
    
    public int getWeeklyDays()
    {
        return dow.value;
    }

    public int getWeeklyRepeatValue()
    {
        return week.value;
    }

    /**
     * Keeps only the low seven bits, so 0xFF is stored as 0x7F, and marks the mask as recurring
     * once.
     */
    public void setWeeklyDays(int value)
    {
        isWeekly();
        dow.value = value & 0x7f;
        dow.recurrence = once;
        setModified();
    }

    public void setWeeklyRepeatValue(int value)
    {
        isWeekly();
        week.value = value;
        setModified();
    }

    private void isMonthly()
    {
        setTriggerTypeToTime();
        subType = 3;
    }

    private int bitCount(int n)
    {
        int count = 0;
        while (n != 0)
        {
            n = n >>> 1;
            count = count + (n & 1);
        }
        return count;
    }
    
    public int getDayOfWeek()
    {
        return dow.value;
    }

    public int getDate()
    {
        return day.value;
    }

    public int getMonthlyRepeatValue()
    {
        return month.value;
    }

    public int getMonthlyType()
    {
        return dayType;
    }

    /**
     * A last-week recurrence, or a stored value of 0 or -1, reads back as 5. This mirrors
     * setWeekOffset, which stores 5 as value -1 with recurrence last.
     */
    public int getWeekOffset()
    {
        if (week.recurrence == last)
            return 5;
            
        if (week.value == 0 || week.value == -1)
            return 5;
        return week.value;
    }

    /**
     * Maps the stored codes back to offset types: 1 gives 1 and 0x40000000 gives 2. Any other
     * value throws, with a localized message when descriptors exist.
     */
    public int getBusinessDayOffset()
    {
        if (bd.value == 1)
            return 1;
        if (bd.value == 0x40000000)
            return 2;
        
        throw new IllegalArgumentException(factory.hasDescriptors() ? factory.getDescriptor("mstrWeb.19796") :
                                                                      "Business day offset type is not properly set");
    }

    /**
     * Only the code 0x40000000, stored by setLastDayOffset(1), maps back, to 1. Any other value
     * throws.
     */
    public int getLastDayOffset()
    {
        if (ld.value == 0x40000000)
            return 1;
        throw new IllegalArgumentException(factory.hasDescriptors() ? factory.getDescriptor("mstrWeb.19797") :
                                                                      "Last day offset is not properly set");
    }

    public int getMonthlyDays()
    {
        return dom.value;
    }

    /**
     * Exactly one of the low seven bits must be set: 0x04 is accepted and 0x06 is rejected. Bits
     * above 0x7F are neither checked nor cleared.
     */
    public void setDayOfWeek(int day)
    {
        isMonthly();
        
        int bitCount = Integer.bitCount(day & 0x7f); 
        if (bitCount == 1) 
        {
            dow.value = day;
            setModified();
        } else
            throw new IllegalArgumentException("Day of week can only be set to one day");
    }

    /**
     * Accepts 0 through 31 and stores the value in day.value, which the yearly pattern shares.
     */
    public void setDate(int date)
    {
        isMonthly();

        if (date < 0 || date > 31)
            throw new IllegalArgumentException("Monthly date must be between 1 and 31");
        
        day.value = date;
        setModified();
    }

    public void setMonthlyRepeatValue(int value)
    {
        isMonthly();
        month.value = value;
        setModified();
    }

    /**
     * Accepts day types 0 through 4, each of which picks one of the five day elements in
     * buildXMLBody.
     */
    public void setMonthlyType(int value)
    {
        isMonthly();
        switch (value)
        {
        case 0: 
        case 1:  
        case 2:   
        case 3:  
        case 4:
            break;
        default: throw new IllegalArgumentException("Monthly type " + value + " not recognized");
        }
        dayType = value;
        setModified();
    }

    /**
     * Values 1 to 4 are stored as given with recurrence once, and 5 is stored as -1 with
     * recurrence last. week.value is zeroed before validation, so a rejected call leaves it at 0,
     * which getWeekOffset reports as 5.
     */
    public void setWeekOffset(int value)
    {
        isMonthly();
        week.value = 0;

        if (value < 1 || value > 5)
            throw new IllegalArgumentException("WeekOffset type " + value + " not recognized");
        week.value = value == 5 ? -1 : value;
        week.recurrence = value == 5 ? last : once;
        setModified();
    }

    /**
     * Type 1 is stored as 1 and type 2 as 0x40000000. Both recur once, and other values throw.
     */
    public void setBusinessDayOffset(int value)
    {
        isMonthly();
        if (value == 1)
        {
            bd.value = 1;
            bd.recurrence = once;
            setModified();
        } else if (value == 2)
        {
            bd.value = 0x40000000;
            bd.recurrence = once;
            setModified();
        }
        else
            throw new IllegalArgumentException(factory.hasDescriptors() ? factory.getDescriptor("mstrWeb.19798") :
                                                                          "Business day offset type not recognized");
    }

    /**
     * Only type 1 is accepted, and it is stored as 0x40000000 recurring once.
     */
    public void setLastDayOffset(int value)
    {
        isMonthly();
        if (value == 1)
        {
            ld.value = 0x40000000;
            ld.recurrence = once;
            setModified();
        }
        else
            throw new IllegalArgumentException(factory.hasDescriptors() ? factory.getDescriptor("mstrWeb.19799") :
                                                                          "Last day offset not recognized");
    }

    /**
     * Any positive int is accepted. Zero and negative values throw.
     */
    public void setMonthlyDays(int days)
    {
        isMonthly();
        if (days > 0)
        {
            dom.value = days & 0x7fffffff;
            dom.recurrence = once;
            setModified();
        }
        else
            throw new IllegalArgumentException(factory.hasDescriptors() ? factory.getDescriptor("mstrWeb.19800") :
                                                                          "Days of month cannot be negative");
    }
    
    /**
     * Yearly setters write the same day, dow, week and month fields as the monthly ones. Only the
     * sub type tells buildXMLBody which normalization to apply.
     */
    private void isYearly()
    {
        setTriggerTypeToTime();
        subType = 4;
    }

    public int getYearlyDayOfWeek()
    {
        return dow.value;
    }

    public int getYearlyDate()
    {
        return day.value;
    }

    public int getYearlyRepeatValue()
    {
        return year.value;
    }

    public int getYearlyType()
    {
        return dayType;
    }

    /**
     * Same mapping as getWeekOffset, applied to the shared week field.
     */
    public int getYearlyWeekOffset()
    {
        if (week.recurrence == last)
            return 5;
        if (week.value == 0 || week.value == -1)
            return 5;
        return week.value;
    }

    public int getMonth()
    {
        return month.value;
    }

    /**
     * Same single-bit rule as setDayOfWeek: only the low seven bits are counted, and the full
     * value is stored.
     */
    public void setYearlyDayOfWeek(int day)
    {
        isYearly();
        int bitCount = Integer.bitCount(day & 0x7f); 
        if (bitCount == 1) 
        {
            dow.value = day;
            setModified();
        } else
            throw new IllegalArgumentException("Day of week can only be set to one day");
    }

    public void setYearlyDate(int date)
    {
        isYearly();
        if (date < 0 || date > 31)
            throw new IllegalArgumentException("Monthly date must be between 1 and 31");
        day.value = date;
        setModified();
    }
    
    public void setYearlyRepeatValue(int value)
    {
        isYearly();
        year.value = value;
        setModified();
    }

    /**
     * Accepts day types 0 and 1, which select tda or tdw when the body is written.
     */
    public void setYearlyType(int value)
    {
        isYearly();
        switch (value)
        {
        case 0: break;
        case 1: break;
        default: throw new IllegalArgumentException("Monthly type " + value + " not recognized");
        }
        dayType = value;
        setModified();
    }
    
    public void setYearlyWeekOffset(int value)
    {
        isYearly();
        week.value = 0;

        if (value < 1 || value > 5) 
            throw new IllegalArgumentException("WeekOffset type " + value + " not recognized");
        week.value = value == 5 ? -1 : value;
        week.recurrence = value == 5 ? last : once;
        setModified();
    }

    /**
     * Accepts months 1 through 12. Anything else throws, leaving the month unchanged while the sub
     * type is already set to yearly.
     */
    public void setMonth(int month)
    {
        isYearly();
        switch (month)
        {
        case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 12:
            this.month.value = month;
            setModified();
            break;
        default: throw new IllegalArgumentException("Month " + month + " is unacceptable as it is not between 0 and 11");
        }
    }

    /**
     * A value paired with a recurrence code. The no-argument form starts at value -1 with
     * recurrence never.
     */
    static class TimeInfo
    {
        int value;
        int recurrence;
        
        TimeInfo()
        {
            value = -1;
            recurrence = never;
        }

        TimeInfo(int value, int recurrence)
        {
            this.value = value;
            this.recurrence = recurrence;
        }
        
        TimeInfo(TimeInfo t)
        {
            value = t.value;
            recurrence = t.recurrence;
        }
    }

    /**
     * Writes straight into the outer trigger's fields without calling setModified. handleTime
     * remembers whether tp elements belong to the start or the stop time.
     */
    class TriggerParsingHandler extends AbstractHandler
    {
        WebTime handleTime;

        public TriggerParsingHandler(SAXSupport parser)
        {
            super(parser);
            // Keeps the parser so tp elements can be handed to the current WebTimeImpl.
            this.parser = parser;
        }

        /**
         * Derives the sub type when the time block closes, checking in order: month once means
         * yearly, then any of day, week, business day, last day or days of month once means
         * monthly. Otherwise the day-of-week once means weekly, and everything else is daily.
         * Month is checked first, so tmo and tda both once give 4.
         */
        protected void doEndElement(String uri, String localName, String name) throws Exception
        {
            if ("tt".equals(localName))
            {
                boolean dayRecur = day.recurrence == once;
                boolean weekRecur = week.recurrence == once; 
                boolean monthRecur = month.recurrence == once; 
                boolean dowRecur = dow.recurrence == once; 
                boolean bdRecur = bd.recurrence == once; 
                boolean ldRecur = ld.recurrence == once; 
                boolean domRecur = dom.recurrence == once; 

                // derive the sub type from the parsed recurrences
                if (monthRecur)
                    subType = 4; 
                else if (dayRecur || weekRecur || bdRecur || ldRecur || domRecur)
                    subType = 3;
                else if (dowRecur)
                    subType = 2; 
                else
                    subType = 1; 
            }
        }

        /**
         * Each element fills the matching fields from its tmv and tmr attributes. When several day
         * elements appear, dayType ends at the last one seen.
         */
        protected void doStartElement(String uri, String localName, String name, AttributesXt attr) throws Exception
        {
            super.doStartElement(uri, localName, name, attr);
            
            if ("tst".equals(localName))
            {
                // A fresh WebTimeImpl replaces the default start time, and later tp elements fill
                // it.
                start = new WebTimeImpl(WebScheduleTriggerImpl.this.factory);
                handleTime = start;
            }

            if ("et".equals(localName))
            {
                stop = new WebTimeImpl(WebScheduleTriggerImpl.this.factory);
                handleTime = stop;
            }

            if ("tp".equals(localName) && handleTime != null)
                ((WebTimeImpl)handleTime).handleTp(parser);

            if ("schev".equals(localName))
            {
                // The event object is looked up among the parser's dependents by its rfd id and
                // switches the mode to event.
                event = (WebScheduleEvent) WebScheduleTriggerImpl.this.getSAXParser().getDependent(attr.getValue("rfd"));
                type = triggerTypeEvent;
            }

            if ("ty".equals(localName))
            {
                year.value = attr.getIntValue("tmv");
                year.recurrence = attr.getIntValue("tmr");
                type = triggerTypeTime;
            }

            if ("tmo".equals(localName))
            {
                month.value = attr.getIntValue("tmv");
                month.recurrence = attr.getIntValue("tmr");
            }
            if ("tw".equals(localName))
            {
                week.value = attr.getIntValue("tmv");
                week.recurrence = attr.getIntValue("tmr");
            }
            if ("tda".equals(localName))
            {
                day.value = attr.getIntValue("tmv");
                day.recurrence = attr.getIntValue("tmr");
            }
            if ("tdw".equals(localName))
            {
                dow.value = attr.getIntValue("tmv"); 
                dow.recurrence = attr.getIntValue("tmr");
                dayType = 1; 
            }
            if ("tbd".equals(localName))
            {
                bd.value = attr.getIntValue("tmv"); 
                bd.recurrence = attr.getIntValue("tmr");
                dayType = 2; 
            }
            if ("tld".equals(localName))
            {
                ld.value = attr.getIntValue("tmv"); 
                ld.recurrence = attr.getIntValue("tmr");
                dayType = 3; 
            }
            if ("tdm".equals(localName))
            {
                dom.value = attr.getIntValue("tmv"); 
                dom.recurrence = attr.getIntValue("tmr");
                dayType = 4; 
            }

            if ("th".equals(localName))
            {
                hour.value = attr.getIntValue("tmv");
                hour.recurrence = attr.getIntValue("tmr");
                // Repeat is inferred from the hour: recurrence never, or every with a non-zero
                // value, turns it on. No element turns it off, so it otherwise keeps its current
                // value.
                if (hour.recurrence == never || (hour.recurrence == every && hour.value != 0)) 
                    repeat = true;
            }
            if ("tmi".equals(localName))
            {
                minute.value = attr.getIntValue("tmv");
                minute.recurrence = attr.getIntValue("tmr");
            }
            if ("tse".equals(localName))
            {
                second.value = attr.getIntValue("tmv");
                second.recurrence = attr.getIntValue("tmr");
            }
            if ("tms".equals(localName))
            {
                millisecond.value = attr.getIntValue("tmv");
                millisecond.recurrence = attr.getIntValue("tmr");
            }
            if ("ttdr".equals(localName))
            {
                // The repeat window is copied raw, so -1 and -3660 can arrive here and are
                // resolved later by the repeat getters.
                dailyRecurrenceStartSeconds = attr.getIntValue("drsts");
                dailyRecurrenceStopSeconds = attr.getIntValue("drens");
                dailyRecurrenceIntervalMinutes = attr.getIntValue("drevs");
            }
        }
    }

    /**
     * Builds the handler for the child elements. The new handler is not kept in a field.
     */
    void createParser(SAXSupport parser)
    {
        new TriggerParsingHandler(parser);
    }

    /**
     * The tt attribute here is the trigger mode, unlike the tt child element that holds the time
     * block. createParser runs last so the child elements that follow reach TriggerParsingHandler.
     */
    void handleBody(SAXSupport parser, String body, AttributesXt attritbutes) throws SAXException,
                                                                                     IllegalArgumentException
    {
        super.handleBody(parser, body, attritbutes);
        type = attritbutes.getIntValue("tt");
        maxOccurences = attritbutes.getIntValue("moc");
        occurrencesLeft = attritbutes.getIntValue("ol");
        
        // ndt is optional. A WebUtilsException from converting it is wrapped in SAXException, so
        // it fails the parse.
        if (attritbutes.getIndex("ndt") != -1)
        {
            try
            {
                nextDeliveryZonedDateTime = DateTimeConverter.getZonedDateTimeFromString(attritbutes.getStrValue("ndt"));
                // The text form is rebuilt from the parsed value in ISO zoned format, so it is not
                // the raw attribute text.
                nextDelivery = DateTimeConverter.getStringFromZonedDateTime(nextDeliveryZonedDateTime, DateTimeFormatter.ISO_ZONED_DATE_TIME);
            } catch (WebUtilsException e)
            {
                throw new SAXException(e);
            }
        }
        createParser(parser);
    }

    /**
     * Normalizes the shared fields for the sub type before writing, and this changes the object's
     * own state, not a copy. The time block is written only in time mode, and schev only in event
     * mode with an event set.
     */
    void buildXMLBody(WebXMLBuilder b)
    {
        super.buildXMLBody(b);

        b.addChild("trd")
         .addAttribute("tt", type)
         .addAttribute("moc", maxOccurences)
         .addAttribute("ol", occurrencesLeft);

        b.addChild("tst");
        start.buildXML(b, true);
        b.closeElement();

        b.addChild("et");
        stop.buildXML(b, true);
        b.closeElement();

        if (event != null && type == triggerTypeEvent)
            b.addChild("schev").addAttribute("rfd", ((WebObjectInfoImpl)event).idAttr).addText(event.getName()).closeElement();
        
        if (type == triggerTypeTime)
        {
        	// normalize the recurrences for the sub type: 1 daily, 2 weekly, 3 monthly, 4 yearly
        	switch(subType) 
        	{ 
        	// Daily: every field above the day repeats every, with week, month and year set to 1.
        	// The day value is kept.
        	case 1 : 
        		day.recurrence = dow.recurrence = month.recurrence = year.recurrence = week.recurrence = every;   
        		week.value = month.value = year.value = 1;
        		break; 
        	case 2 :
        		// Weekly forces dayType 1 so the day-of-week mask is written as tdw.
        		dayType = 1;  
        		dow.recurrence = once;
        		month.recurrence = year.recurrence = week.recurrence = every;   
        		month.value = year.value = 1;
        		break;                      
        	// Monthly: every day selector recurs once, and month and year repeat every, with year
        	// set to 1.
        	case 3 : 
        		day.recurrence = dow.recurrence = week.recurrence = once; 
        		dom.recurrence = ld.recurrence = bd.recurrence = once; 	
        		month.recurrence = year.recurrence = every;   
        		year.value = 1; 
            	if (day.value > 31)
            		day.value = 31; 
        		// A mask with zero or several bits falls back to 0x1.
        		if (Integer.bitCount(dow.value) != 1)
        			dow.value = 0x1;
        		if (week.value > 5)
        			day.value = 5; 
        		break; 
        	// Yearly: the day fields and the month recur once, and only the year repeats every.
        	// The month is capped at 12.
        	case 4 : 
        		day.recurrence = dow.recurrence = week.recurrence = month.recurrence = once; 
        		year.recurrence = every;  
            	if (day.value > 31)
            		day.value = 31; 
        		if (Integer.bitCount(dow.value) != 1)
        			dow.value = 0x1;
        		if (week.value > 5)
        			day.value = 5; 
            	if (month.value > 12)
            		month.value = 12; 

        	default : break; 
        	} 
        
        	// Mirrors the parser's rule, which treats an hour recurrence of never as repeating.
        	if (repeat)
        		minute.recurrence = hour.recurrence = second.recurrence = never;  
            else
        		minute.recurrence = hour.recurrence = second.recurrence = once;
                
            b.addChild("tt");
            b.addChild("ty")
             .addAttribute("tmv", year.value)
             .addAttribute("tmr", year.recurrence)
             .closeElement();
             
            b.addChild("tmo")
             .addAttribute("tmv", month.value)
             .addAttribute("tmr", month.recurrence)
             .closeElement(); 
             
            // The week element is written only for day types 0 and 1, the types that use a week
            // value.
            if (dayType == 0 || dayType == 1)
            	b.addChild("tw")
            	 .addAttribute("tmv", week.value)
            	 .addAttribute("tmr", week.recurrence)
            	 .closeElement(); 
            
            // Exactly one day element is written for day types 0 to 4, and none for any other
            // value.
            if (dayType == 0)        	
            	b.addChild("tda")
            	 .addAttribute("tmv", day.value)
            	 .addAttribute("tmr", day.recurrence)
            	 .closeElement(); 
            else if (dayType == 1)       	
            	b.addChild("tdw")
            	 .addAttribute("tmv", dow.value)
            	 .addAttribute("tmr", dow.recurrence)
            	 .closeElement(); 
            else if (dayType == 2)
            	b.addChild("tbd")
            	 .addAttribute("tmv", bd.value)
            	 .addAttribute("tmr", bd.recurrence)
            	 .closeElement(); 
            else if (dayType == 3)
            	b.addChild("tld")
            	 .addAttribute("tmv", ld.value)
            	 .addAttribute("tmr", ld.recurrence)
            	 .closeElement(); 
            else if (dayType == 4)
            	b.addChild("tdm")
                .addAttribute("tmv", dom.value)
                .addAttribute("tmr", dom.recurrence)
                .closeElement(); 

            b.addChild("th")
             .addAttribute("tmv", hour.value)
             .addAttribute("tmr", hour.recurrence)
             .closeElement();
             
            b.addChild("tmi")
              .addAttribute("tmv", minute.value)
              .addAttribute("tmr", minute.recurrence)
              .closeElement(); 
             
            b.addChild("tse")
              .addAttribute("tmv", second.value)
              .addAttribute("tmr", second.recurrence)
              .closeElement(); 
             
            b.addChild("tms")
              .addAttribute("tmv", millisecond.value)
              .addAttribute("tmr", millisecond.recurrence)
              .closeElement();
            
            // The repeat window is written only when repeating, matching the ttdr element the
            // parser reads.
            if (repeat) 
            { 
                b.addChild("ttdr");
                b.addAttribute("drsts", dailyRecurrenceStartSeconds);
                b.addAttribute("drens", dailyRecurrenceStopSeconds);
                b.addAttribute("drevs", dailyRecurrenceIntervalMinutes);
            }
        }

        b.closeElements("trd", true);
    }
    
    /**
     * Adds the event's object info under the same condition that writes schev, so the rfd
     * reference in the body has matching object info.
     */
    void buildOis(WebXMLBuilder b)
    {
        super.buildOis(b);
        if (event != null && type == triggerTypeEvent)
            ((WebScheduleEventImpl)event).addOi(b, false);
    }
}
