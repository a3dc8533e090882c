package com.ralrerix.webapi;

/**
 * The membership of the server's cluster: the members as an XML document, joining and leaving,
 * and the actions on a project on one member or on every member.
 */
public interface IDSSXMLClusterAdmin {
	String GetClusterMembership(String sessionID, int flags) throws MSTRWebAPIException;

	void JoinCluster(String sessionID, String serverName) throws MSTRWebAPIException;

	void LeaveCluster(String sessionID, String serverName) throws MSTRWebAPIException;

	void ManageServerProject(String sessionID, int projectID, String serverName, int status, int action) throws MSTRWebAPIException;

	void ManageClusterProject(String sessionID, String projectDSSID, int status, int action) throws MSTRWebAPIException;
}
