package com.ralrerix.webapi;

/**
 * This is the interface for the object service of the server
 */
public interface IDSSXMLObjectServer
{

	// Default values for the arguments to the Object server methods

	static final int DEFAULT_FindObject_type        = 0x08;
	/**
	 * Flags default to none set; level -1 and block count -1 pair with a block begin of 1, so
	 * block numbering starts at one.
	 */
	static final int DEFAULT_FindObject_flags       = 0x0000;
	static final int DEFAULT_FindObject_level       = -1;
	static final int DEFAULT_FindObject_blockBegin  = 1;
	static final int DEFAULT_FindObject_blockCount  = -1;
	
	/**
	 * Search results page the same way as FindObject: start at block 1, with -1 for the count.
	 */
	static final int DEFAULT_GetSearchResults_objectFlags = 1;
	static final int DEFAULT_GetSearchResults_blockBegin  = 1;
	static final int DEFAULT_GetSearchResults_blockCount  = -1;
			
	/**
	 * The getRoot defaults repeat the FindObject paging values, so a caller can switch between the
	 * two without changing arguments.
	 */
	static final int DEFAULT_getRoot_flags      =  0x0000;
	static final int DEFAULT_getRoot_level      = -1;
	static final int DEFAULT_getRoot_blockBegin =  1;
	static final int DEFAULT_getRoot_blockCount = -1;
	
	/**
	 * Every call takes the session state string from CreateSession first, and failures surface as
	 * MSTRWebAPIException.
	 */
	String CreateFolder(String sessionState, String parentID, String name, String description) throws MSTRWebAPIException;
	void   DeleteObject(String sessionState, String objectID, int objectType) throws MSTRWebAPIException ;
	String FindObject(String sessionState, String searchID, int objectType, int flags, int level, int blockBegin, int blockCount) throws MSTRWebAPIException;
	String GetFolderID(String sessionState, int folderType) throws MSTRWebAPIException;
	String GetProperties(String sessionState, String objectID, int objectType) throws MSTRWebAPIException;
	String getRoot(String sessionState, int flags, int level, int blockBegin, int blockCount) throws MSTRWebAPIException;
	/**
	 * resultSetInfo and totalCount are output holders; the method writes into them besides
	 * returning the XML.
	 */
	String GetSearchResults(String sessionState, String searchID, int objectFlags, int blockBegin, int blockCount, StringWrapper resultSetInfo, IntWrapper totalCount) throws MSTRWebAPIException;
	void   PurgeSearch(String sessionState, String searchID) throws MSTRWebAPIException;
	String Search(String sessionState, String searchTemplate) throws MSTRWebAPIException;
	void   SetProperties(String sessionState, String XML, int objectType) throws MSTRWebAPIException;
	String GetLinkItems(String sessionState, String objectID, int objectType, int blockBegin, int blockCount) throws MSTRWebAPIException;
	void SetLinkItems(String sessionState, String linkItemsXML) throws MSTRWebAPIException;
	void DeleteLinkItems(String sessionState, String deleteInfo) throws MSTRWebAPIException;
}
