package com.ralrerix.web.objects;

/**
 * Read view of a repository object: id, type and subtype, names, timestamps as strings, hidden
 * flag, access and state. populate() and populate(segments) fill the object from the server using
 * the flags given to setFlags, and isPopulated reports whether that happened. getXML returns the
 * object as an XML string; getXML(boolean) chooses whether details are included. Folder navigation
 * is optional: getAncestors, getParent and isAncestorNamedFolder may throw
 * UnsupportedOperationException. isAncestorNamedFolder takes one of the named folder types listed
 * on it. getOwner, getPropertySets, populate and isAncestorNamedFolder declare
 * WebObjectsException.
 */
public interface WebObjectInfo extends WebDisplayUnit {

    /**
     * Returns the GUID for this object.
     *
     * @return GUID for this object
     */
    public String getID();

    /**
     * Returns the Type of this object (WebConsts.kTp...)
     *
     * @return type of this object
     */
    public int getType();

    /**
     * Returns the subtype of this object (WebConsts.kSubTp...)
     *
     * @return subtype of this object
     */
    public int getSubType();

    /**
     * Returns the name of this object.
     *
     * @return name of this object
     */
    public String getName();

    /**
     * Returns the abbreviation of this object.
     *
     * @return abbreviation of this object
     */
    public String getAbbreviation();

    /**
     * Returns the description of this object.
     *
     * @return description of this object
     */
    public String getDescription();

    /**
     * Returns the creation time of this object.
     *
     * @return creation time of this object
     */
    public String getCreationTime();

    /**
     * Returns the modification time of this object.
     *
     * @return modification time of this object
     */
    public String getModificationTime();

    /**
     * Returns true is this object is hidden.
     *
     * @return true is this object is hidden
     */
    public boolean isHidden();

    /**
     * Returns the access granted to the session to this object.
     *
     * @return access granted to the session to this object.
     */
    public int getAccessGranted();

    /**
     * Returns the state of this object.
     *
     * @return state of this object
     */
    public int getState();

    /**
     * Returns WebObjectInfo of the owner of this object.
     *
     * @return WebObjectInfo of the owner of this object
     */
    public WebObjectInfo getOwner() throws WebObjectsException;

    /**
     * Returns the set of properties and property sets
     * associated with this object.
     *
     * @return a WebPropertyGroup
     */
    public WebPropertyGroup getPropertySets() throws WebObjectsException;

    /**
     * Returns an integer which has all the bits returned
     * for this object.
     *
     */
    public int getFlags();

    /**
     * Sets the flags that will be used to populate this
     * object. See WebConsts for
     * more information about each flag.
     *
     * @param flags specifies the flags that should be used to
     * populate the object
     */
    public void setFlags(int flags);

    /**
     * Populates this WebObjectInfo object with information from
     * the server. Performs a complete populate operation.
     *
     */
    public void populate() throws WebObjectsException;

    /**
     * Populates this WebObjectInfo object with information from
     * the server. Returns the information with the segment XML
     * included.
     *
     * @param segments specify the segments that should be
     * retrieved from the server and included into
     * WebObjectInfo. See WebConsts for more information
     * on the values that the object supports.
     *
     */
    public void populate(String segments) throws WebObjectsException;

    /**
     * Returns the XML representation of the WebObjectsInfo.
     *
     * @return the XML string representation of the WebObjectInfo.
     *
     */
    public String getXML();

    /**
     * Returns the XML representation of the WebObjectsInfo
     * populated according to a raw value.
     *
     * @param details determines whether details are presented.
     *
     * @return the XML string representation of the WebObjectInfo.
     */
    public String getXML(boolean details);

    /**
     * Indicates that this object was retrieved but not completely
     * populated.
     *
     * @return true if the object is populated.
     */
    public boolean isPopulated();

    /**
     * Returns a simple list of all of the WebFolders that
     * are ancestors of this object.
     *
     * @return a SimpleList of WebFolder objects
     * @throws UnsupportedOperationException if this WebObjectInfo
     * does not return a valid answer. You should use getParent() instead.
	 */
    public SimpleList getAncestors() throws UnsupportedOperationException;

    /**
     * Gets the parent WebFolder for this object.
     *
     * @return the WebFolder that is the parent for this object.
     * @throws UnsupportedOperationException if this WebObjectInfo does not support it.
     *
     */
    public WebFolder getParent() throws UnsupportedOperationException;

    /**
     * Determines if any one of the ancestors of this
     * object is a named folder. The possible named
     * folders are
     *
     * KfolderTypeShared
     * kFolderTypePersonal
     * kFolderTypeSystem
     * kFolderTypeTrash
     *
     * @return true if this object is contained within the named folder.
     * @throws UnsupportedOperationException if this WebObjectInfo
     * does not return a valid answer. Use getParent to implement.
     */
    public boolean isAncestorNamedFolder(int namedFolderType) throws WebObjectsException, UnsupportedOperationException;

}
