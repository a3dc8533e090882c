package com.ralrerix.web.beans;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDatamart;
import com.ralrerix.web.objects.WebDrillInstance;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebGraphLabels;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebGridWidths;
import com.ralrerix.web.objects.WebMDXCube;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebReportExportSettings;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportMessage;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebResultSettings;
import com.ralrerix.web.objects.WebResultWindow;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebScheduleTrigger;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebTable;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.WebVisualizationSettings;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.webapi.IContentConsumer;

import java.util.List;

import org.xml.sax.Attributes;

/**
 * Proxy implementation to handle the methods exposed by WebReportInstance.
 *
 */
class ReportInstanceProxy implements WebReportInstance, BeanProxy {

    /**
     * WRI contained by this proxy class.
     */
    private WebReportInstance _wri;

    /**
     * ReportBean related to the WebReportInstance.
     */
    private ReportBeanImpl _rb;

    /*
     * Result settings.
     */
    private WebResultSettings resultSettings;

    /**
     * Construct an instance of this class to proxy WRI.
     *
     * @param wri WebReportInstance
     * @param rb ReportBean
     */
    ReportInstanceProxy(WebReportInstance wri, ReportBean rb) {
        // A proxy without a backing instance or bean cannot forward or synchronise anything, so
        // both arguments are rejected up front rather than failing later on first use.
        if (wri == null) {
            throw new IllegalArgumentException("Null WebReportInstance.");
        }
        if (rb == null) {
            throw new IllegalArgumentException("Null ReportBean.");
        }

        _wri = wri;
        // The bean must be a ReportBeanImpl. Any other ReportBean implementation fails here with a
        // ClassCastException, because the package-level setters used below exist only on that
        // class.
        _rb = (ReportBeanImpl) rb;
        // The result settings are wrapped once, at construction, and cached. getResultSettings
        // always hands back this same wrapper instead of asking the instance again. The wrapper
        // keeps the bean passed here even if setOwner later rebinds _rb.
        resultSettings = ResultSettingsProxy.create(_wri.getResultSettings(), _rb);
    }

    /**
     * Rebinds the bean that receives async, max wait, polling and result flag updates. The same
     * cast rule as in the constructor applies. A null bean is accepted here, which is why the
     * synchronising setters test _rb for null.
     */
    void setOwner(ReportBean rb) {
        this._rb = (ReportBeanImpl) rb;
    }

    /**
     * Return report instance.
     *
     * @return report instance
     */
    WebReportInstance getInstance() {
        // Returns the wrapped instance itself, not a proxy. Calls made on it bypass the bean
        // synchronisation done by this class.
        return _wri;
    }

    /**
     * Returns the drill instance for this report instance.
     *
     * @return WebDrillInstance
     * @throws WebObjectsException
     */
    @Override
    public WebDrillInstance getDrillInstance() throws WebObjectsException {
        // A new DrillInstanceProxy is built on every call, so two calls never return the same
        // object. The drill instance is wrapped so that it reports back to the same bean.
        return new DrillInstanceProxy(_wri.getDrillInstance(), _rb);
    }

    /**
     * Retrieves the report instance's ID.
     *
     * @return ID
     */
    @Override
    public String getMessageID() {
        return _wri.getMessageID();
    }

    /**
     * Returns the report instance's state ID.
     *
     * @return state ID
     */
    @Override
    public int getStateID() {
        return _wri.getStateID();
    }

    /**
     * Returns a value which corresponds to a computational state.
     *
     * @return status value
     *
     * @throws WebObjectsException
     */
    @Override
    public int getStatus() throws WebObjectsException {
        return _wri.getStatus();
    }

    /**
     * Returns a WebVisualizationSettings object for the visualization returned
     * using WebReportInstance.getResults().
     *
     * @return WebVisualizationSettings object
     * @throws WebObjectsException Occurs when an exception of this type occurs
     */
    @Override
    public WebVisualizationSettings getVisualizationSettings() throws WebObjectsException {
        return _wri.getVisualizationSettings();
    }

    /**
     * Retrieve the current report instance's template.
     *
     * @return WebTemplate Instance.
     * @throws WebObjectsException If any error occurs.
     */
    @Override
    public WebTemplate getTemplate() throws WebObjectsException {
        return _wri.getTemplate();
    }

    @Override
    public WebTemplate getTemplate(boolean shouldNormalize) throws WebObjectsException {
        return _wri.getTemplate(shouldNormalize);
    }

    /**
     * Get the filter for this report instance.
     *
     * @return WebFilter
     * @throws WebObjectsException
     */
    @Override
    public WebFilter getFilter() throws WebObjectsException {
        return _wri.getFilter();
    }

