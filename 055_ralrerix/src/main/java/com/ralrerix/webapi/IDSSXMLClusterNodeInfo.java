package com.ralrerix.webapi;

/**
 * One node of a cluster as its membership answer describes it.
 */
public interface IDSSXMLClusterNodeInfo {
	String getNodeName();

	int getPort();

	/**
	 * 1 while the node is executing.
	 */
	int getStatus();

	int getProjectCount();

	IProjectInfo getProject(int index);

	/**
	 * A project the node serves.
	 */
	interface IProjectInfo {
		String getID();

		String getName();

		int getStatus();
	}
}
