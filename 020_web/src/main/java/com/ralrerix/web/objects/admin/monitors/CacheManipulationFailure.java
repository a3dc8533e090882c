/*
 * A failed manipulation of a cache, adding the cache ID and its project's name and ID.
 */
package com.ralrerix.web.objects.admin.monitors;

public interface CacheManipulationFailure extends MonitorManipulationFailure {

    public String getID();

    public String getProjectName();

    public String getProjectDSSID();
}
