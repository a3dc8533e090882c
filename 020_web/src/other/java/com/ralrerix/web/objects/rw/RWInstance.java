package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.RWDataSettings;
import com.ralrerix.web.objects.RWIterateSettings;
import com.ralrerix.web.objects.RWSettings;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebResultSettings;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionContentFormat;
import com.ralrerix.web.objects.WebSubscriptionTrigger;
import com.ralrerix.web.objects.WebVisualizationSettings;
import com.ralrerix.webapi.IContentConsumer;

import java.util.Set;

/**
 * An executing document. Node properties are written with setProperty, grouped by property-set
 * name. Document-owned properties go to PROPERTY_SET_DOCUMENT through setDocumentProperty.
 * getDefinition may load the definition, while getDefinitionNoLoad never causes a load.
 */
public interface RWInstance extends WebResultSetInstance {
	
	/** PROPERTY SETS **/
	
	/** 	RWDocumentProperties set is used to store properties whose owner is the document instead of each individual node.
	*/
	public static final String PROPERTY_SET_DOCUMENT = "RWDocumentProperties";
	

	/** 	FormattingPage property set.
	*/
	public static final String PROPERTY_SET_FORMATTING_PAGE = "FormattingPage";
	
	/**
	 * Returns the current RW Definition for this instance.
	 * @return
	 */
	 RWDefinition getDefinition() throws WebObjectsException ;

	/**
	 * Returns the current RWDefinition without causing it to be loaded.
	 */
	public RWDefinition getDefinitionNoLoad();

	/**
	 * Returns the data of this instance
	 * @return
	 */
	public RWData getData() throws WebObjectsException;

	/**
	 * Returns the results as XML String
	 * @return
	 */
	public String getResultsAsXML() throws WebObjectsException;

	/**
	 * Walks the instance with the given visitor under the given settings. Any failure surfaces as
	 * WebObjectsException.
	 */
	void iterate(RWVisitor visitor, RWIterateSettings settings) throws WebObjectsException;

	/**
	 * The saveAs methods take no flags or display-mode parameter. In this interface, these setters
	 * are the only way to supply those options, so set them before calling saveAs.
	 */
	void setSaveAsFlags(int saveAs);
	int getSaveAsFlags();

	void setSaveAsDisplayMode(int displayMode);
	int getSaveAsDisplayMode();

	/**
	 * Saves the instance in the specified folder
	 * @param folder The folder to save the document to
	 * @return The object saved
	 * @throws WebObjectsException
	 */
	public WebObjectInfo saveAs(WebFolder folder) throws WebObjectsException;

	/**
	 * Saves the instance in the specified folder with the given name and description
	 * @param folder The folder to save the document to
	 * @param name The name of the document
	 * @param description The description of the document
	 * @return The object saved
	 * @throws WebObjectsException
	 */
	public WebObjectInfo saveAs(WebFolder folder, String name,String description) throws WebObjectsException;

	/** 
	 * Saves the instance in the specified folder with the given name
	 * @param folder The folder to save the document to
	 * @param name The name of the document
	 */
	public WebObjectInfo saveAs(WebFolder folder, String name) throws WebObjectsException;
	
	/**
	 * The notify flag is stated only in the second overload. Use that one where notification
	 * matters.
	 */
	RWManipulation getRWManipulator() throws WebObjectsException;
	RWManipulation getRWManipulator(boolean notify) throws WebObjectsException;

	// ---------------------------------------------------------------------------------------------------------------------
	// Execution
	// ---------------------------------------------------------------------------------------------------------------------
	public int getResultFilterMode();
	
	/** 
		Sets the result filter mode.
	*/
	public void setResultFilterMode(int resultFilterMode);

	/**
	 * The execute flag is stated only in the second overload. Both overloads throw
	 * WebObjectsException.
	 */
	public RWMessage getMessage() throws WebObjectsException;
	public RWMessage getMessage(boolean execute) throws WebObjectsException;
	
	
	// ---------------------------------------------------------------------------------------------------------------------
	// Property Groups / Sets
	// ---------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Returns the document properties.
	 */
	public WebPropertyGroup getDocumentProperties()throws WebObjectsException;		
	
	
	/**
	 * Returns the properties of the given node
	 * @param nodeKey, the key of the node
	 */
	public WebPropertyGroup getProperties(String nodeKey) throws WebObjectsException;
	
	
	/**
	 * Sets a property of a node
	 * @param nodeKey, the key of the node
	 * @param propertySet, name of the property set that the property belongs to
	 * @param propertyName, name of the property
	 * @param propertyValue, value of the property
	 */
	public void setProperty(String nodeKey, String propertySet, String propertyName, String propertyValue) throws WebObjectsException;
	
	
	/** Sets a property of the document.
	 * @param propertySet name of the property set
	 * @param propertyName name of the property
	 * @param value value of the property
	 */
	public void setDocumentProperty(String propertySet, String propertyName, String value) throws WebObjectsException;

	
	// ---------------------------------------------------------------------------------------------------------------------
	// Subscriptions
	// ---------------------------------------------------------------------------------------------------------------------		
	
	/** subscribeTo the document */
	public void subscribe(WebSubscriptionTrigger trigger, WebSubscriptionAddress deliverTo, String subscriptionName, boolean enabled, String description, WebSubscriptionContentFormat contentFormat, boolean scheduled) throws WebObjectsException;
	

	/**
	 * Returns the graph object of the given node.
	 */
	public WebGraph getGraphObject(String nodeKey) throws WebObjectsException,IllegalArgumentException;

	/** Returns the graph object of the given node for the given format type.
	 */
	public WebGraph getGraphObject(String nodeKey,int formatType) throws WebObjectsException,IllegalArgumentException;
	
