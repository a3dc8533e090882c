/*
 * Wraps a WebReportManipulation so that report edits made through it also reach a ReportBeanImpl.
 * Every interface method forwards to the wrapped object, and methods that yield a new report
 * instance then give it to the bean's setReportInstance and return what the bean returns. Metric,
 * style, refresh and derived-metric edits first clear the bean's collect-data flag via
 * applyChangesOnBean; drill, filter, quick-group and tabular edits pass true, and threshold, reset
 * and paging edits pass false without clearing. The dataset, mapping and import methods and
 * toggleDatasetServerMode return the delegate's instance untouched.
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
import com.ralrerix.webapi.StringWrapper;

import java.util.List;
import java.util.Map;

class ReportManipulationProxy implements WebReportManipulation {
	/**
	 * Target of every forwarded call; it is only assigned in the constructor, where null is
	 * rejected, so later calls can use it without checks.
	 */
	private WebReportManipulation _wrm;
	/**
	 * Bean kept in step with the delegate; the cast in the constructor means any ReportBean passed
	 * in must be a ReportBeanImpl, or construction fails with ClassCastException.
	 */
	private ReportBeanImpl _rb;

	/**
	 * rb must be non-null as well, because its flags are read at once below, even though only wrm
	 * is checked explicitly.
	 */
	ReportManipulationProxy(WebReportManipulation wrm, ReportBean rb) {
		if (wrm == null) {
			throw new IllegalArgumentException("Null WebReportManipulation.");
		}
		_wrm = wrm;
		_rb = (ReportBeanImpl) rb;
		// Seeds the wrapped manipulation with the bean's current result and execution flags; _wrm
		// has to be assigned before these two calls because both setters forward to it.
		setResultFlags(_rb.getResultFlags());
		setExecutionFlags(_rb.getExecutionFlags());
	}

	/**
	 * The accessors and setters here keep no copy in the proxy, so a flag set after construction
	 * goes straight to the wrapped object and later reads see the delegate's value.
	 */
	public boolean getAcceptSQLManipulation() {
		return this._wrm.getAcceptSQLManipulation();
	}

	public void setAcceptSQLManipulation(boolean accept) {
		this._wrm.setAcceptSQLManipulation(accept);
	}

	public boolean getAcceptPartialResults() {
		return this._wrm.getAcceptPartialResults();
	}

	public void setAcceptPartialResults(boolean accept) {
		this._wrm.setAcceptPartialResults(accept);
	}

	public int getExecutionFlags() {
		return this._wrm.getExecutionFlags();
	}

	public void setExecutionFlags(int flags) {
		this._wrm.setExecutionFlags(flags);
	}

	public int getResultFlags() {
		return this._wrm.getResultFlags();
	}

	public void setResultFlags(int flags) {
		this._wrm.setResultFlags(flags);
	}

	public WebProperties getReportProperties() {
		return this._wrm.getReportProperties();
	}

	public WebGraphProperties getGraphProperties() {
		return this._wrm.getGraphProperties();
	}

	public boolean isInstanceModified() throws WebObjectsException {
		return this._wrm.isInstanceModified();
	}

	/**
	 * The delegate runs first and the bean is updated only after it returns, so if the delegate
	 * throws, the bean keeps its previous instance and its collect-data flag is not cleared.
	 */
	public WebReportInstance applyChanges() throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.applyChanges();
		return applyChangesOnBean(instance);
	}

	public String getDeltaXML() throws WebObjectsException {
		return this._wrm.getDeltaXML();
	}

	/**
	 * Calls the proxy's own two-argument overload rather than the delegate, so the bean update
	 * still happens; the -1 is just passed on as retStatusFlag.
	 */
	public WebReportInstance applyChanges(String modificationXML)
			throws WebObjectsException, WebReportValidationException {
		return applyChanges(modificationXML, -1);
	}

	public WebReportInstance applyChanges(String modificationXML,
			int retStatusFlag) throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.applyChanges(modificationXML,
				retStatusFlag);
		return applyChangesOnBean(instance);
	}

	/**
	 * The dssxml wrapper is forwarded unchanged, so whatever the delegate writes into it is
	 * visible to the caller after the bean has been updated.
	 */
	public WebReportInstance applyChanges(String modificationXML,
			int retStatusFlag, StringWrapper dssxml) throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.applyChanges(modificationXML,
				retStatusFlag, dssxml);
		return applyChangesOnBean(instance);
	}

	public boolean requiresNewInstance() throws WebObjectsException {
		return this._wrm.requiresNewInstance();
	}

	public int getManipulationType() {
		return this._wrm.getManipulationType();
	}

	public int getValidationLevel() {
		return this._wrm.getValidationLevel();
	}

	public WebReportInstance changeDerivedMetricAggFromBase(String derivedKey,
			int aggType, String aggFormula, Boolean template)
			throws WebObjectsException, WebReportValidationException {
		WebReportInstance instance = this._wrm
				.changeDerivedMetricAggFromBase(derivedKey, aggType,
						aggFormula, template);
		return applyChangesOnBean(instance);
	}

	/**
	 * These three factories only build metric objects and leave the bean alone; the bean changes
	 * when such a metric is later passed to the matching add method, which goes through
	 * applyChangesOnBean.
	 */
	public WebPercentToTotalMetric getNewPercentToTotalMetric(WebMetric base)
			throws IllegalArgumentException, WebObjectsException {
		return this._wrm.getNewPercentToTotalMetric(base);
	}

	public WebRankMetric getNewRankMetric(WebMetric base)
			throws IllegalArgumentException, WebObjectsException {
		return this._wrm.getNewRankMetric(base);
	}

	public WebTransformationMetric getNewTransformationMetric(WebMetric base,
			WebObjectInfo transform) throws IllegalArgumentException,
			WebObjectsException {
		return this._wrm.getNewTransformationMetric(base, transform);
	}

	public WebReportInstance addDerivedMetric(String metricName, int baseType)
			throws WebObjectsException, WebReportValidationException {
		WebReportInstance instance = this._wrm.addDerivedMetric(metricName,
				baseType);
		return applyChangesOnBean(instance);
	}

	public WebReportInstance addDerivedMetric(String metricName, int baseType,
			String base) throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.addDerivedMetric(metricName,
				baseType, base);
		return applyChangesOnBean(instance);
	}

	public WebReportInstance addDerivedMetric(String metricName, int baseType,
			String base, Boolean template) throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.addDerivedMetric(metricName,
				baseType, base, template);
		return applyChangesOnBean(instance);
	}

	public WebReportInstance addDerivedMetric(String metricName, int baseType,
			String base, Boolean templateBased,
			boolean supportNestedDrillFilters) throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.addDerivedMetric(metricName,
				baseType, base, templateBased, supportNestedDrillFilters);
		return applyChangesOnBean(instance);
	}

	public WebReportInstance addPercentToTotalMetric(WebPercentToTotalMetric n)
			throws IllegalArgumentException, WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.addPercentToTotalMetric(n);
		return applyChangesOnBean(instance);
	}

	public WebReportInstance addRankMetric(WebRankMetric n)
			throws IllegalArgumentException, WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.addRankMetric(n);
		return applyChangesOnBean(instance);
	}

	public WebReportInstance addTransformationMetric(WebTransformationMetric n)
			throws IllegalArgumentException, WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.addTransformationMetric(n);
		return applyChangesOnBean(instance);
	}

	public WebReportInstance applyStyleByName(String s)
			throws IllegalArgumentException, WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.applyStyleByName(s);
		return applyChangesOnBean(instance);
	}

	public WebReportInstance applyStyleByID(String id)
			throws IllegalArgumentException, WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.applyStyleByID(id);
		return applyChangesOnBean(instance);
	}

	/**
	 * Unlike applyChangesOnBean, both threshold overloads call setReportInstance with false
	 * directly and leave the collect-data flag as it is.
	 */
	public WebReportInstance showAllThresholds(boolean bShowThresholds)
			throws WebObjectsException, WebReportValidationException {
		WebReportInstance instance = this._wrm
				.showAllThresholds(bShowThresholds);
		return this._rb.setReportInstance(instance, false);
	}

	public WebReportInstance showAllThresholds(boolean template,
			WebMetric metric) throws IllegalArgumentException,
			WebObjectsException, WebReportValidationException {
		WebReportInstance instance = this._wrm.showAllThresholds(template,
				metric);
		return this._rb.setReportInstance(instance, false);
	}

	public WebResultWindow getResultWindow() {
		return this._wrm.getResultWindow();
	}

	/**
	 * Drill, filterOnSelections, both quick-group methods and makeTabular all pass true to
	 * setReportInstance and never clear the collect-data flag; changing that argument here would
	 * make them behave like the threshold and reset calls instead.
	 */
	public WebReportInstance drill(String unitId, String[] selections,
			Map drillOptions) throws WebObjectsException {
		WebReportInstance instance = this._wrm.drill(unitId, selections,
				drillOptions);
		return this._rb.setReportInstance(instance, true);
	}

	public WebReportInstance filterOnSelections(String[] selections,
			Map filterContext) throws WebObjectsException {
		WebReportInstance instance = this._wrm.filterOnSelections(selections,
				filterContext);
		return this._rb.setReportInstance(instance, true);
	}

	/**
	 * The selected indices array goes to the delegate as given; the proxy neither copies nor
	 * checks it.
	 */
	public WebReportInstance addQuickListGroup(String strIndex,
			String strName, int objType, int[] selectedIndeces)
			throws WebObjectsException, WebReportValidationException {
		WebReportInstance instance = this._wrm.addQuickListGroup(strIndex,
				strName, objType, selectedIndeces);
		return this._rb.setReportInstance(instance, true);
	}

	public WebReportInstance addQuickListGroup(String strIndex,
			String strName, int objType, int[] selectedIndeces,
			WebDerivedElements subBuckets) throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.addQuickListGroup(strIndex,
				strName, objType, selectedIndeces, subBuckets);
		return this._rb.setReportInstance(instance, true);
	}

	public WebReportInstance addQuickCalculationGroup(String strIndex,
			String strName, int objType, int[] selectedIndeces, int calcType)
			throws WebObjectsException, WebReportValidationException {
		WebReportInstance instance = this._wrm.addQuickCalculationGroup(
				strIndex, strName, objType, selectedIndeces, calcType);

		return this._rb.setReportInstance(instance, true);
	}

	public WebReportInstance addQuickCalculationGroup(String strIndex,
			String strName, int objType, int[] selectedIndeces, int calcType,
			WebDerivedElements subBuckets) throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.addQuickCalculationGroup(
				strIndex, strName, objType, selectedIndeces, calcType,
				subBuckets);
		return this._rb.setReportInstance(instance, true);
	}

	/**
	 * Declares no checked exceptions, so the bean update cannot be skipped by a
	 * WebObjectsException; it passes false without clearing the collect-data flag.
	 */
	public WebReportInstance resetChanges() {
		WebReportInstance instance = this._wrm.resetChanges();
		return this._rb.setReportInstance(instance, false);
	}

	/**
	 * Both refresh overloads go through applyChangesOnBean, so a refresh resets the collect-data
	 * flag just like an applied edit.
	 */
	public WebReportInstance refresh(boolean shouldRepromptForTempTable)
			throws WebObjectsException {
		WebReportInstance instance = this._wrm.refresh(shouldRepromptForTempTable);
		return applyChangesOnBean(instance);
	}

	public WebReportInstance refresh(String repromptedValuesXML)
			throws WebObjectsException {
		WebReportInstance instance = this._wrm.refresh(repromptedValuesXML);
		return applyChangesOnBean(instance);
	}

	/**
	 * Shared tail for edits that must reset the collect-data flag: the flag is cleared before the
	 * new instance is stored, and the bean's return value, not the raw instance, goes back to the
	 * caller.
	 */
	private WebReportInstance applyChangesOnBean(
			WebReportInstance instance) {
		this._rb.clearApplyChangesOnCollectData();
		return this._rb.setReportInstance(instance, false);
	}
	
	/**
	 * Delegates to the proxy's own four-argument overload with a null template, so the bean update
	 * is done once there rather than here.
	 */
	public WebReportInstance changeDerivedMetric(int metricIndex, String name,
			String formula) throws WebObjectsException,
			WebReportValidationException {
		return changeDerivedMetric(metricIndex, name, formula, null);
	}
	
	public WebReportInstance changeDerivedMetric(int metricIndex, String name,
			String formula, Boolean template) throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.changeDerivedMetric(
				metricIndex, name, formula, template);
		return applyChangesOnBean(instance);
	}
	
	public WebReportInstance changeDerivedMetric(int metricIndex, String name,
			String formula, Boolean templateBased,
			boolean supportNestedDrillFilters) throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.changeDerivedMetric(
				metricIndex, name, formula, templateBased,
				supportNestedDrillFilters);
		return applyChangesOnBean(instance);
	}

	public WebReportInstance makeTabular() throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.makeTabular();
		return this._rb.setReportInstance(instance, true);
	}

	/**
	 * alterInstance is only forwarded to the delegate; the bean update always uses false whatever
	 * that argument is.
	 */
	public WebReportInstance setCurrentPageByElement(String objWID,
			int elementPosition, boolean alterInstance)
			throws WebObjectsException, WebReportValidationException {
		WebReportInstance instance = this._wrm.setCurrentPageByElement(objWID,
				elementPosition, alterInstance);
		return this._rb.setReportInstance(instance, false);
	}

	/**
	 * The list of object infos is forwarded as the same reference, so the delegate sees any
	 * entries the caller adds before the call returns.
	 */
	public WebReportInstance addShortcutMetric(int index, int shortcutIndex,
			List<WebObjectInfo> propertiesNeedPersisted) throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.addShortcutMetric(index,
				shortcutIndex, propertiesNeedPersisted);
		return applyChangesOnBean(instance);
	}

	@Override
	public WebReportInstance raExpandCollapse(String rowId, int rowIndex,
			int colIndex, int rowSpan, boolean expand)
			throws WebReportValidationException, WebObjectsException {
		WebReportInstance instance = this._wrm.raExpandCollapse(rowId,
				rowIndex, colIndex, rowSpan, expand);
		return applyChangesOnBean(instance);
	}

	/**
	 * Returns a String and touches no instance, so nothing is pushed to the bean.
	 */
	@Override
	public String validateExpression(String expression, boolean parseExpression,
			int option, int level) throws WebObjectsException {
		return this._wrm.validateExpression(expression, parseExpression, option,
				level);
	}

	/**
	 * The derived-metric overloads from here to changeDerivedMetric by guid all end in
	 * applyChangesOnBean, keeping the bean and its collect-data flag in step with each edit.
	 */
	@Override
	public WebReportInstance addDerivedMetric(String name, int numberFormat,
			String expression, int sensitivity, int insertLocation,
			Boolean template) throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.addDerivedMetric(name,
				numberFormat, expression, sensitivity, insertLocation, template);
		return applyChangesOnBean(instance);
	}

	@Override
	public WebReportInstance addDerivedMetric(String name, int numberFormat,
			String expression, int sensitivity, int insertLocation,
			Boolean template, boolean retainAttrCondition)
			throws WebObjectsException, WebReportValidationException {
		WebReportInstance instance = this._wrm.addDerivedMetric(name,
				numberFormat, expression, sensitivity, insertLocation,
				template, retainAttrCondition);
		return applyChangesOnBean(instance);
	}

	@Override
	public WebReportInstance changeDerivedMetricAggFromBase(String metricName,
			int numberFormat, String expression, Boolean modeling, Boolean template)
			throws WebObjectsException, WebReportValidationException {
		WebReportInstance instance = this._wrm.changeDerivedMetricAggFromBase(
				metricName, numberFormat, expression, modeling, template);
		return applyChangesOnBean(instance);
	}

	@Override
	public WebReportInstance changeDerivedMetric(int metricLocation,
			String metricName, String expression, int numberFormat,
			int insertLocation, Boolean template) throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.changeDerivedMetric(
				metricLocation, metricName, expression, numberFormat,
				insertLocation, template);
		return applyChangesOnBean(instance);
	}

	@Override
	public WebReportInstance changeDerivedMetric(int metricLocation,
			String metricName, String expression, int numberFormat,
			int insertLocation, Boolean template, boolean retainAttrCondition)
			throws WebObjectsException, WebReportValidationException {
		WebReportInstance instance = this._wrm.changeDerivedMetric(
				metricLocation, metricName, expression, numberFormat,
				insertLocation, template, retainAttrCondition);
		return applyChangesOnBean(instance);
	}

	/**
	 * Picks the metric by guid instead of a position, but syncs the bean the same way as the
	 * index-based overloads.
	 */
	@Override
	public WebReportInstance changeDerivedMetric(String guid, String metricName,
			String expression, int numberFormat, int insertLocation, Boolean template,
			boolean retainAttrCondition) throws WebObjectsException,
			WebReportValidationException {
		WebReportInstance instance = this._wrm.changeDerivedMetric(guid, metricName,
				expression, numberFormat, insertLocation, template,
				retainAttrCondition);
		return applyChangesOnBean(instance);
	}

	@Override
	public WebReportInstance toggleDatasetServerMode(int toggle) throws WebObjectsException, WebReportValidationException {
		// The bean is not updated here
		WebReportInstance instance = this._wrm.toggleDatasetServerMode(toggle);
		// The caller gets the delegate's instance itself, not a value from setReportInstance, so
		// any bean sync after this call is up to the caller.
		return instance;
	}

	/**
	 * From here to the end every method is a plain pass-through: the delegate's result is returned
	 * as is and neither the bean nor its collect-data flag is touched.
	 */
	@Override
	public WebReportInstance changeEmmaSourceTablesExecutionAction(Map<String, Integer> map) throws WebObjectsException, WebReportValidationException {
		return this._wrm.changeEmmaSourceTablesExecutionAction(map);
	}

	@Override
	public WebReportInstance refreshEmmaCubeTablesWithExtParam(String extParam) throws WebObjectsException {
		return this._wrm.refreshEmmaCubeTablesWithExtParam(extParam);
	}

	@Override
	public WebReportInstance customMappingForEmmaSourceTable(String tableString, MappingCreator creator)
			throws WebObjectsException, WebReportValidationException {
		return this._wrm.customMappingForEmmaSourceTable(tableString, creator);
	}

	@Override
	public WebReportInstance changeEmmaSourceTablesPolicy(Map<String, Integer> map) throws WebObjectsException, WebReportValidationException {
		return this._wrm.changeEmmaSourceTablesPolicy(map);
	}

	/**
	 * Seven string arguments are forwarded in declared order; the compiler cannot catch two of
	 * them being swapped, so keep the order identical to the delegate's signature when editing.
	 */
	@Override
	public WebReportInstance createPickTable(String cubeName, String folderId, String oldTableId, String action,
			String replaceTable, String pickTableName, String owner) throws WebObjectsException, WebReportValidationException {
		return this._wrm.createPickTable(cubeName, folderId, oldTableId, action, replaceTable, pickTableName, owner);
	}

	@Override
	public WebReportInstance changeMapping(String action, String sourceTable,
			List<MappingOperation> operations) throws WebObjectsException, WebReportValidationException {
		return this._wrm.changeMapping(action, sourceTable, operations);
	}

	@Override
	public WebReportInstance editRelationship(String action, List<MappingRelationship> operations) throws WebObjectsException, WebReportValidationException {
		return this._wrm.editRelationship(action, operations);
	}

	@Override
	public WebReportInstance createSourceTable(String tableName, String oldTableId, String folderId, String oldFolderId)
			throws WebObjectsException, WebReportValidationException {
		return this._wrm.createSourceTable(tableName, oldTableId, folderId, oldFolderId);
	}

	@Override
	public WebReportInstance editFreeFormSQL(String action, String tableName) throws WebObjectsException, WebReportValidationException {
		return this._wrm.editFreeFormSQL(action, tableName);
	}

	/**
	 * All twelve string arguments share one type, so their order here must match the delegate's
	 * parameter order exactly or values land in the wrong slots silently.
	 */
	@Override
	public WebReportInstance setDataImportInfo(String sql, String folderId, String connectionMapId, String name,
			String tableId, String update, String commit, String lookUpTable, String lookUpTableFolderId,
			String user, String comment, String action) throws WebObjectsException, WebReportValidationException {
		return this._wrm.setDataImportInfo(sql, folderId, connectionMapId, name, tableId, update, commit, lookUpTable, lookUpTableFolderId, user, comment, action);
	}

	/**
	 * The list-less overload calls the delegate's two-argument syncModel, not this class's
	 * three-argument version.
	 */
	@Override
	public WebReportInstance syncModel(String action, int PageSize) throws WebObjectsException, WebReportValidationException {
		return this._wrm.syncModel(action, PageSize);
	}

	@Override
	public WebReportInstance syncModel(String action, int PageSize, List<TableAction> tableList) throws WebObjectsException, WebReportValidationException {
		return this._wrm.syncModel(action, PageSize, tableList);
	}
	
	/**
	 * Nine string arguments, including both dates, are passed through unchanged and in order; as
	 * with setDataImportInfo, a swap would compile without error.
	 */
	@Override
	public WebReportInstance editEMMASourceTable(String tableName, String tableId, String oldTableId, String action,
			String replaceTable, String updatedTableId, String owner, String createdDate, String modifiedDate) throws WebObjectsException, WebReportValidationException {
		return this._wrm.editEMMASourceTable(tableName, tableId, oldTableId, action, replaceTable, updatedTableId, owner, createdDate, modifiedDate);
	}

	@Override
	public WebReportInstance createPushDataTables(List<String> tableNames) throws WebObjectsException, WebReportValidationException {
		return this._wrm.createPushDataTables(tableNames);
	}

	/**
	 * The list of creators is forwarded as one call, unlike customMappingForEmmaSourceTable, which
	 * takes a single table string and creator.
	 */
	@Override
	public WebReportInstance customMappingForEmmaSourceTables(List<MappingCreator> creators) throws WebObjectsException,
			WebReportValidationException {
		return this._wrm.customMappingForEmmaSourceTables(creators);
	}

	@Override
	public WebReportInstance clearDiscoverCache(String cacheKey) throws WebObjectsException, WebReportValidationException {
		// Like the other calls in this group, the returned instance is not stored in the bean.
		return this._wrm.clearDiscoverCache(cacheKey);
	}

	@Override
	public WebReportInstance editEMMASourceTables(JSONArray emmaTableJson) throws WebObjectsException,
			WebReportValidationException {
		// The JSON array is handed over as the same object, with no parsing or validation in the
		// proxy.
		return this._wrm.editEMMASourceTables(emmaTableJson);
	}
}
