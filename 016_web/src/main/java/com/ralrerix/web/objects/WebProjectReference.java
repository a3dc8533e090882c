package com.ralrerix.web.objects;

public interface WebProjectReference {

    public String getName();

    public String getProjectDSSID();

    /**
     * Returns the loading status of the project.
     * @return The load status.
     */
    public int getLoadFlag();

    /**
     * Sets the loading status of the project.
     * @param newState The load status.
     */
    public void setLoadFlag(int newState) throws UnsupportedOperationException;

    /**
     * @return the <code>WebObjectInfo</code> instance associated with the particular
     *              Project object.
     * @throws WebObjectsException if the project object cannot be retrieved.
     */
    public WebObjectInfo getProjectInfo() throws WebObjectsException;

    /**
     * Returns the ID associated with the particular Project object.
     * @return The ID associated with the Project object.
     */
    public int getID();

    /**
     * Returns the collection of the general project settings.
     * @return The collection of the general project settings.
     */
    public WebProjectSettings getProjectSettings();

    /**
     * Returns the statistics database role.
     * @return The statistics database role, or null if none is set.
     */
    public WebDBRole getStatisticsDBRole();

    /**
     * Returns the metadata version of the Project.
     * @return A number that indicates the metadata version of the Project.
     */
    public int getMetadataVersion();

    /**
     * Type -1 is the general settings and 3 and 4 the statistics tables, all ignoring moduleID; 1
     * and 2 look up a module by ID.
     */
    public WebProjectSettings getConfigurationSettingsFromModule(int settingType, int moduleID);

    public WebProjectSettings getConfigurationSettings(int settingType);

    /**
     * An empty ID is sent to the delta when the role is cleared to null.
     */
    public void setStatisticsDBRole(WebDBRole dbRole) throws WebObjectsException;
}
