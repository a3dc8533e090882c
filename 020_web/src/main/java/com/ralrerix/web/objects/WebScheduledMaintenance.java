package com.ralrerix.web.objects;

import java.util.List;

/**
 * A maintenance task of a project that the server runs on a schedule trigger.
 *
 * @see WebSubscriptionsSource#createScheduledMaintenance
 * @see WebSubscriptionsSource#getScheduledMaintenances()
 */
public interface WebScheduledMaintenance {

    /**
     * @return the ID the server gave the task; empty until the task is saved
     */
    public String getID();

    public String getTriggerID();

    public String getProjectID();

    /**
     * @return the object the task works on
     */
    public int getObjectID();

    public List<ScheduledMaintenanceParameter> getParameters();

    /**
     * Sends the task to the server, which creates it or, when it has an ID, updates it.
     */
    public void save() throws WebObjectsException;
}