    @Override
    public WebFilter getFilter(boolean shouldNormalize) throws WebObjectsException {
        return _wri.getFilter(shouldNormalize);
    }

    /**
     * Get whether or not asynchronous mode is set for the instance.
     *
     * @return true if asynchronous mode is set, false otherwise
     */
    @Override
    public boolean isAsync() {
        return _wri.isAsync();
    }

    @Override
    public boolean isReadOnly() {
        return _wri.isReadOnly();
    }

    /**
     * Turn asynchronous mode on or off.
     *
     * @param b asynchronous mode flag
     */
    @Override
    public void setAsync(boolean b) {
        // The public setter always synchronises the bean. The bean itself calls the two-argument
        // form with false, which stops the two objects from calling each other in a loop.
        setAsync(b, true);
    }

    /**
     * Turn asynchronous mode on or off.
     *
     * @param b asynchronous mode flag (if true the instance turned
     *        asynchronous mode otherwise it turned synchronous mode)
     * @param doUpdateBeanCaller indicates that the passed asynchronous parameter
     *        need to be updated on the report bean
     */
    void setAsync(boolean b, boolean doUpdateBeanCaller) {
        // The instance is updated first and unconditionally. The bean is touched only when the
        // caller asked for it and a bean is attached.
        _wri.setAsync(b);
        // must set maxwait to 0 to make asynch work
        if (doUpdateBeanCaller && _rb != null) {
            // Only turning async on changes the wait time, which is forced to 0 on both the bean
            // and the instance. Turning async off leaves the current max wait as it was.
            if (b) {
                // set the maxWait of the bean to 0
                _rb.setMaxWait(0, false);
                // The instance's max wait is set again here, so that after setAsync(true) the
                // async flag and a wait of 0 always agree on the instance.
                _wri.setMaxWait(0);
            }
        }
    }

    /**
     * Get the time the instance should wait before returning.
     *
     * @return the max amount of time to wait in seconds
     */
    @Override
    public int getMaxWait() {
        return _wri.getMaxWait();
    }

    /**
     * Set the time the instance should wait before returning.
     *
     * @param maxTime the max wait time in seconds
     */
    @Override
    public void setMaxWait(int maxTime) {
        // Like setAsync, the public form always pushes the value to the bean. The package form
        // with false is the path the bean uses to avoid recursion.
        setMaxWait(maxTime, true);
    }

    /**
     * Set the time the instance should wait before returning.
     *
     * @param maxTime the max wait time in seconds
     * @param doUpdateBeanCaller indicates that the passed max wait parameter need
     *        to be updated on the report bean
     */
    void setMaxWait(int maxTime, boolean doUpdateBeanCaller) {
        _wri.setMaxWait(maxTime);
        // async mode is on only when maxwait is 0
        if (doUpdateBeanCaller && _rb != null) {
            // false keeps the bean from calling back into this proxy.
            _rb.setMaxWait(maxTime, false);
            // The async flag is derived from the wait time. 0 turns async on, and any other value,
            // for example 30, turns it off. This only happens when the bean is synchronised; with
            // doUpdateBeanCaller false the async flag is left alone.
            _wri.setAsync((maxTime == 0));
        }
    }

    /**
     * Get the frequency of polling for data in asynchronous mode.
     *
     * @return frequency in seconds
     */
    @Override
    public int getPollingFrequency() {
        return _wri.getPollingFrequency();
    }

    /**
     * Set the frequency of polling for data in asynchronous mode.
     *
     * @param frequency in seconds
     */
    @Override
    public void setPollingFrequency(int frequency) {
        // Always synchronises the bean. The bean uses the package form with false to avoid calling
        // back.
        setPollingFrequency(frequency, true);
    }

    /**
     * Set the frequency of polling for data in asynchronous mode.
     *
     * @param frequency in seconds
     * @param doUpdateBeanCaller indicates that the passed polling frequency
     *        parameter need to be updated on the report bean
     */
    void setPollingFrequency(int frequency, boolean doUpdateBeanCaller) {
        _wri.setPollingFrequency(frequency);
        if (doUpdateBeanCaller && _rb != null) {
            // false stops the bean from forwarding the value back to this proxy.
            _rb.setPollingFrequency(frequency, false);
        }
    }

    /**
     * Returns the current results.
     *
     * @return WebReportData
     * @throws WebObjectsException
     */
    @Override
    public WebReportData getResults() throws WebObjectsException {
        return _wri.getResults();
    }

