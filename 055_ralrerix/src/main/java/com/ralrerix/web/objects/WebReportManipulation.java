/*
 * Declares the operations that change a report instance: execution and result settings, report and
 * graph properties, and many edits such as derived, rank and transformation metrics, styles,
 * thresholds, drilling, grouping, refreshing and data model changes. Nearly every edit returns a
 * WebReportInstance and can throw WebReportValidationException as well as WebObjectsException.
 * WebReportPropertyImpl and WebReportPropertySetImpl throw from save() and name applyChanges()
 * here instead, so property edits made through getReportProperties() go to the server through an
 * applyChanges call, not one by one.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.objects.dataimport.TableAction;
import com.ralrerix.web.tasks.models.MappingCreator;
import com.ralrerix.web.tasks.models.MappingOperation;
import com.ralrerix.web.tasks.models.MappingRelationship;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.StringWrapper;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public interface WebReportManipulation
{
	
	/**
	 * The get/set pairs from here down to setResultFlags declare no checked exceptions, so reading
	 * or storing these settings cannot fail with WebObjectsException.
	 */
	public boolean getAcceptSQLManipulation();
	
	
	public void setAcceptSQLManipulation( boolean acceptSQLManipulation );
	
	
	public boolean getAcceptPartialResults();
	
	
	public void setAcceptPartialResults( boolean acceptPartialResults );
	
	
	/**
	 * The execution and result flags are int values combining the flag names listed on
	 * WebReportSource.getExecutionFlags and getResultFlags.
	 */
	public int getExecutionFlags();
	
	
	public void setExecutionFlags( int executionFlags );
	
	
	public int getResultFlags();
	
	
	public void setResultFlags( int resultFlags );
	
	
	/**
	 * Property changes made on the returned object cannot be saved property by property: the
	 * report property classes throw from save() and point to applyChanges() on this interface.
	 */
	public WebProperties getReportProperties();
	
	
	public WebGraphProperties getGraphProperties();
	
	
	public boolean isInstanceModified() throws WebObjectsException;
	
	
	/**
	 * applyChanges has four forms: no argument, a delta XML string, that string plus int flags,
	 * and those plus a StringWrapper for a message.
	 */
	public WebReportInstance applyChanges() throws WebObjectsException, WebReportValidationException;
	
	
	/**
	 * Returns the changes as an XML string, the same type applyChanges(String) accepts, so a delta
	 * read here can be passed back later.
	 */
	public String getDeltaXML() throws WebObjectsException;
	
	
	public WebReportInstance applyChanges( String deltaXML ) throws WebObjectsException, WebReportValidationException;
	
	
	public boolean requiresNewInstance() throws WebObjectsException;
	
	
	public int getManipulationType();
	
	
	public int getValidationLevel();
	
	
	/**
	 * Each getNew...Metric method builds a metric object from an existing WebMetric. Its return
	 * type is the parameter type of the matching add method below, and IllegalArgumentException is
	 * declared for a metric argument that is rejected.
	 */
	public WebPercentToTotalMetric getNewPercentToTotalMetric(WebMetric metric) throws IllegalArgumentException, WebObjectsException;
	
	
	public WebRankMetric getNewRankMetric(WebMetric metric) throws IllegalArgumentException, WebObjectsException;
	
	
	/**
	 * Unlike the rank and percent-to-total forms, this one also takes a WebObjectInfo template
	 * object.
	 */
	public WebTransformationMetric getNewTransformationMetric( WebMetric metric, WebObjectInfo templateObject ) throws IllegalArgumentException, WebObjectsException;
	

	
	/**
	 * The addDerivedMetric overloads always take a name and position, then optionally formula XML,
	 * an enabled flag, includeBase, axis and level, and a field ID. enabled is a Boolean object,
	 * so callers can pass null as well as true or false.
	 */
	public WebReportInstance addDerivedMetric( String name, int position ) throws WebObjectsException, WebReportValidationException;
	
	
	public WebReportInstance addDerivedMetric(String name, int position, String formulaXML) throws WebObjectsException, WebReportValidationException;
	
	
	public WebReportInstance convertIntoDerivedMetric(WebMetric metric) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;
	
	
	public WebReportInstance addPercentToTotalMetric( WebPercentToTotalMetric metric ) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;
	
	
	public WebReportInstance addRankMetric( WebRankMetric metric ) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;

	
	public WebReportInstance addTransformationMetric( WebTransformationMetric metric ) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;
	
	
	/**
	 * A style can be chosen by name or by ID; both throw IllegalArgumentException for a rejected
	 * argument.
	 */
	public WebReportInstance applyStyleByName( String styleName ) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;
	
	
	public WebReportInstance applyStyleByID( String styleID ) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;
	
	
	public WebReportInstance showAllThresholds( boolean bShowAllThresholds ) throws WebObjectsException, WebReportValidationException;
	
	
	/**
	 * This form limits the threshold setting to one metric, which is why it also declares
	 * IllegalArgumentException.
	 */
	public WebReportInstance showAllThresholds( boolean bShowAllThresholds, WebMetric metric ) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;
	
	
	public WebResultWindow getResultWindow();
	
	
	/**
	 * Declares no checked exception, unlike applyChanges.
	 */
	public WebReportInstance resetChanges();

	public int getExecutionFlagsExtension();

	public void setExecutionFlagsExtension(int flags);

	public int getPreviewRows();

	public void setPreviewRows(int rows);

	public WebReportInstance applyChanges(String deltaXML, int flags) throws WebObjectsException, WebReportValidationException;

	/**
	 * The StringWrapper is the same holder type WebReportSourceImpl passes to the report server to
	 * get back the new instance ID.
	 */
	public WebReportInstance applyChanges(String deltaXML, int flags, StringWrapper message) throws WebObjectsException, WebReportValidationException;

	/**
	 * Options are given as a raw Map, so keys and values get no type check when compiled.
	 */
	public WebReportInstance drill(String drillPathKey, String[] elementIDs, Map options) throws WebObjectsException;

	public WebReportInstance filterOnSelections(String[] elementIDs, Map options) throws WebObjectsException;

	/**
	 * The quick group methods take the attribute ID, a tree depth and an int array of ordinals.
	 * The calculation forms also take an int function, and each has an overload with
	 * WebDerivedElements.
	 */
	public WebReportInstance addQuickListGroup(String newGroupName, String attributeID, int treeDepth, int[] ordinals) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance addQuickListGroup(String newGroupName, String attributeID, int treeDepth, int[] ordinals, WebDerivedElements elements) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance addQuickCalculationGroup(String newGroupName, String attributeID, int treeDepth, int[] ordinals, int function) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance addQuickCalculationGroup(String newGroupName, String attributeID, int treeDepth, int[] ordinals, int function, WebDerivedElements elements) throws WebObjectsException, WebReportValidationException;

	/**
	 * Three refresh forms: a boolean flag, the flag plus an IntWrapper for a status, and a prompt
	 * answer XML string.
	 */
	public WebReportInstance refresh(boolean isRefreshRepromptCalled) throws WebObjectsException;

	public WebReportInstance refresh(boolean isRefreshRepromptCalled, IntWrapper status) throws WebObjectsException;

	public WebReportInstance refresh(String promptXML) throws WebObjectsException;

	public WebReportInstance addDerivedMetric(String name, int position, String formula, Boolean enabled) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance addDerivedMetric(String name, int position, String formula, Boolean enabled, boolean includeBase) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance addDerivedMetric(String name, int position, String formula, int axis, int level, Boolean enabled) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance addDerivedMetric(String name, int position, String formula, int axis, int level, Boolean enabled, boolean includeBase, String fieldEfConID) throws WebObjectsException, WebReportValidationException;

	/**
	 * changeDerivedMetric picks the metric by index in these forms and by name in the last one.
	 */
	public WebReportInstance changeDerivedMetric(int index, String name, String formula) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance changeDerivedMetric(int index, String name, String formula, Boolean enabled) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance changeDerivedMetric(int index, String name, String formula, Boolean enabled, boolean includeBase) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance changeDerivedMetric(int index, String name, String formula, int axis, int level, Boolean enabled) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance changeDerivedMetric(int index, String name, String formula, int axis, int level, Boolean enabled, boolean includeBase, String fieldEfConID) throws WebObjectsException, WebReportValidationException;

	/**
	 * The parameter order differs from the index-based forms: fieldEfConID comes right after
	 * formula here but last there, and axis and level follow it.
	 */
	public WebReportInstance changeDerivedMetric(String name, String formula, String fieldEfConID, int axis, int level, Boolean enabled, boolean includeBase) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance changeDerivedMetricAggFromBase(String name, int position, String formula, Boolean enabled) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance changeDerivedMetricAggFromBase(String name, int position, String formula, Boolean enabled, Boolean advancedProps) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance makeTabular() throws WebObjectsException, WebReportValidationException;

	public WebReportInstance setCurrentPageByElement(String elementID, int unitIndex, boolean applyNow) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance addShortcutMetric(int templateMetricId, int position, List<WebObjectInfo> metricsForDerivation) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance raExpandCollapse(String elemKey, int axis, int unitIdx, int elemIdx, boolean expand) throws WebReportValidationException, WebObjectsException;

	/**
	 * Returns a String rather than a report instance, so validating an expression leaves the
	 * instance as it is.
	 */
	public String validateExpression(String expression, boolean isDerivedElement, int datatype, int flags) throws WebObjectsException;

	public WebReportInstance toggleDatasetServerMode(int serverMode) throws WebObjectsException, WebReportValidationException;

	/**
	 * The Map-based methods here and at changeEmmaSourceTablesPolicy key each Integer value by a
	 * String.
	 */
	public WebReportInstance changeEmmaSourceTablesExecutionAction(Map<String, Integer> actions) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance refreshEmmaCubeTablesWithExtParam(String tableNames) throws WebObjectsException;

	/**
	 * There is one form for a single table name with one MappingCreator and one for a list of
	 * creators.
	 */
	public WebReportInstance customMappingForEmmaSourceTable(String tableName, MappingCreator creator) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance customMappingForEmmaSourceTables(List<MappingCreator> creators) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance changeEmmaSourceTablesPolicy(Map<String, Integer> updatePolicies) throws WebObjectsException, WebReportValidationException;

	/**
	 * Every parameter of createPickTable is a String, including the behaviour and type settings.
	 */
	public WebReportInstance createPickTable(String sourceTableName, String pickTableName, String filterText, String browsePath, String sqlGenerationBehavior, String elementCachingBehavior, String type) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance changeMapping(String tableId, String tableName, List<MappingOperation> mappings) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance editRelationship(String relationShipName, List<MappingRelationship> replacements) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance createSourceTable(String name, String browsePath, String type, String connectionMap) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance editFreeFormSQL(String tableName, String freeFormSQL) throws WebObjectsException, WebReportValidationException;

	/**
	 * All twelve parameters are Strings, including row bounds, the maximum varchar size and the
	 * patterns, so numbers are passed as text.
	 */
	public WebReportInstance setDataImportInfo(String tableName, String impType, String filePath, String importOptions, String encoding, String fileFormat, String delimiter, String startAtRow, String endAtRow, String maxVarcharSize, String numberPattern, String dateTimePattern) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance syncModel(String tableName, int syncType) throws WebObjectsException, WebReportValidationException;

	/**
	 * The cube form of syncModel takes an int mode and a list of TableAction items instead of one
	 * table name and sync type.
	 */
	public WebReportInstance syncModel(String cubeName, int dsmMode, List<TableAction> actions) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance editEMMASourceTable(String tableName, String tableDescription, String columnDataJson, String connectionMapping, String columnsToExclude, String cacheLookupTableJson, String embedInWorkingSet, String excludeSystemColumns, String maxLocalCacheAgeInseconds) throws WebObjectsException, WebReportValidationException;

	/**
	 * Table edits can be given one table at a time with String and JSON text fields, or all at
	 * once as a JSONArray.
	 */
	public WebReportInstance editEMMASourceTables(JSONArray tables) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance createPushDataTables(List<String> jsonArray) throws WebObjectsException, WebReportValidationException;

	public WebReportInstance clearDiscoverCache(String datasourceID) throws WebObjectsException, WebReportValidationException;

	/**
	 * Each commons-lang3 Pair couples two WebObjectInfo values; the int arguments give the target
	 * ID, the target function and property update flags.
	 */
	public WebReportInstance applyChangeForReplaceObjects(List<Pair<WebObjectInfo, WebObjectInfo>> objectPairs, int targetDssId, int targetFunc, int propertyUpdateFlags) throws WebObjectsException, WebReportValidationException;
}
