/*
 * Declares the operations a report instance exposes on top of the view-instance and result-set
 * contracts it extends. These cover its template and filters, results as objects or XML/JSON
 * strings, and exports as byte arrays or strings. They also cover saving to a folder or in place,
 * property sets, subscriptions, datamart and cube details, and job, gateway and inbox settings.
 * Many settings are get/set pairs of plain ints (result flags, save-as flags, display mode,
 * execution mode, job id, inbox result flags). Most calls that reach report contents declare
 * WebObjectsException as their checked failure.
 */
package com.ralrerix.web.objects;

import com.ralrerix.webapi.IContentConsumer;

import java.util.List;

public interface WebReportInstance
  extends WebViewInstance, WebResultSetInstance
{
  
  /**
   * Marked deprecated, as is getFilter(boolean) below; the no-argument getFilter() is the
   * undeprecated filter accessor in this interface.
   */
  @Deprecated
  public abstract WebTemplate getTemplate(boolean isSchemaBound) throws WebObjectsException;

  public abstract WebFilter getFilter() throws WebObjectsException;
  
  @Deprecated
  public abstract WebFilter getFilter(boolean applyBaseFilter) throws WebObjectsException;

  
  /**
   * Results come as a WebReportData object here, or as XML or JSON strings in the methods that
   * follow.
   */
  public abstract WebReportData getResults() throws WebObjectsException;
  
  
  public abstract String getLogMessageAsXML() throws WebObjectsException;
  
  
  public abstract String getResultsAsXML() throws WebObjectsException;
  
  
  public abstract String getResultsAsJSON() throws WebObjectsException;
  
  
  /**
   * Unlike the no-argument overload, this one returns Object rather than String, so callers must
   * check the runtime type before using the result.
   */
  public abstract Object getResultsAsJSON(int flags) throws WebObjectsException;

  /**
   * The result flags are a plain int with no checked exception on either accessor.
   */
  public abstract int getResultFlags();

  public abstract void setResultFlags(int resultFlags);

  
  public abstract WebResultWindow getResultWindow();
  
  
  public abstract WebWorkingSet getWorkingSet() throws WebObjectsException;

  /**
   * Two overloads; the second adds a saveAsPrompts switch and otherwise has the same signature.
   */
  public abstract WebReportManipulation getReportManipulator() throws WebObjectsException;
  public abstract WebReportManipulation getReportManipulator(boolean saveAsPrompts) throws WebObjectsException;
  
  
  public abstract WebGraph getGraphObject() throws WebObjectsException;
  
  
  /**
   * The save-as flags and display mode are held as get/set int pairs next to the saveAs and
   * directSave operations.
   */
  public abstract void setSaveAsFlags(int flags);
  
  public abstract int getSaveAsFlags();

  public abstract int getSaveStateID();
  
  
  public abstract void setSaveAsDisplayMode(int mode);
  
  public abstract int getSaveAsDisplayMode();
  
  
  /**
   * Three saveAs overloads all take the target folder, optionally a name and a description, and
   * return a WebObjectInfo.
   */
  public abstract WebObjectInfo saveAs(WebFolder folder) throws WebObjectsException;
  public abstract WebObjectInfo saveAs(WebFolder folder, String name, String description) throws WebObjectsException;
  public abstract WebObjectInfo saveAs(WebFolder folder, String name) throws WebObjectsException;
  
  
  /**
   * Unlike saveAs, directSave returns a WebReportInstance, and takes either one flags int or a
   * prompt mode plus a format-preferences string, optionally with a display mode.
   */
  public abstract WebReportInstance directSave(int saveFlags) throws WebObjectsException;
  
  public abstract WebReportInstance directSave(int saveAsPromptMode, String fmtPrefs) throws WebObjectsException;
  
  public abstract WebReportInstance directSave(int saveAsPromptMode, String fmtPrefs, int displayMode) throws WebObjectsException;

  
  public abstract WebReportMessage getMessage() throws WebObjectsException;
  public abstract WebReportMessage getMessage(boolean create) throws WebObjectsException;

  

  


  /**
   * Exports come as byte arrays (PDF, Excel binary, generic binary) or strings (Excel, CSV, plain
   * text). The Excel and CSV string forms are deprecated, and getBinaryData also declares
   * IllegalStateException.
   */
  public abstract byte[] getPDFData() throws WebObjectsException;
  
  @Deprecated
  public abstract String getExcelData() throws WebObjectsException;
  
  public abstract byte[] getExcelBinaryData() throws WebObjectsException;
  
  @Deprecated
  public abstract String getCSVData() throws WebObjectsException;
  
  public abstract String getPlainTextData() throws WebObjectsException;
  
  public abstract byte[] getBinaryData() throws IllegalStateException, WebObjectsException;


  public abstract boolean isPrompted(boolean refresh) throws WebObjectsException;


  /**
   * Property access is keyed by an int type; getPropertySetFilter declares no checked exception,
   * while getPropertySet, setProperty and setDefaultForProperty also declare
   * IllegalArgumentException.
   */
  public SimpleList getPropertySetFilter(int type);

  public WebPropertyGroup getPropertySets(int filter) throws WebObjectsException;

  public WebPropertySet getPropertySet(int type, String setName) throws WebObjectsException, IllegalArgumentException;

  public void setProperty(int type, String property, String setName, String val) throws IllegalArgumentException, WebObjectsException;

  public void setDefaultForProperty(int type, String property, String val) throws IllegalArgumentException, WebObjectsException;
  

  
  
  
  
  public abstract WebGridWidths getGridWidths() throws WebObjectsException;

  
  public WebResultSettings getResultSettings();

  
  public abstract boolean isSerializeReportData();
  
  
  public abstract void setSerializeReportData(boolean serialize);
  
  
  
  public abstract WebSubscription createNewSubscription(int action) throws WebObjectsException;
  
  public abstract WebTable getSourceTable() throws WebObjectsException;
  
  public abstract int getExecutionMode();
  
  public abstract void setExecutionMode(int executionMode);
  
  public abstract WebReportExportSettings getExportSettings();
  
  /**
   * The createIfNotThere argument controls whether a missing datamart record is made on demand;
   * clearDatamartInfo drops it.
   */
  public abstract WebDatamart getDatamartInfo(boolean createIfNotThere) throws WebObjectsException;
  
  public abstract boolean isDatamart() throws WebObjectsException; 
  
	public abstract void clearDatamartInfo();
  
  public abstract boolean isDrilled();
  
  public abstract WebMDXCube getMDXCube() throws WebObjectsException;
  
  public abstract WebVisualizationSettings getVisualizationSettings() throws WebObjectsException;
  
  public abstract WebGraphLabels getGraphLabels(int index);
  
  public abstract void sendExportData(IContentConsumer wmlWriter) throws WebObjectsException;

  public abstract String saveDerivedElements(String attrKeyToSave, String finalAttrKey, String savedObjectName,
      String savedObjectDescription, boolean throwOnDuplicateName) throws WebObjectsException,
      WebReportValidationException;

  public abstract String getCubeName();
  
  public abstract WebObjectInfo getSourceCube();
  
  /**
   * Unit limits are read and set by WebObjectInfo, but removeUnitLimit takes a String node id
   * instead.
   */
  public abstract WebExpression getUnitLimit(WebObjectInfo obj);
  public abstract void setUnitLimit(WebObjectInfo obj, WebExpression expr);  
  
  public abstract void setDefaultExpansionLevel(WebAttribute attribute, int expansionLevel);
  public abstract int getDefaultExpansionLevel(WebAttribute attribute);
  public abstract boolean isExpansionLevelInhereted(WebAttribute attribute);
  public abstract void removeUnitLimit(String objectNodeId);
  
  public abstract boolean isRepromptable();

  public abstract int getXdaType() throws WebObjectsException;
  public abstract int getDESourceMode(WebAttribute attribute) throws WebObjectsException;

  public abstract String pollStatusOnly(String jobId) throws WebObjectsException;

  public abstract String getEmmaSourceTablesAsJSON() throws WebObjectsException;

  /**
   * The four-argument overload adds an entry type, a skip count, a maximum entry count and a
   * detail level for paging the result.
   */
  public abstract String getEmmaSourceTablesAsJSON
    (int entryType, int skipCount, int maxEntries, int detailLevel) throws WebObjectsException;

  public abstract void validateEmmaSourceTables(String cubeDef) throws WebObjectsException;

  
  
  
  
  public abstract int getGatewayJsonVersion();
  public abstract void setGatewayJsonVersion(int gatewayJsonVersion);
  
  public abstract void setJobId(int jobId);
  public abstract int getJobId();

  public abstract void resetDelta();

  public void setCubeRepublishType(int type);

  public void setDataLanguages(boolean bIgnoreErrors, List<String> languages);

  public void setDataPartition(String szTableConfigId, int ownerId, int partitionIndex);

  /**
   * One call sets all four options together: a page-by axis string and three int settings.
   */
  public void setIRROptions(String pageByAxis,
		  int viewTransaction, int resolveSelectorsInPrompt, int addPagebyUnits);

  
  
  
  
  
  
  /**
   * The inbox message result flags are a separate get/set pair from getResultFlags and
   * setResultFlags, and the inbox message type has a setter only.
   */
  public int getInboxMsgResultFlags();
  public void setInboxMsgResultFlags(int inboxMsgResultFlags);
  
  public void setInboxMsgType(int inboxMsgType);
}
