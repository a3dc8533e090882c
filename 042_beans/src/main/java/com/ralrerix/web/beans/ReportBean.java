package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebReportExportSettings;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebResultSettings;

/**
 * A ReportBean represents a single running report.
 */
public interface ReportBean extends ResultSetBean
{
  
  /**
   * Returns the report instance associated with this report.
   */
  WebReportInstance getReportInstance() throws WebBeanException;
  
  /**
   * Returns the report data associated with this report.
   */
  WebReportData getReportData() throws WebBeanException;
  
  /**
   * Returns true if the original report was modified by drill operations.
   */
  boolean isDrilled() throws WebBeanException;
  
  /**
   * Getter and setter for the use-caches flag.
   */
  boolean getUseCaches();


  void setUseCaches(boolean xiUseCache);
  
  
  /**
   * Returns the graph (if any) associated with this report.
   */ 
  WebGraph getWebGraph() throws WebBeanException;

  /**
   * Callers should not assume the returned page info accepts setters. ReadOnlyPageInfoImpl throws
   * UnsupportedOperationException from all of them.
   */
  ReportPageInfo getReportPageInfo();
  
  ReportPageInfo getReportPageInfo(int flags);  // initializes it according to the given flags


  /**
   * ReadOnlyPageInfoImpl reads this value. In its getters, 2 selects the graph window. In its row
   * and column counts, any value other than 1 selects the graph window.
   */
  int getViewMode();
  void setViewMode(int viewmode);

  /**
   * Sets the filter ID.
   */  
  void setFilterID(String ID);


  /**
   * Sets template ID
   */  
  void setTemplateID( String ID );
  

  
  int getResultFlags();
  void setResultFlags(int flags);

  @Override
  void refresh() throws WebBeanException;  
  

  boolean isPrompted(boolean disableFilter) throws WebBeanException; 


  int getExecutionFlags();
  void setExecutionFlags(int iF);

  void setViewEventHandler(WebEventHandler handler);
  
  
  WebEventHandler getViewEventHandler();

  
  ViewBean getViewBean() throws WebBeanException;
  void setGraphBeanName(String graphBeanName);
  String getGraphBeanName();
  
  
  boolean canUndo();
  boolean canRedo();
  void clearUndoAndRedo();
  void undo() throws WebBeanException;
  void redo() throws WebBeanException;
  
  
  int getExecutionMode();
  void setExecutionMode(int executionMode);
  
  WebReportExportSettings getExportSettings();
  
  ExpressionBean getViewFilterBean();
  ExpressionBean getReportFilterBean();
  
  
  /**
   * Returns the result settings of this report.
   */
  WebResultSettings getResultSettings() throws WebBeanException;
  
  void initializeFromSource(String source, int type);

  /**
   * Returns the ID of the source object given to initializeFromSource, null when the report was
   * not built from a source.
   */
  String getSourceId();
  
  boolean isMdxReport();
  
  ExpressionBean getFilterBean(int filterBeanType); // filter bean type constants
  boolean isFilterSupported(int filterBeanType);
  
  void populateObject(WebObjectInfo o) throws WebBeanException;

  int getVisualizationViewMode() throws WebBeanException;
  void setVisualizationViewMode(int viewMode) throws WebBeanException;


  ExpressionBean getViewLimitBean();
  
  
  /**
   * Returns true if this report is a subset report.
   */
  boolean isSubsetReport();


  ExpressionBean getUnitLimitBean();
  /**
  *  If true, changes to this report set through API are not realized until applyChanges() or collectData() 
  * @param applyChangesOnCollectData
  */
  void setApplyChangesOnCollectData(boolean applyChangesOnCollectData);
  /**
   * This applies the changes held back while setApplyChangesOnCollectData(true) is in effect.
   */
  void applyChanges() throws WebBeanException;
	
  boolean getIgnoreUserGridPrefs();
  void setIgnoreUserGridPrefs(boolean noUserPrefs);
  
  void setCanRePrompt(boolean b);
  boolean getCanReprompt();
  
  
  void setReportInstance(WebReportInstance instance);
  
  boolean isViewModeSwitched();
  void setViewModeSwitched(boolean b);
  
  void setSaved(boolean b);
  boolean getSaved();
  
  boolean getHasUndo();
  
  void setHasReset(boolean b);
  boolean getHasReset();
  
  /**
   * This is the shortest of three overloads. The others add a target object ID and form flags.
   */
  void directSave() throws WebBeanException;
  
  void directSave(String objectId) throws WebBeanException;
  
  void directSave(String objectId, int formFlags) throws WebBeanException;
  
  String getSaveFolderId();
  
  /**
   * getSaveFolderId returns this value. Set it before saving if the target folder matters.
   */
  void setSaveFolderId(String folderId);
  
  /**
   * Returns true if the given ID refers to a newly created subset report.
   */
  boolean isNewlyCreatedSubsetReport(String ID);
}
