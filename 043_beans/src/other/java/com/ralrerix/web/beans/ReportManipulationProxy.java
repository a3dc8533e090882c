package com.ralrerix.web.beans;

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

import java.util.Map;

/**
 * Proxy for WebReportManipulation that hands resulting report instances to
 * the owning report bean.
 * 
 */
class ReportManipulationProxy implements WebReportManipulation {

    /**
     * WRM contained by this proxy class.
     */
    private WebReportManipulation _wrm;

    /**
     * ReportBean related to the WebReportInstance.
     */
    private ReportBeanImpl _rb;

    /**
     * Wraps a manipulation so that each resulting report instance is handed to the owning bean.
     * The bean must be a ReportBeanImpl and must not be null, because the constructor reads its
     * flags immediately.
     */
    ReportManipulationProxy(WebReportManipulation wrm, ReportBean rb) {
        if (wrm == null) {
            // A manipulation is required. There is nothing to forward to without one.
            throw new IllegalArgumentException("Null WebReportManipulation.");
        }
        _wrm = wrm;
        _rb = (ReportBeanImpl) rb;
        // The bean's current result and execution flags are copied onto the manipulation before
        // any change is applied, so new instances run with the bean's settings rather than the
        // manipulation's defaults. Later changes on the bean are not picked up.
        this.setResultFlags(_rb.getResultFlags());
        this.setExecutionFlags(_rb.getExecutionFlags());
    }

    /**
     * Get whether or not to accept SQL manipulation.
     * 
     * @return true if SQL manipulation is accepted, false otherwise
     */
    @Override
    public boolean getAcceptSQLManipulation() {
        return _wrm.getAcceptSQLManipulation();
    }

    @Override
    public void setAcceptSQLManipulation(boolean val) {
        _wrm.setAcceptSQLManipulation(val);
    }

    @Override
    public boolean getAcceptPartialResults() {
        return _wrm.getAcceptPartialResults();
    }

    @Override
    public void setAcceptPartialResults(boolean val) {
        _wrm.setAcceptPartialResults(val);
    }

    /**
     * Get the execution flags for this report instance. Valid values are
     * taken from XMLParseConstants, as follows:<br>
     * <br>
     * CONST_FINAL_PASS = 0x00000000;<br>
     * CONST_DATA_WAREHOUSE_PASS = 0x01000000;<br>
     * CONST_ANALYTICAL_PASS = 0x02000000;<br>
     * CONST_CONSOLIDATION_PASS = 0x04000000;<br>
     * CONST_INTERMEDIATE_SQL_PASS = 0x08000000;<br>
     * CONST_REPORTING_PASS = 0x20000000;<br>
     * CONST_PRESERVE_TEMP_TABLE = 0x40000000;<br>
     * CONST_REWRITE_REPORT_DEFINITION = 0x80000000;<br>
     *
     * @return int
     */
    @Override
    public int getExecutionFlags() {
        return _wrm.getExecutionFlags();
    }

    /**
     * Set the execution flags for this report instance.
     *
     * @param arg
     */
    @Override
    public void setExecutionFlags(int arg) {
        _wrm.setExecutionFlags(arg);
    }

    /**
     * Get the result flags. Valid values are as follows (taken from
     * XMLParseConstants):
     * <br>
     * CONST_MARK_PROMPT_STATUS = 0x00000002;<br>
     * CONST_REPROMPT_FOR_ERROR = 0x00000004;<br>
     * CONST_REPROMPT_FOR_NODATA = 0x00000010;<br>
     * CONST_REPROMPT_FOR_ATTRIBUTE_ELEMENT = 0x00080000;<br>
     * CONST_REPROMPT_FOR_EXPRESSION = 0x00800000;<br>
     * <br>
     * CONST_DATA_REQUEST = 0x00000001;<br>
     * CONST_ATTRIBUTE_REQUEST = 0x00000040;<br>
     * CONST_EXCEED_MAX = 0x00000080;<br>
     * CONST_ELEMENT_REQUEST = 0x00000100;<br>
     * CONST_FILTER_REQUEST = 0x00000200;<br>
     * CONST_FORM_REQUEST = 0x00001000;<br>
     * CONST_CUSTOM_GROUP_REQUEST = 0x00002000;<br>
     * CONST_ENTIRE_PAGE_REQUEST = 0x00004000;<br>
     * CONST_REPORT_EXECUTION = 0x00200000;<br>
     * CONST_TOO_MANY_PAGES = 0x00400000;<br>
     * CONST_PROMPT_TIME_OUT = 0x02000000;<br>
     * CONST_VALUE_PROMPT_REQUEST = 0x40000000;<br>
     *
     */
    @Override
    public int getResultFlags() {
        return _wrm.getResultFlags();
    }

