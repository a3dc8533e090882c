package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWExportSettings;

import java.util.Map;
import java.util.Set;

/**
 * Options sent with a document execution request: flag sets, filters and output modes.
 */
public interface RWSettings {
	
	/**
	 * Retrieves the object represented by this structure, the values of which are the constants defined in RWConstants
	 * @return type of this structure. 
	 */
	public int getType();
	
	/**
	 * Retrieves the Execution Flags associated with this object
	 * @return Execution flags as a sum of RWEF_XXX properties defined in this interface  
	 */
	public int getExecutionFlags();
	
	/**
	 * Sets the execution flags associated with this object. Please use setExecutionFlags() instead
	 * @param flags Execution flags in WEF_XXX format
	 */
	@Deprecated
	public void setExecitonFlags(int flags);
	
	/**
	 * Sets execution flags associated with this object.
	 * @param flags Execution flags in WEF_XXX format
	 */
	public void setExecutionFlags(int flags);
	
	
	/**
	 * Returns the result flags associated with this object. The result flags
	 * are used for filtering the information from the execution results. Not
	 * all information available from the server shall get uploaded. 
	 * Only the information suitable to what requested with result flags shall be available. 
	 * @return result flags for this object
	 */
	public int getResultFlags();
	
	/**
	 * Sets the result filtering flags.
	 * @param flags result flags in RWRF_XXX format defined in this interface.
	 */
	public void setResultFlags(int flags);	

	/**
	 * Retrieves the extended execution flags
	 * @return extended execution flags for this object
	 */
	public int getExecutionFlagsExtension();
	
	/**
	 * Sets execution flags extensions. The filtering About of the extended information
	 * depends on the value of the settings 
	 * @param flags extended execution flags in RWEFE_XXX format from this interface
	 */
	public void setExecutionFlagsExtension(int flags);
	
	/**
	 * Sets the filtering mode for the execution results 
	 * @param mode in RW_FILTER_XXX format from the interface
	 */
	public void setResultFilterMode(int mode);
	
	/**
	 * Sets the flags we want to have for JSON model context details retrieval
	 * @param flags see values in RWJMCD_XXX
	 */
	public void setJsonContextDetailFlags(int flags);

	/**
	 * Returns the flags set for JSON model context details retrieval
	 * @return flags, see values in RWJMCD_XXX
	 */
	public int getJsonContextDetailFlags();
	
	/**
	 * Retrieves the filtering mode for the execution results.
	 * @return current mode from the interface
	 */
	public int getResultFilterMode();
	
	/**
	 * Sets the names of RWNodes which properties we want to retrieve for instance template.
	 * Set names exactly as they are returned in RWNode.getName()
	 * @param nodes array of node names
	 */
	public void setInstanceTemplatePropertiesFilter(String [] nodes);
	
	/**
	 * Reads what nodes we want to return properties for on instance template level.
	 * @return array of node names
	 */
	public String[] getInstanceTemplatePropertiesFilter();
	
	/**
	 * Sets the names of RWNodes which properties we want to retrieve for nodes on the template.
	 * Set names exactly as they are returned in RWNode.getName()
	 * @param nodes array of node names
	 */
	public void setTemplatePropertiesFilter(String [] nodes);
	
	/**
	 * Reads what nodes we want to return properties for on template level.
	 * @return array of node names
	 */
	public String[] getTemplatePropertiesFilter();

	/**
	 * Adds Template Extendable parameters from settings to a builder
	 * @param builder - request builder
	 */
	public void addTemplateExtendableParams(WebXMLBuilder builder);
	
	/**
	 * Returns the flag set by setSaveToInbox.
	 */
	public boolean getSaveToInbox();
	/**
	 * Setter for the Save To Inbox flag. 
	 * The flag setting results in sending to the server the parameter which instructs the  
	 * server to build new request in the form-like manner. However, in return, the execution 
	 * results will still be returned as a result of analogical execution performed in the daisy-
	 * chained manner. 
	 * @param saveToInbox - the flag value
	 */
	public void setSaveToInbox(boolean saveToInbox);
	
	/**
	 * Returns True if the fresh DAEx execution is requested.
	 * @return boolean
	 */
	public boolean getFreshExecution();
	
	/**
	 * With the setting set to true, new DAEx execution shall be performed during the request execution.
	 * For threshold-based reports and documents, such execution shall recalculate the threshold
	 * Notes: currently it doesn't make any difference for the documents but we expect the implementation to change in the future
	 * @param freshExecution flag
	 */
	public void setFreshExecution(boolean freshExecution);
	
	/**
	 * Export options used with this request.
	 */
	public void setExportSettings(RWExportSettings exportSettings);
	
	/**
	 * Reports whether this request is set up for export.
	 */
	public boolean isExportMode();	
	
	
	/**
	 * By default it's false.
	 * In general it means it is allowed to re-execute outdated caches to ensure report data is in fact 
	 * reflecting the latest changes to Data Source.
	 * If value "false" is specified result flag can be combined with subset of following results only 
	 * to return data in the "read locked" cache: 
	 * WF_DEF_DEFN_TEMPLATE_XML,
	 * WF_DEF_DEFN_TEMPLATE,
	 * WF_DEF_DEFN_INSTANCE_XML,
	 * WF_DEF_DEFN_INSTANCE,
	 * WF_DEF_DATAONLY_IMODEL_XML, 
	 * WF_DEF_DATAONLY_PIE_XML,
	 * If one of results is excluded its data will be returned but without the data replication.  
	 * @param enabled (true/false)
	 */
	public void setPredictiveCaching(boolean enabled);	
	
