/*
 * Each method sends one MDX cube command through CDSSXMLCommand.ExecuteCommand and returns its
 * answer string unchanged, with paging in bb and bc and the depth in lv.
 */
package com.ralrerix.webapi;

/**
 * IDSSXMLMDXCubeServer implementation. The tree shows no tags for these commands; named here:
 * gmdxc GetMDXCubes, gmdxo GetMDXCubeObjects, fmdxo FindMDXObject.
 * 
 * @see IDSSXMLMDXCubeServer
 */
class CDSSXMLMDXCubeServer implements IDSSXMLMDXCubeServer {

	public String GetMDXCubes(String sessionID, int flags, int blockBegin, int blockCount, int level, String cubeFilter, String dbRoleID,
			String catalogName) throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLMDXCubeServer.GetMDXCubes", "gmdxc", sessionID, new Object[] { "fg", flags, "bb",
				blockBegin, "bc", blockCount, "lv", level, "cf", cubeFilter, "dbrid", dbRoleID, "cat", catalogName }, null);
	}

	public String GetMDXCubeObjects(String sessionID, int flags, int blockBegin, int blockCount, int level, String extParams, String cubeID,
			String objectID, String dimensionID) throws MSTRWebAPIException {
		// The extParams string travels as the command body rather than as an attribute.
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLMDXCubeServer.GetMDXCubeObjects", "gmdxo", sessionID, new Object[] { "fg", flags,
				"bb", blockBegin, "bc", blockCount, "lv", level, "cbid", cubeID, "oid", objectID, "dmid", dimensionID }, extParams);
	}

	public String FindMDXObject(String sessionID, String dataSourceXML, String cubeID, String objectID, int objectType, int flags, int level,
			int blockBegin, int blockCount) throws MSTRWebAPIException {
		// Here the flags are sent as os, not as fg as in the other two commands, and the data
		// source XML is the body.
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLMDXCubeServer.FindMDXObject", "fmdxo", sessionID, new Object[] { "cbid", cubeID,
				"oid", objectID, "ot", objectType, "os", flags, "lv", level, "bb", blockBegin, "bc", blockCount }, dataSourceXML);
	}
}
