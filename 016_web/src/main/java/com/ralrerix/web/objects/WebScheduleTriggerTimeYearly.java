package com.ralrerix.web.objects;

/**
 * A time trigger that fires once a year in the given month: on a date (type 0) or on a day of a
 * week of the month (type 1), every given number of years.
 */
public interface WebScheduleTriggerTimeYearly extends WebScheduleTriggerTime {

    public abstract int getYearlyRepeatValue();

    public abstract void setYearlyRepeatValue(int value);

    public abstract int getYearlyType();

    public abstract void setYearlyType(int value);

    public abstract int getMonth();

    public abstract void setMonth(int month);

    public abstract int getYearlyDate();

    public abstract void setYearlyDate(int date);

    public abstract int getYearlyDayOfWeek();

    public abstract void setYearlyDayOfWeek(int day);

    public abstract int getYearlyWeekOffset();

    public abstract void setYearlyWeekOffset(int value);
}
