package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPerformanceMonitor;

/**
 * The performance monitoring of one server or cluster node, got from the
 * PerformanceMonitorManager: the counters the node offers and the values of the counters of the
 * monitors started on it.
 */
public interface PerformanceMonitorInstance
{
	/**
	 * The name of the server or cluster node (upper case).
	 */
	public String getServerName();

	/**
	 * Whether the values of the started monitors are being refreshed.
	 */
	public boolean isActive();

	/**
	 * Starts or stops refreshing the values of the started monitors.
	 */
	public void setIsActive(boolean active);

	/**
	 * Every counter the node offers (without values).
	 */
	public Categories getAvailableCategories();

	/**
	 * Adds the counters of the monitor to the counters whose values are refreshed.
	 */
	public void startMonitoring(WebPerformanceMonitor monitor);

	/**
	 * The counters of the monitor on this node with the values read so far.
	 */
	public Categories getMonitoredCategories(WebPerformanceMonitor monitor) throws WebObjectsException;
}
