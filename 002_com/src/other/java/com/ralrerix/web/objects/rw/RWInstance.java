package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.MojoRWUpdatedObjectsSettings;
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
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Map;
import java.util.Set;

/**
 * <p>Represents an iol result of a report - for use with the RW
 * rendering engine and related objects.
 * </p>
 * <p>
 *    <b>Document property sets: </b>
 *    The RW Document property set is appended directly to the REPORTID request. ex: REPORTID=1&RWDocumentProperty_PropertyName=1.
 * </p><p>
 *    <b>Page by property sets: </b>
 *    The Page by property set is appended directly to the SETTINGS request. ex: SETTINGS=1&PageByIndex_PageID=PX@1.
 * </p>
 */
 
public interface RWInstance extends WebResultSetInstance
{
    
    /**
     * Scope name for document properties. It is one of the two values setProperty accepts for
     * pSetScope. In a request, each property is sent after REPORTID as RWDocumentProperty_<name>,
     * for example REPORTID=1&RWDocumentProperty_PropertyName=1.
     */
    public static final String PROPERTY_SET_DOCUMENT = "RWDocumentProperties";

    /**
     * Property set name that can be passed to getProperties to read the formatting-page group.
     */
    public static final String PROPERTY_SET_FORMATTING_PAGE = "FormattingPage";
    
	/**
	 * @return the definition of this document
	 */
	
	public RWDefinition getDefinition() 	throws WebObjectsException;	
	
	/**
	 * @return the definition without having to execute a get call
	 */
	public RWDefinition getDefinitionNoLoad();	
	
	/**
	 * Result data of the document, as opposed to getDefinition's structure. It can throw
	 * WebObjectsException.
	 */
	public RWData getData() 	throws WebObjectsException;

	
	/**
    * <p>
    *    For internal use only.
    * </p>
    * @return the XML representation of the data for the result.
    */	 
	public String getResultsAsXML() 	throws WebObjectsException;
	
	/**
	 * Walks the document with the visitor. iterateSettings controls the walk, and both arguments
	 * are final.
	 */
	public void iterate(final RWVisitor visitor, final RWIterateSettings iterateSettings)
	throws WebObjectsException ;

	/**
	 * Bit mask that getSaveAsFlags reads back. Combine the REPORTDEFSAVEAS_ bits listed there with
	 * OR, for example ISPROMPTED together with DATADRIVEN.
	 */
	public void setSaveAsFlags( final int oflags ) ;
	
	/**
	 * @return a mask composed of one or more of
	 * <ul>
	 *   <li>REPORTDEFSAVEAS_ISPROMPTED - Prompt the user for new property at runtime
	 *                                    (otherwise use the data given through saveAs).</li>
	 *   <li>REPORTDEFSAVEAS_DATADRIVEN - Let the content be any "dirty" cached definition 
	 *                                    associated with the report in Web memory, or
	 *                                    derived from a given instance.
	 *                                    Otherwise, pull the last committed report definition from 
	 *                                    MD and overwrite the active definition in
	 *                                    memory and set it.</li>
	 *   <li>REPORTDEFSAVEAS_GRNASNODE - Default is to use the GRN as the MD GUID
	 *                                    of the grid subtemplate.  This 
	 *                                    overrides it by generating new GUIDs
	 *                                    subtemplate templates.</li>
	 *   <li>REPORTDEFSAVEAS_POINTBASE - Add the DB suffix to the URL.<li>
	 *   <li>REPORTDEFSAVEAS_IMMEDPROP - display immediate resolution property page upon saving report.<li>
	 * </ul>
	 */
	public int getSaveAsFlags() ;

	/**
	 * Stored for getSaveAsDisplayMode, which is used with RDB export.
	 */
	public void setSaveAsDisplayMode(final int oinDisplayMode) ;
			
	/**
	 * For use with RDB Export.
	 */
	public int getSaveAsDisplayMode() ;


	/**
	 * Save this instance as a real report in MD in the given folder.
	 */
	public WebObjectInfo saveAs( WebFolder folder ) 		throws WebObjectsException;

