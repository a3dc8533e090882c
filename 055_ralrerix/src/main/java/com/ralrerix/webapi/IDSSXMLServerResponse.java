package com.ralrerix.webapi;

/**
 * This is the interface for retrieving the result of service call.
 */
public interface IDSSXMLServerResponse
{
	/**
	 * Get the Xml string returned from server.
	 */
	String getXML();
	
	/**
	 * Get the status code returned from server.
	 */
	int getStatus();
}
