package com.ralrerix.web.objects;

/**
 * Interface representing the ServerDef enterprise object.
 * Represents an Intelligence Server in a cluster of servers. 
 */
public interface WebServerDef extends WebObjectInfo {

	/**
	 * Indicates the database server relationship to the project.
	 * 
	 * @see WebProjectReferences
	 * 
	 * @return The project references collection.
	 */
	public WebProjectReferences getProjectReferences();
	/**
	 * Returns the communication channel list associated with the server.
	 * 
	 * @see WebChannels
	 * 
	 * @return The channel list associated with the server.
	 */
	public WebChannels getChannels();
	/**
	 * Gets the server settings.
	 * 
	 * @see WebServerSettings
	 * 
	 * @return The server settings.
	 */
	public WebServerSettings getServerSettings();
	/**
	 * Gets the LDAP settings for the server definition.
	 * 
	 * @see WebLDAPSettings
	 * 
	 * @return The LDAP settings for the server definition.
	 */
	public WebLDAPSettings getLDAPSettings();
	/**
	 * Indicates whether to apply the LDAP server list settings on save or not.
	 * 
	 * @return Specifies one of the following:
	 *                 .True Apply the LDAP server list settings on save.
	 *                 .False Do not apply the LDAP server list settings on save.
	 */
	public boolean getApplyOnSave();

    /**
     * Specifies whether the LDAP server list settings are applied on save of the server definition object.
     * 
     * @param applyOnSave Specifies one of the following values:
     *                 .True to apply the LDAP server list settings.
     *                 .False to not apply the LDAP server list settings.
     */
	public void setApplyOnSave(boolean applyOnSave);
    /**
     * Gets the descriptor for the Simple Security Plugin related settings.
     * 
     * @see WebSimpleSecurityPluginSettings
     * 
     * @return The descriptor for the Simple Security Plugin related settings.
     */
    public WebSimpleSecurityPluginSettings getSimpleSecurityPluginSettings();

    /**
     * Gets the descriptor for the warehouse passthrough related settings.
     * 
     * @see WebWarehousePassthroughSettings
     * 
     * @return The descriptor for the warehouse passthrough related settings.
     */
    public WebWarehousePassthroughSettings getWarehousePassthroughSettings();

    /**
     * Gets the Intelligence Server Fence Settings.
     * 
     * @see WebFences
     * 
     * @return The WebFences settings.
     * @throws WebObjectsException
     */
    public WebFences getFences() throws WebObjectsException;
}