	/**
	 * As with saveAs(folder, name), but also sets the description of the new report.
	 */
	public WebObjectInfo saveAs( WebFolder folder, 
		                          final String name,
		                          final String description ) 		throws WebObjectsException;

	/**
	 * Save this instance as a real report in MD.
	 * Either the name of the report or the folderID is 
	 * passed in, and the other is retrieved from this instance.  They
	 * should never be both null, but if they are, then this method
	 * signals to use a default value for the given parameter(s).
	 * @throws WebObjectsException if one of the following occurs: <ul>
	 *    <li>The report is not a new report (i.e. getIncludeGUID() == false)</li>
	 *    <li>The folder does not exist in MD.</li>
	 *    <li>The user does not have permission to modify the folder.</li>
	 *    <li>A report by the same name already exists within the folder.<li>
	 *    </ul>    
	 * @return the new reportobject
	 */
	public WebObjectInfo saveAs( WebFolder folder, 
		                          final String name ) 		throws WebObjectsException;
	
	/**
     * For internal use only. Save report instance to a managed dataset destination
     * 
     * @param managedDatasetId
     * @param name
     * @param description
     * @param replaceData
     * @param projectId
     * @return String the managed dataset ID
     * @throws WebObjectsException
     * @throws MSTRWebAPIException
     */
	public String saveAsForManagedDataset(String managedDatasetId, String name, String description, boolean replaceData, String projectId) throws WebObjectsException, MSTRWebAPIException;
	
	/**
	 * Save the definition of this object within a report segment.
	 * Text prompts contained within this report are turned into segment parameters of type Text
	 * The segmentType value should either be: 1) REPORTDEFSAVEAS_SEGMENTTYPE_CODE or 2) REPORTDEFSAVEAS_SEGMENTTYPE_XML
	 * Pass null for the folder and segmentID if none are provided. Code segment is not supported in multi-nodes environment.
	 */
	public String saveAsSegment(WebFolder folder,	final String name, final String description, final int segmentType, final String segmentID) 	throws WebObjectsException;
	
	/**
	 * Same as the overload below, with the clone choice left to the implementation.
	 */
	public RWManipulation getRWManipulator()  			throws WebObjectsException ;
	/**
	 * The cloneIt argument chooses between a cloned manipulator and the default one.
	 */
	public RWManipulation getRWManipulator( final boolean cloneIt )  	throws WebObjectsException;

  /**
   * Toggles the result filtering on the report to the given newMode.  This
   * function is not appropriate if the report is a result set because this does not
   * preserve the report definition that is passed into this function.
   * Important after this is called, the report must be re-executed in order to see
   * the changes applied to the report.
   * @param newMode One of:<ul>
   * <li>REPORT_RESULTFILTERMODE_EXCLUDE - remove any filters from the result set.
   * <li>REPORT_RESULTFILTERMODE_INCLUDE - ignore the layout and the definition and return all
   * results from the database.
   * </ul>
   */
  public void setResultFilterMode( final int newMode ) ;
  
  /**
   * 
   * @return one of
   * <ul>
   * <li>REPORT_RESULTFILTERMODE_EXCLUDE
   * <li>REPORT_RESULTFILTERMODE_INCLUDE
   * </ul>
   */
  public int getResultFilterMode() ;
  
  /**
   * Returns the message section of this instance, if any.   
   * @return the RWMessage object or null
   */
  public RWMessage getMessage()    		throws WebObjectsException ;
  /**
   * Overload of getMessage that takes a force flag. The no-argument form may return null.
   */
  public RWMessage getMessage( final boolean force ) 	throws WebObjectsException ;
  
  /**
   * Returns the entire document property set for the result of this report.
   */
  public WebPropertyGroup getDocumentProperties() throws WebObjectsException;

  /**
   * Returns the property specified.
   */
  public WebPropertyGroup getProperties( final String propertySet ) throws WebObjectsException;
  
  /**
   * Sets the specified property.
   * @param pSetScope One of WebObjectsConstants.DHTML_PROPERTYSET_REPORT or PROPERTY_SET_DOCUMENT
   * @param pName The name of the property to set.
   * @param pID The id of the property to set.
   * @param value The value of the property to set.
   */
  public void setProperty( final String pSetScope, final String pName, final String pID, final String value ) throws WebObjectsException;
  