    /**
     * Set the result flags. Valid values are as follows (taken from
     * XMLParseConstants):
     * <br>
     * CONST_MARK_PROMPT_STATUS = 0x00000002;<br>
     * CONST_REPROMPT_FOR_ERROR = 0x00000004;<br>
     * CONST_REPROMPT_FOR_NODATA = 0x00000010;<br>
     * CONST_REPROMPT_FOR_ATTRIBUTE_ELEMENT = 0x00080000;<br>
     * CONST_REPROMPT_FOR_EXPRESSION = 0x00800000;<br>
     * <br>
     * CONST_DATA_REQUEST = 0x00000001;<br>
     * CONST_ATTRIBUTE_REQUEST = 0x00000040;<br>
     * CONST_EXCEED_MAX = 0x00000080;<br>
     * CONST_ELEMENT_REQUEST = 0x00000100;<br>
     * CONST_FILTER_REQUEST = 0x00000200;<br>
     * CONST_FORM_REQUEST = 0x00001000;<br>
     * CONST_CUSTOM_GROUP_REQUEST = 0x00002000;<br>
     * CONST_ENTIRE_PAGE_REQUEST = 0x00004000;<br>
     * CONST_REPORT_EXECUTION = 0x00200000;<br>
     * CONST_TOO_MANY_PAGES = 0x00400000;<br>
     * CONST_PROMPT_TIME_OUT = 0x02000000;<br>
     * CONST_VALUE_PROMPT_REQUEST = 0x40000000;<br>
     *
     * @param arg
     */
    @Override
    public void setResultFlags(int arg) {
        _wrm.setResultFlags(arg);
    }

    /**
     * Get the report properties.
     *
     * @return WebProperties object for updating report properties.
     */
    @Override
    public WebProperties getReportProperties() {
        return _wrm.getReportProperties();
    }

    /**
     * Get the graph properties.
     *
     * @return WebGraphProperties object for updating graph properties.
     */
    @Override
    public WebGraphProperties getGraphProperties() {
        return _wrm.getGraphProperties();
    }

    /**
     * Determine whether the current report instance has been modified.
     *
     * @throws WebObjectsException
     */
    @Override
    public boolean isInstanceModified() throws WebObjectsException {
        return _wrm.isInstanceModified();
    }

    /**
     * Apply the changes made to the report definition and return the related
     * report instance.
     *
     * @return the report instance set on the bean
     * @throws WebObjectsException
     */
    @Override
    public WebReportInstance applyChanges() throws WebObjectsException, WebReportValidationException {
        // The manipulation's result is cast to WebReportInstance. It is installed on the bean, and
        // the caller receives what the bean returns, not the raw result.
        WebReportInstance newInstance = (WebReportInstance) _wrm.applyChanges();
        return applyChangesOnBean(newInstance);
    }

    /**
     * Get the XML equivalent of the current change set associated with the
     * report.
     *
     * @return a string representing the XML
     * @throws WebObjectsException
     */
    @Override
    public String getDeltaXML() throws WebObjectsException {
        return _wrm.getDeltaXML();
    }

