package com.ralrerix.web.objects;

/**
 * A single execution of a report. It covers sync or async execution, results, template and filter
 * access, saving, and state persistence.
 */
public interface WebReportInstance {
  
  public abstract String getMessageID();

  public abstract int getStateID();

  public abstract int getStatus() throws WebObjectsException;

  /** Returns a WebTemplate object describing the Report template */
  public abstract WebTemplate getTemplate() throws WebObjectsException;

  /**
   * Returns a WebTemplate object describing the Report template based on the
   * filter.
   * 
   * @param useSavedViewFilter
   *          Load template that matches filter resulting from last report
   *          execution rather than report definition's view filter
   */
  public abstract WebTemplate getTemplate(boolean useSavedViewFilter)
  throws WebObjectsException;

  /**
   * Return a WebFilter object describing the Report filter.
   */
  public abstract WebFilter getFilter() throws WebObjectsException;

  /**
   * @param useSavedFilter
   *          Load filter resulting from last report render
   */
  public WebFilter getFilter(boolean useSavedFilter) 
  throws WebObjectsException;

  /**
   * When true, execution does not block. Status is then obtained by polling at
   * getPollingFrequency, up to getMaxWait.
   */
  public abstract boolean isAsync();

  public abstract void setAsync(boolean async);

  /** Timeout on Async call if Iserver does not return */
  public abstract int getMaxWait();

  /** Reset the timeout on Async Calls */
  public abstract void setMaxWait(int milis);

  /**
   * If the Report is running in Async mode The polling frequency in milis at
   * which the IServer is queried for the Reports status
   */
  public abstract int getPollingFrequency();

  /**
   * Interval in milliseconds between status queries in async mode.
   */
  public abstract void setPollingFrequency(int milis);

  /**
   * Get the execution results.
   */
  public abstract WebReportData getResults() throws WebObjectsException;

  /**
   * Execution results as an XML string, in contrast to the object model returned by getResults.
   */
  public abstract String getResultsAsXML() throws WebObjectsException;

  /** Get a combination of results and options for execution */
  public abstract int getResultFlags();

  /** Set a combination of results and options for execution */
  public abstract void setResultFlags(int type);

  /**
   * Describes which window of the results is rendered.
   */
  public abstract WebResultWindow getResultWindow();

  /**
   * Get the XSL to apply to the error xml returned on errors.
   */
  public abstract String getStyleXSL();

  /**
   * XSL applied to error XML.
   */
  public abstract void setStyleXSL(String StyleXSL);

  // ! Working Set for DrillMap
  public abstract WebWorkingSet getWorkingSet() throws WebObjectsException;

  /**
   * Gets the object responsible for manipulating view based on
   * multidimensionality
   */
  public abstract WebReportManipulation getReportManipulator()
  throws WebObjectsException;

  /**
   * Returns a WebGraph object from the current result.
   * 
   * @return the graph model object.
   */
  public abstract WebGraph getGraphObject() throws WebObjectsException;

  /**
   * Gets the current status of the Report instance.
   */
  public abstract int pollStatus() throws WebObjectsException;

  /**
   * Sets the save flags, see EnumDSSSaveFlags
   */
  public abstract void setSaveAsFlags(int flags);

  /**
   * Gets the save flags, see EnumDSSSaveFlags
   */
  public abstract int getSaveAsFlags();

  /** sets/gets the flag used when returning the object info hashtable */
  public abstract void setSaveAsDisplayMode(int mode);

  /**
   * Returns the mode set by setSaveAsDisplayMode.
   */
  public abstract int getSaveAsDisplayMode();

  /**
   * Save the Report Instance to the given folder
   */
  public abstract WebObjectInfo saveAs(WebFolder folder)
  throws WebObjectsException;

  /**
   * Save the Report Instance to the given folder with name and description
   */
  public abstract WebObjectInfo saveAs(WebFolder location, String name,
                                       String description) throws WebObjectsException;

  /**
   * Save the Report Instance to the given folder with name
   */
  public abstract WebObjectInfo saveAs(WebFolder location, String name) throws WebObjectsException;

  /**
   * Use to store a reference to a report instance. Use restoreState to load it.
   */
  public abstract String saveState();

  /**
   * Use to store a reference to a report instance. Use restoreState to load it.
   */
  public abstract String saveState(boolean stateID);

  /**
   * Use to load an ID previously stored with saveState() method.
   */
  public abstract boolean restoreState(String stateID);

  /**
   * Returns list of property sets whose properties can
   * be retrieved or set.
   */
  public abstract SimpleList getPropertySetFilter(int category);

  /**
   * Property sets of the given category.
   */
  public abstract WebPropertyGroup getPropertySets(int Category)
  throws WebObjectsException;

  /**
   * Sets one property, chosen by category and three filter strings.
   */
  public abstract void setProperty(int Category, String Filter0, String Filter1, String Filter2)
  throws IllegalArgumentException, WebObjectsException;

  /**
   * Resets the property chosen by category and two filter strings to its default.
   */
  public abstract void setDefaultForProperty(int category, String Filter0,
                                             String Filter1) throws IllegalArgumentException, WebObjectsException;

  /**
   * Column widths of the grid.
   */
  public abstract WebGridWidths getGridWidths() throws WebObjectsException;

  public abstract WebResultSettings getResultSettings();
}
