/*
 * Results of a cache query, grouped per project into Caches lists that can be read by index or by
 * project DSSID and altered in one call.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

public interface CacheResults extends MonitorResults {
	public boolean isServerLevel();
	
	public Caches get(int index);

	public Caches item(String projectDSSID);

	public void alter(Cache[] caches, int flags)
			throws MonitorManipulationException, WebObjectsAdminException;

	public int size();
}