	/**
	 * If "True" shall indicate to RW server that any data source caches assosiated wit this 
	 * report can be updated from DE and old caches assotiated with report can be re-executed
	 * @return boolean flag value
	 */
	public boolean getUpdateDSCaches();
	
	/**
	 * If "True" shall indicate to RW server that any data source caches assosiated wit this 
	 * report can be updated from DE and old caches assotiated with report can be re-executed
	 * @param updateDSCaches boolean flag value
	 */
	public void setUpdateDSCaches(boolean updateDSCaches);
	
	/**
	 * Returns the flag set by setNoDelatXML, which defaults to false.
	 */
	public boolean isNoDelatXML();

	/**
	 * Notes: this is used by White Label only !!! WL currently doesn't support DelatXML.
	 * The default value is false.
	 * Applies to all requests to get document or report by id.
	 * In general delatXML execution flag can be used to retrieve DelatXML for changed manipulation
	 * just after report was modified/manipulated in WL. 
	 * "No" return flag used to prevent delatXML in resulted response.
	 * By default initial request for report/document doesn't retrieve DelatXML.
	 * If not set client receives latest delatXML for the report/document which may be required by application
	 * for example when inline editing of report is used or after undoing changes.
	 * 
	 * @param noDelatXml boolean flag value
	 */
	public void setNoDelatXML(boolean noDelatXml);
	
	/**
	 * Untyped set that limits which units are returned.
	 */
	public void setUnitsFilter(Set filter);

	/**
	 * Takes two maps: one for unit properties and one for node filtering.
	 */
	public void setUnitsFilterProps(Map filter, Map nodesFilter);

	/**
	 * Untyped set that limits which controls are returned.
	 */
	public void setControlFilter(Set filter);

	/**
	 * Untyped set that limits the updated units returned.
	 */
	public void setUpdatedUnitsFilter(Set filter);
	
	/**
	 * Replaces the nodes filter that getNodesFilter returns.
	 */
	public void setNodesFilter(Set filter);
	
	/**
	 * Nodes filter entries are strings.
	 */
	public Set<String> getNodesFilter();
	
	/**
	 * Adds one string entry, leaving the existing filter in place instead of replacing it.
	 */
	public void appendNodesFilter(String filter);

	/**
	 * Delta string sent with the execution and read back by getExecutionDelta.
	 */
	public void setExecutionDelta(String deltas);
	
	public String getExecutionDelta();

	/**
	 * The mode can have one of the values: DO NOT CONVERT; CONVERT TO VI; CONVERT TO NUI.
	 * Expectation is that changing VI requires a request to send into RW in a hybrid compound document format, this is why it's not 
	 * possible to specify corresponding XML tags (refer to delta structure inside rwDocDef and rptDelta). 
	 * Potentially VI conversion will have some implications on the result consumed on the client side.
	 * For instance, if the report Id is passed again in the following request but freshExecution = false, it will result just in a reformatting of 
	 * the already cashed report.
	 * @param mode
	 */	
	public void setConvertFromVI(int mode);
	
	/**
	 * @return current conversion mode
	 */	
	public int getConvertFromVI();
	
	/**
	 * Untyped set that limits the updated objects returned.
	 */
	public void setUpdatedObjectsFilter(Set filter);

	/**
	 * Please use setJsonMode instead
	 * @param previousMessageId
	 */
	@Deprecated
	public void setPreviousMessageID(String previousMessageId);

	/**
	 * Please use getSelectorInfo instead
	 * @return previousMessageId
	 */
	@Deprecated
	public String getPreviousMessageID();

	/**
	 * Replaces the deprecated getPreviousMessageID.
	 */
	public SelectorInfo getSelectorInfo();

	/**
	 * Pairs with getSelectorInfo.
	 */
	public void setSelectorInfo(SelectorInfo selectorInfo);
	
	/**
	 * Turn on json mode if it's true, which means the json representation of report data and css will be returned
	 * @param jsonMode
	 */
	public void setJsonMode(boolean jsonMode);
	
	/**
	 * Return the value of json mode
	 * @return boolean
	 */
	public boolean isJsonMode();

	/**
	 * Clear all elements in partial CSS
	 */
	public void clearPartialCSS();
	
	/**
	 * Return the value of partial css styles
	 * Example:

	{
		"reportH,reportF": {
			"background-color": "#CCC"
		},
		"sectionH,sectionF": {
			"background-color": "#CCC"
		}
	}

	 * @return Map
	 */
	public Map<String, String> getPartialCSS();
	
	/**
	 * Set the value of partial css styles
	 * @param cssProp
	 */
	public void setPartialCSS(Map<String, String> cssProp);

	/**
	 * Untyped set used for slice filtering. addSliceFilterExtendableParams writes it to a request
	 * builder.
	 */
	public void setSliceFilter(Set set);
	
	/**
	 * Writes slice filter parameters into the given request builder.
	 */
	public void addSliceFilterExtendableParams(WebXMLBuilder builder);
	
	/**
	 * Writes units filter parameters into the given request builder.
	 */
	public void addUnitsFilterExtendableParams(WebXMLBuilder builder);
}
