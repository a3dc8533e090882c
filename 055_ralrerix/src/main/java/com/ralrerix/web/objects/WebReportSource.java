package com.ralrerix.web.objects;

import com.ralrerix.web.platform.PostedFile;

/**
 * Provides methods for executing a report.  You can use this interface to execute the same report 
 * repeatedly and specifying different parameters each time.
 * 
 */
public interface WebReportSource
{
	/**
	 * Executes an empty report. This is
	 * exactly equivalent to calling
	 * {@link #getNewInstance(java.lang.String)} with a report ID
	 * of 05B202B9999F4C1AB960DA6208CADF3D.
	 *
	 * @return a {@link com.ralrerix.web.objects.WebReportInstance} object corresponding
	 * to the new report instance.
	 *
	 * @throws WebObjectsException if any error occurs creating the instance.
	 */
	public WebReportInstance getNewInstance() throws WebObjectsException;
	
	
	
	
	/**
	 * Executes the specified report.
	 * 
	 * @param reportID the ID of the report. Note that this is
	 *                 <b>not</b> the name of the report, but the
	 *                 ID specified in the object information from
	 *                 the Object Manager API.
	 * 
	 * @return a {@link com.ralrerix.web.objects.WebReportInstance} object corresponding
	 *         to the new report instance.
	 * 
	 * @throws WebObjectsException if any error occurs creating the instance.
	 */
	public WebReportInstance getNewInstance( String reportID ) throws WebObjectsException;

	/**
	 * Creates a new instance of the report, with extra execution parameters and a request timeout.
	 *
	 * @param reportID the ID of the report
	 * @param extParams the extra execution parameters, or null
	 * @param requestTimeout the time the request may take, in seconds
	 */
	public WebReportInstance getNewInstanceEx(String reportID, String extParams, int requestTimeout) throws WebObjectsException;

	/**
	 * Executes a report as the given execution settings describe.
	 *
	 * @param settings the execution settings, from {@link #newExecutionSettings()}
	 * @return the new report instance
	 * @throws WebObjectsException if any error occurs creating the instance.
	 */
	public WebReportInstance getNewInstance( WebReportExecutionSettings settings ) throws WebObjectsException;

	/**
	 * Returns new, empty execution settings for {@link #getNewInstance(WebReportExecutionSettings)}.
	 */
	public WebReportExecutionSettings newExecutionSettings();

	/**
	 * Executes the specified report with the specified template ID.
	 *
	 * @param reportID the ID of the report. Note that this is
	 *                 <b>not</b> the name of the report, but the
	 *                 ID specified in the object information from
	 *                 the Object Manager API.
	 * @param templateID the ID of the template. Note that this is
	 *                 <b>not</b> the name of the template, but the
	 *                 ID specified in the object information from
	 *                 the Object Manager API.
	 *
	 * @return a {@link com.ralrerix.web.objects.WebReportInstance} object corresponding
	 *         to the new report instance.
	 *
	 * @throws WebObjectsException if any error occurs creating the instance.
	 */
	public WebReportInstance getNewInstanceFT( String reportID,String templateID ) throws WebObjectsException;	

	/**
	 * Retrieves an instance of a report that has previously been
	 * executed and is still in memory. 
	 * 
	 * <p>If the requested instance is not in memory
	 * then a new instance will be cloned from the report instance
	 * with the specified instance ID.
	 *
	 * @param instanceID the instance ID of a report instance. 
	 * 					 Note that this does not correspond
	 * 					 to the instance's name, but an ID
	 * 					 that is generated when the 
	 * 					 instance is created.
	 *
	 * @return a {@link com.ralrerix.web.objects.WebReportInstance} object corresponding
	 *         to the new report instance.
	 *
	 * @throws WebObjectsException if any error occurs creating the instance.
	 */
	public WebReportInstance getInstance( String instanceID ) throws WebObjectsException;

