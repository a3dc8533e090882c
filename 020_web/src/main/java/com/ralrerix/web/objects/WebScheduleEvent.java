/*
 * Object info of a schedule event that callers can fire through trigger.
 */
package com.ralrerix.web.objects;

public interface WebScheduleEvent extends WebObjectInfo {

    public void trigger() throws WebObjectsException;
}
