package com.ralrerix.webapi;

/**
 * The performance monitoring switch of one node (nn): gpme reads it (an answer of "1" is on),
 * spme sets it, gpc gives the counters (lcl locale id; the wanted counters inside the tag).
 */
class CDSSXMLPerfCounterServer implements IDSSXMLPerfCounterServer {

	private final String mNodeName;

	private final String mSessionID;

	CDSSXMLPerfCounterServer(String sessionID, String nodeName) {
		mSessionID = sessionID;
		mNodeName = nodeName;
	}

	public boolean GetPerfMonitoringEnabled(String sessionID) throws MSTRWebAPIException {
		return "1".equals(CDSSXMLCommand.ExecuteCommand("IDSSXMLPerfCounterServer.GetPerfMonitoringEnabled",
				"gpme", sessionID, new Object[] { "nn", mNodeName }, null).trim());
	}

	public void SetPerfMonitoringEnabled(String sessionID, boolean enabled) throws MSTRWebAPIException {
		CDSSXMLCommand.ExecuteCommand("IDSSXMLPerfCounterServer.SetPerfMonitoringEnabled", "spme", sessionID,
				new Object[] { "nn", mNodeName, "en", enabled }, null);
	}

	public String GetPerfCounters(String requestXML, int localeID) throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLPerfCounterServer.GetPerfCounters", "gpc", mSessionID,
				new Object[] { "nn", mNodeName, "lcl", localeID }, requestXML);
	}
}
