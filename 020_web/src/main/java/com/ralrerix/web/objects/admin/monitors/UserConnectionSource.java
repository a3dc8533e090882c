package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

public interface UserConnectionSource extends FlatFetchSettings, MonitorSource {

    /**
     * Returns the results of the source based on the filter, sort criteria and 
     * the count settings which are specified for this source.
     */
    public UserConnectionResults getUserConnections() throws WebObjectsAdminException;

    /**
     * Returns a UserConnectionManipulator object.
     */
    public UserConnectionManipulator getManipulator();
}
