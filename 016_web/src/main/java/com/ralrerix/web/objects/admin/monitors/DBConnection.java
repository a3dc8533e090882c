/*
 * Describes one monitored database connection: its number, status, instance, user, login and
 * server, plus its connection ID and name.
 */
package com.ralrerix.web.objects.admin.monitors;

public interface DBConnection {

    public int getDBConnectionNumber();

    public int getStatus();

    public String getInstanceName();

    public String getInstanceId();

    public String getUserName();

    public String getLoginName();

    public String getServerName();

    public String getConnectionID();

    public String getConnectionName();
}
