package com.ralrerix.web.objects;

/**
 * 
 * Provides functionality for managing monthly oriented triggers.
 */
public interface WebScheduleTriggerTimeMonthly extends
        WebScheduleTriggerTime {

    /**
     * Week offsets within a month, with the last week as 5 rather than an ordinal.
     */
    public final static int firstWeek = 1;

    public final static int secondWeek = 2;

    public final static int thirdWeek = 3;

    public final static int fourthWeek = 4;

    public final static int lastWeek = 5;

    /**
     * These continue the day-type numbering of WebScheduleTriggerTime, where numeric is 0 and day
     * of week is 1.
     */
    public final static int TypeDayBusiness = 2;

    public final static int TypeDayLast = 3;

    public final static int TypeDaysOfMonth = 4;

    /**
     * Business day choices.
     */
    public final static int firstBusinessDay = 1;

    public final static int lastBusinessDay = 2;

    /**
     * Default offset value for the last day of the month.
     */
    public final static int lastDayOffset = 1;

    /**
     * Returns the monthly repeat value of the trigger.
     * 
     * 
     * @return The monthly repeat value.
     */
    public abstract int getMonthlyRepeatValue();

    /**
     * Sets the monthly repeat value to be the value of the input parameter.
     * 
     * 
     * @param value
     *            The monthly repeat value.
     */
    public abstract void setMonthlyRepeatValue(int value);

    /**
     * Returns the day value of the trigger.
     * 
     * 
     * @return The date value of the trigger.
     */
    public abstract int getDate();

    /**
     * Sets the date value to be the value of the input parameter.
     * 
     * 
     * @param date
     *            The date.
     */
    public abstract void setDate(int date);

    /**
     * Returns the week offset of the trigger.
     * 
     * 
     * @return The week offset.
     */
    public abstract int getWeekOffset();

    /**
     * Sets the week offset to be the value of the input parameter.
     * 
     * 
     * @param weekOffset
     *            The week offset.
     */
    public abstract void setWeekOffset(int weekOffset);

    /**
     * Returns the day of the week of the trigger.
     * 
     * 
     * @return The day of the week of the trigger.
     */
    public abstract int getDayOfWeek();

    /**
     * Sets the day of the week to be the value of the input parameter.
     * 
     * 
     * @param dayOfWeek
     *            The day of the week.
     */
    public abstract void setDayOfWeek(int dayOfWeek);

    /**
     * Returns the business day offset of the trigger.
     * 
     * 
     * @return The business day offset.
     */
    public abstract int getBusinessDayOffset();

    /**
     * Sets the business day offset to the value of the argument.
     * 
     * 
     * @param businessDayOffset
     *            The business day offset.
     */
    public abstract void setBusinessDayOffset(int businessDayOffset);

    /**
     * Returns the monthly days.
     * 
     * 
     * @return The monthly days.
     */
    public abstract int getMonthlyDays();

    /**
     * Sets the monthly days.
     * 
     * 
     * @param monthlyDays
     *            The monthly days.
     */
    public abstract void setMonthlyDays(int monthlyDays);
    
    /**
     * Returns the last day's offset
     * @return the last day's offset
     */
    public abstract int getLastDayOffset();
    
    /**
     * Sets the last day's offset
     * @param offset the last day's offset
     */
    public abstract void setLastDayOffset(int offset);
    
    /**
     * Returns the monthly type
     * @return the monthly type
     */
    public abstract int getMonthlyType();
    
    /**
     * Set the monthly type
     * @param type the monthly type
     */
    public abstract void setMonthlyType(int type);
}
