package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebIServerSession;

/**
 * Locates the Spark server the architect tasks forward their requests to. It is the data server
 * DataServerHelper resolves for the session.
 */
public class SparkDBRoleHelper {

	/**
	 * Returns the base URL (protocol, server and port) of the Spark server for the session.
	 */
	public static String getSparkURL(WebIServerSession iWebServerSession) throws WebException {
		return DataServerHelper.getDataServerURL(iWebServerSession);
	}
}
