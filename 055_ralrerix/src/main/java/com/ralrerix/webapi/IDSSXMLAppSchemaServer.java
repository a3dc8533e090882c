package com.ralrerix.webapi;

/**
 * The interface for the application schema service, which builds report instances from cube
 * definitions.
 */
public interface IDSSXMLAppSchemaServer
{
	/**
	 * Sends the definition of a cube (objectID), with the session state in reportStyle, and returns
	 * the message id of the report instance made from it; publishInfo receives the publishing
	 * status the server answers with.
	 */
	String SendReportDefn(String sessionID, String projectID, String userName, String objectID, String reportStyle, boolean forceNew, int responseType, StringWrapper publishInfo) throws MSTRWebAPIException;
}
