/*
 * A failed database disconnection, adding the number of the connection involved to the common
 * failure details.
 */
package com.ralrerix.web.objects.admin.monitors;

public interface DBDisconnectionFailure extends MonitorManipulationFailure {

    /**
     * @see com.ralrerix.web.objects.admin.monitors.DBDisconnectionFailure#getDBConnectionNumber()
     */
    public int getDBConnectionNumber();
}