    /**
     * Reports the results as XML.
     *
     * @return string for XML output
     * @throws WebObjectsException
     */
    @Override
    public String getResultsAsXML() throws WebObjectsException {
        return _wri.getResultsAsXML();
    }

    /**
     * Get the result flags. Valid values are as follows (taken from
     * XMLParseConstants):
     * CONST_MARK_PROMPT_STATUS = 0x00000002;
     * CONST_REPROMPT_FOR_ERROR = 0x00000004;
     * CONST_REPROMPT_FOR_NODATA = 0x00000010;
     * CONST_REPROMPT_FOR_ATTRIBUTE_ELEMENT = 0x00080000;
     * CONST_REPROMPT_FOR_EXPRESSION = 0x00800000;
     *
     * CONST_DATA_REQUEST = 0x00000001;
     * CONST_ATTRIBUTE_REQUEST = 0x00000040;
     * CONST_EXCEED_MAX = 0x00000080;
     * CONST_ELEMENT_REQUEST = 0x00000100;
     * CONST_FILTER_REQUEST = 0x00000200;
     * CONST_FORM_REQUEST = 0x00001000;
     * CONST_CUSTOM_GROUP_REQUEST = 0x00002000;
     * CONST_ENTIRE_PAGE_REQUEST = 0x00004000;
     * CONST_REPORT_EXECUTION = 0x00200000;
     * CONST_TOO_MANY_PAGES = 0x00400000;
     * CONST_PROMPT_TIME_OUT = 0x02000000;
     * CONST_VALUE_PROMPT_REQUEST = 0x40000000;
     *
     * @return int
     */
    @Override
    public int getResultFlags() {
        return _wri.getResultFlags();
    }

    /**
    * Set the result flags.
    *
    * @param resultFlags
    */
    @Override
    public void setResultFlags(int resultFlags) {
        // The instance is updated first, then the bean, so both end up holding flags derived from
        // the same input.
        setResultFlagsImpl(resultFlags);

        // Call into the bean to maintain this value there as well
        if (_rb != null) {
            // The bean's Impl setter stores the value without calling back into this proxy.
            _rb.setResultFlagsImpl(resultFlags);
        }
    }

    void setResultFlagsImpl(int resultFlags) {
        // The instance never receives the raw flags, only the result of the bean's
        // adjustResultFlags. A bean must therefore be attached whenever this method runs.
        int adjustedFlags = _rb.adjustResultFlags(resultFlags);
        _wri.setResultFlags(adjustedFlags);
    }

    @Override
    public WebResultWindow getResultWindow() {
        return _wri.getResultWindow();
    }

    /**
     * Gets the results of the report instance as a working set. This means
     * everything is kept together into one or more continuous arrays.
     *
     * @return WebWorkingSet
     * @throws WebObjectsException
     */
    @Override
    public WebWorkingSet getWorkingSet() throws WebObjectsException {
        // A new wrapper is created per call and bound to the current bean, so the working set
        // reports to whichever bean owns this proxy at call time.
        return new WorkingSetProxy(_wri.getWorkingSet(), _rb);
    }

    /**
     * Get the report manipulator for this instance.
     *
     * @return WebReportManipulation
     * @throws WebObjectsException
     */
    @Override
    public WebReportManipulation getReportManipulator(boolean sessionOwned) throws WebObjectsException {
        // Wrapping the manipulator makes every report instance it produces get installed on the
        // bean instead of being returned loose to the caller.
        return new ReportManipulationProxy(_wri.getReportManipulator(sessionOwned), _rb);
    }

    @Override
    public WebReportManipulation getReportManipulator() throws WebObjectsException {
        return new ReportManipulationProxy(_wri.getReportManipulator(), _rb);
    }

    /**
     * Gets the graph settings for this instance.
     *
     * @return WebGraph instance
     * @throws WebObjectsException
     */
    @Override
    public WebGraph getGraphObject() throws WebObjectsException {
        return _wri.getGraphObject();
    }

    /**
     * Polls the status of the report instance; if an error occurs the object
     * will be invalid.
     *
     * @return status from poll
     * @throws WebObjectsException
     */
    @Override
    public int pollStatus() throws WebObjectsException {
        return _wri.pollStatus();
    }

    /**
     * Polls the status of the report instance without bringing back any XML.
     *
     * @return status code
     * @throws WebObjectsException
     */
    @Override
    public int pollStatusOnly() throws WebObjectsException {
        return _wri.pollStatusOnly();
    }

    /**
     * Set flags for Save-As.
     *
     * @param i Save-As flags
     */
    @Override
    public void setSaveAsFlags(int i) {
        _wri.setSaveAsFlags(i);
    }

