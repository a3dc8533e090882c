// Stands in for the collector host program's API (not available): what a connection test learned about the server.
package com.pelvirex.collector.plugin.pluginterface2.entity;

public class BIServerInfo {
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
