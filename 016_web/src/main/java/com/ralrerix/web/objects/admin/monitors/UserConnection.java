/*
 * Read-only view of one user connection: user and login names, project identity, session and
 * client endpoint, server name, open job count and timing values.
 */
package com.ralrerix.web.objects.admin.monitors;

import java.util.Date;

public interface UserConnection {
   String getUserName();

   String getProjectName();

   int getOpenJobs();

   int getClientType();

   Date getConnectionTime();

   Date getFirstJobTime();

   Date getLastJobTime();

   Date getLastActionTime();

   int getDuration();

   int getProjectID();

   String getProjectDSSID();

   String getSessionID();

   String getClientID();

   int getClientPort();

   String getServerName();

   String getUserLoginName();
}
