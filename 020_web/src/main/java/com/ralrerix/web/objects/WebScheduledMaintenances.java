package com.ralrerix.web.objects;

/**
 * The scheduled maintenance tasks read from the server.
 *
 * @see WebSubscriptionsSource#getScheduledMaintenances()
 */
public interface WebScheduledMaintenances {

    public int size();

    public WebScheduledMaintenance get(int index) throws IndexOutOfBoundsException;
}
