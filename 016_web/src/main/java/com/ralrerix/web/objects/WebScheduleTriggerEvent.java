package com.ralrerix.web.objects;

/**
 * A trigger that fires when an event is raised.
 */
public interface WebScheduleTriggerEvent extends WebScheduleTrigger {

    public abstract WebScheduleEvent getEvent();

    public abstract void setEvent(WebScheduleEvent event);
}