	/**
	 *	Retrieves an instance of a report that has previously been executed
	 *	and is still in memory. 
	 *
	 *	<p>If the requested instance is not in memory then a new instance 
	 *	will be cloned from the report instance with the specified instance ID.
	 *	You specify the version of the report instance, since the instance
	 *	may have changed since it was first created.  Note that this is part
	 *	of the check for validity of the report instance.  If the instance ID
	 *	specified corresponds to a report instance that has a different version
	 *	than the one specified here, the report will be re-created from 
	 *	the report instance with that ID.
	 *
	 *	@param instanceID the instance ID of a report instance. 
	 *					  Note that this does not correspond
	 *					  to the instance's name, but an ID
	 *					  that is generated when the 
	 *					  instance is created.
	 *
	 *  @param instanceVersion specifies the version of the report instance.
	 *
	 *	@return a {@link com.ralrerix.web.objects.WebReportInstance} object corresponding
	 *			to the new report instance.
	 *
	 *	@throws WebObjectsException if any error occurs creating the instance,
	 *			or if the <code>instanceID</code> is invalid.
	 *	
	 */
	public WebReportInstance getInstance( String instanceID, int instanceVersion ) throws WebObjectsException;

	
	/**
	 * Pass stateString to a WebReportSource to create a WebReportInstance based on 
	 * the stateString
	 * 
	 * @param stateString A report instance's State. The return value from WebReportInstance.getState()
	 * 
	 * @return WebReportInstance A WebReportInstance based on the stateString passed in as a parameter
	 */
	public WebReportInstance getInstanceFromState( String stateString ) throws WebObjectsException;
	
	/**
	 * Gives you access to the graph properties that you can set to
	 * affect the appearance of a graph in your Web page. 
	 * 
	 * <p>When the WebReportSource's value is retrieved,
	 * a WebGraphProperties object is returned.</p>
	 * 
	 * <p>Read / Write</p>
	 * 
	 * @return a {@link com.ralrerix.web.objects.WebGraphProperties} object that contains graph
	 * 		   settings that can be obtained and modified.

	 */
	public WebGraphProperties getGraphProperties();
	
	
	/**
	 * Returns an integer value specifying the execution mode.
	 * <ul>
	 * <li><code>DssXmlExecutionFlagRecordDataMarts</code> - request a report to record the data marts created during its execution.
     * <li><code>DssXmlExecutionFlagRecordSql</code> - record SQL statements that must be executed.
     * <li><code>DssXmlExecutionFlagInteractive</code> - execution is interactive and can be canceled at any time.
     * <li><code>DssXmlExecutionFlagCreatePromptAnswer</code> - answer prompts to a report.
     * <li><code>DssXmlExecutionFlagDesignMode</code> - design. No data will be returned.
     * <li><code>DssXmlExecutionFlagSQLOnly</code> - never execute the SQL. Only return what is already in the cache. 
     * If the report was not previously executed, no results will be returned.
     * <li><code>DssXmlExecutionFlagTemplateOnly</code> - execute only the template.
     * <li><code>DssXmlExecutionFlagSQLAtServer</code> - get SQL to execute but execute SQL only at server.
     * <li><code>DssXmlExecutionFlagSQLPlan</code> - get SQL plan from Intelligence Server.
     * <li><code>DssXmlExecutionFlagOverwriteFile</code> - save the result on the Intelligence server and overwrite the file.
     * <li><code>DssXmlExecutionFlagArchiveMode</code> - retrieve archived report results.
	 * </ul>
	 * 	
	 * @return an integer representing the execution flags you set for this report.
	 * 
	 * @see #setExecutionFlags(int) 
	 */
	public int getExecutionFlags();
	