    /**
     * Get Save-As flags.
     *
     * @return Save-As flags
     */
    @Override
    public int getSaveAsFlags() {
        return _wri.getSaveAsFlags();
    }

    /**
     * Set the view mode for Save-As.
     *
     * @param v view mode Valid values are as follows (taken from
     *        {@link WebSaveAsOptions} ): SAVE_AS_SHOW_REGULAR = 0x00000001;
     *        SAVE_AS_SHOW_CALENDAR = 0x00000002; SAVE_AS_SHOW_ALL =
     *        0x00000003;
     */
    @Override
    public void setSaveAsDisplayMode(int v) {
        _wri.setSaveAsDisplayMode(v);
    }

    /**
     * Get the view mode for Save-As.
     *
     * @return view mode Valid values are same as setSaveAsDisplayMode
     *
     * @see #setSaveAsDisplayMode
     */
    @Override
    public int getSaveAsDisplayMode() {
        return _wri.getSaveAsDisplayMode();
    }

    /**
     * Save as a new report into the given folder.
     *
     * @param folder Parent folder to save into. Can be null, which will take
     *        use session user's root folder.
     *
     * @return WebObjectInfo
     * @throws WebObjectsException
     */
    @Override
    public WebObjectInfo saveAs(WebFolder folder) throws WebObjectsException {
        return _wri.saveAs(folder);
    }

    /**
     * Save as a new report. Using the input parameters that were passed in.
     *
     * @param folder Parent folder to save into. Can be null, which will take
     *        use session user's root folder.
     * @param name The name of the new saved report (Note: This really should be
     *        a WebObjectInfo object, not just a String).
     * @param description The description of the new saved report.
     *
     * @return WebObjectInfo
     *
     * @throws WebObjectsException
     */
    @Override
    public WebObjectInfo saveAs(WebFolder folder, String name, String description) throws WebObjectsException {
        return _wri.saveAs(folder, name, description);
    }

    /**
     * Save as a new report. Will use the name passed in but not the
     * description.
     *
     * @param folder Parent folder to save into. Can be null, which will take
     *        use session user's root folder.
     * @param name The name of the new saved report (Note: This really should be
     *        a WebObjectInfo object, not just a String).
     *
     * @return WebObjectInfo
     * @throws WebObjectsException
     */
    @Override
    public WebObjectInfo saveAs(WebFolder folder, String name) throws WebObjectsException {
        return _wri.saveAs(folder, name);
    }

    /**
     * Save the state of the current running report so that it can be restored
     * to the same point later.
     *
     * @return the String that represents the current state as a URL parameter or
     *         post parameter
     */
    @Override
    public String saveState() {
        return _wri.saveState();
    }

    /**
     * Save the state of the current running report so that it can be restored
     * to the same point later. This signature provides you the option of
     * specifying the WebSaveStateFlags.
     *
     * Currently supported values are: WebSaveStateFlags.SAVE_TO_SESSION
     * WebSaveStateFlags.SAVE_TO_DISK
     *
     * @param flags int that indicates what flags need to be persisted
     */
    @Override
    public String saveState(int flags) {
        return _wri.saveState(flags);
    }

    /**
     * Save the state of the current running report so that it can be restored
     * to the same point later. Same as above, but only updates the StringBuffer
     * instead of having to create individual string entities so that you have
     * more flexibility in how the String gets represented.
     *
     * Currently supported values of the passed in flags parameter are:
     * WebSaveStateFlags.SAVE_TO_SESSION WebSaveStateFlags.SAVE_TO_DISK
     *
     * @param buffer a StringBuffer that has the current report state appended to
     *        it
     * @param flags int that indicates what flags need to be persisted
     * @param option int that indicates what security option need to be applied
     *        for the state
     */
    @Override
    public void saveState(StringBuffer buffer, int flags, int option) throws UnsupportedOperationException {
        _wri.saveState(buffer, flags, option);
    }

    /**
     * Save the state of the current running report so that it can be restored
     * to the same point later. Same as above, but only updates the StringBuffer
     * instead of having to create individual string entities so that you have
     * more flexibility in how the String gets represented.
     *
     * Currently supported values of the passed in flags parameter are:
     * WebSaveStateFlags.SAVE_TO_SESSION WebSaveStateFlags.SAVE_TO_DISK
     *
     * @param buffer a StringBuffer that has the current report state appended to
     *        it
     * @param flags int that indicates what flags need to be persisted
     */
    @Override
    public void saveState(StringBuffer buffer, int flags) throws UnsupportedOperationException {
        _wri.saveState(buffer, flags);
    }

