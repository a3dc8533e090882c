package com.ralrerix.webapi;

import java.io.InputStream;

/**
 * Commands run on the server in one step, with bound data sent along: Execute returns the message
 * id whose results are read with GetResults or sent to a consumer.
 */
public interface IDSSXMLOneTierServer {
	String Execute(String sessionID, String commandID, String options, String commandBody, InputStream bindData,
			long bindLength) throws MSTRWebAPIException;

	String GetResults(String sessionID, String messageID, String options, IntWrapper status)
			throws MSTRWebAPIException;

	void SendExecutionResults(String sessionID, String messageID, String options, IntWrapper status,
			IContentConsumer consumer) throws MSTRWebAPIException;
}
