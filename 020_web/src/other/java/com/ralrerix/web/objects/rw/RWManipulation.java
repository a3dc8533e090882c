package com.ralrerix.web.objects.rw;

import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPercentToTotalMetric;
import com.ralrerix.web.objects.WebRankMetric;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebSortConfig;

import java.util.List;
import java.util.Map;

/**
 * Interface for manipulations executed in RW.
 * @exclude
 */
public interface RWManipulation
{
  /**
   * Use this method to apply pending changes and return the definition. Once you
   * have used a manipulation to modify a template or some other report object,
   * call <b>applyChanges</b> to get the definition back with the changes
   * applied. <p>
   *
   * Currently, this method takes no parameters.
   */
  RWInstance applyChanges() throws WebObjectsException;

  /**
   * Add or modify an expression-based metric. <p>
   *
   * One use of this method is to add a new custom metric to an execution grid.
   */
  RWInstance addDerivedMetricToTemplate(String objectID, String suggestedName, int aggregation, String formulaExpression) throws WebObjectsException;

  /**
   * Add an expression-based metric, specifying whether to hide it. <p>
   *
   * One use of this method is to add a new custom metric to an execution grid.
   */
  RWInstance addDerivedMetricToTemplate(String objectID, String suggestedName, int aggregation, String formulaExpression, Boolean hidden) throws WebObjectsException;
  
  /**
   * Add a custom metric to a data set element unit.
   * @param dataSetUnitKey unit key to identify the data set unit to add to.
   * @param suggestedName Name of the metric
   * @param formulaExpression Underlying formula
   * @return modified instance.
   */
  RWInstance addDerivedMetricToDataSet(String dataSetUnitKey, String suggestedName, String formulaExpression, boolean hidden) throws WebObjectsException;

  /**
   * Add a data set unit definition. <p>
   *
   * IDs for the object to be used can be obtained using getObjectRequest from a
   * data source instance object.
   */
  RWInstance addDataSet(String objectID, int datasetType) throws WebObjectsException;

  /**
   * Overload of the two-argument addDataSet that also says whether the change is hidden; returns
   * the modified instance like the other mutators.
   */
  RWInstance addDataSet(String objectID, int datasetType, boolean hidden) throws WebObjectsException;

  /**
   * Adds several data sets in one call; typeOfInsert picks the insert mode and schemaOnLoad is
   * passed through with the request.
   */
  RWInstance addDataSet(String[] objectIDs, int typeOfInsert, boolean schemaOnLoad) throws WebObjectsException;

  /**
   * Using the style name, apply a style to the document.
   */
  RWInstance applyStyleByID(String stylePackageID, String styleName) throws WebObjectsException, WebReportValidationException;

  /**
   * Remove the specified definition unit.
   */
  RWUnitDef removeUnit(String targetUnit) throws WebObjectsException;

  /**
   * Move the specified unit.
   */
  RWUnitDef moveUnit(String targetRef, String targetUnit, String pasteOption) throws WebObjectsException;

  /**
   * Copy the specified unit.
   */
  RWUnitDef copyUnit(String targetRef, String targetUnit, String pasteOption, String newName) throws WebObjectsException;

  /**
   * Records the given element keys on the clipboard without changing the document; pair with
   * pasteFromClipboard to place copies.
   */
  void copyToClipboard(String[] keysOfElementsToCopy) throws WebObjectsException;

  /**
   * Like copyToClipboard, but the elements are marked to be moved rather than copied when pasted.
   */
  void cutToClipboard(String[] keysOfElementsToCopy) throws WebObjectsException;

  /**
   * Pastes the given clipboard elements under targetUnitKey and returns the definitions created,
   * one array entry per pasted unit.
   */
  RWUnitDef[] pasteFromClipboard(String targetUnitKey, String[] clipboardElementKeys) throws WebObjectsException;

  /**
   * Create a new template using a data set object.
   */
  RWInstance addTemplateFromDataSet(String objectID, String templateObjectID, String templateName, String templateDesc, String parentObjectID, String parentUnitKey, String pasteOption, String newName, String prompt, int typeOfInsert) throws WebObjectsException;

