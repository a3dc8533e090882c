package com.ralrerix.web.objects;

/**
 * Provides methods that allow you to check for and update your metadata, schema, and indexes.
 */
public interface WebMDUpdateSource {
  /**
   * Returns the schema version of the project.
   * 
   * @return The schema version of the project.
   * @throws WebObjectsException Thrown when an error occurs retrieving the current version.
   */
  public String getCurrentVersion() throws WebObjectsException;

  /**
   * Returns boolean value indicating whether the RalreRix metadata needs to be updated with
   * new project schema settings and logical size information.
   * 
   * @return Whether or not there have been updates made to the project schema.
   * @throws WebObjectsException Thrown when an error occurs checking on the status of updates.
   */
  public boolean needUpdate() throws WebObjectsException;

  /**
   * Use this method to update all projects in your RalreRix metadata with new project schema
   * settings and logical size information. You must update your indexes and store the logical sizes
   * of the tables in the metadata so that these sizes exist for use in calculating the intermediate
   * table sizes needed for the report.
   * 
   * @throws WebObjectsException Thrown when an error occurs updating the metadata.
   */
  public void updateMD() throws WebObjectsException;

  /**
   * Use this method to update the currently selected project in your RalreRix metadata with
   * new project schema settings and logical size information. You must update your indexes and
   * store the logical sizes of the tables in the metadata so that these sizes exist for use in
   * calculating the intermediate table sizes needed for the report.
   * 
   * @throws WebObjectsException Thrown when an error occurs updating projects.
   */
  public void updateProject() throws WebObjectsException;

  /**
   * Use this method to update all project-specific security within the metadata.
   * 
   * @throws WebObjectsException Thrown when an error occurs updating the security model.
   */
  public void updateSecurityModel() throws WebObjectsException;

  /**
   * Use this method to update the column headers, text description, gallery, or any other front-end
   * modification done in the Report Editor, Report Viewer, or other graphical user interfaces to
   * the back-end.
   * 
   * @throws WebObjectsException Thrown when an error occurs updating document definitions.
   */
  @Deprecated
  public void updateDocDefns() throws WebObjectsException;

  /**
   * Use this method to update the schedules and histories created for particular tasks (historyList
   * messages) that are saved to the RalreRix metadata.
   * 
   * @throws WebObjectsException Thrown when an error occurs checking for schedule updates.
   */
  public void updateHistoryListSchedules() throws WebObjectsException;

  /**
   * Use this method to update the localization settings and the language you are using for your
   * translations.
   * 
   * @throws WebObjectsException Thrown when an error occurs updating localization settings.
   */
  public void updateTranslations() throws WebObjectsException;

  /**
   * Sets the path where RalreRix writes a log of the error that occurred during the MD update
   * process.
   * 
   * @param logPath The path where RalreRix writes a log of the error that occurred during the
   *        MD update process.
   */
  public void setLogPath(String logPath);

  /**
   * Returns the path for the error log generated during the MD update process.
   * 
   * @return The path for the error log generated during the MD update process.
   */
  public String getLogPath();

  /**
   * Allows you to do full metadata, config, or project updates based on the command.
   * 
   * @param command MD Update Command.
   * @return The value of the XML file generated from the update.
   * @throws WebObjectsException Thrown when an error occurs completing the update.
   * 
   */
  public String update(int command) throws WebObjectsException;

  /**
   * Allows you to do full metadata, config, or project updates using the specified options.
   * 
   * @param command Metadata Update Command.
   * @param flag Update options.
   * @return The value of the XML file generated from the update.
   * @throws WebObjectsException Thrown when an error occurs completing the update.
   * 
   */
  public String update(int command, int flag) throws WebObjectsException;

  /**
   * Returns whether an MDX update is necessary.
   * 
   * @param allProjects A Boolean value indicating whether to check all projects.
   * @return Whether an MDX update is necessary.
   * @throws WebObjectsException Thrown when an error occurs checking for MDX source update status.
   */
  public boolean needMDXUpdate(boolean allProjects) throws WebObjectsException;

  /**
   * Updates the incremental security for the given privilege.
   * 
   * @param privilegeID ID of the privilege to be updated.
   * @throws WebObjectsException Thrown when an error occurs updating incremental security.
   */
  public void updateIncrementalPrivileges(int privilegeID) throws WebObjectsException;

}
