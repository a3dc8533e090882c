package com.ralrerix.webapi.acm;

/**
 * The server node, port and cluster a session is (re)created on, and the application type it is
 * created for.
 */
public class ACMClusterInfo {
	private final String nodeName;
	private final int port;
	private final String clusterName;
	private final int applicationType;

	public ACMClusterInfo(String nodeName, int port, String clusterName, int applicationType) {
		this.nodeName = nodeName;
		this.port = port;
		this.clusterName = clusterName;
		this.applicationType = applicationType;
	}

	public String getNodeName() {
		return nodeName;
	}

	public int getPort() {
		return port;
	}

	public String getClusterName() {
		return clusterName;
	}

	public int getApplicationType() {
		return applicationType;
	}
}
