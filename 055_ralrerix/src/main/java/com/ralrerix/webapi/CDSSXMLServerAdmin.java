/*
 * Every method issues one XML command through CDSSXMLCommand.ExecuteCommand and returns its answer
 * string, or drops it for the void methods. The three plain monitor listings share GetMonitorInfo,
 * which fixes the gmi tag. The node-aware job listing and both cache listings build their gmi
 * attributes inline. Settings joins the three optional XML fragments into the body, so callers may
 * pass any of them as null.
 */
package com.ralrerix.webapi;

/**
 * Monitor listings: gmi with the monitor (mon: uc user connections, dbc database connections, job
 * jobs, cch caches) and the filter, count and sort XML inside; gsbs the busy status; pcc purges
 * and mcc manipulates caches, kjb kills jobs, duc and ddbc close user and database connections,
 * plb balances the projects over the cluster. The node-aware forms add nn (node name) and prt (its
 * port); the server-level cache listing adds sl (1 for the server-level form) and pid (the project).
 */
class CDSSXMLServerAdmin implements IDSSXMLServerAdmin {

	public String GetUserConnectionInfo(String sessionID, int maxCount, int level, String filterXML,
			String countXML, String sortXML) throws MSTRWebAPIException {
		return GetMonitorInfo("IDSSXMLServerAdmin.GetUserConnectionInfo", "uc", sessionID, -1, maxCount, level,
				filterXML, countXML, sortXML);
	}

	public String GetDBConnectionInfo(String sessionID, int maxCount, int level, String filterXML,
			String countXML, String sortXML) throws MSTRWebAPIException {
		return GetMonitorInfo("IDSSXMLServerAdmin.GetDBConnectionInfo", "dbc", sessionID, -1, maxCount, level,
				filterXML, countXML, sortXML);
	}

	public String GetJobInfo(String sessionID, int maxCount, int level, String filterXML, String countXML,
			String sortXML) throws MSTRWebAPIException {
		return GetMonitorInfo("IDSSXMLServerAdmin.GetJobInfo", "job", sessionID, -1, maxCount, level, filterXML,
				countXML, sortXML);
	}

	public String GetJobInfo(String sessionID, String nodeName, int port, int maxCount, int level,
			String filterXML, String countXML, String sortXML) throws MSTRWebAPIException {
		// This is the same gmi job listing as the short form, plus nn and prt, with the attributes
		// built inline instead of through GetMonitorInfo.
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLServerAdmin.GetJobInfo", "gmi", sessionID,
				new Object[] { "mon", "job", "nn", nodeName, "prt", port, "bc", maxCount, "lvl", level },
				Settings(filterXML, countXML, sortXML));
	}

	public String GetServerBusyStatus(String sessionID) throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLServerAdmin.GetServerBusyStatus", "gsbs", sessionID, null, null);
	}

	/**
	 * This form sends kjb with no attributes and the jobs XML as the whole body; the overload
	 * below adds nn and prt for a named node.
	 */
	public String KillJobs(String sessionID, String jobsXML) throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLServerAdmin.KillJobs", "kjb", sessionID, null, jobsXML);
	}

	public String KillJobs(String sessionID, String nodeName, int port, String jobsXML)
			throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLServerAdmin.KillJobs", "kjb", sessionID,
				new Object[] { "nn", nodeName, "prt", port }, jobsXML);
	}

	public String DisconnectUserConnections(String sessionID, String nodeName, String connectionsXML)
			throws MSTRWebAPIException {
		// Only the node name is sent here, with no port, unlike the node-aware job and cache
		// forms.
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLServerAdmin.DisconnectUserConnections", "duc", sessionID,
				new Object[] { "nn", nodeName }, connectionsXML);
	}

	public String DisconnectDBConnections(String sessionID, String nodeName, String connectionsXML)
			throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLServerAdmin.DisconnectDBConnections", "ddbc", sessionID,
				new Object[] { "nn", nodeName }, connectionsXML);
	}

	public void PerformProjectLoadBalancing(String sessionID) throws MSTRWebAPIException {
		CDSSXMLCommand.ExecuteCommand("IDSSXMLServerAdmin.PerformProjectLoadBalancing", "plb", sessionID, null, null);
	}

	public String GetCacheInfo(int cacheType, String sessionID, int blockBegin, int blockCount, int level,
			String filterXML, String countXML, String sortXML) throws MSTRWebAPIException {
		// Unlike the plain monitor listings, this one also sends the cache type as ct and
		// blockBegin as bb.
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLServerAdmin.GetCacheInfo", "gmi", sessionID,
				new Object[] { "mon", "cch", "ct", cacheType, "bb", blockBegin, "bc", blockCount, "lvl", level },
				Settings(filterXML, countXML, sortXML));
	}

	public String GetCacheInfo(int cacheType, String sessionID, String nodeName, int port, int blockBegin,
			int blockCount, int level, String filterXML, String countXML, String sortXML, boolean serverLevel,
			String projectDSSID) throws MSTRWebAPIException {
		// Extends the attributes of the form above with nn, prt, sl and pid; the body is built the
		// same way through Settings.
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLServerAdmin.GetCacheInfo", "gmi", sessionID,
				new Object[] { "mon", "cch", "ct", cacheType, "nn", nodeName, "prt", port, "bb", blockBegin, "bc",
						blockCount, "lvl", level, "sl", serverLevel, "pid", projectDSSID },
				Settings(filterXML, countXML, sortXML));
	}

	/**
	 * Fixes the tag to gmi and sends mon, bc and lvl from the arguments, so the three plain
	 * listings differ only in the monitor name.
	 */
	private String GetMonitorInfo(String method, String monitor, String sessionID, int blockBegin, int maxCount,
			int level, String filterXML, String countXML, String sortXML) throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand(method, "gmi", sessionID,
				new Object[] { "mon", monitor, "bc", maxCount, "lvl", level }, Settings(filterXML, countXML, sortXML));
	}

	/**
	 * Appends the non-null fragments in the order filter, count, sort; with all three null the
	 * body is the empty string. For filter F, a null count and sort S, the body is FS.
	 */
	private static String Settings(String filterXML, String countXML, String sortXML) {
		StringBuilder body = new StringBuilder();
		for (String xml : new String[] { filterXML, countXML, sortXML }) {
			if (xml != null) {
				body.append(xml);
			}
		}
		return body.toString();
	}

	public void PurgeCaches(String sessionID, String projectID, int cacheType) throws MSTRWebAPIException {
		// The purge has no body; the project and the cache type are its only attributes.
		CDSSXMLCommand.ExecuteCommand("IDSSXMLServerAdmin.PurgeCaches", "pcc", sessionID,
				new Object[] { "pid", projectID, "ct", cacheType }, null);
	}

	public String ManipulateCaches(int cacheType, String sessionID, String nodeName, int flags,
			String manipulationXML, boolean handleFailure, StringWrapper result) throws MSTRWebAPIException {
		// The answer is written into result when one is given and is also returned, so either can
		// be used.
		String answer = CDSSXMLCommand.ExecuteCommand("IDSSXMLServerAdmin.ManipulateCaches", "mcc", sessionID,
				new Object[] { "ct", cacheType, "nn", nodeName, "flg", flags, "hf", handleFailure }, manipulationXML);
		if (result != null) {
			result.setString(answer);
		}
		return answer;
	}
}
