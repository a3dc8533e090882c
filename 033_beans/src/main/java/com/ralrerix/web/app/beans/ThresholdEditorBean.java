package com.ralrerix.web.app.beans;

import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.web.beans.ExpressionDisplayBean;
import com.ralrerix.web.beans.ThresholdExpressionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateAttributes;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebThresholds;
import com.ralrerix.web.objects.WebThresholdsContainer;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;

import java.util.Enumeration;
import java.util.List;

/**
 * The ThresholdEditorBean provides an interface to all of the functionality of
 * the threshold editor, including general controls, the current threshold list,
 * and the condition-specific editors.
 */

public interface ThresholdEditorBean extends ViewBeanParserBean, Persistable,
   ReportFrameElement {

   /**
    * Returns the WebThresholdsContainer currently being edited using this bean.
    */
   public WebThresholdsContainer getContainer();

   /**
    * Returns the ID of the current (i.e. selected) threshold.
    */
   public String getCurrentThresholdID();

   /**
    * Sets the ID of the current threshold.
    */
   public void setCurrentThresholdID(String id);

   /**
    * Returns a code indicating the type of the current thresholds. Valid values
    * are defined by the DisplayThresholdsTemplate class
    * (DisplayThresholdsTemplate.XXX_THRESHOLDS) and DisplayCellTemplate class
    * (DisplayCellTemplate.XXX).
    */
   public int getThresholdsType();

   /**
    * Returns the current WebThresholds 
    */
   public WebThresholds getThresholds();

   /**
    * Returns an enumeration of all metrics (both base and derived), for use populating
    * drop-down lists in the UI.
    */
   public Enumeration getMetricsList();

   /**
    * Returns an enumeration of all attributes, for use populating drop-down lists in
    * the UI.
    */
   public Enumeration getAttributesList();

   /**
    * Returns an enumeration of all metrics (both base and derived), w/ the optional dataset information
    * for use populating drop-down lists in the UI.
    */
   public Enumeration getMetricsListWithDataSetInfo(List dataSets);
   
   /**
    * Returns the working set being used to validate the thresholds.
    */
   public WebWorkingSet getWorkingSet();

   /**
    * Sets the key of the container last selected by the user in the UI.
    */
   public void setCurrentContainerKey(String key);

   /**
    * Returns the key of the container last selected by the user in the UI.
    */
   public String getCurrentContainerKey();

   /**
    * Sets whether or not the threshold editor should always immediately apply user
    * changes to the current WebThresholds object. This is intended to allow the caller
    * to override the default behavior (which is, to require a call to applyChanges()
    * in order to update the WebThresholds object)
    */
   public void setAutoApply(boolean autoApply);

   /**
    * Returns whether or not the threshold editor should always immediately apply user
    * changes to the current WebThresholds object. This is intended to allow the caller
    * to override the default behavior (which is, to require a call to applyChanges()
    * in order to update the WebThresholds object)
    */
   public boolean getAutoApply();

   /**
    * Sets whether or not to display range labels for each threshold range.
    */
   public void setShowLabels(boolean showLabels);

   /**
    * Returns whether or not to display range labels for each threshold range.
    */
   public boolean getShowLabels();

   /**
    * This method is called by the UI when the user changes the values of one or both
    * thresholds in the current interval. The range checking on the new values has
    * already been carried out by the UI, so this method simply notifies the bean of
    * those changes.  If AUTOCOMMIT is true, the changes are applied immediately.
    * Otherwise, a call to applyChanges() is required to make the changes actual-
    * that is, to apply them to the definition of the WebThresholds object (whether
    * that object is a workfile or report threshold).
    */
   public void setCurrentRangeBoundaries(String value);

   /**
    * Returns the current range boundary values. The boundary values are packed
    * together into a single string, delimited by "###". E.g. if the range were
    * [5,10], the string would be "5###10". If there are multiple intervals in
    * the current display condition, the string contains only the current range's
    * values.
    */
   public String getCurrentRangeBoundaries();

   /**
    * This method notifies the bean that it should push all current settings in
    * the UI into the definition of the current thresholds object. This method
    * has no effect if AUTOCOMMIT is true.
    */
   public void applyChanges();

   /**
    * This method notifies the bean that all of the current threshold values should be
    * reset to their initial values. This method is most often called after the user
    * makes an unwanted change to the threshold definition via the UI.
    */
   public void resetChanges();

   /**
    * This method returns the container key of the thresholds just copied.
    */
   public String getCopyContainerKey();

   /**
    * This method returns the threshold id of the thresholds just copied.
    */
   public String getCopyThresholdID();

   /**
    * This method allows the user interface to tell the ThresholdEditorBean which threshold
    * was selected for in-place editing of threshold cell source expressions.
    */
   public void setExpressionEditorThresholdID(String value);

   /**
    * This method returns the threshold ID that was selected for in-place
    * editing of threshold cell source expressions.
    */
   public String getExpressionEditorThresholdID();

   /**
    * This method returns the ExpressionDisplayBean used to display the formula
    * for the threshold selected for editing at this time (see
    * setExpressionEditorThresholdID() and getExpressionEditorThreshold().
    */
   public ExpressionDisplayBean getDisplayExpressionBean();

   /**
    * This method returns the ThresholdExpressionBean responsible for displaying
    * the editor for the threshold selected at this time for in-place source
    * editing (see setExpressionEditorThresholdID() and
    * getExpressionEditorThreshold().
    */
   public ThresholdExpressionBean getExpressionEditorBean();
   
   /**
    * Controls whether or not the user can switch between display and image thresholds 
    * for threshold containers of type 4 (metric or xdim thresholds) or 32 (matrix/grid 
    * thresholds). This value must be specified by the caller. 
    * regardless of whether this method or getAllowToggleThresholds() has been called.
    * By default, toggling controls are visible.
    * @throws WebBeanException
    */
   public void setAllowToggleThresholds(boolean allow) throws WebBeanException;

   /**
    * Returns whether or not the user can switch between display and image thresholds 
    * for threshold containers of type 4 (metric or xdim thresholds) or 32 (matrix/grid 
    * thresholds). This method will throw an exception unless setAllowToggleThresholds() 
    * has been called, regardless of whether the caller has actually attempted to use 
    * this method to override default behavior. This method actually returns 
    * (isToggleVisible() && !singleMetricThresholds), i.e. the threshold toggle controls 
    * are not available either when they're not visible or when the container type is -2.
    * @throws WebBeanException
    */
   public boolean getAllowToggleThresholds() throws WebBeanException;   

   /**
    * This helper method returns the WebThresholds object for the given key.
    * The key must specify a WebThresholds type: -1, 1, 2, 5, 6, 9, 10, 20, 25
    * or 26. If the key does not identify a legitimate WebThresholds ID, or if
    * the type is incorrect, then this method returns null.
    */
   public WebThresholds getThresholdsByKey(String key);

   /**
    * This helper method returns the application-level thresholds type for the given key
    * (validity checking is performed) or -1 if key is null
    */
   public int getThresholdsType(String key);

   /**
    * Returns a flag indicating whether the threshold editor is editing
    * conditional formatting rules (as opposed to various standard threshold 
    * types).
    */
   public boolean isConditionalFormatting();
   
   /**
    * This method returns the RWDataSet associated with the current thresholds.
    */
   public RWDataSet getDataSet();
   
   /**
    * This helper method returns the "thresholds" container associated with the
    * given key.
    */
   public WebThresholdsContainer getContainerFromKey(String key);
   
   /** 
    * This helper method retrieves the template objects for the report (infobject or wis) we are editing.
    */
   public WebTemplateMetrics getTemplateMetrics() throws WebObjectsException, WebBeanException;
   /**
    * Retrieves the template attributes of the report being edited, matching getTemplateMetrics.
    */
   public WebTemplateAttributes getTemplateAttributes() throws WebObjectsException, WebBeanException;
   
   /**
    * Empties the internal lists that cache threshold copies and keys.
    */
   public void clearThresholdCopies();
}
