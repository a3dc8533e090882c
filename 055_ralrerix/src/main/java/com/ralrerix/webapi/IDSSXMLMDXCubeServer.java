package com.ralrerix.webapi;

/**
 * The interface for the MDX cube service: browsing the cubes of an MDX data source and the
 * objects (dimensions, hierarchies, levels) inside a cube.
 */
public interface IDSSXMLMDXCubeServer
{
	/**
	 * The cubes of a catalog of the data source reached through the database role, those whose
	 * names match cubeFilter when it is not empty.
	 */
	String GetMDXCubes(String sessionID, int flags, int blockBegin, int blockCount, int level, String cubeFilter, String dbRoleID, String catalogName) throws MSTRWebAPIException;

	/**
	 * The objects of a cube, under the object (and dimension) given when they are not empty.
	 */
	String GetMDXCubeObjects(String sessionID, int flags, int blockBegin, int blockCount, int level, String extParams, String cubeID, String objectID, String dimensionID) throws MSTRWebAPIException;

	/**
	 * One object of an MDX data source (described by dataSourceXML), with its children to the level
	 * given.
	 */
	String FindMDXObject(String sessionID, String dataSourceXML, String cubeID, String objectID, int objectType, int flags, int level, int blockBegin, int blockCount) throws MSTRWebAPIException;
}
