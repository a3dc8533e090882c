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
import com.ralrerix.web.objects.WebTokenStream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** RWManipulation represents the use case of instance of RW. 
 
 * Following are supported actions: 
 *  Change controls
 *  Change thresholds 
 *  Change derived metrics 
 *  Graph control actions 
 *  Style and formatting 
 *  Drilling 
 *  Filtering 
 *  View filter 
 *  Inter document Linking 
 *  Actions using ActionSelectors 
 *  Change Layouts
 */
public interface RWManipulation 
{
	/**
	 * Applies changes to the report.
	 * @return the instance of RW
	 * @throws WebObjectsException
	 */
	public RWInstance applyChanges ()
		throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Adds a derived metric to template
	 * @param metricName Name of the new derived metric
	 * @param formulaText formula of the metric
	 * @param showSubTotal
	 * @return the instance of RW
	 * @throws WebObjectsException
	 */
	public RWInstance addDerivedMetricToTemplate(
		String metricName, 
		String formulaText, 
		int showSubTotal,
		String key)
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Adds a derived metric to template
	 * @param metricName Name of the new derived metric
	 * @param formulaText formula of the metric
	 * @param showSubTotal
	 * @param autoAddOnTop
	 * @return the instance of RW
	 * @throws WebObjectsException
	 */
	public RWInstance addDerivedMetricToTemplate(
		String metricName, 
		String formulaText, 
		int showSubTotal,
		String key,
		Boolean autoAddOnTop)
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Adds a derived metric to dataset
	 * @param metricName Name of the new derived metric
	 * @param formulaText formula of the metric
	 * @param showSubTotal
	 * @return the instance of RW
	 * @throws WebObjectsException
	 */
	public RWInstance addDerivedMetricToDataSet(String metricName, String dataSetID, String formulaText, boolean showSubTotal) 
	throws com.ralrerix.web.objects.WebObjectsException ;
	
	/**
	 * Adds a new dataset to the document.
	 * @param objectIDType
	 * @param showSubTotal
	 * @return the instance of RW
	 * @throws WebObjectsException
	 */
	public RWInstance addDataSet(String objectIDType, int showSubTotal) 
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Adds a new dataset to the document.
	 * @param objectIDType
	 * @param showSubTotal
	 * @param expandAll
	 * @return the instance of RW
	 * @throws WebObjectsException
	 */
	public RWInstance addDataSet(String objectIDType, int showSubTotal, boolean expandAll) 
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Adds a new dataset to the document.
	 * @param objectIDs
	 * @param objectSubType
	 * @param expandAll
	 * @return the instance of RW
	 * @throws WebObjectsException
	 */
	public RWInstance addDataSet(String[] objectIDs,
			 int objectSubType, boolean expandAll) 
		throws com.ralrerix.web.objects.WebObjectsException;	
	/**
	 * Adds a new dataset to the document.
	 * @param objectIDType
	 * @param objectSubType
	 * @param expandAll
	 * @param genAggregateMetrics
	 * @return the instance of RW
	 * @throws WebObjectsException
	 */
	public RWInstance addDataSet(String[] objectIDType,
								 int objectSubType, boolean expandAll, boolean genAggregateMetrics) 
		throws com.ralrerix.web.objects.WebObjectsException;	
	/**
	 * Applies style to the unit
	 * @param styleID Name of the style
	 * @param unitID ID of the unit on which style needs to be applied
	 * @return the instance of RW
	 * @throws WebObjectsException
	 */
	public RWInstance applyStyleByID(String styleID, String unitID)
		throws com.ralrerix.web.objects.WebObjectsException, WebReportValidationException;

	/**
	 * Removes the referenced unit from the instance definition.
	 * @param unitID key of the unit to be removed
	 * @return the removed unit
	 * @throws WebObjectsException
	 */
	public RWUnitDef removeUnit(String unitID)
		throws WebObjectsException;
		
	/**
	 * Moves the referenced unit to the new location.
	 * @param unitID REF key of the unit to be moved
	 * @param targetREFKey Key of the unit definition node that is the new parent of the unit
	 * @param placement Indicates where the moved unit will be added in relation to the targetRefKey. Valid values: CxBeforeREF, CxAfterREF, CxIntoREFFirst, CxIntoREFLast, CxIntoREFSorted
	 * @return the moved RWUnitDef
	 * @throws WebObjectsException
	 */
	public RWUnitDef moveUnit(String unitID, String targetREFKey, String placement)
		throws WebObjectsException;
	
	/**
	 * Copies the referenced unit to the new location.
	 * @param unitID REF key of the to be copied
	 * @param targetREFKey Key of the unit definition node that is the new parent of the unit
	 * @param placement Indicates where the moved unit will be added in relation to the targetRefKey. Valid values: CxBeforeREF, CxAfterREF, CxIntoREFFirst, CxIntoREFLast, CxIntoREFSorted
	 * @param prefix prefix for pasted object
	 * @return the copied RWUnitDef
	 * @throws WebObjectsException
	 */
	public RWUnitDef copyUnit (String unitID, String targetREFKey, String placement, String prefix)
		throws WebObjectsException;
		
	/**
	 * Copies the referenced units to the clipboard
	 * @param unitIDs Array of REF keys for the units to be copied to the clipboard
	 * @throws WebObjectsException
	 */
	public void copyToClipboard(String[] unitIDs) 
		throws WebObjectsException;
	
	/**
	 * Cuts the referenced units and places them to the clipboard
	 * @param unitIDs Array of REF keys for the units to be cut to the clipboard
	 * @throws WebObjectsException
	 */
	public void cutToClipboard(String[] unitIDs) 
		throws WebObjectsException;
	
	/**
	 * Pastes the contents of the clipboard to the location of the referenced parent unit if the clipboard contains
	 * cut, copied, or copiedFromVE RWUnitDef. The clipboard will be emptied after this call.
	 * @param parentREFKey Key of the unit definition node that is the new parent of the unit
	 * @param placement Indicates where the moved unit will be added in relation to the targetRefKey. Valid values: CxBeforeREF, CxAfterREF, CxIntoREFFirst, CxIntoREFLast, CxIntoREFSorted
	 * @return RWUnitDef[] RWUnitDefs that have been pasted to this template from the clipboard
	 * @throws WebObjectsException
	 */
	public RWUnitDef[] pasteFromClipboard (String parentREFKey, String[] placement)
		throws WebObjectsException;
	
