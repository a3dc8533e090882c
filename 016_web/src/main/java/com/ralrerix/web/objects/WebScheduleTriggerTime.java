package com.ralrerix.web.objects;

/**
 * Provides common functionality for managing time oriented scheduling triggers.
 */
public interface WebScheduleTriggerTime extends WebScheduleTrigger {
    /**
     * Repeat interval units for the deprecated enableTriggerRepeat(int, int).
     */
    public final static int TypeHour = 0;

    public final static int TypeMinute = 1;

    /**
     * Sub types of a time trigger, with undefined as -1.
     */
    public final static int daily = 1;

    public final static int weekly = 2;

    public final static int monthly = 3;

    public final static int yearly = 4;

    public final static int undefined = -1;

    /**
     * TypeDayNumeric and TypeDayOfWeek share the values 0 and 1 with TypeHour and TypeMinute, so
     * the meaning depends on the field being read.
     */
    public final static int TypeDayNumeric = 0;

    public final static int TypeDayOfWeek = 1;

    /**
     * Determines if this trigger will by repeated.
     * 
     * 
     * @return Returns a Boolean value represents the trigger repeat flag.
     */
    public abstract boolean isTriggerRepeatable();

    /**
     * Sets this trigger be a repeating trigger and those times to repeat at
     * certain time after the first running of this trigger.
     * 
     * 
     * @param value
     *            The times to repeating after the first time run.
     * @param type
     *            Unit of repeat value where TypeHour: 0, TypeMinute: 1
     * 
     * @deprecated This method is deprecated, please call
     *             <code>enableTriggerRepeat( int )</code>
     */
    @Deprecated
    public abstract void enableTriggerRepeat(int value, int type);

    /**
     * Sets this trigger be a repeating trigger and those times to repeat at
     * certain time after the first running of this trigger.
     * 
     * 
     * @param value
     *            The times to repeating after the first time run in minutes.
     */
    public abstract void enableTriggerRepeat(int value);

    /**
     * Sets this trigger to be a non-repeating trigger.
     */
    public abstract void disableTriggerRepeat();

    /**
     * Returns the trigger time. Trigger time should be expressed in the format
     * of "HH24:MI:SS".
     * 
     * For example:
     * 
     * 14:00:00
     * 
     * 
     * @return Returns the details of time.
     */
    public abstract String getTriggerTime();

    /**
     * Sets the trigger time. Trigger time should be expressed in the format of
     * "HH24:MI:SS".
     * 
     * For example:
     * 
     * 14:00:00
     * 
     * 
     * @param timeStr
     *            the trigger time
     */
    public abstract void setTriggerTime(String timeStr);

    /**
     * @return The trigger repeat value
     */
    public abstract int getRepeatValue();

    /**
     * Returns the repeat value type.
     * 
     * @deprecated This method is deprecated
     * @return The repeat value type.
     */
    @Deprecated
    public abstract int getRepeatValueType();

    /**
     * Returns the number of minutes after midnight.
     * 
     * @deprecated This method is deprecated
     * @return The number of minutes that have passed since midnight.
     * 
     * 
     */
    @Deprecated
    public abstract int getMinutesAfterMidnight();

    /**
     * Sets the number of minutes after midnight.
     * 
     * @deprecated This method is deprecated
     * @param minutesAfterMidnight
     *            number of minutes after midnight
     * 
     */
    @Deprecated
    public abstract void setMinutesAfterMidnight(int minutesAfterMidnight);

    /**
     * @return The repeat start time as minute after midnight.
     */
    public abstract int getRepeatStart();

    /**
     * Sets the repeat start time as minute after midnight. At present, inputed
     * startutc is not checked, but it really should be earlier than stoputc.
     * 
     * 
     * @param startutc
     *            start time as minute after midnight.
     */
    public abstract void setRepeatStart(int startutc);

    /**
     * @return The repeat end time as minute after midnight.
     */
    public abstract int getRepeatStop();

    /**
     * Sets the repeat end time as minute after midnight. At present, inputed
     * stoputc is not checked, but it really should be later than startutc.
     * 
     * 
     * @param stoputc
     *            end time as minute after midnight.
     */
    public abstract void setRepeatStop(int stoputc);

    /**
     * Returns the sub type of the trigger.
     * 
     * 
     * @return The sub type of the trigger.
     */
    public abstract int getTriggerSubType();
}
