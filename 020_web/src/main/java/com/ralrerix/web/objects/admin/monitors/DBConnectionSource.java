/*
 * Joins the flat fetch settings and monitor source types with a way to read the database
 * connection listing, which can throw WebObjectsAdminException, and a manipulator for those
 * connections.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

public interface DBConnectionSource extends FlatFetchSettings, MonitorSource {

    /**
     * @see com.ralrerix.web.objects.admin.monitors.DBConnectionSource#getDBConnections()
     */
    public DBConnectionResults getDBConnections() throws WebObjectsAdminException;

    /**
     * @see com.ralrerix.web.objects.admin.monitors.DBConnectionSource#getManipulator()
     */
    public DBConnectionManipulator getManipulator();
}
