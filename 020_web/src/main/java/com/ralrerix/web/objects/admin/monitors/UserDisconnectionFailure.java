package com.ralrerix.web.objects.admin.monitors;

public interface UserDisconnectionFailure extends MonitorManipulationFailure {

    /**
     * Returns the session ID of the user whose connection failed to disconnect.
     */
    public String getSessionID();

    /**
     * Returns the project ID related to the connection that could not be 
     * terminated.
     */
    public int getProjectID();
}
