/*
 * Declares filter-driven alter operations on monitored caches identified by an id, plus a two-step
 * form where tasks are added with addManipualtionTask and submit is then called with an id.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

import java.util.Map;
import java.util.Optional;

public interface CacheManipulator extends MonitorManipulator{
	public MonitorFilter newMonitorFilter();
	
	public void alter(String id, int type, MonitorFilter filter)
			throws MonitorManipulationException, WebObjectsAdminException;

	/**
	 * Unlike the void form, takes the type as a string and a forced flag, and returns an optional
	 * string result.
	 */
	public Optional<String> alter(String id, String type, int action,
			MonitorFilter filter, boolean forced)
			throws MonitorManipulationException, WebObjectsAdminException;

	public void alter(Map<String,MonitorFilter> filterMap, String id, int type)
			throws MonitorManipulationException, WebObjectsAdminException;

	public void addManipualtionTask(String type, int action, MonitorFilter filter);
	
	public void submit(String id) throws MonitorManipulationException, WebObjectsAdminException;
}