    /**
     * Restore the instance to a previously saved execution point.
     *
     * @param stateID current state ID
     *
     * @return boolean indicating success
     */
    @Override
    public boolean restoreState(String stateID) {
        return _wri.restoreState(stateID);
    }

    /**
     * Returns the WebPrompts object for this instance.
     *
     * @return WebPrompts
     * @throws WebObjectsException
     */
    @Override
    public WebPrompts getPrompts() throws WebObjectsException {
        return _wri.getPrompts();
    }

    @Override
    public WebPrompts getPrompts(String rootXMLElement) throws WebObjectsException {
        return _wri.getPrompts(rootXMLElement);
    }

    /**
     * Returns the error message for this instance.
     *
     * @return WebReportMessage
     * @throws WebObjectsException
     */
    @Override
    public WebReportMessage getMessage() throws WebObjectsException {
        return _wri.getMessage();
    }

    @Override
    public WebReportMessage getMessage(boolean shouldNormalize) throws WebObjectsException {
        return _wri.getMessage(shouldNormalize);
    }

    /**
     * Returns a flag indicating if this report instance has unanswered prompts.
     *
     * @return boolean
     * @throws WebObjectsException
     */
    @Override
    public boolean isPrompted() throws WebObjectsException {
        return _wri.isPrompted();
    }

    @Override
    public boolean isPrompted(boolean shouldNormalize) throws WebObjectsException {
        return _wri.isPrompted(shouldNormalize);
    }

    @Override
    public WebSubscription createNewSubscription(int subscriptionType) throws WebObjectsException {
        return _wri.createNewSubscription(subscriptionType);
    }

    /**
     * Creates a WebGridData for use in displaying the values in the report on
     * the appropriate grids.
     *
     * @return the new grid data object that represents the current report
     *
     * @throws WebObjectsException
     */
    @Override
    public WebGridData getGridData() throws WebObjectsException {
        return _wri.getGridData();
    }

    @Override
    public SimpleList getTemplatePropertySetFilter() {
        return _wri.getTemplatePropertySetFilter();
    }

    @Override
    public WebPropertyGroup getTemplatePropertySets() throws WebObjectsException {
        return _wri.getTemplatePropertySets();
    }

    @Override
    public WebPropertySet getTemplatePropertySet(String setName) throws WebObjectsException, IllegalArgumentException {
        return _wri.getTemplatePropertySet(setName);
    }

    @Override
    public void setTemplateProperty(String setName, String propertyName, String propertyValue) throws WebObjectsException,
            IllegalArgumentException {
        _wri.setTemplateProperty(setName, propertyName, propertyValue);
    }

    /**
     * Schedule the report with the given trigger.
     *
     * @param trigger trigger for scheduling.
     *
     * @throws WebObjectsException
     */
    @Override
    public void schedule(WebScheduleTrigger trigger, boolean sendNow, boolean forHistoryInbox,
                         boolean forEmailAttachment) throws WebObjectsException, IllegalArgumentException {
        _wri.schedule(trigger, sendNow, forHistoryInbox, forEmailAttachment);
    }

    /**
     * Schedule the report with the given trigger.
     *
     * @param trigger trigger for scheduling.
     *
     * @throws WebObjectsException
     */
    @Override
    public void schedule(WebScheduleTrigger trigger, boolean sendNow, boolean forHistoryInbox) throws WebObjectsException, IllegalArgumentException {
        _wri.schedule(trigger, sendNow, forHistoryInbox);
    }

    /**
     * Get the list of property set filters for a given PropertySetsMode.
     *
     * @param propertySetsMode indicates which mode the toolkit is in
     * @return the list of property set filters for a given propertySetsMode;
     */
    @Override
    public SimpleList getPropertySetFilter(int propertySetsMode) {
        return _wri.getPropertySetFilter(propertySetsMode);
    }

    /**
     * Get the property sets for the specified PropertySetsMode.
     *
     * @param propertySetsMode indicates which mode the toolkit is in
     * @return property sets
     * @throws WebObjectsException
     */
    @Override
    public WebPropertyGroup getPropertySets(int propertySetsMode) throws WebObjectsException {
        return _wri.getPropertySets(propertySetsMode);
    }

    /**
     * Gets property values for all the properties in a property set
     *
     * @param propertySetMode The current mode.
     * @param setName Name of the property set to be retrieved
     *
     * @return WebPropertySet
     * @throws WebObjectsException
     * @throws IllegalArgumentException
     */
    @Override
    public WebPropertySet getPropertySet(int propertySetMode, String setName) throws WebObjectsException, IllegalArgumentException {
        return _wri.getPropertySet(propertySetMode, setName);
    }

