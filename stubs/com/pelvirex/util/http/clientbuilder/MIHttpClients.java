// Stands in for the collector host program's API (not available): the HTTP client plug-ins use by default.
package com.pelvirex.util.http.clientbuilder;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class MIHttpClients {

	/**
	 * A client that honours the JVM's proxy and TLS system properties.
	 */
	public static CloseableHttpClient getDefault() {
		return HttpClients.createSystem();
	}
}
