/*
 * Monitor results whose entries are database connections, with a call that disconnects a chosen
 * set of them.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

public interface DBConnectionResults extends MonitorResults {

    public DBConnection get(int index);

    public void disconnect(DBConnection[] dbConnections) throws MonitorManipulationException, WebObjectsAdminException;
}