	/**
	 * Specifies the execution mode.
	 * <ul>
	 * <li><code>DssXmlExecutionFlagRecordDataMarts</code> - request a report to record the data marts created during its execution.
     * <li><code>DssXmlExecutionFlagRecordSql</code> - record SQL statements that must be executed.
     * <li><code>DssXmlExecutionFlagInteractive</code> - execution is interactive and can be canceled at any time.
     * <li><code>DssXmlExecutionFlagCreatePromptAnswer</code> - answer prompts to a report.
     * <li><code>DssXmlExecutionFlagDesignMode</code> - design. No data will be returned.
     * <li><code>DssXmlExecutionFlagSQLOnly</code> - never execute the SQL. Only return what is already in the cache. 
     * If the report was not previously executed, no results will be returned.
     * <li><code>DssXmlExecutionFlagTemplateOnly</code> - execute only the template.
     * <li><code>DssXmlExecutionFlagSQLAtServer</code> - get SQL to execute but execute SQL only at server.
     * <li><code>DssXmlExecutionFlagSQLPlan</code> - get SQL plan from Intelligence Server.
     * <li><code>DssXmlExecutionFlagOverwriteFile</code> - save the result on the Intelligence server and overwrite the file.
     * <li><code>DssXmlExecutionFlagArchiveMode</code> - retrieve archived report results.
	 * </ul>
	 * 	
	 * @param executionFlags an integer whose value constitutes settings that are applied to a report's execution.
	 * 
	 */
	public void setExecutionFlags( int executionFlags );
	
	/**
	 * Returns an integer value specifying the result flags.
	 * <ul>
	 * <li><code>DssXmlGenerateReport</code> - save the result to the Intelligence server and do not overwrite the file.
     * <li><code>DssXmlIgnorePrivileges</code> - Obsolete
     * <li><code>DssXmlResultFlagRecursiveResolution</code> - Obsolete
     * <li><code>DssXmlResultFlagSqlWithoutPrompt</code> - SQL returned contains no variable statements.
     * <li><code>DssXmlResultFlagNoVisualStatus</code> - no Visual Insight options are returned.
     * <li><code>DssXmlResultFlagForceReportDescription</code> - force Intelligence Server to show a report description for any grid displayed.    
	 * <li><code>DssXmlResultFlagNoDisplayInfo</code> - do not send any formatting information to the grid.
	 * <li><code>DssXmlResultFlagKeepCurrentPage</code> - go to the current page displayed.
	 * <li><code>DssXmlResultFlagReplaceElementName</code> - include the element's name in the results.
	 * <li><code>DssXmlResultFlagElementListFromCachedResults</code> - return the list of elements based on previous results.
	 * </ul>
	 * 
	 * @return an integer specifying the result flags that are applied to the results of a report's execution.
	 * 
	 *  @see #setResultFlags(int)
	 */
	public int getResultFlags();
	
	/**
	 * Specifies the result flags.
	 *  <ul>
	 * <li><code>DssXmlGenerateReport</code> - save the result to the Intelligence server and do not overwrite the file.
     * <li><code>DssXmlIgnorePrivileges</code> - Obsolete
     * <li><code>DssXmlResultFlagRecursiveResolution</code> - Obsolete
     * <li><code>DssXmlResultFlagSqlWithoutPrompt</code> - SQL returned contains no variable statements.
     * <li><code>DssXmlResultFlagNoVisualStatus</code> - no Visual Insight options are returned.
     * <li><code>DssXmlResultFlagForceReportDescription</code> - force Intelligence Server to show a report description for any grid displayed.    
	 * <li><code>DssXmlResultFlagNoDisplayInfo</code> - do not send any formatting information to the grid.
	 * <li><code>DssXmlResultFlagKeepCurrentPage</code> - go to the current page displayed.
	 * <li><code>DssXmlResultFlagReplaceElementName</code> - include the element's name in the results.
	 * <li><code>DssXmlResultFlagElementListFromCachedResults</code> - return the list of elements based on previous results.
	 * </ul>
	 *  
	 * @param resultFlags an integer value whose settings are applied to the results of a report's execution.
	 * 
	 *  @see #getResultFlags()
	 */
	public void setResultFlags( int resultFlags );
	