	/**
	 * Creates a template from a dataset
	 * @param copyAsUnit 
	 * @param parentRefKey
	 * @param dataSetID
	 * @param attribute
	 * @param metric
	 * @param property
	 * @param metricQualification
	 * @param relationShipTable
	 * @param templateOBjects
	 * @param showSubTotal
	 * @return the instance of RW
	 * @throws WebObjectsException
	 */
	public RWInstance addTemplateFromDataSet(String copyAsUnit, 
											 String parentRefKey, 
											 String dataSetID,
											 String attribute, 
											 String metric, 
											 String property,
											 String metricQualification, 
											 String relationShipTable,
											 String templateOBjects,
											 int showSubTotal)
	throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Creates a template from a dataset
	 * @param copyAsUnit 
	 * @param parentRefKey
	 * @param dataSetID
	 * @param attribute
	 * @param metric
	 * @param property
	 * @param metricQualification
	 * @param relationShipTable
	 * @param templateOBjects
	 * @param showSubTotal
	 * @return the instance of RW
	 * @throws WebObjectsException
	 */
	public RWInstance addTemplateFromDataSet(String copyAsUnit, 
											 String parentRefKey, 
											 String dataSetID,
											 String attribute, 
											 String metric, 
											 String property,
											 String metricQualification, 
											 String relationShipTable,
											 String templateOBjects,
											 int showSubTotal,
											 boolean genSQLIfNeeded,
											 String attributeForms
											 )
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Variant of addTemplateFromDataSet that also takes forceSQLGen, next to genSQLIfNeeded. Every
	 * other argument has the same meaning as in the twelve-argument overload above, so a caller
	 * that has no need to force SQL generation can use that shorter form instead.
	 */
	public RWInstance addTemplateFromDataSet(String copyAsUnit, 
			String parentRefKey, 
			String dataSetID,
			String attribute, 
			String metric, 
			String property,
			String metricQualification, 
			String relationShipTable,
			String templateOBjects,
			int showSubTotal,
			boolean genSQLIfNeeded,
			String attributeForms,
			boolean forceSQLGen
			)
		throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Changes the dataset for a template.
	 * @param templateID REF key of template.
	 * @param dataSetID new non-R-MOG ID of the  DataSet to which the template should link.
	 * @return the modified instance of RW. 
	 * @throws WebObjectsException
	 */
	public RWInstance changeTemplateLinkToDataSet(String templateID, String dataSetID, boolean genSQLIfNeeded)
	throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Sets the current element on the specified control group by element.
	 * @param controlID RW-format REF key of the control group by element.
	 * @param elementID The elment ID to be used, it is required except for the
	 *  case of SQL retrieval.  For SQL, the reported SQL will have a % in its place.
	 * @return the modified instance of RW.
	 * @throws WebObjectsException
	 */
	public RWInstance setCurrentGroupByElement (String controlID, String elementID) 
		throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Sets the current element on the specified control group by element.
	 * @param controlID RW-format REF key of the control group by element.
	 * @param elementID The elment ID to be used, it is required except for the
	 *  case of SQL retrieval.  For SQL, the reported SQL will have a % in its place.
	 * @param genSQLIfNeeded Indicates whether SQL should be generated if the current 
	 * 	template or selector is not already SQL capable (SQL capable means that the generated SQL in cache). 
	 * @return the modified instance of RW.
	 * @throws WebObjectsException
	 */
	public RWInstance setCurrentGroupByElement (String controlID, String elementID, boolean genSQLIfNeeded) 
		throws com.ralrerix.web.objects.WebObjectsException;
	
	
	/**
	 * Overload that picks the current group-by element for a given xtabType and takes a saveChange
	 * flag rather than genSQLIfNeeded. Do not assume it behaves like the genSQLIfNeeded overloads,
	 * because the flag it carries is a different one.
	 */
	public RWInstance setCurrentGroupByElement (String controlID, String elementID, int xtabType, boolean saveChange)
	throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Moves the current group-by element forward for the given xtabType, so no control key or
	 * element ID is passed. Which element counts as next is left to the implementation.
	 */
	public RWInstance setNextCurrentGroupByElement(int xtabType) throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Sets the current group-by element by an integer offsetValue and a unitKey, not by an element
	 * ID. genSQLIfNeeded has the same meaning as in setCurrentGroupByElement.
	 */
	public RWInstance setCurrentGroupByElementByUnitID(String key, int offsetValue, String unitKey, boolean genSQLIfNeeded) 
		throws com.ralrerix.web.objects.WebObjectsException; 
	/**
	 * Enables or disables the display of all thresholds that apply to a grid.
	 * @param gridIDRWInstance_Key RW-format REF key of the grid unit.
	 * @param setAllOn Indicates whether to enable or disable all thresholds. 
	 * Set to true to enable display of all thresholds, or set to false to disable  display of all thresholds.
	 * @return the modified instance of RW.
	 * @throws WebObjectsException
	 */
	public RWInstance showAllThresholds (String gridIDRWInstance_Key, boolean setAllOn)
		throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Creates a percent to total metric 
	 * @param subTotalMetricName Name of the new percent to total metric metric.
	 * @param parent the metric the new metric is based on.
	 * @return the new percent to total metric or null if failed.
	 * @throws WebObjectsException
	 * @throws IllegalArgumentException if metric name or a sub-total already exists with the new metric name.
	 */
	public WebPercentToTotalMetric getNewPercentToTotalMetric (String subTotalMetricName, WebMetric parent)
		throws IllegalArgumentException, WebObjectsException;

