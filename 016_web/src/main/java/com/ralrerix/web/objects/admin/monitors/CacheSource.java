/*
 * Entry point for cache monitoring: queries caches per project or per server node, hands out the
 * manipulator that alters them, and purges caches.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

public interface CacheSource extends IncrementalFetchSettings, MonitorSource {
	public CacheResults getCaches() throws WebObjectsAdminException;
	
	public CacheResultsOnServerLevel getCachesOnServerLevel(String nodeName, String projectDSSID)
			throws WebObjectsAdminException;

	public CacheManipulator getManipulator();

	public void purgeCache(String nodeName, int iCacheType)
			throws WebObjectsAdminException;

	public void purgeCache(int result) throws WebObjectsAdminException;
}