  /**
   * Same as the ten-argument form, plus schema-on-load control and the key of the unit the new
   * template should follow.
   */
  RWInstance addTemplateFromDataSet(String objectID, String templateObjectID, String templateName, String templateDesc, String parentObjectID, String parentUnitKey, String pasteOption, String newName, String prompt, int typeOfImport, boolean schemaOnLoad, String insertAfterThisUnit) throws WebObjectsException;

  /**
   * Same as the twelve-argument form, with a flag saying whether the change is hidden.
   */
  RWInstance addTemplateFromDataSet(String objectID, String templateObjectID, String templateName, String templateDesc, String parentObjectID, String parentUnitKey, String pasteOption, String newName, String prompt, int typeOfImport, boolean schemaOnLoad, String insertAfterThisUnit, boolean hidden) throws WebObjectsException;

  /**
   * This method does two things: <br>
   * 1 - replaces a link to a freeform grid with a link to a data set.<br>
   * 2 - places the specified object into the data set.<br>
   */
  RWInstance changeTemplateLinkToDataSet(String objectID, String newObjectID, boolean useSchemaOnLoad) throws WebObjectsException;

  /**
   Set groupby element selection. Passing in "" clears the current selection.
   * This is for selector-type prompts filtering a specific group-by object.
   * @param key a unique identifier that specifies which groupby object you are using. If this is not valid, the call is ignored.
   * @param answer a unique identifier specifying the element to set as current. If this is not valid, the call is ignored. Passing in "" will clear the current selection.
   * @return RWInstance object.   */
  RWInstance setCurrentGroupByElement(String key, String answer) throws WebObjectsException;

  /**
   * Same as the two-argument form, with a flag saying whether the change is hidden; "" still
   * clears the selection.
   */
  RWInstance setCurrentGroupByElement(String key, String answer, boolean hidden) throws WebObjectsException;

  /**
   * Selects by data source object rather than by group-by key; autoSyncRefresh takes an int,
   * compare NO_AUTO_SYNC and AUTO_SYNC in RWSelectorControl.
   */
  RWInstance setCurrentGroupByElement(String dataSourceObjectID, String selectType, int autoSyncRefresh, boolean schemaOnLoad) throws WebObjectsException;

  /**
   * Moves the current group-by element by a relative offset, so a negative value steps backwards
   * and a positive one steps forwards.
   */
  RWInstance setNextCurrentGroupByElement(int relativePosition) throws WebObjectsException;

  /**
   * Sets the current element by index on the unit named by unitKey; defaultIfNoParent is passed
   * along for the case where the unit has no parent.
   */
  RWInstance setCurrentGroupByElementByUnitID(String unitKey, int newCurrentElement, String defaultIfNoParent, boolean schemaOnLoad) throws WebObjectsException;

  /**
   *  Mark the "Show All" value for the given threshold as show or hide.
   * @param key objectID of a threshold known by this document instance object
   * @param showAllAsHide a boolean value. true indicates that "Show All" is to be considered a hide threshold.
   */
  RWInstance showAllThresholds(String key, boolean showAllAsHide) throws WebObjectsException;

  /**
   * Create a new WebPercentToTotalMetric object to be added to template.
   */
  WebPercentToTotalMetric getNewPercentToTotalMetric(String baseObjectID, WebMetric baseMetric) throws IllegalArgumentException, WebObjectsException;

  /**
   * Create a new WebRankMetric object to be added to template.
   */
  WebRankMetric getNewRankMetric(String baseObjectID, WebMetric baseMetric) throws IllegalArgumentException, WebObjectsException;

  /**
   * add a percent to form
   */
  RWInstance addPercentToTotalMetric(String targetUnitKey, WebPercentToTotalMetric metric) throws IllegalArgumentException, WebObjectsException;