    /**
     * Set single property value in the properties specified with params.
     *
     * @param propertySetsMode indicates which mode the toolkit is in
     * @param setName name of property set
     * @param propertyName name of property
     * @param propertyValue value of the property
     * @throws WebObjectsException
     * @throws IllegalArgumentException
     */
    @Override
    public void setProperty(int propertySetsMode, String setName, String propertyName, String propertyValue) throws IllegalArgumentException, WebObjectsException {
        _wri.setProperty(propertySetsMode, setName, propertyName, propertyValue);
    }

    /**
     * Sets the default value for a property.
     *
     * @param propertySetType valid values are PropertySetsMode
     * @param propName name of property
     * @param propDefault value to default for property
     *
     * @throws IllegalArgumentException
     * @throws WebObjectsException
     */
    @Override
    public void setDefaultForProperty(int propertySetType, String propName, String propDefault) throws IllegalArgumentException, WebObjectsException {
        _wri.setDefaultForProperty(propertySetType, propName, propDefault);
    }

    /**
     * Sets the default value for a property in a template's property set.
     *
     * @param propName
     * @param propDefault
     * @throws IllegalArgumentException
     * @throws WebObjectsException
     */
    @Override
    public void setDefaultForTemplateProperty(String propName, String propDefault) throws IllegalArgumentException, WebObjectsException {
        _wri.setDefaultForTemplateProperty(propName, propDefault);
    }

    /**
     * Column widths for the report.
     *
     * @return the grid widths of the report
     */
    @Override
    public WebGridWidths getGridWidths() throws WebObjectsException {
        return _wri.getGridWidths();
    }

    /**
     * Returns the report instance's export settings object for setting any
     * reporting export settings.
     *
     * @return the current instance of WebReportExportSettings
     */
    @Override
    public WebReportExportSettings getExportSettings() {
        return _wri.getExportSettings();
    }

    /**
     * Returns the report instance's result settings object for setting certain
     * result limits settings.
     *
     * @return the current instance of WebResultSettings
     */
    @Override
    public WebResultSettings getResultSettings() {
        // Returns the wrapper cached by the constructor, not _wri.getResultSettings(), so that
        // changes made through it reach the bean.
        return resultSettings;
    }

    @Override
    public void setSerializeReportData(boolean serializeData) {
        _wri.setSerializeReportData(serializeData);
    }

    @Override
    public boolean isSerializeReportData() {
        return _wri.isSerializeReportData();
    }
    public void setExecutionMode(int currentExecutionMode) {
        _wri.setExecutionMode(currentExecutionMode);
    }

    /**
     * Gives you the mode in which the report was run.
     */
    public int getExecutionMode() {
        return _wri.getExecutionMode();
    }

    /**
     * Restores the instance state from XML.
     */
    @Override
    public boolean restoreState(SAXSupport support, String xmlNs, String mainNs, String expectedType, Attributes attr) {
        return _wri.restoreState(support, xmlNs, mainNs, expectedType, attr);
    }

    /**
     * Get the report instance's source table.
     *
     * @return WebTable Instance
     * @throws WebObjectsException if any error occurs.
     */
    @Override
    public WebTable getSourceTable() throws WebObjectsException {
        return _wri.getSourceTable();
    }

    /**
     * Returns a boolean to indicate whether or not the template or filter for
     * the report instance was modified.
     *
     * @return true if the template or filter has been modified and false
     *         otherwise.
     */
    @Override
    public boolean isModified() {
        return _wri.isModified();
    }

    @Override
    public void CancelReprompt() throws WebObjectsException {
        _wri.CancelReprompt();
    }

    /**
     * @return PDF data as a byte array
     *
     * @throws WebObjectsException
     */
    @Override
    public byte[] getPDFData() throws WebObjectsException {
        return _wri.getPDFData();
    }

    /**
     * Gets the graph labels for this instance.
     *
     * @param labelType the type of the labels to get
     *
     * @return WebGraphLabels
     */
    @Override
    public WebGraphLabels getGraphLabels(int labelType) {
        return _wri.getGraphLabels(labelType);
    }

    @Override
    public void sendExportData(IContentConsumer contentOutputStream) throws WebObjectsException {
        _wri.sendExportData(contentOutputStream);
    }

    /**
     * Returns the report data in Excel format.
     *
     * @return String
     * @throws WebObjectsException
     */
    @Override
    public String getExcelData() throws WebObjectsException {
        return _wri.getExcelData();
    }

    @Override
    public WebViewMediaSettings getViewMediaSettings() throws WebObjectsException {
        return _wri.getViewMediaSettings();
    }