	/**
	 * Retrieves additional information about a report instance in XML format that can be used by an object, such as
	 * a {@link com.ralrerix.web.objects.WebReportManipulation} object to manipulate a report instance.
	 * 
	 * @return a String containing the view settings in XML format.
	 * 
	 * @throws WebObjectsException if any error occurs retrieving the report view settings.
	 */
	public String getViewSettings() throws WebObjectsException;
	

	/**
	 * Specifies information about a report instance in XML format. This documentation 
	 * will contain the key information needed to create a report.
	 * 
	 * @param viewSettings a string containing the settings applied to a report instance
	 * 		in XML format.
	 * 
     * @throws WebObjectsException if any error occurs setting a report's view settings.
     * 
	 */
	public void setViewSettings( String viewSettings ) throws WebObjectsException;
	
	/**
	 * Returns information about the prompt that needs to be answered.
	 * Specifies information about a prompt that needs to be answered. 
	 * 
	 * <p>The prompt can be of simple or complex format.</p>
	 * 
	 * <p>Read-Write.</p>
	 * 
	 * @return a String containing information about the prompt that needs to be answered,
	 * 		in a simple or complex format.
	 * @see #setPromptAnswer(java.lang.String)
	 *
	 */
	public String getPromptAnswer();
	
	/**
	 * Specifies information about a prompt that needs to be answered. 
	 * 
	 * <p>The prompt can be of simple or complex format.</p>
	 * 
	 * <p>Read-Write.</p>
	 * 
	 * @param promptAnswer a String containing information about the prompt that needs to be answered,
	 * 		in a simple or complex format.
	 * @see #getPromptAnswer()
	 */
	public void setPromptAnswer( String promptAnswer );

	/**
	 * Gives you access to information about the grid's result window to retrieve data. 
	 * You can specify the first row, first column, and number of rows and columns to return.
	 * 
	 * <p>When the report's value is retrieved, a WebResultWindow object is returned.
	 * 
	 * <p>Read only.
	 * 
	 * @return a {@link com.ralrerix.web.objects.WebResultWindow} object pointing to a result
	 * 		window
	 */
	public WebResultWindow getResultWindow();
	
	
	
	/**
	 * Contains the name of the XSL style to be applied to the report.
	 * 
	 * <p>Read-write.</p>
	 * 
	 * @return a String containing the XSL style.
	 * 
	 * @see #setStyleXSL(java.lang.String)
	 */
	public String getStyleXSL();
	
	/**
	 * Contains the name of the XSL style to be applied to the report.
	 * 
	 * <p>Read-write.</p>
	 * 
	 * @param styleXSL a String containing the name of the XSL style.
	 * @see #getStyleXSL()
	 */
	public void setStyleXSL( String styleXSL );
	
	
	
	/**
	 * Return a WebProperties object, which contains report properties.
	 * 
     * <p>
     * When the report values are retrieved, a {@link com.ralrerix.web.objects.WebProperties}
     * object is returned.

	 * @return a WebProperties object, which contains report properties
	 */
	public WebProperties getReportProperties();
	
	
	/**
	 * Retrieves the element's source from the report. 
	 * 
	 * <p>This returns 
	 * information about what attribute's elements should be displayed in a prompt 
	 * or other report. The WebElementSource contains information about which attributes and
	 * report the elements are from, and any specified qualifications (as WebFilters)
	 * that may restrict which attribute elements are displayed.</p>
	 * 
	 * @param elementSourceID contains information about which attributes and a report's
	 * 		elements are from, and any specified qualifications (as {@link com.ralrerix.web.objects.WebFilter} objects)
	 *      that may restrict which attribute elements are displayed.
	 *             
	 * @return a {@link com.ralrerix.web.objects.WebElementSource} object containing information about which attributes
	 * 		and report the elements are from, and any specified qualifications
	 * 
	 */
	
	public WebElementSource getElementSource( String elementSourceID );
	
