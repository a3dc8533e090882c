package com.ralrerix.webapi;

/**
 * Cluster membership through XML commands: gcm lists the members, jcl and lcl join and leave, msp
 * and mcp act on a project on one member or on the whole cluster.
 */
class CDSSXMLClusterAdmin implements IDSSXMLClusterAdmin {

	public String GetClusterMembership(String sessionID, int flags) throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLClusterAdmin.GetClusterMembership", "gcm", sessionID,
				new Object[] { "flg", flags }, null);
	}

	public void JoinCluster(String sessionID, String serverName) throws MSTRWebAPIException {
		CDSSXMLCommand.ExecuteCommand("IDSSXMLClusterAdmin.JoinCluster", "jcl", sessionID,
				new Object[] { "sn", serverName }, null);
	}

	public void LeaveCluster(String sessionID, String serverName) throws MSTRWebAPIException {
		CDSSXMLCommand.ExecuteCommand("IDSSXMLClusterAdmin.LeaveCluster", "lcl", sessionID,
				new Object[] { "sn", serverName }, null);
	}

	public void ManageServerProject(String sessionID, int projectID, String serverName, int status, int action)
			throws MSTRWebAPIException {
		CDSSXMLCommand.ExecuteCommand("IDSSXMLClusterAdmin.ManageServerProject", "msp", sessionID,
				new Object[] { "pid", projectID, "sn", serverName, "st", status, "act", action }, null);
	}

	public void ManageClusterProject(String sessionID, String projectDSSID, int status, int action)
			throws MSTRWebAPIException {
		CDSSXMLCommand.ExecuteCommand("IDSSXMLClusterAdmin.ManageClusterProject", "mcp", sessionID,
				new Object[] { "pid", projectDSSID, "st", status, "act", action }, null);
	}
}