    @Override
    public String getCSVData() throws WebObjectsException {
        return _wri.getCSVData();
    }
    /**
     * Returns the data of the report as a binary.
     *
     * @return byte array
     * @throws IllegalStateException
     * @throws WebObjectsException
     */
    @Override
    public byte[] getBinaryData() throws IllegalStateException, WebObjectsException {
        return _wri.getBinaryData();
    }

    @Override
    public boolean isReprompted() {
        return _wri.isReprompted();
    }

    @Override
    public byte[] getExcelBinaryData() throws WebObjectsException {
        return _wri.getExcelBinaryData();
    }

    @Override
    public String getPlainTextData() throws WebObjectsException {
        return _wri.getPlainTextData();
    }
    /**
     * Returns the datamart information of this report instance.
     *
     * @return the WebDatamart object
     * @throws WebObjectsException
     */
    @Override
    public WebDatamart getDatamartInfo(boolean isCartesian) throws WebObjectsException {
        return _wri.getDatamartInfo(isCartesian);
    }

    /**
     * Returns a flag indicating if this report instance has datamart.
     *
     * @return boolean true if the report instance has datamart; false otherwise
     */
    @Override
    public boolean isDatamart() throws WebObjectsException {
        return _wri.isDatamart();
    }

    @Override
    public boolean isDrilled() {
        return _wri.isDrilled();
    }

    @Override
    public void clearDatamartInfo() {
        _wri.clearDatamartInfo();
    }

    /**
     * Creates a schedule using the WebReportInstance.
     *
     * @param trigger
     * @throws WebObjectsException
     * @see WebSchedule
     */
    @Override
    public WebSchedule createNewSchedule(WebScheduleTrigger trigger) throws WebObjectsException {
        return _wri.createNewSchedule(trigger);
    }

    /**
     * Returns the report instance's MDX cube information, which is stored in a
     * WebMDXCube object.
     *
     * @return the WebMDXCube object
     *
     * @throws WebObjectsException
     */
    @Override
    public WebMDXCube getMDXCube() throws WebObjectsException {
        return _wri.getMDXCube();
    }

    /**
     * Returns whether the report instance is resolved.
     */
    @Override
    public boolean isResolved() throws WebObjectsException {
        return _wri.isResolved();
    }

    public String getLogMessageAsXML() throws WebObjectsException {
        return _wri.getLogMessageAsXML();
    }

    public String getResultsAsJSON() throws WebObjectsException {
        return _wri.getResultsAsJSON();
    }

    public Object getResultsAsJSON(int flags) throws WebObjectsException {
        return _wri.getResultsAsJSON(flags);
    }

    public int getSaveStateID() {
        return _wri.getSaveStateID();
    }

    public WebReportInstance directSave(int saveFlags) throws WebObjectsException {
        return _wri.directSave(saveFlags);
    }

    public WebReportInstance directSave(int saveAsPromptMode, String fmtPrefs) throws WebObjectsException {
        return _wri.directSave(saveAsPromptMode, fmtPrefs);
    }

    public WebReportInstance directSave(int saveAsPromptMode, String fmtPrefs, int displayMode) throws WebObjectsException {
        return _wri.directSave(saveAsPromptMode, fmtPrefs, displayMode);
    }

    public WebObjectInfo getSourceCube() {
        return _wri.getSourceCube();
    }

    public void setDefaultExpansionLevel(WebAttribute attribute, int expansionLevel) {
        _wri.setDefaultExpansionLevel(attribute, expansionLevel);
    }

    public int getDefaultExpansionLevel(WebAttribute attribute) {
        return _wri.getDefaultExpansionLevel(attribute);
    }

    public boolean isExpansionLevelInhereted(WebAttribute attribute) {
        return _wri.isExpansionLevelInhereted(attribute);
    }

    public boolean isRepromptable() {
        return _wri.isRepromptable();
    }

    public int getXdaType() throws WebObjectsException {
        return _wri.getXdaType();
    }

    public int getDESourceMode(WebAttribute attribute) throws WebObjectsException {
        return _wri.getDESourceMode(attribute);
    }

    public String pollStatusOnly(String jobId) throws WebObjectsException {
        return _wri.pollStatusOnly(jobId);
    }

    public String getEmmaSourceTablesAsJSON() throws WebObjectsException {
        return _wri.getEmmaSourceTablesAsJSON();
    }

    public String getEmmaSourceTablesAsJSON(int entryType, int skipCount, int maxEntries, int detailLevel) throws WebObjectsException {
        return _wri.getEmmaSourceTablesAsJSON(entryType, skipCount, maxEntries, detailLevel);
    }

