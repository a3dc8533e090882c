/*
 * Holds a server's HTTP and HTTPS port strings as given, treating the HTTPS port as usable only
 * when it is present and not "-1".
 */
package com.ralrerix.web.app.tasks;

public class RefineServerPort {

	private final String httpPort;
	private final String httpsPort;
	private static final String INVALID_PORT = "-1";
	
	public RefineServerPort(String httpPort, String httpsPort) {
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
	}
	
	public boolean isHttpsAvailable() {
		return httpsPort != null && !httpsPort.equals(INVALID_PORT);
	}
	
	public String getHttpPort() {
		return httpPort;
	}
	
	public String getHttpsPort() {
		return httpsPort;
	}
	
}