  /** 
   * add a rank to form
   */
  RWInstance addRankMetric(String targetUnitKey, WebRankMetric metric) throws IllegalArgumentException, WebObjectsException;

  /** 
   * Recalculate a report
   */
  RWInstance refresh(boolean doPromptForIt, boolean schemaOnLoad) throws WebObjectsException;
  /**
   * Shorthand for refresh(doPromptForIt, schemaOnLoad) without the schema-on-load choice.
   */
  RWInstance refresh(boolean doPromptForIt) throws WebObjectsException;

  /** 
   * Drill on any document unit, using specified elements.
   */
  RWInstance drill(String targetUnitKey, String[] selectedElements, java.util.Map drillOptions) throws WebObjectsException;

  /** 
   * Filter on any document unit, using specified elements.
   */
  RWInstance filterOnSelections(String[] targetUnitKeys, java.util.Map drillOptions, String filterType) throws WebObjectsException;

  /** 
   * Recalculate a report. This method essentially performs a get report instance internally. No prompt is displayed. All report instance parameters are specified in the report spec.
   */
  RWInstance refresh() throws WebObjectsException;
  /**
   * Refresh variant keyed by a page-by selection key instead of prompting flags.
   */
  RWInstance refresh(String refreshPageByVSKey) throws WebObjectsException;
  /**
  * Change a metric expression.
   */
  RWInstance changeDerivedMetric(String targetUnitKey, String objectID, String suggestedName, String formulaExpression) throws WebObjectsException;

  /**
   * Set current control selection. Pass in empty list to clear the selection. 
   */
  RWInstance setCurrentControlElements(String controlKey, List answers, boolean hidden) throws WebObjectsException;
  /**
   * Alternative to the hidden-flag form that sorts the answers first when useSortSpec is true,
   * ascending or descending per sortAscending.
   */
  RWInstance setCurrentControlElements(String controlKey, List answers, boolean useSortSpec, boolean sortAscending) throws WebObjectsException;

  /** Send a graph interpreter action by ID to the graph engine. */
  RWInstance applyGraphControlAction(String docKey, int actionId, int intArg, int intArg2) throws WebObjectsException;

  /** 
   * Make the report a tabular report.
   */
  RWInstance makeTabular() throws WebObjectsException;
  
  /** 
   * Add a dataset and a template.
   */
  RWInstance addDataSetAndTemplate(String dsObjectKey, int dsImportType, String tplObjectKey, int tplImportType) throws WebObjectsException;
  
  /** 
   * Populate a template from a dataset.
   */
  RWInstance populateTemplateFromDataSet(String dsObjectKey, int dsImportType, String tplObjectKey, int tplImportType) throws WebObjectsException;

  /** 
   * Set the current panel for a panel stack
   */
  void setCurrentPanel(String stackKey, String panelKey);
  
  /** 
   * Set the display mode (simple panel/simple grid/grid) 
   */
  void setDisplayMode(String gridKey, int newDisplayMode);
  
  /** 
   * Pivot form axis
   */
  void pivotTemplateUnit(String unitKey, String fromAxis, int newAxis, int fromIndex, int toIndex);
  
  /** 
   * Add or remove attribute forms
   */
  void addAttributeForm(String attributeID, String formID, String columnName, int axis);
  
  /** 
   * Add or remove metric
   */
  void addMetric(String metricID, String metricName, String metricExpression, int axis, int index);

  /** 
   * Add panel
   */
  RWInstance addLayout(String layoutKey, String name, String description) throws WebObjectsException;
  
  /** 
   * Remove panel
   */
  RWInstance removeLayout(String layoutKey) throws WebObjectsException;

  /** 
   * Remove panel
   */
  RWInstance removeLayout(String layoutKey, boolean hidden) throws WebObjectsException;
  
  /** 
   * Move panel
   */
  RWInstance moveLayout(String layoutKey, String ordinal) throws WebObjectsException;
  
  /** 
   * set the current layout graph key
   */
  RWInstance setCurrentLayout(String layoutKey) throws WebObjectsException;

