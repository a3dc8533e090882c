package com.ralrerix.webapi;

/**
 * The performance monitoring of one server node.
 */
public interface IDSSXMLPerfCounterServer {
	boolean GetPerfMonitoringEnabled(String sessionID) throws MSTRWebAPIException;

	void SetPerfMonitoringEnabled(String sessionID, boolean enabled) throws MSTRWebAPIException;

	/**
	 * The performance counters of the node, as a pfcnt document (cat, inst and cntt elements), under
	 * the session the counter server was got for. Without a request the answer lists every
	 * available counter, with names also in the locale given (0 for none); with a request (a pfcnt
	 * document of the wanted counters) it gives their current values (v).
	 */
	String GetPerfCounters(String requestXML, int localeID) throws MSTRWebAPIException;
}