	/**
	 * Chooses a style specified by ID to apply to the report.
	 * 
	 * @param styleID the ID of the style.
	 * 
	 * @see #setStyleName(java.lang.String)
	 * @see #getStyleID()
	 */
	public void setStyleID( String styleID );
	
	/**
	 * Chooses a style specified by its name to apply to the report.
	 * 
	 * @param styleName the name of the style.
	 * 
	 * @see #setStyleID(java.lang.String)
	 * @see #getStyleName()
	 */
	public void setStyleName( String styleName );
	
	
	/**
	 * Returns the ID of the style applied to the report.
	 * 
	 * @return the ID of the chosen report style; returns <code>null</code> if 
	 * a style is not set to be applied to the report.
	 * 
	 */
	public String getStyleID();
	
	
	/**
	 * Returns the name of the style applied to the report.
	 * 
	 * @return the name of the chosen report style; returns <code>null</code> if 
	 * a style is not set to be applied to the report.
	 * 
	 */
	public String getStyleName();
	
	
	
	/**
	 * Refreshes the contents of the report. Specific instructions for refreshing the report
	 * are included in the report instance itself.
	 * 
	 *<p>This is equivalent to
	 * calling {@link #refresh(String, int)} with parameters
	 * <code>reportID</code> and <code>-1</code>.</p>
	 * 
	 * @param reportID the Report ID which indicates the report instance to be refreshed.
	 * 
	 * @return a WebReportInstance object to a refreshed report instance.
     *
     * @throws WebObjectsException if any error occurs refreshing the report.
     * 
	 */
	public WebReportInstance refresh( String reportID ) throws WebObjectsException;
	
	
	/**
	 * Refreshes the report instance version specified. Specific instructions for refreshing the report
	 * are included in the report instance itself. If the specified report instance version has been replaced in
	 * the Intelligence Server's memory by a different version, the report will be re-created from the 
     * same report instance as the one referenced by the specified version.
	 * 
	 * @param reportID the Report ID which indicates the report instance to be refreshed.
	 * @param reportInstanceVersion the instance version to specify which report instance to refresh.
	 * 
	 * @return a WebReportInstance object to a refreshed report instance.
     *
     * @throws WebObjectsException if any error occurs refreshing the report.
     * 
	 */
	public WebReportInstance refresh( String reportID, int reportInstanceVersion ) throws WebObjectsException;
	
	
	/**
	 * Refreshes the contents of the report. Specific instructions for refreshing the report
	 * are included in the report instance itself.
	 * 
	 * @param reportID the Report ID which indicates the report instance to be refreshed.
     * @param reopenPrompts specifies whether the prompts associated with the specified
	 * 		  report were reopened.  If <code>true</code>, all prompts are reopened with 
	 *        with the previous answers restored; otherwise, the same prompt instance is reused.
	 * 
	 * @return a WebReportInstance object to a refreshed report instance.
     *
     * @throws WebObjectsException if any error occurs refreshing the report.
     * 
	 */
	public WebReportInstance refresh( String reportID, boolean reopenPrompts ) throws WebObjectsException;
	
	/**
	 *Refreshes the report instance version specified. Specific instructions for refreshing the report
	 * are included in the report instance itself. If the specified report instance version has been replaced in
	 * the Intelligence Server's memory by a different version, the report will be re-created from the 
     * same report instance as the one referenced by the specified version.
	 * @param reportID the Report ID which indicates the report instance to be refreshed.
	 * @param reportInstanceVersion specifies which report instance to refresh.
	 * @param reopenPrompts specifies whether the prompts associated with the specified report were reopened.
	 * 	<ul>
	 * <li>If <code>true</code>, all prompts are reopened with the previous answers restored.
	 * <li>If <code>false</code>, the same prompt instance is reused.
	 * </ul>
	 * 
	 * @return a WebReportInstance object to a refreshed report instance.
     *
     * @throws WebObjectsException if any error occurs refreshing the report.
     * 
	 */
	public WebReportInstance refresh( String reportID, int reportInstanceVersion, boolean reopenPrompts ) throws WebObjectsException;

