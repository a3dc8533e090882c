package com.ralrerix.web.objects;

/**
 * Settings of the simple security plugin: flags for linking users plus a list of trusted servers.
 */
public interface WebSimpleSecurityPluginSettings {
    /**
     * Clears any trusted server objects from the collection.
     */
    public void clear();
    /**
     * Retrieves the server name corresponding to the specified index.
     * @param serverIndex - index of the trusted server
     * @return name of the trusted server.
     */
    public String getTrustedServerName(int serverIndex);
    /**
     * Number of trusted servers currently in the collection, not counting those marked for
     * removal.
     */
    public int size();
    /**
     * Indicates whether to create a user if not already linked.
     */
    public boolean getCreateUserIfNotLinked();
    /**
     * Specifies whether to create a user if not already linked.
     */
    public void setCreateUserIfNotLinked(boolean create);
    /**
     * Indicates whether the existing IS user should be updated with the information from the plugin.
     */
    public boolean getAllowUserSynch();
    /**
     * Specifies whether the existing IS user should be updated with the information from the plugin.
     */
    public void setAllowUserSynch(boolean allow);
    /**
     * Indicates whether login to IS is allowed if the user is not already linked.
     */
    public boolean getAllowLoginIfNotLinked();
    /**
     * Specifies whether login to IS is allowed if the user is not already linked.
     */
    public void setAllowLoginIfNotLinked(boolean allow);
}