    /**
     * Apply changes to the actual report and rerun the report with the new
     * transformation changes applied.
     *
     * @param xmlString the delta XML equivalent to the changes to make
     * @return WebReportInstance object
     * @throws WebObjectsException
     */
    @Override
    public WebReportInstance applyChanges(String xmlString) throws WebObjectsException, WebReportValidationException {
        // Same flow as applyChanges(), but the change set comes from the given delta XML.
        WebReportInstance newInstance = (WebReportInstance) _wrm.applyChanges(xmlString);
        return applyChangesOnBean(newInstance);
    }

    /**
     * Determine whether this transformation represents a modification of the current
     * report instance. If true, then this transformation requires a new report
     * instance.
     *
     * @throws WebObjectsException
     */
    @Override
    public boolean requiresNewInstance() throws WebObjectsException {
        return _wrm.requiresNewInstance();
    }

    /**
     * Get the manipulation type.
     */
    @Override
    public int getManipulationType() {
        return _wrm.getManipulationType();
    }

    /**
     * Get the validation level.
     */
    @Override
    public int getValidationLevel() {
        return _wrm.getValidationLevel();
    }

    /**
     * Create a new percent-to-total metric based on the general information for
     * the input metric.
     *
     * @param origData
     */
    @Override
    public WebPercentToTotalMetric getNewPercentToTotalMetric(WebMetric origData)
            throws IllegalArgumentException, WebObjectsException {
        return _wrm.getNewPercentToTotalMetric(origData);
    }

    /**
     * Create a new rank metric based on the general information for the input
     * metric.
     * 
     * @param origData
     * @throws WebObjectsException
     * @throws IllegalArgumentException
     */
    @Override
    public WebRankMetric getNewRankMetric(WebMetric origData) throws IllegalArgumentException, WebObjectsException {
        return _wrm.getNewRankMetric(origData);
    }

    /**
     * Create a new transformation metric based on general information for the
     * input metric.
     * 
     * @param inputMetric
     */
    @Override
    public WebTransformationMetric getNewTransformationMetric(WebMetric inputMetric, WebObjectInfo origin)
            throws IllegalArgumentException, WebObjectsException {
        return _wrm.getNewTransformationMetric(inputMetric, origin);
    }

    @Override
    public WebReportInstance addDerivedMetric(String name, int type)
            throws WebObjectsException, WebReportValidationException {
        // Adding a derived metric is treated like applying changes: the bean's apply-changes state
        // is cleared and the new instance is installed with false.
        WebReportInstance newInstance = (WebReportInstance) _wrm.addDerivedMetric(name, type);
        return applyChangesOnBean(newInstance);
    }