	/**
	 * Returns a new instance that runs the report of the given schedule.
	 */
	public WebReportInstance getInstanceFromSchedule(WebSchedule schedule) throws WebObjectsException;

	/**
	 * Returns a new instance that runs the report of the given subscription.
	 */
	public WebReportInstance getInstanceFromSubscription(WebSubscription subscription) throws WebObjectsException;

	/**
	 * Returns the settings applied when a document drills to a report.
	 */
	public RWDrill2ReportSettings getRWDrill2ReportSettings();

	/**
	 * Returns the value of a data import setting of the current project, or null when it is not set.
	 */
	public String getDIProjectSettings(int setId) throws WebObjectsException;

	/**
	 * Sets the execution mode the next instances are created with.
	 */
	public void setLastExecutionMode(int mode);

	/**
	 * Creates the instance of the report a document drills to.
	 */
	public WebReportInstance getInstanceFromRWDrill(RWDrill2ReportSettings drillSettings) throws WebObjectsException;

	/**
	 * Imports a file into a new cube, in the project folder given or in the default one.
	 */
	public WebReportInstance importCube(PostedFile file, String initialId, String description, int requestTimeout) throws WebObjectsException;

	public WebReportInstance importCube(PostedFile file, String projectId, String initialId, String secondId, String description, int requestTimeout) throws WebObjectsException;

	public WebReportInstance importCube(PostedFile file, String projectId, String initialId, String secondId, String description, String name, String connectMap, String serverName, int requestTimeout) throws WebObjectsException;

	/**
	 * Imports a file read from a path on the server into a new cube.
	 */
	public WebReportInstance importCube(String name, String initialId, String secondId, String projectId, String connectMap, String radioName, String serverName, long length, String inputData, String contentType,
			int requestTimeout) throws WebObjectsException;

	/**
	 * Imports the result of a query into a new cube.
	 */
	public WebReportInstance importCube(String initialid, String secondId, int requestTimeout, String sourceSQL) throws WebObjectsException;

	/**
	 * Imports the result of a report into a new cube.
	 */
	public WebReportInstance importCube(String name, String initialId, String secondId, String id, int requestTimeout, String description) throws WebObjectsException;

	/**
	 * Copies a cube into a new cube.
	 */
	public WebReportInstance importCube(String name, String initialid, String secondId, int requestTimeout) throws WebObjectsException;

	public WebReportInstance importCube(String name, String initialId, String secondId, String description, String id, int requestTimeout) throws WebObjectsException;

	/**
	 * Changes the data of an imported cube, replacing it or adding to it.
	 */
	public WebReportInstance changeImportedCube(int cubeId, String name, String projectId, String id, boolean replaceCube, String description, String chunkNumber, String flags, int length, String password) throws WebObjectsException;

	/**
	 * Uploads a wallet file for a data import.
	 */
	public String uploadWallet(PostedFile file, String projectId, String initialId, String secondId, String description, int requestTimeout, String password) throws WebObjectsException;

	/**
	 * Sets the mapping of the columns of a table of a cube.
	 */
	public String setCubeMapping(String initialid, String secondId, String tableName, String mapping) throws WebObjectsException;

	/**
	 * @return the content of the posted file, encoded as text
	 */
	public String getBinaryFileContent(PostedFile file, int maxFileLength, boolean isMIME, String encoding) throws WebObjectsException;

	/**
	 * Opens the report instance of a message in the history list.
	 *
	 * @param messageId the ID of the history list message
	 */
	public WebReportInstance getInstanceFromHistoryList(String messageId) throws WebObjectsException;

	/**
	 * Sets the view filter applied to the reports executed from this source; null sets none.
	 */
	public void setViewFilter(WebFilter filter);

	/**
	 * @return the view filter applied to the reports executed from this source, or null
	 */
	public WebFilter getViewFilter();
}
