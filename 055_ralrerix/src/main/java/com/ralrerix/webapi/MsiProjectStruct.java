package com.ralrerix.webapi;

class MsiProjectStruct {
	/**
	 * gcProjectNotLoaded and gcProjectDeleted share the value -1, so a status of -1 cannot tell
	 * them apart.
	 */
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
	/**
	 * mReferenceName is not filled when a project record is unpacked from a message.
	 */
	String mReferenceName;
}
