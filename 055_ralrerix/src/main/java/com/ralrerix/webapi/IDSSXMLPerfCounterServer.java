package com.ralrerix.webapi;

/**
 * The performance monitoring of one server node.
 */
public interface IDSSXMLPerfCounterServer {
	boolean GetPerfMonitoringEnabled(String sessionID) throws MSTRWebAPIException;

	void SetPerfMonitoringEnabled(String sessionID, boolean enabled) throws MSTRWebAPIException;
}