	/** 
	 * getExecutionMode returns the kind of execution that will occur with this document.
	 *  @return one of the values of {@link EnumRWExecutionModes}
	 */
	public int getExecutionMode();
	/**
	 * Takes one of the EnumRWExecutionModes values. getPDFData and getExcelData return buffers
	 * created while running in PDF or Excel mode, so set RW_MODE_PDF or RW_MODE_EXCEL before
	 * executing, not after.
	 */
	public void setExecutionMode(int newMode);
    
    /** Gets the PDF data created by the instance.
     * @return The byte array buffer which is created by the RWInstance when running in PDF mode
     */
    public byte[] getPDFData() throws WebObjectsException;

    
    /** Gets the Excel data created by the instance.
     * @return The byte array buffer which is created by the RWInstance when running in Excel mode
     */
    public byte[] getExcelData() throws WebObjectsException;

    /** Gets the export settings of this RWInstance
     * @return A RWExportSettings object
     */
    public RWExportSettings getExportSettings();
    
    /** Gets the export settings of this RWInstance for the specified view.
     * @return A RWExportSettings object
     */
    public RWExportSettings getExportSettings(int view);

    /** Determines if this instance is dirty.
     * @return true if the instance is dirty.
     */
    public boolean isDirty();
    
    /** Discards the state of the RWInstance.
     * @throws WebObjectsException
     */
    public void discardState() throws WebObjectsException;
    
    /** Same as discardState(), with the given force flag.
     * @param doForce
     * @throws WebObjectsException
     */
    public void discardState(boolean doForce) throws WebObjectsException;
    
	/**
	 * Key of the current layout. The definition also reports layouts through getCurrentLayout, and
	 * through getLayout for indexes 0 to getLayoutCount()-1.
	 */
	public String getCurrentLayoutKey();
	public void setCurrentLayoutKey(String currentLayoutKey);
	
	/**
	 * Data settings for execution. setUnitsFilter below takes a raw Set, so nothing checks at
	 * compile time that it holds key strings. The controls and nodes filters are typed
	 * Set<String>.
	 */
	public RWDataSettings getDataSettings();
	
	
	/** Sets the units to be updated by the execution. */
	public void setUnitsFilter(Set nodeKeys);

    /** Sets the controls filter of the execution. */
    public void setControlFilter(Set<String> dontUpdateThese);

    /** Sets the nodes filter of the execution. */
    public void setNodesFilter (Set<String> allPotentialTargets);
    
    /** Includes the filter units in the result of the execution. */
    public void includeFilterUnits();
    
    /** Gets the units that were updated by this execution. */
    public Set<String> getUpdatedUnits();
    
	
	
    /** retrieves the grid/graph settings */
    public WebResultSettings getGridGraphSettings();
 
    /** 
     * Gets the visualization settings of this instance.
     * @return A WebVisualizationSettings object.
     */
    public WebVisualizationSettings getVisualizationSettings() throws WebObjectsException;

    /** Gets the default grid/graph settings
     * @return The default grid/graph settings
     */
    public RWGridGraphSettings getDefaultGridGraphSettings();
    
    /** Gets the grid/graph settings for the given value.
     * @return The grid/graph settings.
     */
    public RWGridGraphSettings getGridGraphSettings(int panelStackKey);
    
    /**
     * Helper for secondary data providers. Unlike most accessors here, it declares no exception.
     */
    public RWSecondaryDataProviderHelper getSecondaryDataProviderHelper();


    /** 
	* Returns the export data of this instance */ 
    public byte[] getExportData() throws WebObjectsException;
    
    /** Sends the export data to the given content consumer. */
	public void sendExportData(IContentConsumer consumer) throws WebObjectsException;
	
	/**
	 * This method is for user to perform derivation on a selector.
	 * 
	 * @param selectorUnitKey		The key of the selector that will be operated on
	 * @param derivationType		The type of the derivation that will be performed
	 * @param comparisonType		The comparison type
	 * @param aggregationFunction	The aggregation function
	 * @param operand				The operand
	 * @param normalized			The normalized flag
	 */
	public String saveDerivedElements(String selectorUnitKey, String derivationType, String comparisonType, String aggregationFunction, String operand, boolean normalized) throws WebObjectsException, WebReportValidationException;
    
    /** 
     * Returns the incremental fetch settings for this doc
     * @see RWIncrementalFetchSettings
     */
	public RWIncrementalFetchSettings getIncrementalFetchSettings();
	
	
	/**
	 * Formatter for document details. getDocumentDetails below may throw WebObjectsException,
	 * while this getter declares none.
	 */
	public RWDetailsFormatter getDetailsFormatter();
 
	public RWDocumentDetails getDocumentDetails() throws WebObjectsException;
	
	/**
	 * returns if this document has multiple layouts or not
	 * @return
	 */
	public boolean isMultiLayout() throws WebObjectsException;

    /**
     * Three settings types are in play: getResultSettings returns RWSettings,
     * getGridGraphSettings() returns WebResultSettings, and getGridGraphSettings(int) returns
     * RWGridGraphSettings.
     */
    public RWSettings getResultSettings();

    /**
     * The bounds come in the order startRow, startColumn, endRow, endColumn. All four are int, so
     * swapping a row with a column still compiles.
     */
    public void setGridIncrementalFetch(String key, int startRow, int startColumn, int endRow, int endColumn);

    /**
     * The same bounds in the same order, with gridUnitLimit and unitCellLimit appended.
     */
    void setGridIncrementalFetch(String key, int startRow, int startColumn,
            int endRow, int endColumn, int gridUnitLimit, int unitCellLimit);

    /** Gets the time of the last update */
    String getLastUpdate();
    /* disable partial css for the grid/graph with the given key */
    public void disablePartialCSSForGridGraph(String key);
} // end class RWInstance
