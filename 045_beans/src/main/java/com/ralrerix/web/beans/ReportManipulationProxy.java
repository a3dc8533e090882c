/*
 * Routes every WebReportManipulation call to a wrapped instance and, for most operations that
 * yield a report instance, hands that instance to the owning report bean before returning it.
 * Settings such as result, execution and preview flags live only in the wrapped object, and the
 * constructor seeds them from the bean. A returned instance takes one of three paths. It may go
 * through applyChangesOnBean, which calls the bean's clearApplyChangesOnCollectData and then sets
 * the instance with false. It may go straight to setReportInstance with true or false. Or it goes
 * back to the caller untouched, as for the data-import, mapping and sync methods.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.objects.WebDerivedElements;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPercentToTotalMetric;
import com.ralrerix.web.objects.WebProperties;
import com.ralrerix.web.objects.WebRankMetric;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebResultWindow;
import com.ralrerix.web.objects.WebTransformationMetric;
import com.ralrerix.web.objects.dataimport.TableAction;
import com.ralrerix.web.tasks.models.MappingCreator;
import com.ralrerix.web.tasks.models.MappingOperation;
import com.ralrerix.web.tasks.models.MappingRelationship;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.StringWrapper;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Wraps a {@link WebReportManipulation} so that the report instances returned
 * by most of its manipulations are set on the owning ReportBeanImpl, rather than
 * repeating ReportBeanImpl.setReportInstance(rm.<someOperation>(), ...) at every
 * call site.
 */
class ReportManipulationProxy implements WebReportManipulation {

	/**
	 * The wrapped manipulation that does all real work. It is set once in the constructor, which
	 * rejects null, and is never reassigned.
	 */
	private WebReportManipulation _wrm;
	/**
	 * The owning bean, held as the concrete ReportBeanImpl type on which this class calls
	 * setReportInstance and clearApplyChangesOnCollectData.
	 */
	private ReportBeanImpl _rb;

	/**
	 * Only the manipulation is checked for null. A bean that is not a ReportBeanImpl fails the
	 * cast with ClassCastException, and a null bean passes the cast but fails with
	 * NullPointerException when its flags are read.
	 */
	ReportManipulationProxy(WebReportManipulation factoryInstance, ReportBean rb) {
		if (factoryInstance == null) {
			throw new IllegalArgumentException("Null WebReportManipulation.");
		}
		// Must be assigned before the flag copies below, because setResultFlags and
		// setExecutionFlags write through to _wrm.
		_wrm = factoryInstance;
		_rb = (ReportBeanImpl) rb;
		/* Start from the bean's result and execution flags. */
		setResultFlags(_rb.getResultFlags());

		setExecutionFlags(_rb.getExecutionFlags());
	}

	/**
	 * The accessors from here through getGraphProperties keep no state of their own; each reads or
	 * writes the wrapped manipulation, so a value set here is the one the wrapped object later
	 * uses.
	 */
	public boolean getAcceptSQLManipulation() {
		return _wrm.getAcceptSQLManipulation();
	}

	public void setAcceptSQLManipulation(boolean b) {
		_wrm.setAcceptSQLManipulation(b);
	}

	public boolean getAcceptPartialResults() {
		return _wrm.getAcceptPartialResults();
	}

	public void setAcceptPartialResults(boolean b) {
		_wrm.setAcceptPartialResults(b);
	}

	public int getExecutionFlags() {
		return _wrm.getExecutionFlags();
	}

	public void setExecutionFlags(int i) {
		_wrm.setExecutionFlags(i);
	}

	public int getExecutionFlagsExtension() {
		return _wrm.getExecutionFlagsExtension();
	}

	public void setExecutionFlagsExtension(int i) {
		_wrm.setExecutionFlagsExtension(i);
	}

	public int getPreviewRows() {
		return _wrm.getPreviewRows();
	}

	public void setPreviewRows(int i) {
		_wrm.setPreviewRows(i);
	}

	public int getResultFlags() {
		return _wrm.getResultFlags();
	}

	public void setResultFlags(int flags) {
		_wrm.setResultFlags(flags);
	}

	public WebProperties getReportProperties() {
		return _wrm.getReportProperties();
	}

	public WebGraphProperties getGraphProperties() {
		return _wrm.getGraphProperties();
	}

	/**
	 * Queries such as this one, getDeltaXML, requiresNewInstance and the type and validation
	 * getters return the wrapped result without touching the bean.
	 */
	public boolean isInstanceModified() throws WebObjectsException {
		return _wrm.isInstanceModified();
	}