	/**
	 * Creates a rank metric 
	 * @param rankMetricName
	 * @param parent
	 * @return the new rank metric or null if failed.
	 * @throws WebObjectsException
	 * @throws IllegalArgumentException - if metric name or a sub-total already exists with the new metric name.
	 */
	public WebRankMetric getNewRankMetric (String rankMetricName, WebMetric parent)
		throws IllegalArgumentException, WebObjectsException;

	/**
	 * Adds the percent to total metric info into the existing percent to total
	 *  metric info collection 
	 * @param metricNameOrID of the metric column from which the percent to total is 
	 * 	being calculated. Can be RW format REF key, or the non-RMOG ID.
	 * @param metric WebPercentToTotalMetric to add.
	 * @return the instance of RW.
	 * @throws IllegalArgumentException Throws IllegalArgumentException as a result of invalid parameters.
	 * @throws WebObjectsException
	 */
	public RWInstance addPercentToTotalMetric (String metricNameOrID, WebPercentToTotalMetric metric)
		throws IllegalArgumentException, WebObjectsException;

	/**
	 * Adds a rank metric from a rank metric object
	 * @param metricNameOrID
	 * @param rankMetric
	 * @return the instance of RW.
	 * @throws IllegalArgumentException
	 * @throws WebObjectsException
	 */
	public RWInstance addRankMetric (String metricNameOrID, WebRankMetric rankMetric)
		throws IllegalArgumentException, WebObjectsException;

	/**
	 * Refreshes and reexecutes an instance of Report.
	 * @param dropPromptAnswers Indicates whether to drop the prompt answers. 
	 * Set to true to drop all prompt answers. Set to false to retain those prompt answers 
	 * that were not invalidated.
	 * @param keepExistingLayouts Indicates whether to remove existing layouts or to keep them. 
	 * Set to true to keep existing layouts. Set to false to remove existing layouts.
	 * @return the instance of RW.
	 * @throws WebObjectsException
	 */
	public RWInstance refresh (boolean dropPromptAnswers, boolean keepExistingLayouts)
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Same as refresh(dropPromptAnswers, keepExistingLayouts) but without the keepExistingLayouts
	 * choice. What value the implementation uses for it is not fixed by this interface.
	 */
	public RWInstance refresh (boolean dropPromptAnswers)
		throws com.ralrerix.web.objects.WebObjectsException;
	/**
	 * Refreshes and reexecutes an instance of Report.
	 * @return the instance of RW.
	 * @throws WebObjectsException
	 */
	public RWInstance refresh ()
		throws com.ralrerix.web.objects.WebObjectsException;


	/**
	 * Drill on (expand or explode) objects in the Report Web document.
	 * @param unitID RW-format REF key of the element to drill. 
	 * @param drillElementIDs Display names or non R-MOG IDs for the elements to drill.
	 * @param dropAllTargetPromptAnswers
	 * @return the instance of RW.
	 * @throws WebObjectsException
	 */
	public RWInstance drill (String unitID, String[] drillElementIDs, Map dropAllTargetPromptAnswers)
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Filters on the selected elements.
	 * @param elementIDs
	 * @param filterMap
	 * @param filterType
	 * @return the instance of RW
	 * @throws WebObjectsException
	 */
	public RWInstance filterOnSelections (String[] elementIDs, Map filterMap, String filterType)
		throws WebObjectsException;
	
	/**
	 * Refreshes and reexecutes an instance of Report.
	 * @return the instance of RW.
	 * @throws WebObjectsException
	 */
	public RWInstance refresh (String refreshType)
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Changes the derived metric expression for the specified derived metric in the 
	 * Report Web document unit collection. 
	 * @param derivedMetricRWInstance_Key R-MOG REF key of the metric to change.
	 * @param derivedMetricName 
	 * @param derivedMetricFormula 
	 * @return the instance of RW.
	 * @throws WebObjectsException
	 */
	public RWInstance changeDerivedMetric (String derivedMetricRWInstance_Key, 
										   String derivedMetricName, 
										   String derivedMetricFormula, 
										   String autoAddOnTop)
		throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Change the current control elements of the selector Report Services
	 * document.
	 * @param selectorRWInstance_Key RW-format REF key of the selector control.
	 * @param CxPathElements An array containing the series of path elements to
	 * 	go from the parent-most element to the immediate element. If there is 
	 *  only one element, then just pass in an array with the one element.
	 * @param genSQLIfNeeded Indicates whether SQL should be generated if the current 
	 * 	template or selector is not already SQL capable (SQL capable means that the generated SQL in cache). 
	 * @return the modified instance of RW.
	 * @throws WebObjectsException
	 */
	public RWInstance setCurrentControlElements (
		String selectorRWInstance_Key, 
		List CxPathElements, 
		boolean genSQLIfNeeded)
		throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Change the current control elements of the selector Report Services
	 * document.
	 * @param selectorRWInstance_Key RW-format REF key of the selector control.
	 * @param CxPathElements An array containing the series of path elements to
	 * 	go from the parent-most element to the immediate element. If there is 
	 *  only one element, then just pass in an array with the one element.
	 * @param genSQLIfNeeded Indicates whether SQL should be generated if the current 
	 * 	template or selector is not already SQL capable (SQL capable means that the generated SQL in cache). 
	 * @return the modified instance of RW.
	 * @throws WebObjectsException
	 */
	public RWInstance setCurrentControlElements (
			String selectorRWInstance_Key, 
			List CxPathElements, 
			boolean genSQLIfNeeded,
			boolean updateGBList)
			throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Apply supported actions from an Actions.
	 * @param graphUID RW-format REF key of the graph unit.
	 * @param actionType The action type
	 * @param rowIndex Row index 
	 * @param colIndex Column index
	 * @return the modified instance of RW.
	 * @throws WebObjectsException
	 */
	public RWInstance applyGraphControlAction (String graphUID, 
											   int actionType,
											   int rowIndex,
											   int colIndex)
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Change the report to a grid 
	 * @return the modified instance of RW.
	 * @throws WebObjectsException
	 */
	public RWInstance makeTabular ()
		throws com.ralrerix.web.objects.WebObjectsException;
		
