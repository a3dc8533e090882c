/*
 * Holds one project's entry from a cluster membership reply. The fields are filled by
 * MSIClusterClient.UnPackProjectInfo and read through the IProjectInfo getters.
 */
package com.ralrerix.webapi;

class MsiProjectStruct implements IDSSXMLClusterNodeInfo.IProjectInfo {
	static final int gcProjectNotLoaded = -1;
	
	static final int gcProjectDeleted = -1;
	static final int gcProjectClosed = -2;
	
	int mStatus;
	int mLoginCount;
	int mJobCount;
	int mProjectID;
	String mID;
	int mVersion;
	String mName;
	String mReferenceName;

	public String getID() {
		return mID;
	}

	public String getName() {
		return mName;
	}

	public int getStatus() {
		return mStatus;
	}
}
