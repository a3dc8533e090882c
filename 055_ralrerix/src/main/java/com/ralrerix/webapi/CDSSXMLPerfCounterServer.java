package com.ralrerix.webapi;

/**
 * The performance monitoring switch of one node (nn): gpme reads it (an answer of "1" is on),
 * spme sets it.
 */
class CDSSXMLPerfCounterServer implements IDSSXMLPerfCounterServer {

	private final String mNodeName;

	CDSSXMLPerfCounterServer(String nodeName) {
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
}
