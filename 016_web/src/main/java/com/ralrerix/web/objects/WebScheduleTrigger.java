package com.ralrerix.web.objects;

import java.time.ZonedDateTime;

/**
 * The schedule trigger represents information required for a user to configure
 * a trigger within the Create\Modify Schedule feature.
 */
public interface WebScheduleTrigger extends WebObjectInfo {
    /**
     * Returns the internal type of the schedule. This is similar to the actual
     * class of the object.
     * 
     * @return The trigger's type.
     */
    public abstract int getTriggerType();

    /**
     * Returns the start date for only those content groups whose trigger
     * requires a start date.
     * 
     * @return The date/time string of the trigger object.
     * 
     */
    public abstract String getStartDate();

    /**
     * Returns the next delivery time for only those content groups whose
     * trigger requires a next delivery time.
     * 
     * @return The date/time string of the trigger object.
     * @deprecated use getNextDeliveryZonedDateTime() instead.
     * 
     */
    @Deprecated
    public abstract String getNextDelivery();
    
    /**
     * Returns the next delivery time for only those content groups whose
     * trigger requires a next delivery time.
     * 
     * @return The next delivery time of the trigger object.
     * 
     */
    public abstract ZonedDateTime getNextDeliveryZonedDateTime();
    
    /**
     * Sets the start date for only those content groups whose trigger requires
     * a start date.
     * 
     * @param date
     *            The date/time string of the trigger object.
     * 
     */
    public abstract void setStartDate(String date);

    /**
     * Returns the stop date for only those content groups whose trigger
     * requires a stop date.
     * 
     * @return The date/time string of the trigger object.
     * 
     */
    public abstract String getStopDate();

    /**
     * Returns whether this trigger is set to stop at a certain date.
     * 
     * @return whether stopDate will be used.
     */
    public boolean isStopDateSet();

    /**
     * Sets the stop date for only those content groups whose trigger requires
     * a stop date.
     * 
     * @param date
     *            The date/time string of the trigger object.
     * 
     */
    public abstract void setStopDate(String date);

    /**
     * Sets the schedule trigger to be a daily trigger and returns the daily
     * trigger represented by this object.
     * 
     * @return The new daily trigger created by this scheduleTrigger
     */
    public abstract com.ralrerix.web.objects.WebScheduleTriggerTimeDaily setToDaily();

    /**
     * Sets the schedule trigger to be a weekly trigger and returns the weekly
     * trigger represented by this object.
     * 
     * @return The new weekly trigger created by this scheduleTrigger.
     * 
     */
    public abstract com.ralrerix.web.objects.WebScheduleTriggerTimeWeekly setToWeekly();

    /**
     * Sets the schedule trigger to be a monthly trigger and returns the monthly
     * trigger represented by this object.
     * 
     * @return The new monthly trigger created by this scheduleTrigger.
     * 
     */
    public abstract com.ralrerix.web.objects.WebScheduleTriggerTimeMonthly setToMonthly();

    /**
     * Sets the schedule trigger to be a yearly trigger and returns the yearly
     * trigger represented by this object.
     * 
     * @return The new yearly trigger created by this scheduleTrigger.
     * 
     */
    public abstract com.ralrerix.web.objects.WebScheduleTriggerTimeYearly setToYearly();

    /**
     * Sets the schedule trigger to be an event trigger and returns the event
     * trigger represented by this object.
     * 
     * @return The new event trigger created by this scheduleTrigger.
     * 
     */

    public abstract com.ralrerix.web.objects.WebScheduleTriggerEvent setToEvent();
}
