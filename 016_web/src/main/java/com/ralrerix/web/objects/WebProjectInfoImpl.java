package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedObject;
import com.ralrerix.webapi.IDSSXMLClusterNodeInfo;

/**
 * A project of a cluster node, as the node info reports it. It is keyed by its project ID, the key
 * the node's project list is searched with.
 */
class WebProjectInfoImpl implements WebProjectInfo, KeyedObject {

	private final String id;
	private final String name;
	private final int status;

	WebProjectInfoImpl(IDSSXMLClusterNodeInfo.IProjectInfo info) {
		this.id = info.getID();
		this.name = info.getName();
		this.status = info.getStatus();
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public Object _getObKey() {
		return id;
	}
}
