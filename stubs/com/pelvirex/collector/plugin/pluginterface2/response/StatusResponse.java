// Stands in for the collector host program's API (not available): success of a command, or the failure it met.
package com.pelvirex.collector.plugin.pluginterface2.response;

import com.pelvirex.collector.plugin.pluginterface2.entity.BIServerInfo;

public class StatusResponse extends DataCollectorResponse {
	private final boolean success;
	private final String error;
	private BIServerInfo serverInfo;

	public StatusResponse() {
		this.success = true;
		this.error = null;
	}

	public StatusResponse(Exception e) {
		this.success = false;
		this.error = e.getMessage() != null ? e.getMessage() : e.toString();
	}

	public boolean isSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public BIServerInfo getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(BIServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}
}
