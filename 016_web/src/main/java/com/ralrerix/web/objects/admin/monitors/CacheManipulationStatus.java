/*
 * Reports the outcome of a cache manipulation as a status code and an optional exception.
 */
package com.ralrerix.web.objects.admin.monitors;

/**
 * @exclude 
 */
public interface CacheManipulationStatus {
	
	public int getStatus();
	
	public MonitorManipulationException getManipulationException();
}
