package com.ralrerix.webapi.restApi;

import com.ralrerix.webapi.IDSSXMLSessionIdParser;

/**
 * A RestClientBuilder for the REST API of the server node a session lives on: the url is
 * http://NODE:PORT/api followed by the relative url, PORT being the system property
 * com.ralrerix.webapi.restPort (34962 when not set), and the session travels in the header
 * X-IServer-SessionId (a name chosen here; the tree shows none) as its plain session id.
 */
public class IServerRestClientBuilder extends RestClientBuilder {

	static final String REST_PORT_PROPERTY = "com.ralrerix.webapi.restPort";
	static final String SESSION_HEADER = "X-IServer-SessionId";

	private String sessionId;
	private String relativeUrl = "";

	public IServerRestClientBuilder sessionId(String sessionId) {
		this.sessionId = sessionId;
		return this;
	}

	public IServerRestClientBuilder relativeUrl(String relativeUrl) {
		this.relativeUrl = relativeUrl;
		return this;
	}

	/**
	 * Without a valid session id the url stays unset, so the call fails when it is executed.
	 */
	@Override
	public RestClient build() {
		String nodeName = IDSSXMLSessionIdParser.getIServerNodeName(sessionId);
		if (nodeName != null) {
			url("http://" + nodeName + ":" + Integer.getInteger(REST_PORT_PROPERTY, 34962).intValue() + "/api" + relativeUrl);
			addheader(SESSION_HEADER, IDSSXMLSessionIdParser.getPlainSessionId(sessionId));
		}
		return super.build();
	}
}