 	/**
 	 * Add a dataset and a template into an exisitng instance.
 	 * 
 	 * @param dataSetField
 	 * @param showSubtotalForDataSet
 	 * @param copyTemplateAs
 	 * @param templateDependencies
 	 * @return The modified instance of RW.
 	 * @throws WebObjectsException
 	 */
 	public RWInstance addDataSetAndTemplate ( String dataSetField, 
											  int showSubtotalForDataSet,
											  String copyTemplateAs, 
											  int templateDependencies)
 		throws com.ralrerix.web.objects.WebObjectsException;
 	
 	/**
 	 * Populates the name, objects (attributes and/or metrics) and properties in the DefTemplate from DefDataSet using dataSetID
 	 * @param templateID
 	 * @param showSubtotalsForTemplate
 	 * @param dataSetID
 	 * @param templateDependencies
 	 * @return
 	 * @throws WebObjectsException
 	 */
 	public RWInstance populateTemplateFromDataSet(String templateID,  
 												  int showSubtotalsForTemplate,
 												  String dataSetID, 
 												   int templateDependencies)
 		throws com.ralrerix.web.objects.WebObjectsException;
 	
 	/**
 	 * Sets the current panel for the panel stack whose ID is specified.
 	 * @param panelStackID
 	 * @param panelName
 	 */
 	public void setCurrentPanel(String panelStackID, String panelName);
 	
 	/**
 	 * Toggles the display between the grid only or the info window
 	 * 1 - grid
 	 * 0 - info window
 	 * @param sectionID
 	 * @param displayMode
 	 */
 	public void setDisplayMode(String sectionID, int displayMode);
 	
 	/**
 	 * Pivots a unit in one template to another template.
 	 * 
 	 * @param sourceX sourceX object id
 	 * @param targetY targetY object id
 	 * @param sourceAxis 1 = row, 2 = column, 4 = metric, 
 	 * @param targetAxis 1 = row, 2 = column, 4 = metric
 	 * @param position position the unit needs to be inserted
 	 */
 	public void pivotTemplateUnit(String sourceX, String targetY, int sourceAxis, int targetAxis, int position);
 	
 	/** Updates the units in the template
 	 * 
 	 * @param sourceX
 	 * @param targetY
 	 * @param sourceBehavior
 	 * @param sourceAxis
 	 * @param targetAxis
 	 * @param position
 	 */
 	public void updateTemplateUnits(String sourceX, String targetY, int sourceBehavior, int sourceAxis, int targetAxis, int position);
 	
 	
 	/**
 	 * Renames an object by ID.
 	 * @param folderID
 	 * @param Name
 	 * @param subtotalID
 	 * @param name
 	 */
 	public void changeUnitName (String folderID, String Name, int subtotalID, String name);
 	
 	/**
 	 * Shows or hides the subtotal identified by subtotalID for a unit on a template. xAttrID
 	 * narrows where it applies, and showSubtotal chooses between on and off.
 	 */
 	public void showSubtotals(String unitID, String templateID, int subtotalID, String xAttrID, boolean showSubtotal);
 	
 	/**
 	 * Adds an attribute form to a template. axisRow is passed as a plain int, so check its valid
 	 * range against pivotTemplateUnit, where 1 means row, 2 means column and 4 means metric.
 	 */
 	public void addAttributeForm(String attributeID, String formID, String templateID, int axisRow);

 	/**
 	 * Adds a metric to a template. placement and axis are plain ints that are not checked here,
 	 * and markName is passed through to the implementation as given.
 	 */
 	public void addMetric(String metricID, String templateID, String markName, int placement, int axis);
 	
 	/**
 	 * Ads a new layout to the specifiec REF key. The new layout is added to the specified 
 	 * position or to the left-most position if no position is given
 	 * @param layoutREFKey to the layout where the new layout will be added with respect to position
 	 * @param layoutName name to the new layout to be added
 	 * @param position position of the layout to be added with respect to layoutREFKey, valid values are CxBeforeREF, CxAfterREF
 	 * @throws WebObjectsException
 	 */
 	public RWInstance addLayout( String layoutREFKey, String layoutName, String position)
 	throws com.ralrerix.web.objects.WebObjectsException;

 	/**
 	 * Remove the layout specified by the REF key.
 	 * @param layoutREFKey REF key identifier of the layout unit to be removed.
 	 * @throws WebObjectsException
 	 */
 	public RWInstance removeLayout(String layoutREFKey)
 	throws com.ralrerix.web.objects.WebObjectsException;
 	
 	/**
 	 * Removes the referenced unit from the instance definition specifying thru a boolean
 	 * if it is necessary to produce register delta commands or not.
 	 * @param unitID key of the unit to be removed
 	 * @param produceDeltaCmd boolean if true produce register delta commands
 	 * @return the instance of RW

 	 * @throws WebObjectsException
 	 */
 	public RWInstance removeLayout(String unitID, boolean produceDeltaCmd)
 	throws WebObjectsException;
 	
 	
 	/** 
 	 * Moves a layout in relation to the reference layout.
 	 * @param currentLayout to be moved
 	 * @param referenceLayout layout referenced by position 
 	 * @return 
 	 * @throws WebObjectsException
 	 */
 	public RWInstance moveLayout (String currentLayout, String referenceLayout)
 	throws WebObjectsException;

 	/** 
	 * Sets the specified layout to the current layout of an instance of an RWDocument.
	 * @param layoutId
	 * @return 
	 * @throws WebObjectsException
	 */
	 public RWInstance setCurrentLayout(String layoutId)
	 throws WebObjectsException;
	 
