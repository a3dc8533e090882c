package com.ralrerix.webapi;

/**
 * The membership of the server's cluster: the members as an XML document, joining and leaving.
 */
public interface IDSSXMLClusterAdmin {
	String GetClusterMembership(String sessionID, int flags) throws MSTRWebAPIException;

	void JoinCluster(String sessionID, String serverName) throws MSTRWebAPIException;

	void LeaveCluster(String sessionID, String serverName) throws MSTRWebAPIException;
}
