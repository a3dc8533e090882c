package com.ralrerix.webapi;

/**
 * Cluster membership through XML commands: gcm lists the members, jcl and lcl join and leave.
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
}