	 /**
	  * This methods changes the current layout based on a layout index  
	  * @param layoutIndex 
	  * @param genSQLIfNeeded
	  * @return the instance of RW
	  */
		 public RWInstance setCurrentLayout(int layoutIndex, boolean genSQLIfNeeded)
		 throws WebObjectsException;
	/**
	 * Import the result of an iServer cube (OLAP) as a RalreRix document.
	 *
	 * The prefix parameter provides a way for a consumer of this API to guarantee uniqueness of strings that are 
	 * added into this document. Elements that are added to the document are generated 
	 * with this string providing a seed for this generation algorithm.
	 *
	 * An example prefix is "XTAB".
	 * @param CubeID  CubeID of the cube from which the document is imported.
	 * @param userFolder UserFolderID for the document.
	 * @param prefix
	 *
 	 * @throws WebObjectsException
	 */
	public RWInstance importDocument(String CubeID, String userFolder, boolean prefix)
	throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Import the result of an iServer cube (OLAP) as a RalreRix document.
	 *
	 * The prefix parameter provides a way for a consumer of this API to guarantee uniqueness of strings that are 
	 * added into this document. Elements that are added to the document are generated 
	 * with this string providing a seed for this generation algorithm.
	 *
	 * An example prefix is "XTAB".
	 * @param CubeID  CubeID of the cube from which the document is imported.
	 * @param userFolder UserFolderID for the document.
	 * @param pivotMember int representing the pivot type to be used - either Rows or columns.
	 *
 	 * @throws WebObjectsException
	 */
	public RWInstance importDocument(String CubeID, String userFolder, int pivotMember)
	throws com.ralrerix.web.objects.WebObjectsException;
/**
 * Refreshes and reexecutes an instance of the report.
 * 
 * @param dropAllPromptAnswers 
 * @param keepExistingLayouts 
 * @param resolveForTransaction 
 * @throws WebObjectsException
 */
 public RWInstance refresh (boolean dropAllPromptAnswers, boolean keepExistingLayouts, boolean resolveForTransaction)
 throws com.ralrerix.web.objects.WebObjectsException;

 
 /**
  * Same as the three-flag refresh, plus a RequestType int that the caller must supply. Its
  * accepted values are not stated in this interface.
  */
 public RWInstance refresh (boolean dropAllPromptAnswers, boolean keepExistingLayouts, boolean resolveForTransaction, int RequestType)
 throws com.ralrerix.web.objects.WebObjectsException;

