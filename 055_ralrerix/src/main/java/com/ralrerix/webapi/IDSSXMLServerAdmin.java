package com.ralrerix.webapi;

/**
 * The server's monitors: user connections, database connections, jobs and caches. The listings
 * are XML documents the callers parse; the filter, count and sort settings are sent as XML.
 */
public interface IDSSXMLServerAdmin {
	String GetUserConnectionInfo(String sessionID, int maxCount, int level, String filterXML, String countXML,
			String sortXML) throws MSTRWebAPIException;

	String GetDBConnectionInfo(String sessionID, int maxCount, int level, String filterXML, String countXML,
			String sortXML) throws MSTRWebAPIException;

	String GetJobInfo(String sessionID, int maxCount, int level, String filterXML, String countXML,
			String sortXML) throws MSTRWebAPIException;

	/**
	 * The jobs of one node of the cluster.
	 */
	String GetJobInfo(String sessionID, String nodeName, int port, int maxCount, int level, String filterXML,
			String countXML, String sortXML) throws MSTRWebAPIException;

	String GetServerBusyStatus(String sessionID) throws MSTRWebAPIException;

	/**
	 * The manipulations below answer with the XML listing the items that failed.
	 */
	String KillJobs(String sessionID, String jobsXML) throws MSTRWebAPIException;

	/**
	 * Kills the listed jobs on one node of the cluster; a null node means the node of the session.
	 */
	String KillJobs(String sessionID, String nodeName, int port, String jobsXML) throws MSTRWebAPIException;

	String DisconnectUserConnections(String sessionID, String nodeName, String connectionsXML)
			throws MSTRWebAPIException;

	String DisconnectDBConnections(String sessionID, String nodeName, String connectionsXML)
			throws MSTRWebAPIException;

	void PerformProjectLoadBalancing(String sessionID) throws MSTRWebAPIException;

	String GetCacheInfo(int cacheType, String sessionID, int blockBegin, int blockCount, int level,
			String filterXML, String countXML, String sortXML) throws MSTRWebAPIException;

	/**
	 * The caches of one node; serverLevel asks for the node's caches of every project (or of
	 * projectDSSID when given) in the server-level form.
	 */
	String GetCacheInfo(int cacheType, String sessionID, String nodeName, int port, int blockBegin,
			int blockCount, int level, String filterXML, String countXML, String sortXML, boolean serverLevel,
			String projectDSSID) throws MSTRWebAPIException;

	void PurgeCaches(String sessionID, String projectID, int cacheType) throws MSTRWebAPIException;

	/**
	 * Applies the manipulations of the XML to the caches of one node; returns the answer listing
	 * the failures, which also goes into result when given.
	 */
	String ManipulateCaches(int cacheType, String sessionID, String nodeName, int flags, String manipulationXML,
			boolean handleFailure, StringWrapper result) throws MSTRWebAPIException;
}