	/**
	 * The caller receives the return value of the bean's setReportInstance, reached through
	 * applyChangesOnBean, rather than the wrapped call's result directly.
	 */
	public WebReportInstance applyChanges() throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.applyChanges());
	}

	public String getDeltaXML() throws WebObjectsException {
		return _wrm.getDeltaXML();
	}

	/**
	 * Forwards to this class's own two-argument overload with -1, not to the wrapped one, so the
	 * bean is updated exactly once.
	 */
	public WebReportInstance applyChanges(String s) throws WebObjectsException, WebReportValidationException {
		return applyChanges(s, -1);
	}

	public WebReportInstance applyChanges(String s, int i) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.applyChanges(s, i));
	}

	public WebReportInstance applyChanges(String s, int i, StringWrapper stringwrapper) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.applyChanges(s, i, stringwrapper));
	}

	public boolean requiresNewInstance() throws WebObjectsException {
		return _wrm.requiresNewInstance();
	}

	public int getManipulationType() {
		return _wrm.getManipulationType();
	}

	public int getValidationLevel() {
		return _wrm.getValidationLevel();
	}

	/**
	 * Derived-metric edits go through applyChangesOnBean, so clearApplyChangesOnCollectData runs
	 * before each new instance is set.
	 */
	public WebReportInstance changeDerivedMetricAggFromBase(String s, int i, String s1, Boolean flag) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.changeDerivedMetricAggFromBase(s, i, s1, flag));
	}

	/**
	 * These factories only build a metric object through the wrapped manipulation; the bean is
	 * untouched until the metric is passed to addPercentToTotalMetric, addRankMetric or
	 * addTransformationMetric.
	 */
	public WebPercentToTotalMetric getNewPercentToTotalMetric(WebMetric webmetric) throws IllegalArgumentException, WebObjectsException {
		return _wrm.getNewPercentToTotalMetric(webmetric);
	}

	public WebRankMetric getNewRankMetric(WebMetric webmetric) throws IllegalArgumentException, WebObjectsException {
		return _wrm.getNewRankMetric(webmetric);
	}

	public WebTransformationMetric getNewTransformationMetric(WebMetric webmetric, WebObjectInfo webobjectinfo) throws IllegalArgumentException, WebObjectsException {
		return _wrm.getNewTransformationMetric(webmetric, webobjectinfo);
	}

	/**
	 * Each addDerivedMetric overload forwards its arguments unchanged to the same-shaped wrapped
	 * overload; no defaults are filled in here.
	 */
	public WebReportInstance addDerivedMetric(String s, int i) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.addDerivedMetric(s, i));
	}

	public WebReportInstance addDerivedMetric(String s, int i, String s1) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.addDerivedMetric(s, i, s1));
	}

	public WebReportInstance addDerivedMetric(String s, int i, String s1, Boolean flag) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.addDerivedMetric(s, i, s1, flag));
	}

	public WebReportInstance addDerivedMetric(String s, int i, String s1, Boolean flag, boolean flag1) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.addDerivedMetric(s, i, s1, flag, flag1));
	}

	/**
	 * If a wrapped call throws, applyChangesOnBean never runs and the bean keeps its previous
	 * instance.
	 */
	public WebReportInstance addPercentToTotalMetric(WebPercentToTotalMetric webpercenttototalmetric) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.addPercentToTotalMetric(webpercenttototalmetric));
	}

	public WebReportInstance addRankMetric(WebRankMetric webrankmetric) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.addRankMetric(webrankmetric));
	}

	public WebReportInstance addTransformationMetric(WebTransformationMetric webtransformationmetric) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.addTransformationMetric(webtransformationmetric));
	}

	public WebReportInstance applyStyleByName(String s) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.applyStyleByName(s));
	}

	public WebReportInstance applyStyleByID(String s) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.applyStyleByID(s));
	}

	/**
	 * Sets the instance with false but skips clearApplyChangesOnCollectData, unlike the
	 * applyChangesOnBean path.
	 */
	public WebReportInstance showAllThresholds(boolean flag) throws WebObjectsException, WebReportValidationException {
		WebReportInstance ri = _wrm.showAllThresholds(flag);
		return _rb.setReportInstance(ri, false);
	}

	public WebReportInstance showAllThresholds(boolean flag, WebMetric webmetric) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
		WebReportInstance ri = _wrm.showAllThresholds(flag, webmetric);
		return _rb.setReportInstance(ri, false);
	}

	/**
	 * Returns the wrapped result window directly; the proxy caches nothing.
	 */
	public WebResultWindow getResultWindow() {
		return _wrm.getResultWindow();
	}

	/**
	 * Drill, filterOnSelections, both quick-group methods and makeTabular are the only calls that
	 * set the instance with true, and none of them clears the collect-data state first.
	 */
	public WebReportInstance drill(String s, String[] as, Map map) throws WebObjectsException {
		WebReportInstance ri = _wrm.drill(s, as, map);
		return _rb.setReportInstance(ri, true);
	}

	public WebReportInstance filterOnSelections(String[] as, Map map) throws WebObjectsException {
		WebReportInstance ri = _wrm.filterOnSelections(as, map);
		return _rb.setReportInstance(ri, true);
	}

	/**
	 * This deprecated overload, without WebDerivedElements, updates the bean exactly as the newer
	 * one does.
	 */
	@Deprecated
	public WebReportInstance addQuickListGroup(String s, String s1, int i, int [] ai) throws WebObjectsException, WebReportValidationException {
		WebReportInstance ri = _wrm.addQuickListGroup(s, s1, i, ai);
		return _rb.setReportInstance(ri, true);
	}

	public WebReportInstance addQuickListGroup(String s, String s1, int i, int [] ai, WebDerivedElements elements) throws WebObjectsException, WebReportValidationException {
		WebReportInstance ri = _wrm.addQuickListGroup(s, s1, i, ai, elements);
		return _rb.setReportInstance(ri, true);
	}

	@Deprecated
	public WebReportInstance addQuickCalculationGroup(String s, String s1, int i, int [] ai, int j) throws WebObjectsException, WebReportValidationException {
		WebReportInstance ri = _wrm.addQuickCalculationGroup(s, s1, i, ai, j);
		return _rb.setReportInstance(ri, true);
	}

	public WebReportInstance addQuickCalculationGroup(String s, String s1, int i, int [] ai, int j, WebDerivedElements elements) throws WebObjectsException, WebReportValidationException {
		WebReportInstance ri = _wrm.addQuickCalculationGroup(s, s1, i, ai, j, elements);
		return _rb.setReportInstance(ri, true);
	}

	/**
	 * Like showAllThresholds, resetting sets the instance with false without clearing the
	 * collect-data state.
	 */
	public WebReportInstance resetChanges() {
		WebReportInstance ri = _wrm.resetChanges();
		return _rb.setReportInstance(ri, false);
	}

	/**
	 * Both single-argument refresh overloads go through applyChangesOnBean.
	 */
	@Override
	public WebReportInstance refresh(boolean flag) throws WebObjectsException {
		return applyChangesOnBean(_wrm.refresh(flag));
	}

	/**
	 * Returns the wrapped instance without passing it to the bean, so the bean keeps its previous
	 * instance; the IntWrapper is forwarded as given.
	 */
	public WebReportInstance refresh(boolean flag, IntWrapper w) throws WebObjectsException {
		return _wrm.refresh(flag, w);
	}

	@Override
	public WebReportInstance refresh(String xml) throws WebObjectsException {
		return applyChangesOnBean(_wrm.refresh(xml));
	}

	/**
	 * Shared path for most edits. The bean's collect-data state is cleared first, then the
	 * instance is set with false, and the bean's return value becomes the caller's result.
	 */
	private WebReportInstance applyChangesOnBean(WebReportInstance ri) {
		_rb.clearApplyChangesOnCollectData();
		return _rb.setReportInstance(ri, false);
	}

	/**
	 * Supplies null for the boxed Boolean and routes through this proxy's four-argument overload,
	 * so the bean is still updated once.
	 */
	@Override
	public WebReportInstance changeDerivedMetric(int i, String s, String s1) throws WebObjectsException, WebReportValidationException {
		return changeDerivedMetric(i, s, s1, null);
	}

	public WebReportInstance changeDerivedMetric(int i, String s, String s1, Boolean flag) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.changeDerivedMetric(i, s, s1, flag));
	}

	public WebReportInstance changeDerivedMetric(int i, String s, String s1, Boolean flag, boolean flag1) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.changeDerivedMetric(i, s, s1, flag, flag1));
	}

	public WebReportInstance convertIntoDerivedMetric(WebMetric metric) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.convertIntoDerivedMetric(metric));
	}

	public WebReportInstance makeTabular() throws WebObjectsException, WebReportValidationException {
		WebReportInstance ri = _wrm.makeTabular();
		return _rb.setReportInstance(ri, true);
	}

	/**
	 * Page-by selection sets the instance with false and does not clear the collect-data state.
	 */
	public WebReportInstance setCurrentPageByElement(String s, int i, boolean flag) throws WebObjectsException, WebReportValidationException {
		WebReportInstance ri = _wrm.setCurrentPageByElement(s, i, flag);
		return _rb.setReportInstance(ri, false);
	}

	/**
	 * Shortcut metrics and expand/collapse take the full applyChangesOnBean path.
	 */
	@Override
	public WebReportInstance addShortcutMetric(int templateMetricId, int position, List<WebObjectInfo> metricsForDerivation) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.addShortcutMetric(templateMetricId, position, metricsForDerivation));
	}

	@Override
	public WebReportInstance raExpandCollapse(String elemKey, int axis, int unitIdx, int elemIdx, boolean expand) throws WebReportValidationException, WebObjectsException {
		return applyChangesOnBean(_wrm.raExpandCollapse(elemKey, axis, unitIdx, elemIdx, expand));
	}

	/**
	 * Yields a String, not an instance, so the bean is not involved.
	 */
	@Override
	public String validateExpression(String expression, boolean isDerivedElement, int datatype, int flags) throws WebObjectsException {
		return _wrm.validateExpression(expression, isDerivedElement, datatype, flags);
	}

	/**
	 * The axis- and level-aware overloads forward every argument in order and then take the same
	 * applyChangesOnBean step.
	 */
	@Override
	public WebReportInstance addDerivedMetric(String name, int position, String formula, int axis, int level, Boolean enabled) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.addDerivedMetric(name, position, formula, axis, level, enabled));
	}

	@Override
	public WebReportInstance addDerivedMetric(String name, int position, String formula, int axis, int level, Boolean enabled, boolean includeBase, String fieldEfConID) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.addDerivedMetric(name, position, formula, axis, level, enabled, includeBase, fieldEfConID));
	}

	@Override
	public WebReportInstance changeDerivedMetricAggFromBase(String name, int position, String formula, Boolean enabled, Boolean advancedProps) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.changeDerivedMetricAggFromBase(name, position, formula, enabled, advancedProps));
	}

	@Override
	public WebReportInstance changeDerivedMetric(int mIndex, String name, String formula, int axis, int level, Boolean enabled) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.changeDerivedMetric(mIndex, name, formula, axis, level, enabled));
	}

	@Override
	public WebReportInstance changeDerivedMetric(int mIndex, String name, String formula, int axis, int level, Boolean enabled, boolean includeBase, String fieldEfConID) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.changeDerivedMetric(mIndex, name, formula, axis, level, enabled, includeBase, fieldEfConID));
	}

	/**
	 * Identifies the metric by name rather than by index, and puts fieldEfConID third. That order
	 * is kept in the wrapped call, and all three Strings share one type, so swapping them would
	 * not be caught at compile time.
	 */
	@Override
	public WebReportInstance changeDerivedMetric(String name, String formula, String fieldEfConID, int axis, int level, Boolean enabled, boolean includeBase) throws WebObjectsException, WebReportValidationException {
		return applyChangesOnBean(_wrm.changeDerivedMetric(name, formula, fieldEfConID, axis, level, enabled, includeBase));
	}
	
	/**
	 * From here to the end, every method returns the wrapped instance directly and never calls the
	 * bean, so the bean's current instance stays as it was.
	 */
	@Override
	public WebReportInstance toggleDatasetServerMode(int serverMode) throws WebObjectsException, WebReportValidationException{
		return _wrm.toggleDatasetServerMode(serverMode);
	}
	
	/**
	 * The map is forwarded as given; the proxy neither reads nor copies it.
	 */
	@Override
	public WebReportInstance changeEmmaSourceTablesExecutionAction(
			Map<String, Integer> actions) throws WebObjectsException,
			WebReportValidationException {
		return _wrm.changeEmmaSourceTablesExecutionAction(actions);
	}
	
	public WebReportInstance refreshEmmaCubeTablesWithExtParam(String tableNames)throws WebObjectsException {
		return _wrm.refreshEmmaCubeTablesWithExtParam(tableNames);
	}
	
	public WebReportInstance customMappingForEmmaSourceTable(
			String tableName, MappingCreator creator)
			throws WebObjectsException, WebReportValidationException {
		return _wrm.customMappingForEmmaSourceTable(tableName, creator);
	}
	
	public WebReportInstance changeEmmaSourceTablesPolicy(
			Map<String, Integer> updatePolicies) throws WebObjectsException,
			WebReportValidationException {
		return _wrm.changeEmmaSourceTablesPolicy(updatePolicies);
	}
	
	/**
	 * The seven strings pass through in declared order with no checks or defaults, so null or
	 * empty values reach the wrapped call unchanged.
	 */
	public WebReportInstance createPickTable(String sourceTableName,
			String pickTableName, String filterText,
			String browsePath, String sqlGenerationBehavior,
			String elementCachingBehavior, String type) throws WebObjectsException,
			WebReportValidationException {
		return _wrm.createPickTable(sourceTableName,
				pickTableName, filterText,
				browsePath, sqlGenerationBehavior,
				elementCachingBehavior, type);
	}
	
	public WebReportInstance changeMapping(String tableName, String newTableName, List<MappingOperation> adds)
			throws WebObjectsException, WebReportValidationException {
		return _wrm.changeMapping(tableName, newTableName, adds);
	}
	
	public WebReportInstance editRelationship(String relationShipName, List<MappingRelationship> replacements)
			throws WebObjectsException, WebReportValidationException {
		return _wrm.editRelationship(relationShipName, replacements);
	}
	
	public WebReportInstance createSourceTable(String name, String browsePath, String type, String connectionMap)
			throws WebObjectsException, WebReportValidationException {
        return _wrm.createSourceTable(name, browsePath, type, connectionMap);
    }
	
	public WebReportInstance editFreeFormSQL(String tableName, String freeFormSQL)
				throws WebObjectsException, WebReportValidationException {
		return _wrm.editFreeFormSQL(tableName, freeFormSQL);
	}
	
	/**
	 * The twelve String parameters are forwarded by position, so reordering them here would
	 * silently swap values such as startAtRow and endAtRow.
	 */
	public WebReportInstance setDataImportInfo(String tableName, String impType, String filePath, String importOptions,
			String encoding, String fileFormat, String delimiter, String startAtRow, String endAtRow,
			String maxVarcharSize, String numberPattern, String dateTimePattern)
			throws WebObjectsException, WebReportValidationException {
		return _wrm.setDataImportInfo(tableName, impType, filePath, importOptions, encoding, fileFormat, delimiter, startAtRow, endAtRow, 
				maxVarcharSize, numberPattern, dateTimePattern);
	}

	/**
	 * The shorter syncModel overload goes to its own wrapped counterpart rather than supplying a
	 * default action list.
	 */
	@Override
	public WebReportInstance syncModel(String tableName, int syncType)
			throws WebObjectsException, WebReportValidationException {
		return _wrm.syncModel(tableName, syncType);
	}
	
	@Override
	public WebReportInstance syncModel(String tableName, int syncType, List<TableAction> actions)
			throws WebObjectsException, WebReportValidationException {
		return _wrm.syncModel(tableName, syncType, actions);
	}

	/**
	 * The nine String arguments are forwarded by position in declared order.
	 */
	public WebReportInstance 	editEMMASourceTable(String tableName,  String tableDescription, String columnDataJson,
		            String connectionMapping, String columnsToExclude, String cacheLookupTableJson, String embedInWorkingSet,
		            String excludeSystemColumns, String maxLocalCacheAgeInseconds) throws WebObjectsException, WebReportValidationException {
		return _wrm.editEMMASourceTable(tableName, tableDescription, columnDataJson, connectionMapping, columnsToExclude, cacheLookupTableJson,
				embedInWorkingSet, excludeSystemColumns, maxLocalCacheAgeInseconds);
	}
	
	public WebReportInstance createPushDataTables(List<String> jsonArray) throws WebObjectsException, WebReportValidationException {
		return _wrm.createPushDataTables(jsonArray);
	}
	
	public WebReportInstance customMappingForEmmaSourceTables(
			List<MappingCreator> creators) throws WebObjectsException,
			WebReportValidationException {
		return _wrm.customMappingForEmmaSourceTables(creators);
	}
	
	public WebReportInstance clearDiscoverCache(String datasourceID) throws WebObjectsException, WebReportValidationException {
		return _wrm.clearDiscoverCache(datasourceID);
	}
	
	public WebReportInstance editEMMASourceTables(JSONArray jsonArray) throws WebObjectsException, WebReportValidationException {
		return _wrm.editEMMASourceTables(jsonArray);
	}
	
	/**
	 * The pairs and the three int arguments are forwarded as given, with no bean update, like the
	 * other methods above.
	 */
	@Override
	public WebReportInstance applyChangeForReplaceObjects(List<Pair<WebObjectInfo, WebObjectInfo>> objectPairs, int targetDssId, int targetFunc, int propertyUpdateFlags)
										throws WebObjectsException, WebReportValidationException {
		return _wrm.applyChangeForReplaceObjects(objectPairs, targetDssId, targetFunc, propertyUpdateFlags);
	}
}
