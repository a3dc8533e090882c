package com.ralrerix.webapi;

class ClusterMemberInfo implements IDSSXMLClusterNodeInfo {

	// Supported communication protocols.
	static final int PROTOCOL_BASE = 0;
	static final int PROTOCOL_TCP = 1;
	static final int PROTOCOL_IPX = 2;
	static final int PROTOCOL_NB = 3;

	// Default port to connect to MSI servers on.
	static final int DEFAULT_MSI_SERVER_PORT = 34952;
	
	static final int DSSClusterMemberStatusEXECUTING = 1;	

	// Machine on which a cluster member is running.
	String member;	    
	
	// Protocol used for communicating with a cluster member.
	int protocol;	    

	// Port used for communicating with a cluster member.
	int port;
	
	// Load of the node
	int load;
	
	// Status of a node
	int status;
	
	// Projects that the node can handle
	MsiProjectStruct[] projInfo;
	
	// Number of Projects that the node can handle
	int projCount;
	
    // cache information.
    CDSSGeneralCacheInfo[] cacheInfo;
 
	/**
	 * Defaults describe a TCP member on the standard port in the executing state with no projects.
	 */
	ClusterMemberInfo(){
		protocol = PROTOCOL_TCP;
		port = DEFAULT_MSI_SERVER_PORT;
		load = 0;
		status = DSSClusterMemberStatusEXECUTING;
		projCount = 0;
	    projInfo = null;
	}
	
	/**
	 * Only member is taken from the arguments; protocol, port and status keep Java defaults of 0,
	 * not the values set by the no-argument constructor.
	 */
	ClusterMemberInfo(String t_member, int t_protocol, int t_port, int t_status){
		member = t_member;
		projCount = 0;
	    projInfo = null;
	}

	public String getNodeName() {
		return member;
	}

	public int getPort() {
		return port;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * 0 until a project list has been read.
	 */
	public int getProjectCount() {
		return projInfo == null ? 0 : projCount;
	}

	public IProjectInfo getProject(int index) {
		return projInfo[index];
	}
}
