// Stands in for the collector host program's API (not available): an endpoint URL whose parts can be written out
// selectively.
package com.pelvirex.collector.plugin.settings.url;

import java.net.URI;
import java.net.URISyntaxException;

public class URL {
	private String protocol;
	private String host;
	private int port;
	private String path;

	/**
	 * Takes a full URL such as "http://host:8080/app/taskProc"; a missing port gives -1.
	 */
	public static URL parse(String str) throws URISyntaxException {
		URI uri = new URI(str.trim());

		if (uri.getScheme() == null || uri.getHost() == null) {
			throw new URISyntaxException(str, "Malformed URL, expected protocol://host[:port][/path]");
		}

		URL url = new URL();
		url.protocol = uri.getScheme();
		url.host = uri.getHost();
		url.port = uri.getPort();
		url.path = (uri.getRawPath() != null ? uri.getRawPath() : "") + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");

		return url;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Writes the host with the chosen parts; the port is written only when it is positive.
	 */
	public String getWith(boolean withProtocol, boolean withPort, boolean withPath) {
		StringBuilder sb = new StringBuilder();

		if (withProtocol) {
			sb.append(protocol).append("://");
		}

		sb.append(host);

		if (withPort && port > 0) {
			sb.append(':').append(port);
		}

		if (withPath) {
			sb.append(path);
		}

		return sb.toString();
	}

	@Override
	public String toString() {
		return getWith(true, true, true);
	}
}
