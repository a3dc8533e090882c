package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

public interface UserConnectionResults extends MonitorResults {

    /**
     * Returns the UserConnection at the specified position in this results.
     */
    public UserConnection get(int index);

    /**
     * Disconnects the connections which are in this results by passing the
     * given array of UserConnection.
     */
    public void disconnect(UserConnection[] userConnections) throws MonitorManipulationException, WebObjectsAdminException;
}