  /** 
   * set the current layout by index
   */
  RWInstance setCurrentLayout(int layoutIndex, boolean resetDocument) throws WebObjectsException;
  
  /**
   * Imports a document from the given path; doClientPrompt decides whether prompts are raised on
   * the client side.
   */
  RWInstance importDocument(String path, String desc, boolean doClientPrompt) throws WebObjectsException;
  
  /** 
   * Recalculate a report, potentially delaying execution of new queries until the current layout is rendered.
   */
  RWInstance refresh(boolean doPromptForIt, boolean schemaOnLoad, boolean fetchAllPages) throws WebObjectsException;

  /**
   * Adds a list group built from a folder object; selectedExpertFlags carries the chosen options
   * and may reject the request with a validation error.
   */
  RWInstance addQuickListGroup(String folderObjectKey, String folderObjectName, String desc, int unitType, int [] selectedExpertFlags, String category) throws WebObjectsException, WebReportValidationException;

  /**
   * Like addQuickListGroup, with an operation code for the calculation to apply to the group.
   */
  RWInstance addQuickCalculationGroup(String folderObjectKey, String folderObjectName, String desc, int unitType, int [] selectedExpertFlags, int operation, String category) throws WebObjectsException, WebReportValidationException;

  /**
   * Duplicates each stack in targetObjectKeys under the name at the same index of duplicateNames,
   * so both arrays are read in parallel; offset is a float shift for the copies.
   */
  RWInstance duplicatePanelStacks(String[] targetObjectKeys, String[] duplicateNames, float offset) throws WebObjectsException;
  
  /**
   * Copies an existing panel definition under a new name.
   */
  RWInstance duplicatePanel(RWUnitDef oldPanel ,String newName) throws WebObjectsException;
  
  /**
   * Sorts a grid at the given position using the supplied sort configuration; obtain one from
   * getNewSortConfig.
   */
  RWInstance sortGrid(String targetObjectKey, int position, boolean descending, WebSortConfig sort, boolean hidden) throws WebObjectsException;
  
  /**
   * Factory for the sort configuration passed to sortGrid; level picks the sort level.
   */
  WebSortConfig getNewSortConfig(int level);
  
  /**
   * Queues raw delta XML to be applied with the other pending manipulations.
   */
  void addDeltaXML(String deltaXML) throws WebObjectsException;

  /**
   * Only method here that may also throw WebException, besides WebObjectsException.
   */
  RWInstance setGridViewFilter(String targetObjectKey, String viewFilterKey) throws WebObjectsException, WebException;

  RWInstance setControlCurrentElementStatusToUnset(String targetObjectKey, boolean hidden) throws WebObjectsException;

  /**
   * Sets the unset status on one layer of a control; setControlCurrentElementStatusToUnset is the
   * shortcut that clears the current element.
   */
  RWInstance setControlUnsetStatus(String targetObjectKey, int layer, int status, boolean hidden) throws WebObjectsException;

  /**
   * Swaps one data set for another; xArg and yArg are passed through unchanged.
   */
  RWInstance replaceDataSet(String sourceDataSetKey, String destDataSetKey, int xArg, int yArg) throws WebObjectsException;

  /**
   * The explicit public abstract modifiers add nothing in an interface; the method is like any
   * other here.
   */
  public abstract RWInstance setControlExpression(String key, int comp, WebExpression expr, boolean hidden) throws WebObjectsException;

  RWInstance addTransactionReport(String objectID, String transactionServicesType, int position, boolean resetDocument) throws WebObjectsException;

  RWInstance removeTransactionReport(String objectID, boolean hidden) throws WebObjectsException;

  /**
   * isModal and isEditing are ints, not booleans, and are passed through as given.
   */
  RWInstance setTransactionInfoOnGridObject(String targetObject, String reportID, int transactionType, String targetDocumentName, int isModal, int isEditing, String description, String errorMessage, boolean hidden) throws WebObjectsException;

  RWInstance removeTransactionInfoOnGridObject(String targetObject, String reportID, int transactionType, String errorMessage, boolean hidden) throws WebObjectsException;