  /**
   * Sets the specified document property.
   * @param pName The name of the property to set.
   * @param pID The id of the property to set.
   * @param value The value of the property to set.
   * @throws com.ralrerix.web.objects.WebObjectsException
   */
  public void setDocumentProperty( final String pName, final String pID, final String value ) throws WebObjectsException;

  /**
   * Subscribes this instance with the given trigger, address and content format.
   */
  public void subscribe( WebSubscriptionTrigger trigger, WebSubscriptionAddress address, String name, boolean sendNow,
		  String description, WebSubscriptionContentFormat contentFormat, boolean compress ) throws WebObjectsException;
  
  /**
   * This function returns a WebGraph with the given key, if it exists, 
   * throws WebObjectsException if the grid/graph is not a grid graph
   * @throws IllegalArgumentException if a matching grid is not found in the document
   * @throws WebObjectsException if a trying to create a webgraph from a regular grid
   */
  public WebGraph getGraphObject(String key) throws WebObjectsException, IllegalArgumentException;
  
  /**
   * This function returns a WebGraph from the matching grid/graph, if a grid/graph is set as a 
   * subsequent action for a regular grid, a grid object is instead of a graph object is returned
   * if the grid/graph is not a grid graph
   * @throws IllegalArgumentException if a matching grid is not found in the document
   * @throws WebObjectsException if a trying to create a webgraph from a regular grid
   */
  public WebGraph getGraphObject(String key, int clientID) throws WebObjectsException, IllegalArgumentException;
  
  /**
   * @return the default execution mode
   * one of:
   * REPORTEXECUTIONMODE_STANDARD
   * REPORTEXECUTIONMODE_INCREMENTALFETCH
   * REPORTEXECUTIONMODE_APPENDRESULS
   */
  public int getExecutionMode();
  
  /**
   * @param value is one of:
   * REPORTEXECUTIONMODE_STANDARD
   * REPORTEXECUTIONMODE_INCREMENTALFETCH (Analytical engine only)
   * REPORTEXECUTIONMODE_APPENDRESULS (Analytical engine only)
   */
  public void setExecutionMode(int value);
  
  /**
	 * For internal use only.
	 * Returns the bytes of PDF data for the given report instance.
	 */
  public byte[] getPDFData() throws WebObjectsException;
  
  /**
	 * For internal use only.
	 * Returns the bytes of XLS data for the given report instance.
	 */
  public byte[] getExcelData() throws WebObjectsException;
  
  /**
   * Export settings whose mode, grid key and slice ID decide what gets exported.
   */
  public RWExportSettings getExportSettings();
  /**
   * Same, for a given type. The grid key and slice ID only mean something in the modes
   * RWExportSettings documents.
   */
  public RWExportSettings getExportSettings(final int type);
  
  /**
   * @return 
   *   <ul>
   *     <li>true if the instance's formatting being refreshed is different
   *         from that at its creation.</li>
   *     <li>false if they have remained the same.</li>
   *   </ul>
   */
  public boolean isDirty() ;

  /**
   * Resets all formatting and filter changes to its last baseline
   * since the instance was first created. 
   *
   */
  public void discardState() throws WebObjectsException ;
  
  /**
   * Resets all formatting and filter changes to its last baseline
   * since the instance was first created, with control over whether to keep
   * or discard the selections. 
   *
   */  
  public void discardState(final boolean keepSelection) throws WebObjectsException ;
  
  /**
   * Returns the current layout of this editor configuration. If there is only one layout, it returns it.
   */
  public String getCurrentLayoutKey();
  
  /**
   * Sets the current layout of this editor configuration. If key doesn't correspond to an existing
   * layout key, the first layout is made current.
   */
  public void setCurrentLayoutKey(final java.lang.String key);
  
  /**
   * Prepares the state of the document to perform a refresh call.
   */
  public RWDataSettings getDataSettings();

