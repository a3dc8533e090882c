package com.ralrerix.web.objects;

public interface WebTime {

    /**
     * @return the time value
     */
    public String getTime();

    /**
     * Sets a static time value.
     * 
     * @param time
     *            the time value
     */
    public void setTime(String time);

    /**
     * Returns true if the date is dynamic and false if it's a static time.
     * 
     * @return true if the date is dynamic, false otherwise
     */
    public boolean isDynamicDate();

    /**
     * Returns the type of the dynamic time.
     * 
     * @return value of static constant
     */
    public int getDynamicTimeType();

    /**
     * Sets the type of the dynamic time. See getDynamicTimeType.
     * 
     * @param dynamicTimeType
     *            type of dynamic time
     */
    public void setDynamicTimeType(int dynamicTimeType);

    /**
     * Gets the number of days to offset the date from the relative time
     * selected. See getDynamicTimeType.
     * 
     * @return the number of days to offset the date from the relative time
     *         selected
     */
    public int getDynamicDayOffset();

    /**
     * Sets number of days to offset the date from the relative time selected.
     * See getDynamicTimeType.
     * 
     * @param dynamicDayOffset the number of days to offset the date from the relative time selected
     */
    public void setDynamicDayOffset(int dynamicDayOffset);

    /**
     * Gets the number of months to offset the date from the relative time
     * selected. See getDynamicTimeType.
     * 
     * @return the number of months to offset the date from the relative time
     *         selected
     */
    public int getDynamicMonthOffset();

    /**
     * Sets number of months to offset the date from the relative time selected.
     * See getDynamicTimeType.
     * 
     * @param dynamicMonthOffset the number of months to offset the date from the relative time selected
     */
    public void setDynamicMonthOffset(int dynamicMonthOffset);

    /**
     * Gets the year of the relative time selected. See getDynamicTimeType.
     * 
     * @return the year of the offset time selected
     */
    public int getDynamicYear();

    /**
     * Sets the number of years to offset the date from the relative time
     * selected. See getDynamicTimeType.
     * 
     * @param dynamicYear the number of years to offset the date from the relative time selected
     */
    public void setDynamicYear(int dynamicYear);

    /**
     * Gets the month of the relative time selected.
     * 
     * @return the month of the offset time selected
     */
    public int getDynamicMonth();

    /**
     * Sets the number of months to offset the date from the relative time
     * selected. See getDynamicTimeType.
     * 
     * @param dynamicMonth the number of months to offset the date from the relative time selected
     */
    public void setDynamicMonth(int dynamicMonth);

    /**
     * Gets the week of the relative time selected. See getDynamicTimeType.
     * 
     * @return the week of the offset time selected
     */
    public int getDynamicWeek();

    /**
     * Sets the number of weeks to offset the date from the relative time
     * selected. See getDynamicTimeType.
     * 
     * @param dynamicWeek the number of weeks to offset the date from the relative time selected
     */
    public void setDynamicWeek(int dynamicWeek);

    /**
     * Gets the day of the week of the relative time selected. See
     * getDynamicTimeType.
     * 
     * @return the day of the week of the offset time selected
     */
    public int getDynamicDayOfWeek();

    /**
     * Sets the day of week of the relative time selected. See
     * getDynamicTimeType.
     * 
     * @param dynamicDayOfWeek the day of the week of the relative time selected
     */
    public void setDynamicDayOfWeek(int dynamicDayOfWeek);

    /**
     * Gets the day of the month of the relative time selected. See
     * getDynamicTimeType.
     * 
     * @return the day of the month of the offset time selected
     */
    public int getDynamicDay();

    /**
     * Sets the day of the month of the relative time selected. See
     * getDynamicTimeType.
     * 
     * @param dynamicDay the day of the month selected
     */
    public void setDynamicDay(int dynamicDay);

    /**
     * Gets the number of hours to offset the time selected. See
     * getDynamicTimeType.
     * 
     * @return the number of hours offset from the time selected
     */
    public int getDynamicHour();

    /**
     * Sets the number of hours offset to the time selected. See
     * getDynamicTimeType.
     * 
     * @param dynamicHour the number of hours to offset the relative time
     */
    public void setDynamicHour(int dynamicHour);

    /**
     * Gets the number of minutes to offset the time selected. See
     * getDynamicTimeType.
     * 
     * @return the number of minutes offset from the time selected
     */
    public int getDynamicMinute();

    /**
     * Sets the number of minutes offset to the time selected. See
     * getDynamicTimeType.
     * 
     * @param dynamicMinute the number of minutes to offset the relative time
     */
    public void setDynamicMinute(int dynamicMinute);

    /**
     * Returns the text description of the time: the time value itself for a
     * static time, or a generated description for a dynamic time.
     * 
     * @return text description of time
     */
    public String getText();
}
