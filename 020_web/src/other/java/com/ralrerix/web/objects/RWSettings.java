package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWExportSettings;

import java.util.Set;

/**
 * Execution settings for a document instance: execution and result flags, filters, export and
 * inbox options, and partial-CSS and selector state.
 */
public interface RWSettings {

    public int getType();

    public int getExecutionFlags();

    /**
     * Misspelled duplicate of setExecutionFlags; implementations must keep both behaving the same.
     */
    public void setExecitonFlags(int executionFlags);

    public void setExecutionFlags(int executionFlags);

    public int getResultFlags();

    public void setResultFlags(int defaultResultFlags);

    /**
     * Set the filter mode. This filter mode determines which result flags
     * are used when retrieving the instance.
     * 
     * @param mode the new mode to set
     */
    public void setResultFilterMode(int mode);

    /**
     * Returns the filter mode. This filter mode determines which result flags
     * are used when retrieving the instance.
     *
     * @return the current filter mode
     */
    public int getResultFilterMode();

    /**
     * The instance filter is the one used to build the template property request; the plain
     * template filter is only stored.
     */
    public void setInstanceTemplatePropertiesFilter (String[] templatePropertyFilter);

    public String[] getInstanceTemplatePropertiesFilter();

    public void setTemplatePropertiesFilter (String[] templatePropertyFilter);

    public String[] getTemplatePropertiesFilter();

    /**
     * Adds an element for each selected template property set that the property group definition
     * knows.
     */
    public void addTemplateExtendableParams(WebXMLBuilder wxb);

    /**
     * Returns whether or not the instance will be saved to the users inbox.
     * 
     * @return boolean -      true: the instance will be saved to the user's inbox
     *                        false: the instance won't be saved to the user's inbox
     */
    public boolean getSaveToInbox();

    /**
     * Set if the instance should be saved to the user's inbox.
     * 
     * @param value
     *      boolean -        true: instance will be saved to the user's inbox.
     *                      false: instance won't be saved to the user's inbox
     */
    public void setSaveToInbox(boolean value);

    /**
     * Returns whether or not a fresh instance will be created.
     * 
     * @return boolean -      true: a fresh instance will be created
     *                        false: a fresh instance won't be created
     */
    public boolean getFreshExecution();

    /**
     * Set if a fresh instance should be created.
     * 
     * @param value
     *      boolean -        true: a fresh instance will be created
     *                      false: a fresh instance won't be created
     */
    public void setFreshExecution(boolean value);

    
    /**
     * Set the export settings to export an unsaved instance.
     * @param value the export settings
     */
    public void setExportSettings(RWExportSettings value);
    /**
     * Return if this is actually exporting an unsaved instance.
     * @return true if the settings type is an export type
     */
    public boolean isExportMode();
    
    /**
     * Sets whether the data source caches will be refreshed or not during the execution
     * @param bUpdateCaches whether the data source caches will be refreshed or not
     *  during the execution
     */
    public void setUpdateDSCaches(boolean bUpdateCaches);
    /**
     * Returns whether the data source caches will be refreshed or not during the execution
     * @return boolean showing whether the data source caches will be refreshed
     *  or not during the execution
     */
    public boolean getUpdateDSCaches();
    
    /**
     * Sets units filter.
     * @param units The units to filter 
     */
    public void setUnitsFilter(Set units);

    /**
     * Adds the units, controls and nodes filters to the webxmlbuilder
     * @param wxb - used for building the xml
     */
	public void addUnitsFilterExtendableParams(WebXMLBuilder wxb);

	/**
	 * A null set clears the filter. Any non-empty units, control or nodes filter makes the request
	 * ask for partial data.
	 */
	public void setControlFilter(Set controls);
	public void setNodesFilter(Set filteredNodes);
    
	public void setExecutionDelta(String executionDelta);
	public String getExecutionDelta();
	
	/**
	 * Kept on the selector info, which is created on demand if absent.
	 */
	public void setPreviousMessageID(String prevousMsgID);
	public String getPreviousMessageID();
	
    /**
     * clear the partial css info
     */
    public void clearPartialCSS();
    
    /**
     * Returns the selector information of these settings.
     */
    public SelectorInfo getSelectorInfo();

    public void setSelectorInfo(SelectorInfo oldbSelectionInfo);

	 
}