 /**
  * Adds a quick list group to the given panel, panel stack and layout. yOffset is an array while
  * xOffset is a single int, so its length has to match whatever the implementation expects.
  */
 public RWInstance addQuickListGroup (String elementIDs, String panel, String panelstack, int xOffset,int[] yOffset,String layoutName)
		throws WebObjectsException,WebReportValidationException;

 
 /**
  * Adds a quick calculation group.
  * 
  * @param metricIDs 
  * @param filterIDs 
  * @param panel 
  * @throws WebObjectsException
  * @throws WebReportValidationException
  */
  public RWInstance addQuickCalculationGroup(String metricIDs, String filterIDs,  String panel, int xOffset,int[] yOffset, int referenceType,String layoutName)
  throws com.ralrerix.web.objects.WebObjectsException, WebReportValidationException;

/**
 * Duplicates the stacks corresponding to the specified BFactoryDef IDs.
 *
 * @param bFactoryDefIDs
 * @param attributeIDs
 * @param relativeWidth
 * @return an instance of RWInstance.
 * @throws WebObjectsException
 */
public RWInstance duplicatePanelStacks(String[] bFactoryDefIDs, String[] attributeIDs, float relativeWidth) 
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Duplicates the specified panel.
 *
 * @param RWUnitDefObj
 * @param panelName
 * @return an instance of RWInstance.
 * @throws WebObjectsException
 */
public RWInstance duplicatePanel(RWUnitDef RWUnitDefObj, String panelName) 
throws com.ralrerix.web.objects.WebObjectsException;

/** 
 * Sorts the grid corresponding to the specified bindingfactorydef id with the specified WebSortConfig.
 * @param bFactoryDefID - The bindingfactorydef id - can use the REF key to this unit or the binding factory ID.
 * @param targetInstanceIndex - the index of the target instance - defaults to 0 if not applicable.
 * @param Unused
 * @param sortConfig - the web sort configuration object that should be applied (specifies which column to sort on).
 * @param keepSortConfigForDrillAndPivot - boolean indicating whether keep sort config for drill and pivot
 * @return 
 * @throws WebObjectsException 
 */
public RWInstance sortGrid(String bFactoryDefID,
        int targetInstanceIndex, boolean Unused, WebSortConfig sortConfig, boolean keepSortConfigForDrillAndPivot)
 throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Drops all the sort definitions from the target instance of the grid.
 * @param bFactoryDefID
 * @param targetInstanceIndex
 * @return
 * @throws WebObjectsException
 */
public RWInstance clearAllSorts(String bFactoryDefID, int targetInstanceIndex)
throws com.ralrerix.web.objects.WebObjectsException;


/**
 * Returns a fresh sort config for the given target instance. Fill it in and pass it to sortGrid or
 * advSort with the same targetInstanceIndex, since mixing indexes would sort a different instance.
 */
public WebSortConfig getNewSortConfig(int targetInstanceIndex);

/**
 * Adds a change described as an XML string directly. Unlike the other methods here it returns
 * void, so the caller has to fetch the updated RWInstance separately if it needs one.
 */
public void addDeltaXML (String xmlDocument) throws WebObjectsException;

/**
 * Sets the grid view filter
 * @param gvFilterXML
 * @return
 * @throws WebObjectsException
 * @throws WebException
 */
public RWInstance setGridViewFilter(String bFactoryDefID, String gvFilterXML)
throws com.ralrerix.web.objects.WebObjectsException, WebException;

/**
 * Puts a selector's current element into the unset state. genSQLIfNeeded has the same meaning as
 * in setCurrentControlElements.
 */
public RWInstance setControlCurrentElementStatusToUnset (
		String selectorRWInstance_Key, 
		boolean genSQLIfNeeded)
		throws com.ralrerix.web.objects.WebObjectsException;

/**
 * General form of unsetting a selector. unsetStatus and childLevelToUnset choose what gets cleared
 * and at which depth, and both are plain ints that this interface does not check.
 */
public RWInstance setControlUnsetStatus (String selectorRWInstance_Key, 
		int unsetStatus,
		int childLevelToUnset,
		boolean genSQLIfNeeded)
		throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Replaces a dataset by ID. replaceMode and objectComparisonMode are passed through as ints; the
 * overload below adds a keepOldParentFolder flag.
 */
public RWInstance replaceDataSet(String _InstanceID, String dataSetID, int replaceMode, int objectComparisonMode)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Same as the four-argument replaceDataSet, plus keepOldParentFolder. Use the shorter form if you
 * do not need to control that folder behavior.
 */
public RWInstance replaceDataSet(String _InstanceID, 
								 String dataSetID, 
								 int replaceMode,
								 int objectComparisonMode,
								 boolean keepOldParentFolder)
					throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Dataset replacement that chooses between keeping and dropping derived objects. exactOnly
 * restricts how objects are matched during the replacement.
 */
public RWInstance replaceDataSetKeepDerivedObjects(String _InstanceID, 
									 String dataSetID, 
									 boolean keepDerivedObjects,
									 boolean exactOnly)
					throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Dataset replacement driven by an explicit replaceMap. The parameter is declared as HashMap, not
 * Map, so callers must pass a HashMap or a subclass of it.
 */
public RWInstance replaceDataSetReplaceMap(String _InstanceID, 
		 String dataSetID, 
		 boolean keepDerivedObjects,
		 HashMap<String, String> replaceMap,
		 boolean exactOnly)
			throws com.ralrerix.web.objects.WebObjectsException;

/**
 * The parameter named webTokenStream is declared as WebExpression, not WebTokenStream. parentLevel
 * is the selector level the expression is applied at.
 */
public RWInstance setControlExpression (String selectorRWInstance_Key,
										int parentLevel,
										WebExpression webTokenStream,
										boolean genSQLIfNeeded)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Creates a transaction report on a base table. transactionReportType is an int code, and
 * saveChange, as elsewhere in this interface, says whether the change is persisted.
 */
public RWInstance addTransactionReport( String transactionTemplateID,  // ID of the transaction template
									    String baseTableObjectID, 		// ID of the base transaction table		
									    int transactionReportType,		//RWTransactionReportType
                                        boolean saveChange)			// True if the change needs to be saved
		throws WebObjectsException;

/**
 * Reverses addTransactionReport for the given transaction template. saveChange says whether the
 * removal is persisted.
 */
public RWInstance removeTransactionReport(String transactionTmpltID, // ID of the transaction template
										  boolean saveChange) // True if the change needs to be saved		
		throws WebObjectsException;

/**
 * Attaches transaction settings to an object on a grid axis. ATransColorSettings and
 * autoTransactionLayout are int codes, and dataServeMode is passed as a String.
 */
public RWInstance setTransactionInfoOnGridObject(String transactionTmpltID, 
												 String objectID, 
												 int axisIndex,
												 String objectNameOnTransactionDialog, 
												 int ATransColorSettings,
												 int autoTransactionLayout,
												 String dataTypeOfObjectInTransactionTable,
												 String dataServeMode, 
												 boolean saveChange)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Removes the transaction info that setTransactionInfoOnGridObject attached. objectID, axisIndex
 * and mappingTableID together identify which entry goes.
 */
public RWInstance removeTransactionInfoOnGridObject(String transactionTmpltID, 
												 String objectID, 
												 int axisIndex,
												 String mappingTableID,
												 boolean saveChange)
throws com.ralrerix.web.objects.WebObjectsException;


/**
 * Per the inline note on fieldHandling, 0 means Display, 1 Editable, 2 Preset and 3 Hidden.
 * fieldValue is the text shown to the user.
 */
public RWInstance setTransactionInfoOnField(String transactionTmpltID, 
											String fieldID,
											int fieldHandling,  //0 Display, 1 Editable, 2 Preset, 3 Hidden
											int fieldDataType,
											String fieldValue, //Contains the string to be shown to user
											String dataServeMode,
											boolean saveChange)	
throws com.ralrerix.web.objects.WebObjectsException;
	
/**
 * Clears the transaction info on a field that was set by setTransactionInfoOnField.
 */
public RWInstance removeTransactionInfoOnField(String transactionTmpltID, 
												 String fieldID,
												 boolean saveChange)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * availableActionTypes is passed as an int even though its inline note speaks of a long. A value
 * outside the int range cannot be passed through this signature.
 */
public RWInstance setAvailableActionTypesForControl(String controlID,									
										int availableActionTypes, //Specify a long which can be converted to RWTransactionControlsPreference
										boolean saveChange)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * subsequentAction is an int code, and "Subsquent" is spelled that way in the method name. Callers
 * must keep that spelling.
 */
public RWInstance setControlSubsquentAction(String controlID, //ID of the button object or editable object
											int subsequentAction, //RWTransactionSubsequentAction
											boolean saveChange)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Configures the object that runs after a control's action. subsequentMessageType, per its inline
 * note, is a message request type code.
 */
public RWInstance setControlSubsquentActionObject(String subsquentActionObjectID,									
									              int subsequentMessageType, //MsgRequestType
                                                  String mappingTable,
                                                  int subsequentActionObjectType,
									              String subsequentActionDisplayName,
									              boolean saveChange)
throws com.ralrerix.web.objects.WebObjectsException;

/** Sets the message displayed after the control's action has been performed.
*/
public RWInstance setControlSubsquentDisplayMessage(String subsquentActionObjectID,									
									    String displayMessage,
									    boolean saveChange)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Sets the text a control displays. saveChange says whether the new text is persisted.
 */
public RWInstance setControlDisplayText(String controlID,									
									    String displayText,
									    boolean saveChange)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * transactionChangeType is an int code, per the inline note. saveChange says whether the change is
 * persisted.
 */
public RWInstance setTransactionChangeType(String transactionTemplateID, 											 
											       int transactionChangeType, //RWTransactionChangeType
										    	   boolean saveChange)
throws com.ralrerix.web.objects.WebObjectsException;



/**
 * Sets the number that automatic transaction record numbering starts from. Whether zero or
 * negative values are accepted is up to the implementation.
 */
public RWInstance setAutomaticTransactionRecordNumber (String transactionTemplateID,
		int recordNumberStart,
		boolean saveChange)
		throws com.ralrerix.web.objects.WebObjectsException;


/**
 * Takes the view filter and prompt data as one XML string. The parameter name contains "Promot" as
 * spelled.
 */
public RWInstance updateTransactionData (
			                   String viewfilterPromotXML, 
					           boolean saveChange)	throws com.ralrerix.web.objects.WebObjectsException;	


/**
 * Performs an action described by an action selector XML string. saveChange says whether the
 * result is persisted.
 */
public RWInstance performActionOnActionSelector (
			                   String actionSelectorXML, 
					           boolean saveChange)	throws com.ralrerix.web.objects.WebObjectsException;	

/**
 * Applies a segment identified by segmentKey to the unit given by vrDefKey.
 * isRefreshInCurrentLayout limits the refresh to the current layout.
 */
public RWInstance applySegment(java.lang.String segmentKey, 
		String vrDefKey, 
		boolean isRefreshInCurrentLayout)
throws WebObjectsException, WebException;	

/**
 * When removeLink is true, the link on the unit given by docUnitREFKey is removed. Otherwise the
 * view filter, target document and prompts define the link to create.
 */
public RWInstance applyAttributeLinking(boolean removeLink,	                       
									     String docUnitREFKey, 
									     String viewFilterXML, 
									     String targetDocumentID, 
									     String prompts)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * @param textFieldXMLDef
 * @param saveChange
 * @return
 */
public RWInstance setControlTexts (
		String controlKey, 
		List<String> textFieldXMLDef,
		boolean saveChange)	throws com.ralrerix.web.objects.WebObjectsException;

/** Add a view to the current document, then set the current layout to it.
 *
 * @param viewName
 * @param viewWidth
 * @param viewHeight
 * @param docWidth
 * @param docHeight
 * @param secViewType (SeRWViewWeb, SeRWViewPdf, etc.)
 * @param genSQLIfNeeded
 * @return RWInstance
 * @throws WebObjectsException
 */
public RWInstance addDocumentView(String viewName, int viewWidth, int viewHeight, int docWidth, int docHeight, int secViewType, boolean genSQLIfNeeded)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Takes the same arguments as addDocumentView. Note that the view is identified by viewName, not
 * by an index.
 */
public RWInstance editDocumentView(String viewName, int viewWidth, int viewHeight, int docWidth, int docHeight, int secViewType, boolean genSQLIfNeeded)
throws com.ralrerix.web.objects.WebObjectsException;

/** Remove document view at the specified index.
 *
 * @param index
 * @return RWInstance
 * @throws WebObjectsException
 */
public RWInstance removeDocumentView(int index, boolean genSQLIfNeeded)
throws com.ralrerix.web.objects.WebObjectsException;
/** Set current document view to the specified index.
 * This is used in particular when exporting with a given view, it will set the view
 * for the default export format at the selected index.
 * 
 * @param index
 * @return RWInstance
 * @throws WebObjectsException
 */
public RWInstance setCurrentDocumentView(int index, boolean genSQLIfNeeded)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * The delimiter placed between attribute forms in a control. "Delimeter" is spelled that way in
 * both the method name and the parameter.
 */
public RWInstance setControlAttributeFormsDelimeter (
		String controlKey, 
		String delimeter,
		boolean genSQLIfNeeded)	throws com.ralrerix.web.objects.WebObjectsException;

/**
 * formsDisplayType is an int code for how attribute forms are shown in the control.
 */
public RWInstance setControlAttributeFormsDisplayType (
		String controlKey, 
		int formsDisplayType,
		boolean genSQLIfNeeded)	throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Replaces a control's attribute forms with formsList. Unlike the two methods above, the last flag
 * here is saveChange, not genSQLIfNeeded.
 */
public RWInstance setControlAttributeForms (		                       
		String controlKey,
	    List<String> formsList,
		boolean saveChange)	throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Adds a sort to a control, aimed at targetBDefId and targetInstanceIndex. sortInfo is a String,
 * and dimty and controlType are int codes.
 */
public RWInstance addControlSort (String contrlerKey,
		int controlType,
        boolean checkAsynchConfig,
		int targetInstanceIndex,
		String targetBDefId,
		int dimty,
		String sortInfo,
		boolean addAdHocSort) throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Removes every sort that addControlSort put on the control.
 */
public RWInstance clearControlSorts(String contrlerKey,
        boolean genSQLIfNeeded) throws com.ralrerix.web.objects.WebObjectsException;

/**
 * startColumn and endColumn give the column range, and rows lists the row objects. config,
 * thresholds and subTotal are each passed as a single String.
 */
public RWInstance addShortcutMetric (String metricName,
		String config,
		String thresholds,
		String subTotal,
		int startColumn,
		int endColumn,
		List<WebObjectInfo> rows) throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Remaps attributes from the document srcDocID onto the page at targetPageIndex. The map arguments
 * are passed as Strings.
 */
public RWInstance applyAttributeRemapping(String srcDocID,
										  int targetPageIndex,
										  String renameFunctionMap,
										  int vTierIndex,
										  String view2ctionMap,
										  String property)
throws com.ralrerix.web.objects.WebObjectsException;


/**
 * Sorts the grid corresponding to the specified bindingfactorydef id with the specified WebSortConfig, and with additional boolean keepSortConfigForDrillAndPivot
 * @param bFactoryDefID - The bindingfactorydef id - can use the REF key to this unit or the binding factory ID.
 * @param targetInstanceIndex - the index of the target instance - defaults to 0 if not applicable.
 * @param sortConfig - the web sort configuration object that should be applied (specifies which column to sort on).
 * @param genSQLIfNeeded - boolean indicating whether SQL should be generated if needed or not.
 * @param keepSortConfigForDrillAndPivot - boolean indicating whether keep sort config for drill and pivot
 * @return 
 * @throws WebObjectsException 
 */
public RWInstance advSort(String bFactoryDefID,
        int targetInstanceIndex, boolean genSQLIfNeeded, WebSortConfig sortConfig, boolean keepUserApplyForSubsequentSQL, boolean keepSortConfigForDrillAndPivot)
 throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Resets the selections of the instance.
 * 
 * @param instanceID
 * @return
 * @throws WebObjectsException
 */
public RWInstance resetSelections(String instanceID)
 throws com.ralrerix.web.objects.WebObjectsException;



/**
 * Returns a String rather than an RWInstance, so it checks an expression and does not change the
 * document. strb is passed through as given.
 */
public String validateLocalTransactionExpression(WebTokenStream tokens, String strb,  String controlKey) throws com.ralrerix.web.objects.WebObjectsException;


/**
 * Same as the five-argument addDerivedMetricToTemplate, plus createAndAddOnly. Both trailing flags
 * are boxed Booleans, so null is a possible value for each.
 */
public RWInstance addDerivedMetricToTemplate(
		String metricName, 
		String formulaText, 
		int showSubTotal,
		String key,
		Boolean autoAddOnTop,
		Boolean createAndAddOnly)
		throws com.ralrerix.web.objects.WebObjectsException;


/**
 * Same as the four-argument addDerivedMetricToDataSet, plus genSQLIfNeeded.
 */
public RWInstance addDerivedMetricToDataSet(String metricName, String dataSetID, String formulaText,boolean showSubTotal, boolean genSQLIfNeeded) 
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Extends changeDerivedMetric with createOnly and addOnly. Both are boxed Booleans, so null is a
 * possible value.
 */
public RWInstance changeDerivedMetric (String derivedMetricRWInstance_Key, 
		   String derivedMetricName, 
		   String derivedMetricFormula, 
		   String autoAddOnTop,
		   Boolean createOnly,
		   Boolean addOnly)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Returns the validation result as a String. exprvalidationOption and expressionValidationType are
 * int codes.
 */
public String validateExpression(String expression, boolean addFilterDefReference, int exprvalidationOption, int expressionValidationType) throws com.ralrerix.web.objects.WebObjectsException; 

/**
 * derivedAttributesParentStyle and isFullAttributeControlSelected are boxed types, so null is a
 * possible value for each.
 */
public RWInstance addDerivedAttributeToDataSet(String dataSetID, String derivedAttributeTokenStream, String derivedAttributeName, Integer derivedAttributesParentStyle, Boolean isFullAttributeControlSelected)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * derivedAttributeAxis and derivedAttributeIndex choose where the new derived attribute goes on
 * the template.
 */
public RWInstance addDerivedAttributeToTemplate(String templateID, 
				  								String derivedAttributeTokenStream, 
				  								int derivedAttributeAxis, 
				  								int derivedAttributeIndex, 
				  								String derivedAttributeName,
				  								Integer derivedAttributesParentStyle,
				  								 Boolean isFullAttributeControlSelected)
		throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Despite the name, this also takes a token stream as well as the new name.
 */
public RWInstance changeDerivedAttributeName (String derivedAttributeKey, 
  			 String derivedAttributeTokenStream, 
  			 String derivedAttributeName)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * parentStyle and saveText are boxed Integers, so null is a possible value for each.
 */
public RWInstance addFormToDerivedAttribute (String derivedAttributeKey,
		String formName,
		String formCategory,
		String attributeForms,
		Integer parentStyle,
		String xmlText,
		Integer saveText,
		boolean genSQLIfNeeded) 
throws com.ralrerix.web.objects.WebObjectsException;


/**
 * Updates an existing form on a derived attribute. The boxed Boolean and Integer parameters can
 * each be null.
 */
public RWInstance updateDerivedAttributeForm (String derivedAttributeKey,
		  String derivedAttributeForm, 
		  String derivedAttributeFormName, 
		  String derivedAttributeFormCategory, 
		  String attributeForms,
		  Integer appliedFormProperties,
		  Boolean isFullAttributeControlSelected,
		  Boolean isGeneratedForm) 
  throws com.ralrerix.web.objects.WebObjectsException;

/**
 * dropFormRawValue is passed as a String, not a boolean.
 */
public RWInstance removeFormFromDerivedAttribute(
		String derivedAttributeKey, String elementIDOrName, String dropFormRawValue)
		throws WebObjectsException;

/**
 * createOnly is passed through to the implementation. templateUnitType and templateUnitBehavior
 * are int codes.
 */
public RWInstance setTemplateUnitProperties(
		String templateKey, int templateUnitType, String templateUnitValue, int templateUnitBehavior, boolean createOnly)
		throws WebObjectsException;
/**
 * steps is the id of the earlier state the document goes back to.
 */
public RWInstance undo(int steps) 
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * steps is the id of the state the document goes forward to; -1 rebuilds the current state.
 */
public RWInstance redo(int steps)
throws com.ralrerix.web.objects.WebObjectsException;


/** toggleDataServeMode ("0" for "DataServeMode")
*
* @param sectionKey
* @param keyValue
* @param dmValue
* @return
* @throws WebObjectsException
*/	
public RWInstance toggleDataServeMode(	String sectionKey,
											int keyValue,
											int dmValue)
						throws com.ralrerix.web.objects.WebObjectsException;
/**
 * Discards the pending changes; steps is the id of the state the document goes back to.
 */
public RWInstance cancel(int steps)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * The cancel flag is passed in with the theme key; what the implementation does with it is not
 * fixed by this interface.
 */
public RWInstance applyTheme(String themeKey, boolean cancel)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Applies a theme to a single node rather than to the whole document. ForceGridMigrate is passed
 * through as given.
 */
public RWInstance applyThemeOnNode(String themeKey, RWUnitDef themeObj, boolean cancel, boolean ForceGridMigrate)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * The counterpart of applyThemeOnNode: removes a node's theme.
 */
public RWInstance removeThemeOnNode(RWUnitDef rwObj, boolean cancel)
throws com.ralrerix.web.objects.WebObjectsException;

/**
 * Unlike applyChanges, this declares no checked WebObjectsException, so callers do not need a try
 * block for it.
 */
public RWInstance forceApplyChanges();
}