  /**
   * Sets a filter of units to use when updating state between iServers.
   * From the grid/graph, this includes everything that makes into
   * the grid subtemplate and filter.  
   * If settings are not set or previously set, it copies the entire result
   * context of this document (but not the formatting context).
   */
	public void setUnitsFilter(final Set units);
  
  /**
   * Sets a filter of units to use when updating state between iServers.
   * This is the same as the above function, except that the key properties
   * of the units do not need to be resolved.
   */
	public void setUnitsFilterProps(final Map unitsFilterProps, final Map unitNameToID);		

  /**
   * This function tells the engine to only execute the specified controls, and to 
   * ignore other controls on the document.  The default for a refresh call is ALL
   * subtotals and if's prevail. 
   */
	public void setControlFilter(final Set<String> controls);  

	/**
	 * Similar to setUnitsFilter(), except that this is specifically
	 * for those units that have been updated.
	 */
	public void setUpdatedUnitsFilter(final Set<String> units);
	
	/**
	 * This function is to set the updated objects filters in order to filter based on view filter in mobile world
	 * 
	 * @param objects
	 */
	public void setUpdatedObjectsFilter(final Set<MojoRWUpdatedObjectsSettings> objects);	
	
	/**
   * This function is tell the engine to update the document using nodes filters.
   */
	public void setNodesFilter(final Set<String> nodes);
	
	/**
	 * Includes the result of the filter units execution when performing the export.
	 */
	public void includeFilterUnits();
	
  /**
   * This function is to specify that only units corresponding to specific unit keys
   * are included in a refresh.  This is essentially applying the units filter
   * to the document OR'd with the already existing 'updated' units filters. 
   * @see RWDataSettings.setUpdatedUnits
   */
	public Set<String> getUpdatedUnits();
	
	/**
	 * Settings shared by grid/graph results. The RWGridGraphSettings getters below return the
	 * per-client variant.
	 */
	public WebResultSettings getGridGraphSettings();
	
	/**
	 * Can throw WebObjectsException, unlike the settings getters around it.
	 */
	public WebVisualizationSettings getVisualizationSettings() throws WebObjectsException;
	
  /**
   * Settings used when no client ID is given.
   */
  public RWGridGraphSettings getDefaultGridGraphSettings();
  /**
   * Per-client settings. The same client ID is taken by getGraphObject(key, clientID).
   */
  public RWGridGraphSettings getGridGraphSettings(int clientID);
  
	/** 
	 * For internal use only, and not part of our public API.
	 * A package-level helper for the result object descendants to use in implementing the
	 * getSecondaryDataProviderHelper(type) method.
	 *<p>
	 * For internal use by mstr beans only
	 * If type is not supported, null is returned or an exception may be thrown.
	 * This function is unable to access the reportexecutionhelperinterface
	 */
	public RWSecondaryDataProviderHelper getSecondaryDataProviderHelper();
	
	  /**
	 * For internal use only.
	 * Returns the bytes of ALL data for the given report instance.
	 */
  public byte[] getExportData() throws WebObjectsException; 

  
  /**Write the executed data directly to the sender.  
   * This avoids having to create a byte[] to pass the information to the web server
	 * @param sender the content consumer 
	 * @throws WebObjectsException
	 */
	public void sendExportData(final IContentConsumer sender) throws WebObjectsException;
	
  /**
   * Save this report as derived elements in MD, save
   * as custom list or directy link with the source object.
   * @param name The name of the report.
   * @param folderID The folder ID within report must be saved.
   * @param description The description of the report.
   * @param sourceID The source ID of the result instance.
   * @param targetID The target of the result instance.
   * @param isSaveAsCustomList <ul>
   *    <li>TRUE: save derived attribute to custom list (and add new relation).</li>
   *    <li>FALSE: save derived attribute as direct link (and add new relation).</li>
   *    </ul>    
   * @return the report ID.
   */
  public String saveDerivedElements(String name, String folderID, String description, String sourceID, String targetID, boolean isSaveAsCustomList) throws WebObjectsException, WebReportValidationException;
  
  /**
   * Incremental fetch state, configured through setGridIncrementalFetch.
   */
  public RWIncrementalFetchSettings getIncrementalFetchSettings();