  RWInstance setTransactionInfoOnField(String targetField, String tableDefObjectID, int transactionType, int displayBoolean, String defaultString, String errorMessage, boolean hidden) throws WebObjectsException;

  RWInstance removeTransactionInfoOnField(String targetField, String documentName, boolean hidden) throws WebObjectsException;

  RWInstance setAvailableActionTypesForControl(String controlKey, int actionTypeMask, boolean hidden) throws WebObjectsException;

  RWInstance setControlSubsquentAction(String controlKey, int actionType, boolean hidden) throws WebObjectsException;
  /**
   * Sets what object a control's follow-up action targets; includeMask selects which parts are
   * included.
   */
  RWInstance setControlSubsquentActionObject(String controlKey, int objectType, String objectID, int includeMask, String displayName, boolean hidden) throws WebObjectsException;
  RWInstance setControlSubsquentDisplayMessage(String controlKey, String displayMessage, boolean hidden) throws WebObjectsException;
  RWInstance setControlDisplayText(String controlKey, String displayText, boolean hidden) throws WebObjectsException;

  /**
   * Value should be one of the change types described in RWTransactable.setTransactionChangeType.
   */
  RWInstance setTransactionChangeType(String targetUnitKey, int transactionChangeType, boolean hidden) throws WebObjectsException;

  RWInstance setAutomaticTransactionRecordNumber(String targetUnitKey, int automaticTransactionRecordNumber, boolean hidden) throws WebObjectsException;
  
  RWInstance updateTransactionData(String targetObjectKey, boolean hidden) throws WebObjectsException;
  
  /**
   * The selector key is a String despite its boolean-sounding name; refresh is an int code.
   */
  RWInstance performActionOnActionSelector(String isActionSelector, int refresh, boolean hidden) throws WebObjectsException;
  
  /**
   * addDocumentView and editDocumentView take the same parameters; one creates a view, the other
   * changes an existing one.
   */
  RWInstance addDocumentView(String targetObjectID, int option, int containerType, int displayMode, int formatType, int orientation, boolean hidden) throws WebObjectsException;

  RWInstance editDocumentView(String targetObjectID, int option, int containerType, int displayMode, int formatType, int orientation, boolean hidden) throws WebObjectsException;

  /**
   * Views are addressed by their option value here, not by object ID.
   */
  RWInstance removeDocumentView(int viewOption, boolean hidden) throws WebObjectsException;

  RWInstance setCurrentDocumentView(int viewOption, boolean hidden) throws WebObjectsException;
  
  RWInstance setControlAttributeFormsDelimeter(String controlKey, String delimeter, boolean hidden) throws WebObjectsException;

  RWInstance setControlAttributeFormsDisplayType(String controlKey, int multiFormDisplayType, boolean hidden) throws WebObjectsException;
  
  RWInstance setControlAttributeForms(String controlKey, List<String> selectedForms, boolean hidden) throws WebObjectsException;

  /**
   * formCount, formObjectID and formID together name the form to sort on; isCustomSort switches to
   * newSortKeyString.
   */
  RWInstance addControlSort(String controlKey, int direction, boolean hidden, int formCount, String formObjectID, int formID, String newSortKeyString, boolean isCustomSort) throws WebObjectsException;

  RWInstance clearControlSorts(String controlKey, boolean hidden) throws WebObjectsException;

  /**
   * Add a shortcut metric to a grid
   */
  RWInstance addShortcutMetric(String gridKey, String metricID, String metricName, String metricExpr, int partitionAxis, int partitionIndex, List<WebObjectInfo> attributeForms) throws WebObjectsException;
  
  /**
   * Add remapping to an attribute
   */
  RWInstance applyAttributeRemapping(String gridKey, int axis, String attributeKey, int formKey, String sqlStatement, String displayType) throws WebObjectsException;
  
  /**
   * Reset all selections
   */
  RWInstance resetSelections(String currentDocUnitKey) throws WebObjectsException;
}
