package com.ralrerix.web.objects;

/**
 * A time trigger that fires on the given days of the week (a mask of seven bits, one per day),
 * every given number of weeks.
 */
public interface WebScheduleTriggerTimeWeekly extends WebScheduleTriggerTime {

    public abstract int getWeeklyDays();

    public abstract void setWeeklyDays(int value);

    public abstract int getWeeklyRepeatValue();

    public abstract void setWeeklyRepeatValue(int value);
}
