package com.ralrerix.web.objects;

/**
 * A time trigger that fires every given number of days, or (type 1) on every weekday.
 */
public interface WebScheduleTriggerTimeDaily extends WebScheduleTriggerTime {

    public abstract int getDailyRepeatValue();

    public abstract void setDailyRepeatValue(int value);

    public abstract int getDailyType();

    public abstract void setDailyType(int value);
}