    @Override
    public WebReportInstance addDerivedMetric(String name, int type, String formula)
            throws WebObjectsException, WebReportValidationException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.addDerivedMetric(name, type, formula);
        return applyChangesOnBean(newInstance);
    }

    @Override
    public WebReportInstance addPercentToTotalMetric(WebPercentToTotalMetric pctToTotalMetric)
            throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.addPercentToTotalMetric(pctToTotalMetric);
        return applyChangesOnBean(newInstance);
    }

    @Override
    public WebReportInstance addRankMetric(WebRankMetric rankMetric)
            throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.addRankMetric(rankMetric);
        return applyChangesOnBean(newInstance);
    }

    @Override
    public WebReportInstance addTransformationMetric(WebTransformationMetric transformationMetric)
            throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.addTransformationMetric(transformationMetric);
        return applyChangesOnBean(newInstance);
    }

    @Override
    public WebReportInstance applyStyleByName(String styleName)
            throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.applyStyleByName(styleName);
        return applyChangesOnBean(newInstance);
    }

    @Override
    public WebReportInstance applyStyleByID(String styleID)
            throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.applyStyleByID(styleID);
        return applyChangesOnBean(newInstance);
    }

    @Override
    public WebReportInstance showAllThresholds(boolean value)
            throws WebObjectsException, WebReportValidationException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.showAllThresholds(value);
        // These threshold toggles install the new instance with false, but unlike
        // applyChangesOnBean they do not clear the bean's apply-changes state first.
        return _rb.setReportInstance(newInstance, false);
    }

    @Override
    public WebReportInstance showAllThresholds(boolean value, WebMetric metric)
            throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.showAllThresholds(value, metric);
        return _rb.setReportInstance(newInstance, false);
    }

    @Override
    public WebResultWindow getResultWindow() {
        return _wrm.getResultWindow();
    }

    @Override
    public WebReportInstance drill(String nextReportID, String[] selectedIDs, Map drillSourceOptions)
            throws WebObjectsException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.drill(nextReportID, selectedIDs, drillSourceOptions);
        // Drill, filter-on-selection, quick groups and makeTabular install the new instance with
        // true, while the apply-changes family passes false. Keep an operation in its group when
        // changing it.
        return _rb.setReportInstance(newInstance, true);
    }

    @Override
    public WebReportInstance filterOnSelections(String[] selectedIDs, Map drillSourceOptions)
            throws WebObjectsException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.filterOnSelections(selectedIDs, drillSourceOptions);
        // Same handling as drill: installed on the bean with true, without clearing the
        // apply-changes state.
        return _rb.setReportInstance(newInstance, true);
    }

    @Override
    public WebReportInstance addQuickListGroup(String name, String description, int type, int[] elementsID)
            throws WebObjectsException, WebReportValidationException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.addQuickListGroup(name, description, type, elementsID);
        return _rb.setReportInstance(newInstance, true);
    }

    @Override
    public WebReportInstance addQuickCalculationGroup(String name, String description, int groupType, int[] elementIDs, int exprType)
            throws WebObjectsException, WebReportValidationException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.addQuickCalculationGroup(name, description, groupType, elementIDs, exprType);
        return _rb.setReportInstance(newInstance, true);
    }

    @Override
    public WebReportInstance resetChanges() {
        WebReportInstance newInstance = (WebReportInstance) _wrm.resetChanges();
        // Resetting installs the returned instance with false and skips the clear done by
        // applyChangesOnBean. No checked exception is declared here.
        return _rb.setReportInstance(newInstance, false);
    }

    @Override
    public WebReportInstance refresh(boolean recollectValues)
            throws WebObjectsException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.refresh(recollectValues);
        // A refresh goes through the same path as applyChanges, so the bean's apply-changes state
        // is cleared before the new instance is installed.
        return applyChangesOnBean(newInstance);
    }

    @Override
    public WebReportInstance refresh(String XMLVariation)
            throws WebObjectsException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.refresh(XMLVariation);
        return applyChangesOnBean(newInstance);
    }

    /**
     * Common method used to apply changes for IServer based WIRs.
     * 
     * @param wirNew
     */
    private WebReportInstance applyChangesOnBean(WebReportInstance wirNew) {

        // The clear comes before the instance is installed on the bean. Swapping the two lines
        // would let the bean see the new instance while the old apply-changes state is still set.
        _rb.clearApplyChangesOnCollectData();
        // The bean may return an instance other than wirNew, and that is what the caller receives.
        WebReportInstance updRI = _rb.setReportInstance(wirNew, false);

        return updRI;
    }

    @Override
    public WebReportInstance changeDerivedMetric(int metricID, String newName, String newFormula)
            throws WebObjectsException, WebReportValidationException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.changeDerivedMetric(metricID, newName, newFormula);
        return applyChangesOnBean(newInstance);
    }

    @Override
    public WebReportInstance makeTabular()
            throws WebObjectsException, WebReportValidationException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.makeTabular();
        return _rb.setReportInstance(newInstance, true);
    }

    @Override
    public WebReportInstance setCurrentPageByElement(String elemID, int pageByIndex, boolean updateWIR)
            throws WebObjectsException, WebReportValidationException {
        WebReportInstance newInstance = (WebReportInstance) _wrm.setCurrentPageByElement(elemID, pageByIndex, updateWIR);
        // Page-by changes install the result with false and do not clear the bean's apply-changes
        // state.
        return _rb.setReportInstance(newInstance, false);
    }
}
