package com.ralrerix.web.objects;

/**
 * A WebObjectSource provides an object interface from the open
 * API to the objects that are available in a project.
 * @see WebObjectInfo
 */
public interface WebObjectSource 
{
	/**
	 * Gets an object that implements WebObjectInfo with the specified GUID
	 * and type. Supported types are from WebConsts
	 * @param type The type of the object
	 * requested. 
	 * @param id the Globally Unique Identifer for the
	 * 	object to be retrieved
	 */
	public WebObjectInfo getObject(java.lang.String id, int type) throws WebObjectsException;


	/**
	 * Gets an object that implements WebObjectInfo with the specified GUID
	 * and type. Supported types are from WebConsts.
	 * Populates the object as specified by populate flag. 
	 * @param type The type of the object
	 * 	requested. 
	 * @param id the Globally Unique Identifer for the
	 * 	object to be retrieved
	 * @param populate True if the object should be populated
	 */
	public WebObjectInfo getObject(java.lang.String id, int type, boolean populate)
			throws WebObjectsException;
	/**
	 * Gets an object that implements WebObjectInfo with the specified GUID,
	 * type, and subtype. Supported types are from WebConsts
	 * @param type The type of the object
	 * 	requested. 
	 * @param subtype The subtype of the object
	 * requested. 
	 * @param id the Globally Unique Identifer for the
	 * 	object to be retrieved
	 */
	public WebObjectInfo getObject(java.lang.String id, int type, int subtype) throws WebObjectsException;

	/**
	 * Gets the root folder of the server configuration.
	 */
	public WebFolder getRoot() throws WebObjectsException;


	/**
	 * Gets a WebObjectInfo with the specified GUID, type, subtype
	 * and optionally populates the WebObjectInfo.
	 * @param type The type of the object
	 * 	requested. Use WebConsts types.
	 * @param subtype The subtype of the object
	 * requested. Use WebConsts subtypes.
	 * @param id the Globally Unique Identifer for the
	 * 	object to be retrieved
	 * @param populate True if the object should be populated
	 */

	public WebObjectInfo getObject(java.lang.String id,int type,int subtype, boolean populate) throws WebObjectsException;

	/**
	 * Find the ID for one of the special folders in a project.
	 * @param type the type of folder requested.
	 */
	public String getFolderID(int type) throws WebObjectsException;

	/**
	 * Creates a new folder with the specified name in the specified parent folder.
	 * @param name the name of the folder to be created.
	 * @param parentFolderID the ID for the folder that is the parent of this
	 * folder.
	 */
	public String createFolder(java.lang.String name, java.lang.String parentFolderID) throws WebObjectsException;

	/**
	 * Creates a new folder with the specified name and description in the specified parent folder.
	 * @param name the name of the folder to be created.
	 * @param description the description for the folder
	 * @param parentFolderID the ID for the folder that is the parent of this
	 * folder.
	 */
	public String createFolder(java.lang.String name, java.lang.String description, java.lang.String parentFolderID) throws WebObjectsException;


	/**
	 * Returns a new WebSearch object that can be used to build a
	 * search
	 */
	public WebSearch getNewSearchObject();

	/**
	 * Gets level of detail that the application wants the server to collect information.
	 * For valid values, See WebConsts.
	 */
	public int getLevel();


	/**
	 * Sets level of detail that the application wants the server to collect information.
	 * For valid values, See WebConsts.
	 *
	 * @param val - an int specifies object information returned by server;
	 */
	public void setLevel(int val);

	/**
	 * Gets the offset the application is at in the search results. This is valid when the
	 * search is done block by block and resumed.
	 */
	public int getBlockBegin();
	/**
	 * Sets the offset the application is at in the search results. This is valid when the
	 * search is done block by block and resumed.
	 */
	public void setBlockBegin(int begin);

	/**
	 * Gets the number of objects desired by the application in each retrieval. This is
	 * valid when the search is done block by block.
	 */
	public int getBlockCount();
	/**
	 * Sets the number of objects desired by the application in each retrieval. This is
	 * valid when the search is done block by block.
	 */
	public void setBlockCount(int count);
	
	/**
	 * Deletes an object from the repository. 
	 * @param type The type of the object
	 * requested. Use WebConsts types.
     * @param id the Globally Unique Identifer for the
	 *           object to be deleted
	 */
	public void deleteObject(java.lang.String id, int type) throws WebObjectsException;
	
	/**
     * Sets the flags that will be used to populate WebObjectInfo.
     * 
     * @param flags specifies the flags that should be used to populate the object. See WebConsts for more information about 
     * each flag.
     */
    public void setFlags(int flags);
    /**
     * Returns flags that will be used to populate WebObjectInfo.
     *
     */
    public int getFlags();

}