    public void validateEmmaSourceTables(String cubeDef) throws WebObjectsException {
        _wri.validateEmmaSourceTables(cubeDef);
    }

    public int getGatewayJsonVersion() {
        return _wri.getGatewayJsonVersion();
    }

    public void setGatewayJsonVersion(int gatewayJsonVersion) {
        _wri.setGatewayJsonVersion(gatewayJsonVersion);
    }

    public void setJobId(int jobId) {
        _wri.setJobId(jobId);
    }

    public int getJobId() {
        return _wri.getJobId();
    }

    public void resetDelta() {
        _wri.resetDelta();
    }

    public void setCubeRepublishType(int type) {
        _wri.setCubeRepublishType(type);
    }

    public void setDataLanguages(boolean bIgnoreErrors, List<String> languages) {
        _wri.setDataLanguages(bIgnoreErrors, languages);
    }

    public void setDataPartition(String szTableConfigId, int ownerId, int partitionIndex) {
        _wri.setDataPartition(szTableConfigId, ownerId, partitionIndex);
    }

    public void setIRROptions(String pageByAxis, int viewTransaction, int resolveSelectorsInPrompt, int addPagebyUnits) {
        _wri.setIRROptions(pageByAxis, viewTransaction, resolveSelectorsInPrompt, addPagebyUnits);
    }

    public int getInboxMsgResultFlags() {
        return _wri.getInboxMsgResultFlags();
    }

    public void setInboxMsgResultFlags(int inboxMsgResultFlags) {
        _wri.setInboxMsgResultFlags(inboxMsgResultFlags);
    }

    public void setInboxMsgType(int inboxMsgType) {
        _wri.setInboxMsgType(inboxMsgType);
    }

    public void setIsPVPartialExecution(boolean isPartialExecution) {
        _wri.setIsPVPartialExecution(isPartialExecution);
    }

    public boolean getIsPVPartialExecution() {
        return _wri.getIsPVPartialExecution();
    }

    /**
     * Returns the proxied report instance.
     *
     * @return object to be used for this call
     */
    @Override
    public Object resolve() {
        // Resolving yields the raw wrapped instance. Bean synchronisation is lost for calls made
        // through the returned object.
        return _wri;
    }

    @Override
    public String saveDerivedElements(String name, String description, String tableName, String locationID, boolean concatenateValues)
            throws WebObjectsException, WebReportValidationException {
        return _wri.saveDerivedElements(name, description, tableName, locationID, concatenateValues);
    }

    /**
     * Return name of the cube for this instance if one exists.
     * 
     * @return String name of the original instance's cube.
     */
    @Override
    public String getCubeName() {
        return _wri.getCubeName();
    }

    @Override
    public WebExpression getLimitSummary(int attID) throws WebObjectsException {
        return _wri.getLimitSummary(attID);
    }

    @Override
    public boolean isPromptStatus() {
        return _wri.isPromptStatus();
    }

    @Override
    public boolean isPromptStatus(int status) {
        return _wri.isPromptStatus(status);
    }

    @Override
    public boolean isResultOrPromptStatus(int status) {
        return _wri.isResultOrPromptStatus(status);
    }

    @Override
    public boolean isResultStatus() {
        return _wri.isResultStatus();
    }

    @Override
    public boolean isResultStatus(int status) {
        return _wri.isResultStatus(status);
    }

    @Override
    public WebExpression getUnitLimit(WebObjectInfo unit) {
        return _wri.getUnitLimit(unit);
    }

    @Override
    public void setUnitLimit(WebObjectInfo unit, WebExpression expression) {
        _wri.setUnitLimit(unit, expression);
    }

    @Override
    public void removeUnitLimit(String unitId) {
        _wri.removeUnitLimit(unitId);
    }

    @Override
    public Boolean shouldAppendCSS() {
        return _wri.shouldAppendCSS();
    }

    /**
     * Returns the report icon path.
     *
     * @return report icon path
     * @throws WebObjectsException Occurs when an exception of this type occurs
     */
    @Override
    public String getIconPath() throws WebObjectsException {
        return _wri.getIconPath();
    }

    /**
     * The value goes to the wrapped instance only. The bean is not told.
     */
    public void setIconPath(String iconPath) throws WebObjectsException {
        _wri.setIconPath(iconPath);
    }

    @Override
    public String getCacheID()
    {
        return _wri.getCacheID();
    }

    @Override
    public String getCacheLastUpdate()
    {
        return _wri.getCacheLastUpdate();
    }

    @Override
    public int getCacheType()
    {
        return _wri.getCacheType();
    }
}
