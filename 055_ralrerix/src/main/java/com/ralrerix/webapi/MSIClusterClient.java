/*
 * Asks the server over an open Connection for its cluster membership and decodes the reply into a
 * Vector of ClusterMemberInfo, one entry per member with its projects and cache entries.
 * GetClusterMembership sends the request and reads the reply. The UnPack methods then read from
 * that one CDSSMsg, each in the order the reply carries its fields, so a read added out of place
 * shifts every value after it.
 */
package com.ralrerix.webapi;

import java.util.Vector;

class MSIClusterClient
{
	/////////////////////////////////////////////////////////////////////////
	// Interface Methods
	/////////////////////////////////////////////////////////////////////////
	
	static Vector GetClusterMembership(Connection theConn)
	    throws MSTRWebAPIException
	{
	    // Set up the performance logging object for this request.
	    WebAPIPerfManager perfMgr = new WebAPIPerfManager();
	    perfMgr.init( "RefreshClusterMembership" );
	    
	    try {
			CDSSMsg bldMsg = CDSSMsg.getInstance();
			bldMsg.SetHeaderFields(101,-1,null,0,0,0);
			bldMsg.PackString("Cluster_Client");
			
			bldMsg.SendToChannel(theConn);

			CDSSMsg retMsg = CDSSMsg.getInstance();
			retMsg.ReadFromChannel(theConn);
	        // The sizes are recorded after the reply is read and before it is decoded.
	        perfMgr.addXmitInfo( bldMsg.getSize(), retMsg.getSize() );
			retMsg.MsgBegin();

	        Vector result = UnPackMembership(retMsg);
	        
			return result;
	    } finally {
	        perfMgr.finish();
	    }
	}
	
	static ClusterMemberInfo UnPackMemberInfo(CDSSMsg theMsg)
	    throws MSTRWebAPIException
	{
		int count = 0;
		ClusterMemberInfo minfo = new ClusterMemberInfo();
        String ms = theMsg.UnPackString();
        if (ms != null) {
            minfo.member = ms; //member
        } else {
        	minfo.member = "";
        }
		minfo.protocol = theMsg.UnPackInt(); //protocol
		minfo.port = theMsg.UnPackInt(); //port
		minfo.status = theMsg.UnPackInt(); //status
		minfo.load = theMsg.UnPackInt(); //load
		minfo.projCount = theMsg.UnPackInt(); //projCount
		// A count below 0 or above the message size cannot be real. In a 200-byte message a count
		// of 500 throws with code -1 before any array is made.
		if (minfo.projCount < 0 || minfo.projCount > theMsg.getSize())
			throw new MSTRWebAPIException("Invalid project count in cluster membership message: " + minfo.projCount, -1);
		minfo.projInfo = new MsiProjectStruct[minfo.projCount];
		for (count=0; count < minfo.projCount; count++)
			minfo.projInfo[count] = UnPackProjectInfo(theMsg); //projectInfo
		// The cache entries are read only after all project entries. Each is preceded by an int
		// flag, and a flag of 0 leaves that slot null, so readers of cacheInfo must allow nulls.
		minfo.cacheInfo = new CDSSGeneralCacheInfo[minfo.projCount];
		for (count=0; count < minfo.projCount; count++) {
			int tempBool = 0;
			tempBool = theMsg.UnPackInt();
			if (tempBool != 0) {
				minfo.cacheInfo[count] = new CDSSGeneralCacheInfo();
				minfo.cacheInfo[count].Load(theMsg); //cacheInfo;
			}
		}
		return minfo;
	}
	
	static Vector UnPackMembership(CDSSMsg theMsg)
	    throws MSTRWebAPIException
	{
		Vector ret = new Vector();
		// count is not checked here. A count of 0 or below gives an empty Vector.
		int count = theMsg.UnPackInt();
		for (int j = 0; j < count; j++) {
			ret.addElement(UnPackMemberInfo(theMsg));
		}
		return ret;
	}

	static MsiProjectStruct UnPackProjectInfo(CDSSMsg theMsg)
	    throws MSTRWebAPIException
	{
		MsiProjectStruct proj = new MsiProjectStruct();
		proj.mStatus = theMsg.UnPackInt(); //status
		proj.mLoginCount = theMsg.UnPackInt(); //loginCount
		proj.mJobCount = theMsg.UnPackInt(); //jobCount
		proj.mProjectID = theMsg.UnPackInt(); //projectID
		proj.mID = theMsg.UnPackString(); //GUID
		proj.mVersion = theMsg.UnPackInt(); //version
		// mReferenceName is not read from the message, so it stays null.
		proj.mName = theMsg.UnPackString(); //name

		return proj;
	}
	
} //end MSIClusterClient class
