package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

/**
 * Cache results for a single node, with loaded and unloaded totals and an optional manipulation
 * status.
 */
public interface CacheResultsOnServerLevel extends MonitorResults{
	public int getLoadedTotalCount();
	
	public int getUnloadedTotalCount();
	
	public boolean isServerLevel();
	
	public void alter(Cache[] caches, int flags)
			throws MonitorManipulationException, WebObjectsAdminException;
	
	public int size();
	
	/**
	 * Returns the cache manipulation status carried in the cache result.
	 * @return the manipulation status, or null if the result carried none.
	 */
	public CacheManipulationStatus getCacheManipulationStatus();
}
