package com.ralrerix.webapi;

/**
 * The privileges of a user in each project.
 */
public interface IDSSXMLUserProjectPrivilege {
	boolean CheckPrivilege(String projectID, int privilegeID) throws MSTRWebAPIException;
}