  /**
   * Formatter used for document details output.
   */
  public RWDetailsFormatter getDetailsFormatter();
  
  /**
   * Returns a WP XML string consisting of document details.  
   * <p/>
   *  WEB Property DTD:  
   *  <p/>
   * <!ELEMENT All (DocumentDefinition)?>
   * <p/>
   *<!ELEMENT DocumentDefinition ( ( ( (Page* |Window*
   * ) | TargetTree) ))>
   * <p/>
   *<!ATTLIST DocumentDefinition
   * <p/>
   *          Key ID
   * <p/>
   *          DIMTY ( ON | OFF ) "OFF"
   * <p/>
   *          ID   ID
   * <p/>
   *          R   0
   * <p/>
   *          C   0
   * <p/>
   *          parKey  ID    #IMPLIED
   * <p/>
   *        seedUnitKey  ID    #IMPLIED
   * <p/>
   *          Name  CDATA   "Document"
   * <p/>
   *          parID  ID    #IMPLIED
   * <p/>
   *          IsPublic ( ON | OFF ) "OFF"
   * <p/>
   *          isHidden ( ON | OFF ) "OFF"
   * <p/>
   *        createdBy CDATA #IMPLIED
   * <p/>
   *             createdOn CDATA  #IMPLIED
   * <p/>
   *        modifiedBy CDATA #IMPLIED
   * <p/>
   *             modifiedOn CDATA #IMPLIED
   * <p/>
   *          targetSetLimit CDATA "0"
   * <p/>
   *          contextKey ID    #IMPLIED
   * <p/> >
   * @throws WebObjectsException
   */
	public RWDocumentDetails getDocumentDetails() throws WebObjectsException;
	
	/**
	 * return text string indicating the time used in rendering previous refresh of this document.
	 */
	public String getLastUpdate();
	
	/** 
	 * Returns whether this is a multi-layout report.  This is used by the UI to decide whether we
	 * should enable layout switching UIs.
	 */
	public boolean isMultiLayout() throws WebObjectsException;
	
	/**
	 * Result settings of this instance.
	 */
	public RWSettings getResultSettings();
	
	/**
	 * Used to configure incremental fetch (rw viewing capability) for any grid on the
	 *  instance except for facet grids   
	 * @param boundedSourceKey
	 * @param aggregationIndexFirstNode
	 * @param profileIndexFirstNode
	 * @param pageSliceSize
	 * @param skipSlices
	 */
	public void setGridIncrementalFetch(java.lang.String boundedSourceKey,
			int aggregationIndexFirstNode, int profileIndexFirstNode, int pageSliceSize,int skipSlices);

	
	/** Used to configure incremental fetch (rw viewing capability) for a
	 *  specific grid on the instance.  
	 *  The parameters pageSliceSize and skipSlices are used to implement 
	 *  the mobile dashboard specific incremental fetch strategy.
	 * @param boundedSourceKey maps to i2_gridID
	 * @param aggregationIndexFirstNode maps to i2_row
	 * @param profileIndexFirstNode maps to i2_col
	 * @param pageSliceSize maps to i2_pageSliceSize
	 * @param skipSlices maps to i2_skipSlices
	 */
	public void setGridIncrementalFetch(java.lang.String boundedSourceKey,
			int aggregationIndexFirstNode, int profileIndexFirstNode, int pageSliceSize,int skipSlices, int specificGridIndex, int childGridIndex);
	
	
	/** 
	 * Returns a JSON string representing the RWInstance object.
	 */
	public String getResultsAsJson(int flags) throws WebObjectsException;
	
	/**
	 * State ID of this instance.
	 */
	public void setStateID( int stateID );

    /**
     * Pairs with getSupportsUndo, which returns the value set here.
     */
    public void setSupportsUndo( boolean supportsUndo );

	public boolean getSupportsUndo();

	/**
	 * Used to disable PartialCSS for a specific grid
	 * @param gridInstKey for GridInstanceKey torals request arg
	 */
	public void disablePartialCSSForGridGraph(String gridInstKey);
}
