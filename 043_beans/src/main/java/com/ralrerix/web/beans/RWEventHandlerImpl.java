/*
 * Turns each request event aimed at a document bean into edits on that document's definition,
 * instance or manipulator. processRequest reads the event from the request keys and checks its
 * required arguments. It then switches on the event ID to one private handler, and any ID it does
 * not list goes to the inherited handler. Handlers read arguments through small parsing helpers
 * and reach the document through getDefinition and getRWManipulator. Two fields hold per-request
 * state: keys, the request being handled, and partialDisplayEvent, which a handler sets to keep
 * partial display on after dispatch.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebContentStatement;
import com.ralrerix.web.objects.WebDefaultSort;
import com.ralrerix.web.objects.WebDrillElements;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormSort;
import com.ralrerix.web.objects.WebFormSortConfig;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricSort;
import com.ralrerix.web.objects.WebMetricSortConfig;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebScheduleSource;
import com.ralrerix.web.objects.WebScheduleTrigger;
import com.ralrerix.web.objects.WebSort;
import com.ralrerix.web.objects.WebSortConfig;
import com.ralrerix.web.objects.WebSorts;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.WebVisualizationSettings;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWClipboard;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWControlGroupBys;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWExcelExportSettings;
import com.ralrerix.web.objects.rw.RWExportSettings;
import com.ralrerix.web.objects.rw.RWFieldDef;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWImageDef;
import com.ralrerix.web.objects.rw.RWIncrementalFetchSettings;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWLineDef;
import com.ralrerix.web.objects.rw.RWManipulation;
import com.ralrerix.web.objects.rw.RWPanelStackDef;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.objects.rw.RWShapeDef;
import com.ralrerix.web.objects.rw.RWSubsectionDef;
import com.ralrerix.web.objects.rw.RWSubtotals;
import com.ralrerix.web.objects.rw.RWTextDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.transform.ActualParameter;
import com.ralrerix.web.transform.Style;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/*
 * Event handler for RW beans: dispatches each incoming event ID to its handler.
 * Auxiliary object to help the RWBean handle events
 * Internal implementation of the ObjectEventHandler.
 */
@SuppressWarnings("unchecked")
class RWEventHandlerImpl extends ObjectEventHandlerImpl implements
                                                       EnumRWBeanEvents,
                                                       EnumViewBeanEvents {

    /**
     * Column titles for the records in the set-unit-properties argument. The handler reads each
     * record by these positions, so their order must not change.
     * The leading nodeKey column lets each property row target a unit; PROPERTY_TITLES is the same
     * layout without it.
     */
    private static final String KEYED_PROPERTY_TITLES[] = { "nodeKey", "parameterSet", "parameterName", "parameterValue" };

    /**
     * Read by handleSetRWProps and handleFormatDerivedMetric. Their records target the document or
     * a single metric format, so they carry no unit key column.
     */
    private static final String PROPERTY_TITLES[] = { "parameterSet", "parameterName", "parameterValue" };

    /**
     * Columns of each record in the remove-derived-metrics argument. handleRemoveDerivedMetrics
     * reads index 0 as the data set ID, where empty means the default data set, and index 1 as the
     * metric ID.
     */
    private static final String DERIVED_METRIC_TITLES[] = { "dataSetID", "metricID" };

    /**
     * Logger source name used by processRequest and the control handlers that follow it. Most
     * later handlers pass the same class name as a literal string, so the two must change together
     * if the class moves.
     */
    private static final String CLASSNAME = "com.ralrerix.web.beans.RWEventHandlerImpl";

    /**
     * The request keys where we get the form values
     */
    private RequestKeys keys = null;

    /**
     * Set when the handled event only needs a partial display.
     */
    private boolean partialDisplayEvent = false;

    /**
     * One flag per column of KEYED_PROPERTY_TITLES, passed to WebEventUtils.parseArgumentValue by
     * handleSetUnitProps. The first three columns are flagged true and the value column false.
     */
    private static final boolean INHERIT_PARAMETERS[] = { true, true, true, false };

    /**
     * Handler type 2048 matches the 2048xxx event IDs handled in processRequest.
     */
    RWEventHandlerImpl()
    {
        super();
        // getHandlerType also reports 2048, and getWebEvent loads the event list for 2048. All
        // three must stay the same value.
        setHandlerType(2048);
    }

    /**
     * The events of handler type 2048 are read from the configuration on first use, also for a
     * handler made only to look up an event (the subscriptions build their links from 2048001).
     */
    public WebEvent getWebEvent(int eventID)
    {
        // The check means the event list is loaded once per handler. Later calls find the handler
        // initialized and go straight to the parent's lookup.
        if (!isInitialized())
            initEvents(2048);
        return super.getWebEvent(eventID);
    }

    /**
     * @param keys request keys holding the event.
     * @return the result of the event handler; <CODE>false</CODE> if the request holds no event.
     */
    @Override
    public boolean processRequest(RequestKeys keys)
            throws WebException
    {
        // ret stays false when the request holds no event for this handler. The finally block logs
        // whatever value ret holds when the method leaves, including when an exception is thrown.
        boolean ret = false;
        try {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "processRequest");

            // Stored before dispatch because handleExecuteEvent passes these keys to the prompt
            // helper, and handleNumberFormat and processNumberFormatting read form values from
            // them.
            this.keys = keys;
            // The cast expects the attached component to be an RWBeanImpl, while
            // getSupportedWebComponentType declares the wider RWBean type.
            RWBeanImpl impl = (RWBeanImpl)getWebComponent();

            if (impl == null) {
                WebException ex = new WebException("Null RWBean attached with the event handler");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", ex);
                throw ex;
            }
            // The bean is registered with the parent before any dispatch, including the default
            // branch that calls super.processRequest.
            this.setObjectBean(impl);

            if (keys == null) {
                WebException ex = new WebException("Illegal Argument: Null RequestKeys object.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", ex);
                throw ex;
            }

            // The parent resolves the event from the keys. A null result skips the whole dispatch
            // and the method returns false.
            WebEvent event = getWebEvent(keys);
            if (event != null) {
                ((GenericWebEvent)event).validateRequiredArguments();

                int id = event.getID();
                // Reset for every event. A handler that wants the partial display kept sets this
                // to true, and otherwise the check after the switch turns partial display off.
                partialDisplayEvent = false;
                switch (id) {
                case 2048001:
                    ret = this.handleExecuteEvent(impl, event);
                    break;
                case 2048002:
                    ret = this.handleAddGroup(impl, event);
                    break;
                case 2048003:
                    ret = this.handleAddText(impl, event);
                    break;
                case 2048004:
                    ret = this.handleRemoveObject(impl, event);
                    break;
                case 2048005:
                    ret = this.handleMoveObject(impl, event);
                    break;
                case 2048006:
                    ret = this.handleSaveAs(impl, event);
                    break;
                case 2048007:
                    ret = this.handleAddDataSet(impl, event);
                    break;
                case 2048008:
                    ret = this.handleRemoveDataSet(impl, event);
                    break;
                case 2048009:
                    // Unit property edits run only when the features manager reports
                    // grid-graph-formatting. Without that feature ret stays false and the event
                    // counts as not handled.
                    if (impl.getFeaturesManager().isFeatureAvailable("grid-graph-formatting"))
                        ret = this.handleSetUnitProps(impl, event);
                    break;
                case 2048010:
                    ret = this.handleMoveGroup(impl, event);
                    break;
                case 2048011:
                    ret = this.handleRemoveGroup(impl, event);
                    break;
                case 2048013:
                    ret = this.handleEditText(impl, event);
                    break;
                case 2048014:
                    ret = this.handleApplyNow(impl, event);
                    break;
                case 2048015:
                    ret = this.handleAddSubsection(impl, event);
                    break;
                case 2048016:
                    ret = this.handleRemoveSubsection(impl, event);
                    break;
                case 2048017:
                    ret = this.handleAddTemplate(impl, event);
                    break;
                case 2048018:
                    ret = this.handleAddImage(impl, event);
                    break;
                case 2048019:
                    ret = this.handleEditImage(impl, event);
                    break;
                case 2048020:
                    ret = this.handleSorts(impl, event);
                    break;
                // the schedule, subscription and cancel events return
                // without touching the partial display state
                case 2048023:
                    ret = this.handleSaveSchedule(impl, event);
                    return ret;
                case 2048024:
                    ret = this.handleSaveEmailSubscription(impl, event);
                    return ret;
                case 2048025:
                    ret = this.handleInitializeFromSchedule(impl, event);
                    return ret;
                case 2048026:
                    ret = this.handleInitializeFromSubscription(impl, event);
                    return ret;
                case 2048027:
                    ret = this.handleCancelRequest(impl, event);
                    return ret;
                case 2048028:
                    ret = this.handleCancelRepromptRequest(impl, event);
                    return ret;
                case 2048029:
                    ret = this.handleSetCurrentGroupByElement(impl, event);
                    break;
                case 2048030:
                    ret = this.handleRefresh(impl, event);
                    break;
                case 2048031:
                    ret = this.handleAddLine(impl, event);
                    break;
                case 2048032:
                    ret = this.handleSetViewProps(impl, event);
                    break;
                case 2048033:
                    ret = this.handleSetRWProps(impl, event);
                    break;
                case 2048034:
                    ret = this.handleSetAsDefaultProperties(impl, event);
                    break;
                case 2048035:
                    ret = this.handleCopyFormatting(impl, event);
                    break;
                case 2048036:
                    ret = this.handleCopyObject(impl, event);
                    break;
                case 2048037:
                    ret = this.handleEditLine(impl, event);
                    break;
                case 2048038:
                    ret = this.handleSaveToInbox(impl, event);
                    break;
                case 2048039:
                    ret = this.handleSetDefaultDataSet(impl, event);
                    break;
                case 2048040:
                    ret = this.handleAddUserDerivedMetric(impl, event);
                    break;
                case 2048041:
                    ret = this.handleEditDerivedMetric(impl, event);
                    break;
                case 2048042:
                    ret = this.handleRemoveDerivedMetrics(impl, event);
                    break;
                case 2048043:
                    ret = this.handleAddShape(impl, event);
                    break;
                case 2048044:
                    ret = this.handleEditShape(impl, event);
                    break;
                case 2048045:
                    ret = this.handleCopyToClipboard(impl, event);
                    break;
                case 2048046:
                    ret = this.handleCutToClipboard(impl, event);
                    break;
                case 2048047:
                    ret = this.handlePasteFromClipboard(impl, event);
                    break;
                case 2048048:
                    ret = this.handleDetailsSorts(impl, event);
                    break;
                case 2048049:
                    ret = this.handleSortsClear(impl, event);
                    break;
                case 2048050:
                    ret = this.handleRevertToFormatDefaults(impl, event);
                    break;
                case 2048051:
                    ret = this.handleFixState(impl, event);
                    break;
                case 2048055:
                    ret = this.handleAddDataSetTemplate(impl, event);
                    break;
                case 2048056:
                    ret = this.handleSetPageByStyle(impl, event);
                    break;
                case 2048057:
                    ret = this.handleSetNextCurrentGroupByElement(impl, event);
                    break;
                case 2048058:
                    ret = this.handleSaveFileSubscription(impl, event);
                    return ret;
                case 2048059:
                    ret = this.handleSavePrintSubscription(impl, event);
                    return ret;
                case 2048060:
                    ret = this.handleFormatDerivedMetric(impl, event);
                    break;
                case 2048061:
                    ret = this.handleSetExecutionMode(impl, event);
                    break;
                case 2048062:
                    ret = this.handleSetExportSettings(impl, event);
                    break;
                case 2048063:
                    ret = this.handleChangeDataSet(impl, event);
                    break;
                case 2048064:
                    ret = handleToggleThresholds(impl, event);
                    break;
                case 2048065:
                    ret = this.handleSetVisualizationMode(impl, event);
                    break;
                case 2048066:
                    ret = this.handleSetVisualizationProperties(impl, event);
                    break;
                case 2048067:
                    ret = this.handleSetControlTargets(impl, event);
                    break;
                case 2048068:
                    ret = this.handleAddControl(impl, event);
                    break;
                case 2048069:
                    ret = this.handleSetControlSource(impl, event);
                    break;
                case 2048070:
                    ret = this.handleAddPanelStack(impl, event);
                    break;
                case 2048072:
                    ret = this.handleAddPanel(impl, event);
                    break;
                case 2048074:
                    ret = this.handleRemovePanel(impl, event);
                    break;
                case 2048076:
                    ret = this.handleSetCurrentPanel(impl, event);
                    break;
                case 2048078:
                    ret = this.handleMovePanel(impl, event);
                    break;
                case 2048079:
                    ret = this.handleSetControlStyle(impl, event);
                    break;
                case 2048080:
                    ret = this.handleSetControlType(impl, event);
                    break;
                case 2048081:
                    ret = this.handleSetControlMultiSelect(impl, event);
                    break;
                case 2048082:
                    ret = this.handleApplyGraphControlAction(impl, event);
                    break;
                case 2048083:
                    ret = this.handleSetControlShowAll(impl, event);
                    break;
                case 2048084:
                    ret = this.handleSetControlCurrentElements(impl, event);
                    break;
                case 2048085:
                    ret = this.handleAddControlToGrid(impl, event);
                    break;
                case 2048086:
                    ret = this.handleSetControlAllAlias(impl, event);
                    break;
                case 2048087:
                    ret = this.handleAddDataSetAndTemplate(impl, event);
                    break;
                case 2048088:
                    ret = this.handlePopulateTemplateFromDataset(impl, event);
                    break;
                case 2048089:
                    ret = this.handleSetControlMouseOverAction(impl, event);
                    break;
                case 2048090:
                    ret = this.handleSetGridGraphDisplayMode(impl, event);
                    break;
                case 2048091:
                    // Shares handleSetRWProps with event 2048033. Both read the document
                    // properties from argument 2048065.
                    ret = this.handleSetRWProps(impl, event);
                    break;
                case 2048092:
                    ret = this.handleSetControlAutoSync(impl, event);
                    break;
                case 2048093:
                    ret = this.handleSetCurrentLayout(impl, event);
                    break;
                case 2048094:
                    ret = this.handleAddLayout(impl, event);
                    break;
                case 2048095:
                    ret = this.handleMoveLayout(impl, event);
                    break;
                case 2048096:
                    ret = this.handleRemoveLayout(impl, event);
                    break;
                case 2048097:
                    ret = this.handleAddHtmlContainer(impl, event);
                    break;
                case 2048098:
                    ret = this.handleAddHyperLink(impl, event);
                    break;
                case 2048099:
                    ret = this.handleEditHyperLink(impl, event);
                    break;
                case 2048104:
                    ret = this.handleImportDocument(impl, event);
                    break;
                case 2048105:
                    ret = this.handleDatasetJoinMode(impl, event);
                    break;
                case 2048106:
                    ret = this.handleSetFilterDetailsFormatting(impl, event);
                    break;
                case 2048107:
                    ret = this.handleChangeTemplateOrigin(impl, event);
                    break;
                case 2048108:
                    ret = this.handleSetViewMediaSettings(impl, event);
                    break;
                case 2048110:
                    ret = this.handleIncrementalFetch(impl, event);
                    break;
                case 2048111:
                    ret = this.handleIncrementalFetchSettings(impl, event);
                    break;
                case 2048112:
                    ret = this.handleEditHyperLinks(impl, event);
                    break;
                case 2048113:
                    ret = handleClearHyperLinks(impl, event);
                    break;
                case 2048114:
                    ret = handleSetControlShowTotal(impl ,event);
                    break;
                case 2048115:
                    ret = handleSetControlTotalPosition(impl, event);
                    break;
                case 2048116:
                    ret = this.handleDuplicatePanelStack(impl, event);
                    break;
                case 2048117:
                    ret = this.handleDuplicatePanel(impl, event);
                    break;
                case 2048118:
                    ret = this.handleReorderControlGroupBy(impl, event);
                    break;
                case 2048119:
                    ret = this.handleGridIncrementalFetch(impl, event);
                    break;
                case 2048120:
                    ret = this.handleRemoveControlFromGrid(impl, event);
                    break;
                case 2048121:
                    ret = this.handleNumberFormat(impl, event);
                    break;
                case 2048122:
                    ret = this.handleSetControlDataFilterMode(impl, event);
                    break;
                case 2048123:
                    ret = this.handleGridDrill(impl, event);
                    break;
                case 2048124:
                    ret = this.handleSortGrid(impl, event);
                    break;
                case 2048125:
                    ret = this.handlePivotWithinTemplate(impl, event);
                    break;
                case 2048126:
                    ret = this.handleAddAttributeForm(impl, event);
                    break;
                case 2048127:
                    ret = this.handleAddDeltaXML(impl, event);
                    break;
                case 2048128:
                    ret = handleUnsetSelectorControl(impl, event);
                    break;
                case 2048129:
                    ret = handleChangeUnsetSelectorProperties(impl, event);
                    break;
                case 2048130:
                    ret = handleSetGridViewFilter(impl, event);
                    break;
                case 2048135:
                    ret = handleUpdateTransactionData(impl, event);
                    break;
                default:
                    // IDs not listed here go to the parent handler along with the same request
                    // keys.
                    ret = super.processRequest(keys);
                }
                // Runs for every case that reaches the end of the switch, including the parent's
                // default handling. Handlers that leave partialDisplayEvent false therefore end in
                // a full display.
                if(!partialDisplayEvent) {
                    impl.disablePartialDisplay();
                }
            }
        } catch(WebObjectsException ex) {
            // Object and bean failures are rewrapped so callers see WebException only. Unchecked
            // exceptions from handlers, such as NumberFormatException or IllegalArgumentException,
            // pass through unwrapped.
            throw new WebException(ex);
            
        } catch(WebBeanException ex) {
            throw new WebException(ex);
            
        } finally {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "processRequest", String.valueOf(ret));
        }

        return ret;
    }
    /**
     * Builds the sort config for a grid sort event. Every sort type gets the axis (2048194), the
     * ascending flag (false by default) and the subtotal position (-1 by default). Type 2 then
     * gets its target and attribute form, and type 4 gets its metric and element list; any other
     * type throws UnsupportedOperationException. The axis and the unit type (2048009) are required
     * integers and throw WebException when absent.
     */
    private WebSortConfig setupGridSort(RWBeanImpl impl, int sortType, WebEvent event) throws WebObjectsException, WebBeanException, WebException {

        final WebSortConfig sortConfig = getRWManipulator(impl).getNewSortConfig(sortType);

        final int axis = getIntValue(event, 2048194);

        final boolean ascending = getBooleanValue(event, 2048190, false);

        final int subtotalPosition = getIntValue(event, 2048191, -1);

        final int unitType = getIntValue(event, 2048009);

        // The target is looked up from its ID and the unit type. For a type 4 sort the same object
        // is reused as the metric.
        final WebObjectInfo target = getObject(event.getArgumentValue(2048001), unitType);

        sortConfig.setAxis(axis);
        sortConfig.setSubtotalsPosition(subtotalPosition);
        sortConfig.setAscending(ascending);

        switch (sortType) {

        // attribute form sort
        case 2: {

            final WebFormSortConfig formConfig = (WebFormSortConfig) sortConfig;

            final WebAttributeForm form = (WebAttributeForm) getObject(event.getArgumentValue(2048188), 21);

            formConfig.setTarget(target);

            formConfig.setForm(form);

        }

        break;

        // metric sort
        case 4: {

            final WebMetricSortConfig metricConfig = (WebMetricSortConfig) sortConfig;

            // A metric sort requires a metric target. The check comes before the cast, so any
            // other unit type fails with this message rather than with a ClassCastException.
            if (unitType != 4) {
                throw new IllegalArgumentException("Invalid Unit Type passed");
            }

            metricConfig.setMetric((WebMetric) target);

            final String elements = event.getArgumentValue(2048127);

            // Elements arrive as one string split on 0x1E. Two element IDs joined by 0x1E give a
            // two-item array, and an absent argument makes split throw NullPointerException.
            final String[] tokens = elements.split("\u001e");

            metricConfig.setElements(tokens);
        }

        break;

        default:
            throw new UnsupportedOperationException("Only Attribute and Metric Sorts are suppored");

        }

        return sortConfig;
    }
    /**
     * Sorts one grid in place and redisplays only that grid. The sort type (2048189) and clock
     * (2048195) are required integers, and remerge defaults to true when absent. The third
     * argument to sortGrid is always true.
     */
    private boolean handleSortGrid(RWBeanImpl impl, WebEvent event) throws WebException, WebObjectsException, WebBeanException {
        // Set before any work, so if the sort succeeds processRequest keeps partial display on.
        partialDisplayEvent = true;
        final String key = event.getArgumentValue(2048012);

        final boolean remerge = getBooleanValue(event, 2048018, true);

        final int sortType = getIntValue(event, 2048189);

        final int clock = getIntValue(event, 2048195);

        final WebSortConfig sortConfig = setupGridSort(impl, sortType, event);

        getRWManipulator(impl).sortGrid(key, clock, true, sortConfig, remerge);

        // Only this grid's key is queued for redisplay.
        impl.addPartialDisplayUnit(key);

        return true;
    }

    /**
     * Passes the grid key and the object ID in 2048207 to the manipulator. partialDisplayEvent
     * stays false, so processRequest turns partial display off afterwards.
     */
    private boolean handleSetGridViewFilter(RWBeanImpl impl, WebEvent event) throws WebException, WebObjectsException, WebBeanException {
        final String key = event.getArgumentValue(2048012);

        final String oid = event.getArgumentValue(2048207);

        getRWManipulator(impl).setGridViewFilter(key, oid);

        return true;
    }

    /**
     * Turns the total on or off for the control named by 2048130. getBooleanValue shows the total
     * for "true" or "1"; any other value, or no value, hides it. A control without a subtotals
     * object is left unchanged.
     */
    private boolean handleSetControlShowTotal(RWBeanImpl impl, WebEvent event)
            throws WebBeanException, WebObjectsException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "handleSetControlShowTotal", "ENTRY");

        boolean ret = true;
        try {
            String controlKey = event.getArgumentValue(2048130);
            boolean showTotal = getBooleanValue(event, 2048169, false);
            
            RWControlDef controlDef = (RWControlDef)getDefinition(impl).findUnit(controlKey);
            RWControl control = controlDef.getControl();
            RWSubtotals totals = control.getSubtotals();
            if(totals != null) {
                totals.setShowTotal(showTotal);
            }

        } finally {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "handleSetControlShowTotal", "RETURN");
        }        
        return ret;
    }

    private boolean handleSetControlTotalPosition(RWBeanImpl impl, WebEvent event)
            throws WebBeanException, WebObjectsException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "handleSetControlTotalPosition", "ENTRY");

        boolean ret = true;
        try {
        } finally {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "handleSetControlTotalPosition", "RETURN");
        }        
        return ret;
    }
    /**
     * Sets the current elements of a control and marks the affected units
     * for partial display.
     */
    private boolean handleSetControlCurrentElements(RWBeanImpl rwBean, WebEvent event)
                                               throws WebBeanException, WebObjectsException {
        
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "handleSetControlCurrentElements");
        
        // Partial display is kept for this event. The tail of the method decides whether to narrow
        // it to a list of units or to turn it off.
        partialDisplayEvent = true;

        List values = new ArrayList();

        // Check to see if the unit values are specified multiple times or as 1 element array with concatenated string.
        int count = event.getArgumentValueCount(2048127);
        // Several values of the argument are read one by one, while a single value is split on
        // 0x1E. Two values "a" and "b", or one value "a" 0x1E "b", both give the list [a, b].
        if (count > 1) {
            for (int i = 0; i < count; ++i) {
                // unit values were specified multiple times.
                values.add(event.getArgumentValue(2048127, i));
            }
        } else {
            // unit values were specified as 1 element array with concatenated string.
            String unitValues = event.getArgumentValue(2048127);
            if(unitValues == null) {
                // An absent argument yields an empty list, and that empty list is still passed to
                // the manipulator.
                unitValues = "";
            }
            StringTokenizer st = new StringTokenizer(unitValues, "\u001e");
            while (st.hasMoreTokens()) {
                values.add(st.nextToken());
            }
        }

        String nodeKey = event.getArgumentValue(2048137);
        // updateView stays true unless the argument is present and is neither "true" nor "1".
        boolean updateView = getBooleanValue(event, 2048018, true);

        // without a node key the control is looked up by its id
        RWControl control = null;
        if(StringUtils.isEmpty(nodeKey)) {
            nodeKey = event.getArgumentValue(2048130);
            control = getDefinition(rwBean).findControl(nodeKey);            
        }

        // nodeKey may now hold the control ID from 2048130. The control local is set only when
        // that fallback was used, and that limits the redisplay rule below.
        getRWManipulator(rwBean).setCurrentControlElements(nodeKey, values ,updateView);

        String panelKeys = event.getArgumentValue(2048116);
        
        // Explicit panel keys take priority. When 2048138 is "1", each 0x1E-separated key is
        // redisplayed; any other value turns partial display off.
        if(StringUtils.isNotEmpty(panelKeys)) {
            String doPartialDisplay = event.getArgumentValue(2048138);
            if("1".equals(doPartialDisplay)) {
                StringTokenizer tokenizer = new StringTokenizer(panelKeys, "\u001e");
                List keys = new ArrayList(tokenizer.countTokens());
                while(tokenizer.hasMoreTokens()) {
                    keys.add(tokenizer.nextToken()); 
                }            
                rwBean.addPartialDisplayUnitKeys(Collections.enumeration(keys));    
            } else {
                rwBean.disablePartialDisplay();                
            }
        } else if(control != null){
            // With no panel keys, and only when the control was looked up by ID above, the
            // control's own targets are redisplayed.
            rwBean.addPartialDisplayUnits(control.getTargets());
        }

        return true;
    }

	/**
	 * Applies a graph-control action and decides what to redisplay. The integers in 2048122,
	 * 2048123 and 2048124 are parsed with Integer.parseInt, so an absent or non-numeric value
	 * throws NumberFormatException. With a sub-action in 2048137, that string goes to the
	 * manipulator. Without one, the key in 2048007 must name a grid/graph unit.
	 */
	private boolean handleApplyGraphControlAction(RWBeanImpl bean, WebEvent event) throws WebBeanException, WebObjectsException {
		// Starts false. Only the branches that queue units set it to true, so every other path
		// ends in a full display.
		partialDisplayEvent = false;
		RWGridGraphDef graphObj = null;

		String subAction = event.getArgumentValue(2048137);
		int keyForm = Integer.parseInt(event.getArgumentValue(2048122));
		int includeTargetAxis = Integer.parseInt(event.getArgumentValue(2048123));
		int removeTargetAxis = Integer.parseInt(event.getArgumentValue(2048124));

		if ( StringUtils.isNotEmpty(subAction) ) {
			getRWManipulator(bean).applyGraphControlAction(subAction, removeTargetAxis, keyForm, includeTargetAxis);
		} else {
			String elementKey = event.getArgumentValue(2048007);
			graphObj = (RWGridGraphDef)getDefinition(bean).findUnit(elementKey);
			if ( graphObj != null ) {
				// The manipulator receives the same key that was just found, so an unknown key
				// fails before any change is made.
				getRWManipulator(bean).applyGraphControlAction(elementKey, removeTargetAxis, keyForm, includeTargetAxis);
			} else {
				throw new IllegalArgumentException("Could not find grid graph object with key: " + elementKey);
			}
		}

		String  targetKeys = event.getArgumentValue(2048116);
		// Target keys work as in handleSetControlCurrentElements: "1" in 2048138 redisplays the
		// listed keys, and any other value turns partial display off.
		if ( StringUtils.isNotEmpty(targetKeys) ) {
			String goTargetKeys = event.getArgumentValue(2048138);
			if ( "1".equals(goTargetKeys) ) {
				this.partialDisplayEvent = true;

				StringTokenizer tokens = new StringTokenizer(targetKeys, "\u001e");
				List list = new ArrayList(tokens.countTokens());
				while ( tokens.hasMoreTokens() ) {
					list.add(tokens.nextToken());
				}

				bean.addPartialDisplayUnitKeys(Collections.enumeration(list));
			} else {
				bean.disablePartialDisplay();
			}
		} else if ( graphObj != null ) {
			// Reached only when the grid was found by key. 2048126 is a bit mask choosing template
			// axes whose control targets are redisplayed. For example, 3 queues the targets from
			// axes 1 and 2, while 2 queues axis 2 only.
			int controls = -1;

			String  sControls = event.getArgumentValue(2048126);
			if (StringUtils.isNotEmpty(sControls)){
				this.partialDisplayEvent = true;
				controls = Integer.parseInt(sControls);

				if ((controls & 1) == 1){
					addPartialDisplayUnits(bean, graphObj, 1);
				}
				if ((controls & 2) == 2){
					addPartialDisplayUnits(bean, graphObj, 2);
				}
			}
		}

		return true;
	}
	
	/**
	 * For each unit on the given axis of the grid's template that carries a control, queues that
	 * control's targets. If reading the template throws, template stays null and nothing is
	 * queued.
	 */
	private void addPartialDisplayUnits(RWBean bean, RWGridGraphDef graph, int axisId){
		WebAxis targetAxis;
		WebTemplate template = null;
		
		try{
		    template = graph.getViewInstance().getTemplate();
		}catch(WebObjectsException e){};

		if (template != null){
			targetAxis = template.getAxis(axisId);
			for ( int i = 0, size = targetAxis.size(); i < size; i++ ) {
				WebTemplateUnit templateUnit = targetAxis.get(i);
				if (templateUnit.getControl() != null)
					bean.addPartialDisplayUnits(templateUnit.getControl().getTargets());		
			}
		}
	}

	/**
	 * Sets one filter-details formatting property. With a unit key in 2048012 the change goes to
	 * that field only, and getField throws if the key does not name a field. With no unit key the
	 * change goes to the whole document definition. Nothing changes unless both the formatting key
	 * (2048156) and the value (2048157) are non-empty, but the method still returns true.
	 */
	private boolean handleSetFilterDetailsFormatting( RWBeanImpl bean, WebEvent event)
			throws WebException, WebBeanException, WebObjectsException {
		boolean result = false;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetFilterDetailsFormatting", "ENTRY");
		try {
			String unitKey = event.getArgumentValue(2048012);
			RWFieldDef rwField = null;
			if (StringUtils.isNotEmpty(unitKey))
				rwField = getField(bean, event);
			String formattingKey = event.getArgumentValue(2048156);
			String property = event.getArgumentValue(2048157);
			if (StringUtils.isNotEmpty(formattingKey) && StringUtils.isNotEmpty(property)){ 	
				if (rwField != null)
					rwField.getFilterDetailsFormatting().set(formattingKey, property);  	// local change to the field's filter formatting
				else
					bean.getRWInstance().getDefinition().getFilterDetailsFormatting().set(formattingKey, property);    // change on the whole document definition
			}
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetFilterDetailsFormatting", "RETURN");
		}
		return result;
	}
	
	/**
	 * Looks up the unit in 2048012 in the instance's definition and requires it to be a field. An
	 * unknown key gives null, which also fails the instanceof test, so both cases throw
	 * WebException.
	 */
	private RWFieldDef getField( RWBeanImpl rwBean, WebEvent event) throws WebObjectsException, WebBeanException, WebException {
		String fieldId = event.getArgumentValue(2048012);

		RWDefinition rwDefinition = rwBean.getRWInstance().getDefinition();
		RWUnitDef unitDef = rwDefinition.findUnit(fieldId);

		if ( !(unitDef instanceof RWFieldDef) ) {
			throw new WebException("Invalid unit key passed in. The key does not correspond to a field");
		} 

		return (RWFieldDef)unitDef;
	}
	
	/**
	 * Adds a field child of kind 107 under the section in 2048007, keyed by 2048012. It then names
	 * and positions the field and copies the alignment, HTML type, URL and HTML text arguments
	 * into its format. Each format value is written only when its argument is non-empty.
	 */
	private boolean handleAddHtmlContainer(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException{
		boolean result = false;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddHtmlContainer", "ENTRY");
		try {
			String parentKey = event.getArgumentValue(2048007);
			String objectKey = event.getArgumentValue(2048012);
			
			RWSectionDef parentDef = (RWSectionDef)getDefinition(bean).findUnit(parentKey);
	
			if ( parentDef == null ) {
				throw new IllegalArgumentException("Could not find section with key: " + parentKey);
			} 
			
			// 107: HTML container field
			RWFieldDef childDef = (RWFieldDef)parentDef.addChild(107, objectKey);
			
			setObjectFieldProperties(event, childDef);
	
			// Position
			setObjectPosition(event, childDef.getFormat());
					
			// Alignment
			setPropertyValueWithDependencies( event, 2048099, childDef.getFormat(), "FormattingAlignment", "Horizontal");
			
			setHtmlContainerProperties(event, childDef.getFormat());
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddHtmlContainer", "RETURN");
		}
		return result;
	}
	
	/**
	 * Makes the layout keyed by 2048007 current through the manipulator. No check on the key is
	 * made here.
	 */
	private boolean handleSetCurrentLayout(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetCurrentLayout");

			String objectKey = event.getArgumentValue(2048007);
			getRWManipulator(bean).setCurrentLayout(objectKey);
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetCurrentLayout", String.valueOf(result));
		}
		return result;
		
	}
	
	/**
	 * Removes the layout in 2048007. The remove-units flag is parsed by Boolean.valueOf, so only
	 * "true" in any case turns it on; "1" counts as false here, unlike with getBooleanValue.
	 */
	private boolean handleRemoveLayout(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveLayout");

			String objectKey = event.getArgumentValue(2048007);
			String removeUnits = event.getArgumentValue(2048176);
			boolean removeUnitsBool = false;
			removeUnitsBool = StringUtils.isNotEmpty(removeUnits) ? Boolean.valueOf(removeUnits).booleanValue() : false;
			getRWManipulator(bean).removeLayout(objectKey, removeUnitsBool);
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveLayout", String.valueOf(result));
		}
		return result;
	}

	/**
	 * Moves the layout in 2048007 relative to the target key in 2048036. The key must name an
	 * RWLayoutSectionDef; an unknown key or any other unit kind throws IllegalArgumentException
	 * and nothing is moved.
	 */
	private boolean handleMoveLayout(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleMoveLayout");
			String key = event.getArgumentValue(2048007);
			RWUnitDef unit = getDefinition(bean).findUnit(key);
			if ( unit != null ) {
				if ( unit instanceof RWLayoutSectionDef ) {
					String targetKey = event.getArgumentValue(2048036);
					getRWManipulator(bean).moveLayout(key, targetKey);
				} else {
					throw new IllegalArgumentException("Unit with key '" + key + "' is not a layout.");					
				}
			} else {
				throw new IllegalArgumentException("Could not find any unit definition with key: " + key);
			}
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleMoveLayout", String.valueOf(result));
		}
		return result;
	}

	/**
	 * Adds a layout through the manipulator from three raw arguments: the source key (2048007),
	 * the target key (2048036) and the new object ID (2048020).
	 */
	private boolean handleAddLayout(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddLayout");
			String objectKey = event.getArgumentValue(2048007);
			String targetKey = event.getArgumentValue(2048036);
			String newObjectID = event.getArgumentValue(2048020); 
			getRWManipulator(bean).addLayout(objectKey, targetKey, newObjectID);
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddLayout", String.valueOf(result));
		}
		return result;
	}

	/**
	 * Imports the document whose ID is in 2048001 at the target key in 2048036. Replace-all is on
	 * only when 2048175 is exactly "1".
	 */
	private boolean handleImportDocument( RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleImportDocument");
			String docID = event.getArgumentValue(2048001);
			String targetKey = event.getArgumentValue(2048036);
			String replaceStr = event.getArgumentValue(2048175);
			boolean replaceAll = StringUtils.isEqual(replaceStr, "1");
			getRWManipulator(bean).importDocument(docID, targetKey, replaceAll);
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleImportDocument", String.valueOf(result));
		}
		return result;
	}

	/**
	 * Points a grid/graph unit at another data set. The unit must exist and be of type 52, or
	 * IllegalArgumentException is thrown. An empty data set ID leaves the unit unchanged but still
	 * returns true.
	 */
	private boolean handleChangeDataSet( RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleChangeDataSet");
			String objectKey = event.getArgumentValue(2048012);
			RWUnitDef unit = getDefinition(bean).findUnit(objectKey);
			if ( unit != null ) {
				// 52: grid/graph unit
				if ( unit.getType() == 52 ) {
					String newDataSetID = event.getArgumentValue(2048031);
					if(!StringUtils.isEmpty(newDataSetID)){
						// change data set
						RWGridGraphDef graph=(RWGridGraphDef)unit;
						graph.setDataSet(newDataSetID);
					}
				} else {
					throw new IllegalArgumentException("Given key '" + objectKey + "' is not type '" + 52 + "', but instead '" + unit.getType() + "'");
				}
			} else {
				throw new IllegalArgumentException("Could not find any unit definition with key: " + objectKey);
			}
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleChangeDataSet", String.valueOf(result));
		}
		return result;
	}	

	/**
	 * Flips the thresholds display on the whole definition; no arguments are read.
	 */
	private boolean handleToggleThresholds(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleToggleThresholds");
			getDefinition(bean).toggleThresholds();
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleToggleThresholds", String.valueOf(result));
		}
		return result;
	}
	
	/**
	 * Sets the export mode on one export-settings object. The category in 2048092 picks the
	 * settings, and an absent, non-numeric or failing category leaves none picked. A non-empty
	 * range in 2048159 overrides the choice with category 4 and sets its range. When nothing is
	 * picked, the instance's default settings are used. The mode from 2048095 is -1 when absent or
	 * invalid, and it is written in every case.
	 */
	private boolean handleSetExportSettings(RWBeanImpl bean, WebEvent event) throws WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetExportSettings");
			// get parameters
			String sMode = event.getArgumentValue(2048095);
			String sCategory = event.getArgumentValue(2048092);
			String sRange = event.getArgumentValue(2048159);
			// find export settings object of this category
			int mode = -1;
			RWExportSettings settings = null;
			if (StringUtils.isNotEmpty(sCategory)) {
				try {
					// Any exception from parsing or from the lookup is caught and leaves settings
					// null, so the default object is used below.
					int category = Integer.parseInt(sCategory);
					settings = bean.getRWInstance().getExportSettings(category);
				}
				catch (Exception e) {
					settings = null;
				}
			}
			// parse the mode
			if (StringUtils.isNotEmpty(sMode)) {
				try {
					mode = Integer.parseInt(sMode);
				}
				catch (Exception e) {
					mode = -1;
				}
			}
			// parse the range
			if (StringUtils.isNotEmpty(sRange)) {
				// the range belongs to the Excel export settings (category 4)
				settings = bean.getRWInstance().getExportSettings(4);
				// A range of "3" sets range 3, and "x" falls back to 1. The cast expects category
				// 4 to return Excel settings.
				int range = 1;
				try {
					range = Integer.parseInt(sRange);
				} catch(Exception e) {
				    range = 1;		    
				}
				((RWExcelExportSettings)settings).setRange(range);
			}
			if (settings == null) {
				// use the default export settings instead
				settings = bean.getRWInstance().getExportSettings();
			}
			// For example, category "2" with no mode argument writes -1 into category 2's
			// settings.
			settings.setMode(mode);
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetExportSettings", String.valueOf(result));
		}
		return result;
	}
	
	/**
	 * Keeps the bean's current execution mode unless 2048092 holds a parseable integer, then
	 * writes the mode back to the bean either way. For example, "abc" leaves the current mode in
	 * place.
	 */
	private void setExecutionMode(RWBeanImpl rwBean, WebEvent event){
		        
        int mode = rwBean.getExecutionMode();
        
        if (!WebEventUtils.isEmpty(event, 2048092)){
            try{
                mode = Integer.parseInt(event.getArgumentValue(2048092));
            }catch(NumberFormatException e){
            }
        }
        rwBean.setExecutionMode(mode);
                
    }
	
	
	/**
	 * Applies the execution mode argument through setExecutionMode. handleExecuteEvent runs the
	 * same step before it does anything else.
	 */
	private boolean handleSetExecutionMode(RWBeanImpl rwBean, WebEvent event) {
        	boolean result = false;
        	if (Log.logger.isLoggable(Level.FINE))
    			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetExecutionMode", "ENTRY");
        	try{
        		setExecutionMode(rwBean, event);
        	} finally{
        		if (Log.logger.isLoggable(Level.FINE))
        			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetExecutionMode", "RETURN");
        	}
        	return result;
        }
	
	/**
	 * Reverts each unit listed in 2048076, split on 0x1E, to its format defaults. Units are
	 * handled in list order, so an unknown key throws after earlier units were already reverted.
	 * An absent argument makes the StringTokenizer constructor throw NullPointerException.
	 */
	private boolean handleRevertToFormatDefaults(RWBeanImpl bean, WebEvent event) throws WebBeanException, WebObjectsException{
		boolean result = false;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRevertToFormatDefaults", "ENTRY");
		try {
			String keysStr = event.getArgumentValue(2048076);
			StringTokenizer tokenizer = new StringTokenizer(keysStr, "\u001e");
			RWDefinition rwDefinition = getDefinition(bean);
			while(tokenizer.hasMoreTokens()){
				String key = tokenizer.nextToken();
				RWUnitDef unit = rwDefinition.findUnit(key);
				if(unit != null)
					unit.revertToFormatDefaults();
				else
					throw new IllegalArgumentException("Could not find unit with key: " + key);
			}
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRevertToFormatDefaults", "RETURN");
		}
		return result;
	}

	/**
	 * Refreshes the bean with three flags parsed by Boolean.valueOf: 2048059 for releasing the
	 * cache, 2048060 for resetting prompts and 2048143 for clearing the cache. Only "true", in any
	 * case, turns a flag on; absent, empty or "1" leave it false.
	 */
	private boolean handleRefresh(RWBeanImpl bean, WebEvent event) throws WebBeanException, WebObjectsException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleRefresh");
			String paramStr = event.getArgumentValue(2048059);
			String resetPromptsStr = event.getArgumentValue(2048060);
			String clearCacheStr = event.getArgumentValue(2048143);
			boolean resetPrompts = false;
			boolean releaseCache = false;
			boolean clearCache = false;
			if ( StringUtils.isNotEmpty(resetPromptsStr) ) {
				resetPrompts = Boolean.valueOf(resetPromptsStr).booleanValue();
			}
			if (StringUtils.isNotEmpty(paramStr)) {
				releaseCache = Boolean.valueOf(paramStr).booleanValue();
			}
			if (StringUtils.isNotEmpty(clearCacheStr)) {
				clearCache = Boolean.valueOf(clearCacheStr).booleanValue();
			}
			bean.refresh(releaseCache, resetPrompts, clearCache);
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleRefresh", String.valueOf(result));
		}
		return result;
	}

  /**
   * Creates a schedule for the document from a trigger and saves it. The trigger ID (2048048) is
   * required. Reuse (2048049) and delete-on-conflict (2048050) are on only for "1", and mobile
   * (5120016) accepts "1", "checked" or "on". Execution flags, when present, must parse, or the
   * NumberFormatException is wrapped in WebException. If the instance returns no schedule, nothing
   * is saved and the method still returns true.
   */
  private boolean handleSaveSchedule(RWBean rwBean, WebEvent webevent)
    throws WebObjectsException, WebException, WebBeanException
  {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveSchedule");
      }
      String strScheduleObjId = webevent.getArgumentValue(2048048);
      String strReuseExecution = webevent.getArgumentValue(2048049);
      String strDeleteOnConflict = webevent.getArgumentValue(2048050);
      String iExecutionFlags = webevent.getArgumentValue(2048108);

      String strMobileEnable = webevent.getArgumentValue(5120016);
      
      boolean bReuseExecution = false;
      boolean bDeleteOnConflict = false;

      boolean bMobileEnable = false;

      if ((strScheduleObjId == null) || (strScheduleObjId.length() == 0)) {
        WebException e = new WebException("A valid trigger needs to be specified before the schedule can be saved");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveSchedule", "EXCEPTION", e);
        throw e;
      }
      if ("1".equals(strReuseExecution)) {
        bReuseExecution = true;
      }
      if ("1".equals(strDeleteOnConflict)) {
        bDeleteOnConflict = true;
      }
      if (("1".equals(strMobileEnable)) || ("checked".equals(strMobileEnable)) || ("on".equals(strMobileEnable)))
      {
        bMobileEnable = true;
      }

      // The trigger is fetched as object type 51, the same type handleInitializeFromSchedule uses
      // for triggers.
      WebScheduleTrigger trigger = (WebScheduleTrigger)getObjectsFactory().getObjectSource().getObject(strScheduleObjId, 51, false);

      WebSchedule schedule = rwBean.getRWInstance().createNewSchedule(trigger);
      if (schedule != null) {
        WebContentStatement wcs = (WebContentStatement)schedule.getRequest().getStatement();
        wcs.setReuseMessage(bReuseExecution);

        if ((iExecutionFlags != null) && (iExecutionFlags.length() > 0)) {
          try {
            wcs.setExecutionFlags(Integer.parseInt(iExecutionFlags));
          } catch (NumberFormatException ex) {
            throw new WebException(ex);
          }
        }
        if (bMobileEnable) {
          wcs.setMobileEnabled(true);
        }
        try {
          schedule.save();
        } catch (WebObjectsException e) {
          // For this one error code, and only when delete-on-conflict was requested, the schedule
          // is deleted and saved once more. Any other save failure, or this code without the flag,
          // is wrapped and rethrown.
          if (e.getErrorCode() == -2147074340) {
            if (bDeleteOnConflict) {
              schedule.delete();

              schedule.save();
            } else {
              throw new WebException(e);
            }
          } else {
            throw new WebException(e);
          }
        }
      }
      correct = true;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveSchedule", String.valueOf(correct));
      }
    }
    return correct;
  }

  /**
   * Loads the user's schedule for a document and trigger into the bean. The target ID comes from
   * 2048057, or else from the bean's own object ID; an exception while reading that ID leads to
   * the "Target ID missing" error. The trigger ID (2048048) is required. Through the session's
   * factory, the content is fetched as type 55 and the trigger as type 51.
   */
  private boolean handleInitializeFromSchedule(RWBean rwBean, WebEvent webevent) throws WebObjectsException, WebBeanException, WebException {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleInitializeFromSchedule");
      }
      String targetObjId = webevent.getArgumentValue(2048057);

      if ((targetObjId == null) || (targetObjId.length() == 0)) {
        try {
          targetObjId = rwBean.getObjectID();
        } catch (Exception exTarget) {
          // fall through to the missing target check below
        }
        if ((targetObjId == null) || (targetObjId.length() == 0)) {
          WebException e = new WebException("Target ID missing");
          Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleInitializeFromSchedule", "EXCEPTION", e);
          throw e;
        }

      }

      String strScheduleObjId = webevent.getArgumentValue(2048048);
      if ((strScheduleObjId == null) || (strScheduleObjId.length() == 0)) {
        WebException e = new WebException("Trigger ID missing");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleInitializeFromSchedule", "EXCEPTION", e);
        throw e;
      }

      WebScheduleSource scheduleSource = rwBean.getSessionInfo().getFactory().getScheduleSource();
      WebObjectSource objectSourceForContent = rwBean.getSessionInfo().getFactory().getObjectSource();
      rwBean.initializeFromSchedule(scheduleSource.getUserSchedule(objectSourceForContent.getObject(targetObjId, 55), (WebScheduleTrigger)objectSourceForContent.getObject(strScheduleObjId, 51), true));

      correct = true;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleInitializeFromSchedule", String.valueOf(correct));
      }
    }
    return correct;
  }

  /**
   * Creates a new helper for each save and binds it to the bean's document instance with the given
   * mode. Callers pass 1 for email, 2 for file and 4 for print.
   */
  private SubscriptionEventHelper getSubscriptionHelper(RWBean reportBean, int iSubscriptionMode) throws WebObjectsException, WebBeanException, WebException
  {
    SubscriptionEventHelper seh = new SubscriptionEventHelper(getObjectsFactory());
    seh.setSubscriptionContent(reportBean.getRWInstance(), iSubscriptionMode);
    return seh;
  }

  /**
   * Saves a file subscription whose settings are read from the event. The helper's boolean result
   * is returned unchanged.
   */
  private boolean handleSaveFileSubscription(RWBean reportBean, WebEvent webevent) throws WebObjectsException, WebException, WebBeanException {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveFileSubscription");
      }
      SubscriptionEventHelper seh = getSubscriptionHelper(reportBean, 2);
      correct = seh.saveSubscription(new RWFileSubscriptionConfig(webevent));
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveFileSubscription", String.valueOf(correct));
      }
    }
    return correct;
  }

  /**
   * Saves a print subscription in mode 4 and returns the helper's result unchanged.
   */
  private boolean handleSavePrintSubscription(RWBean reportBean, WebEvent webevent) throws WebObjectsException, WebException, WebBeanException {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSavePrintSubscription");
      }
      SubscriptionEventHelper seh = getSubscriptionHelper(reportBean, 4);
      correct = seh.saveSubscription(new RWPrintSubscriptionConfig(webevent));
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSavePrintSubscription", String.valueOf(correct));
      }
    }

    return correct;
  }

  /**
   * Saves an email subscription in mode 1. Only the email configuration reports an address ID.
   */
  private boolean handleSaveEmailSubscription(RWBean reportBean, WebEvent webevent) throws WebObjectsException, WebException, WebBeanException {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveEmailSubscription");
      }
      SubscriptionEventHelper seh = getSubscriptionHelper(reportBean, 1);
      correct = seh.saveSubscription(new RWEmailSubscriptionConfig(webevent));
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveEmailSubscription", String.valueOf(correct));
      }
    }

    return correct;
  }

  /**
   * Loads the subscription named by 2048058 from the session's subscription source as type 1018
   * and initializes the bean from it. An absent ID throws WebException.
   */
  private boolean handleInitializeFromSubscription(RWBean rwBean, WebEvent webevent) throws WebObjectsException, WebBeanException, WebException {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleInitializeFromSubscription");
      }
      String strSubID = webevent.getArgumentValue(2048058);

      if ((strSubID == null) || (strSubID.length() == 0)) {
        WebException e = new WebException("Target ID missing");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleInitializeFromSubscription", "EXCEPTION", e);
        throw e;
      }

      rwBean.initializeFromSubscription((WebSubscription)rwBean.getSessionInfo().getFactory().getSubscriptionsSource().getObject(strSubID, 1018, true));
      correct = true;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleInitializeFromSubscription", String.valueOf(correct));
      }
    }
    return correct;
  }

  /**
   * Fixed at 2048, the same value the constructor passes to setHandlerType and that getWebEvent
   * uses to load the event list.
   */
  @Override
  public int getHandlerType()
  {
    return 2048;
  }

  /**
   * Prepares the bean to run a document. It first applies the execution mode, then picks what to
   * run. Type 3 in 2048009 sets up a report-to-document conversion. Any other type (55 when
   * absent) sets a message ID, an object ID or an object name. Wait, polling and visualization
   * values follow, then the source's fresh-execution and default-prompt flags. The return value is
   * whatever answering prompts in advance reports.
   */
  private boolean handleExecuteEvent(RWBeanImpl rwBean, WebEvent webevent) throws WebException, WebBeanException, WebObjectsException {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleExecuteEvent", "ENTRY");
      }
      setExecutionMode(rwBean, webevent);
      int executionType = getIntValue(webevent, 2048009, 55);
      String strMessageID = webevent.getArgumentValue(2048002);
      switch (executionType) {
      case 3:
      {
        // conversion of a report into a document
        if (StringUtils.isNotEmpty(strMessageID)) {
          // With a message ID, the conversion runs from that message and state. The state defaults
          // to -1 when 2048143 is absent or invalid.
          int stateID = getIntValue(webevent, 2048143, -1);
          rwBean.getReport2RWSettings().setMessageID(strMessageID);
          rwBean.getReport2RWSettings().setStateID(stateID);
        } else {
          String strReportID = webevent.getArgumentValue(2048001);
          // Without a message, a report ID is required. The creation flags are optional, and a bad
          // value is only logged, not thrown.
          if (!StringUtils.isNotEmpty(strReportID)) {
            WebException e = new WebException("For report conversion, please specify either a valid report ID, or message ID + state ID.");
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleExecuteEvent", "EXCEPTION", e);
            throw e;
          }
          rwBean.getReport2RWSettings().setReportID(strReportID);
          String strCreationFlags = webevent.getArgumentValue(2048209);
          String strTemplateID = webevent.getArgumentValue(2048210);
          if (StringUtils.isNotEmpty(strCreationFlags)) {
            try {
              rwBean.getReport2RWSettings().setCreationFlags(Integer.parseInt(strCreationFlags));
            } catch (NumberFormatException ex) {
              Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleExecuteEvent", "EXCEPTION", ex);
            }
          }
          if (StringUtils.isNotEmpty(strTemplateID)) {
            rwBean.getReport2RWSettings().setTemplateID(strTemplateID);
          }
        }
        String strViewMode = webevent.getArgumentValue(4115);
        if (StringUtils.isNotEmpty(strViewMode)) {
          // The view mode in 4115 is converted to a display mode. A non-numeric value throws
          // NumberFormatException.
          rwBean.getReport2RWSettings().setDisplayMode(ViewDisplayModeHelper.view2DisplayMode(Integer.parseInt(strViewMode)));
        }
        break;
      }
      default:
      {
        // The first non-empty of message ID, object ID and object name wins, and the rest are
        // ignored. For example, when both 2048002 and 2048001 are set, only the message ID is
        // used.
        if ((strMessageID != null) && (strMessageID.length() > 0)) {
          rwBean.setMessageID(strMessageID);
          break;
        }
        String strObjectID = webevent.getArgumentValue(2048001);
        if ((strObjectID != null) && (strObjectID.length() > 0)) {
          rwBean.setObjectID(strObjectID);
          break;
        }
        String strObjectName = webevent.getArgumentValue(2048020);
        if ((strObjectName != null) && (strObjectName.length() > 0)) {
          rwBean.setObjectName(strObjectName);
          break;
        }
        // When none of the three is given, the bean must already hold one from an earlier request,
        // or WebException is thrown.
        if (StringUtils.isEmpty(rwBean.getObjectID()) && StringUtils.isEmpty(rwBean.getMessageID())
            && StringUtils.isEmpty(rwBean.getObjectName())) {
          WebException e = new WebException("Please specify either a valid document ID, document name or a message ID.");
          Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleExecuteEvent", "EXCEPTION", e);
          throw e;
        }
        break;
      }
      }
      // Max wait, polling frequency and visualization view mode are optional. Values that do not
      // parse are skipped, and the bean keeps its previous setting.
      String strMaxWait = webevent.getArgumentValue(2048093);
      if (!StringUtils.isEmpty(strMaxWait)) {
        try {
          rwBean.setMaxWait(Integer.parseInt(strMaxWait));
        } catch (NumberFormatException ex) {
          // invalid values are ignored
        }
      }
      String strPollingFrequency = webevent.getArgumentValue(2048094);
      if (!StringUtils.isEmpty(strPollingFrequency)) {
        try {
          rwBean.setPollingFrequency(Integer.parseInt(strPollingFrequency));
        } catch (NumberFormatException ex) {
          // invalid values are ignored
        }
      }
      String strVisualizationViewMode = webevent.getArgumentValue(2048109);
      if (StringUtils.isNotEmpty(strVisualizationViewMode)) {
        try {
          rwBean.setVisualizationViewMode(Integer.parseInt(strVisualizationViewMode));
        } catch (NumberFormatException ex) {
          // invalid values are ignored
        }
      }
      // These two flags go on the objects factory's RWSource rather than on the bean. Both default
      // to false when absent.
      boolean bFreshExecution = WebEventUtils.getBooleanValue(webevent, 2048060, false);
      boolean bUseDefaultPromptAnswers = WebEventUtils.getBooleanValue(webevent, 2048103, false);
      getObjectsFactory().getRWSource().setFreshDocumentExecution(bFreshExecution);
      getObjectsFactory().getRWSource().setUseDefaultPromptAnswers(bUseDefaultPromptAnswers);
      ReportEventHandlerImpl.setSaveToInboxFlagForPreAnswerPrompts(rwBean);
      // Uses the keys stored by processRequest, and the helper's boolean becomes this handler's
      // result.
      correct = WebBeanUtils.AnswerPromptsInAdvance(rwBean.getPromptsBean(), keys, webevent);
      String strPartialDisplayUnits = webevent.getArgumentValue(2048214);
      // A 0x1E-separated list of unit keys in 2048214 turns this into a partial display of just
      // those units.
      if (StringUtils.isNotEmpty(strPartialDisplayUnits)) {
        partialDisplayEvent = true;
        // units are separated by the record separator character
        StringTokenizer tokenizer = new StringTokenizer(strPartialDisplayUnits, "\u001e");
        while (tokenizer.hasMoreTokens()) {
          rwBean.addPartialDisplayUnit(tokenizer.nextToken());
        }
      }
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleExecuteEvent", "RETURN", String.valueOf(correct));
      }
    }
    return correct;
  }

  /**
   * Adds a group-by for an object to the document. The object is fetched by ID (2048004) and type
   * (2048005), and also by subtype when 2048106 is given. A non-empty data set ID in 2048031 is
   * made the default before the fetch. Any group-by already on the same object is removed first,
   * so the object appears once, and the new group-by gets a default sort for its target.
   */
  private boolean handleAddGroup(RWBeanImpl rwBean, WebEvent webevent) throws WebObjectsException, WebBeanException, WebException {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddGroup", "ENTRY");
      }
      String strKey = webevent.getArgumentValue(2048006);
      String strParam1 = webevent.getArgumentValue(2048036);
      String strParam2 = webevent.getArgumentValue(2048037);
      String strParam3 = webevent.getArgumentValue(2048038);
      String strParam4 = webevent.getArgumentValue(2048039);
      String strParam5 = webevent.getArgumentValue(2048040);
      String strObjectID = webevent.getArgumentValue(2048004);
      int objectType = getIntValue(webevent, 2048005);
      String strSubType = webevent.getArgumentValue(2048106);
      int subType = -1;
      if (!StringUtils.isEmpty(strSubType)) {
        // A non-numeric subtype throws NumberFormatException. An absent subtype keeps -1, and the
        // two-argument lookup is used.
        subType = Integer.parseInt(strSubType);
      }
      RWDefinition definition = getDefinition(rwBean);
      String strDataSetID = webevent.getArgumentValue(2048031);
      if (StringUtils.isNotEmpty(strDataSetID)) {
        getDefinition(rwBean).getDataSets().setDefault(strDataSetID);
      }
      RWGroupBys groupBys = definition.getGroupBys();
      WebObjectInfo objectInfo;
      if (subType == -1) {
        objectInfo = rwBean.getWebObjectsFactory().getObjectSource().getObject(strObjectID, objectType);
      } else {
        objectInfo = rwBean.getWebObjectsFactory().getObjectSource().getObject(strObjectID, objectType, subType);
      }
      removeGroupBy(groupBys, objectInfo);
      // The five parameters from 2048036 through 2048040 are passed through as read.
      RWGroupBy groupBy = groupBys.add(objectInfo, strKey, strParam1, strParam2, strParam3, strParam4, strParam5);
      // An empty ascending string means a type 47 target's default sort starts ascending.
      addDefaultSort(groupBy.getUnit().getTarget(), groupBy.getSorts(), "");
      correct = true;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddGroup", "RETURN", String.valueOf(correct));
      }
    }
    return correct;
  }

  /**
   * Removes every group-by whose unit targets an object equal to objectInfo. Group-bys with no
   * unit are skipped. Equality is checked by calling equals on objectInfo, so objectInfo must not
   * be null.
   */
  void removeGroupBy(RWGroupBys groupBys, WebObjectInfo objectInfo)
  {
    for (int i = 0; i < groupBys.size(); i++) {
      RWGroupBy groupBy = groupBys.get(i);
      if ((groupBy.getUnit() != null) && ((Object)objectInfo).equals(groupBy.getUnit().getTarget())) {
        groupBys.removeByKey(groupBy.getKey());
      }
    }
  }

  /**
   * Removes a group-by by key. handleRemoveObject directs group-by units to this event.
   */
  private boolean handleRemoveGroup(RWBeanImpl rwBean, WebEvent webevent) throws WebObjectsException, WebBeanException {
    boolean correct = false;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveGroup", "ENTRY");
    }
    try {
      String strKey = webevent.getArgumentValue(2048006);
      getDefinition(rwBean).getGroupBys().removeByKey(strKey);
      correct = true;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveGroup", "RETURN", String.valueOf(correct));
      }
    }
    return correct;
  }

  /**
   * Moves the group-by keyed by 2048006 to the position string in 2048036, passed as is.
   */
  private boolean handleMoveGroup(RWBeanImpl rwBean, WebEvent webevent) throws WebObjectsException, WebBeanException {
    boolean correct = false;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleMoveGroup", "ENTRY");
    }
    try {
      String strKey = webevent.getArgumentValue(2048006);
      String strPosition = webevent.getArgumentValue(2048036);
      getDefinition(rwBean).getGroupBys().moveByKey(strKey, strPosition);
      correct = true;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleMoveGroup", "RETURN", String.valueOf(correct));
      }
    }
    return correct;
  }

    /**
     * Adds a text unit of kind 106 under the section in 2048007, keyed by 2048012. The text comes
     * from 2048008, with null turned into an empty string. Name, position, size, z-index and
     * horizontal alignment are then copied from their arguments when non-empty.
     */
    private boolean handleAddText(RWBeanImpl bean, WebEvent event) throws WebObjectsException,
            WebBeanException
    {
        int entryCount = 0;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                    "handleAddText", "ENTRY");
        }

        try
        {
            String sectionKey = event.getArgumentValue(2048007);

            String richTextKey = event.getArgumentValue(2048012);
            String characteristics = event.getArgumentValue(2048008);

            RWSectionDef section = (RWSectionDef) getDefinition(bean).findUnit(sectionKey);
            if (section == null)
                throw new IllegalArgumentException("Could not find section with key: " + sectionKey);

            RWTextDef text = (RWTextDef) section.addChild(106, richTextKey);
            if (characteristics == null)
                characteristics = "";
            text.setText(characteristics);

            setObjectFieldProperties(event, text);
            setObjectPosition(event, text.getFormat());

            setPropertyValueWithDependencies(event, 2048099,
                    text.getFormat(), "FormattingAlignment", "Horizontal");

        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleAddText", "RETURN");
        }

        return true;
    }

    /**
     * Replaces the text of the unit in 2048012 after checking that it exists and is type 106.
     * Unlike in handleAddText, an absent text argument is passed on as null. The name changes only
     * when 2048020 is non-empty.
     */
    private boolean handleEditText(RWBeanImpl bean, WebEvent event)
            throws WebObjectsException, WebBeanException
    {
        int entryCount = 0;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                    "handleEditText", "ENTRY");
        }

        try
        {
            String richTextKey = event.getArgumentValue(2048012);

            String characteristics = event.getArgumentValue(2048008);
            String name = event.getArgumentValue(2048020);

            RWUnitDef unit = getDefinition(bean).findUnit(richTextKey);
            if (unit == null)
                throw new IllegalArgumentException("Could not find any unit definition with key: " + richTextKey);
            if (unit.getType() != 106)
                throw new IllegalArgumentException("Given key '" + richTextKey+ "' is not type '"+106+ "', but instead '"+unit.getType()+"'");
            RWTextDef text = (RWTextDef) unit;
            text.setText(characteristics);
            if (!StringUtils.isEmpty(name))
                text.setName(name);

        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleEditText", "RETURN");
        }

        return true;
    }

    /**
     * Adds a grid/graph through addTemplate, then applies the automatic style to the key in
     * 2048012, the same key addTemplate gives the new unit.
     */
    private boolean handleAddTemplate(RWBeanImpl bean, WebEvent event) throws WebException,
            WebBeanException, WebObjectsException
    {
        boolean success = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleAddTemplate");
            }

            String newSectionKey = event.getArgumentValue(2048012);

            addTemplate(bean, event);
            bean.applyAutoStyle(newSectionKey, false, true);

            success = true;
            return success;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleAddTemplate", String.valueOf(success));
            }
        }
    }

    /**
     * Adds two fixed graph properties to every grid/graph made by addTemplate.
     */
    private void setSpecificGraphProperties(RWGridGraphDef grid) throws WebObjectsException
    {
        WebViewInstance grvi = ((RWGridGraphDef) grid).getViewInstance();
        WebGraphProperties graphProperties = grvi.getGraphObject().getGraphProperties();

        graphProperties.add(9999, 10053, "true");
        graphProperties.add(9999, 10123, "1");
    }

    /**
     * Creates a grid/graph unit under a section and sets it up. The data set ID is applied when
     * not null, and the display mode when the template type (2048025, default 1) is above zero.
     * Position comes from the event, and a non-empty data set also names the grid through
     * getGridName. The fixed graph properties and two drilling template properties are written
     * last. The new unit is returned so callers can fill it further.
     */
    private RWGridGraphDef addTemplate(RWBeanImpl rwInstanceBean, WebEvent event)
            throws WebBeanException, WebObjectsException, WebException
    {
        String sectionKey = event.getArgumentValue(2048007);
        String newTemplateKey = event.getArgumentValue(2048012);
        String dataSetId = event.getArgumentValue(2048031);
        int templateType = getIntValue(event, 2048025, 1);

        RWSectionDef section = (RWSectionDef) getDefinition(rwInstanceBean).findUnit(sectionKey);
        RWGridGraphDef grid = (RWGridGraphDef) section.addChild(52,
                newTemplateKey);
        if (dataSetId != null)
        {
            grid.setDataSet(dataSetId);
        }
        if (templateType > 0)
        {
            grid.setDisplayMode(templateType);
        }
        setObjectPosition(event, grid.getFormat());

        // Name the template after its data set.
        if (StringUtils.isNotEmpty(dataSetId))
        {
            grid.setName(getGridName(rwInstanceBean, dataSetId));
        }
        setSpecificGraphProperties(grid);

        WebViewInstance grvi = ((RWGridGraphDef) grid).getViewInstance();
        grvi.setTemplateProperty("GeneralTemplateProperties",
                                 "DrillingEnableRWDDrilling",
                                 "-1");
        grvi.setTemplateProperty("GeneralTemplateProperties",
                                 "DrillingOptions", "2");

        return grid;
    }

    /**
     * Moves the unit in 2048012 under the unit in 2048007, with null as the third argument. It
     * then writes Top and Left from 2048010 and 2048011 when they are non-empty.
     */
    private boolean handleMoveObject(RWBeanImpl bean, WebEvent event) throws WebObjectsException,
            WebBeanException
    {
        boolean success = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleMoveObject");
            }

            String srcKey = event.getArgumentValue(2048012);
            String destKey = event.getArgumentValue(2048007);
            String newLeft = event.getArgumentValue(2048011);
            String newTop = event.getArgumentValue(2048010);

            RWUnitDef changedUnit = getRWManipulator(bean).moveUnit(srcKey, destKey, null);

            // Only the top and left positions are updated on a move.
            setPropertyValueWithDependencies(event, 2048010, changedUnit.getFormat(),
                            "FormattingPosition", "Top");

            setPropertyValueWithDependencies(event, 2048011, changedUnit.getFormat(),
                            "FormattingPosition", "Left");

            success = true;
            return success;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleMoveObject", String.valueOf(success));
            }
        }
    }

    /**
     * Removes any unit except type 1, which has to go through the remove-group event. An unknown
     * key throws before the type is checked.
     */
    private boolean handleRemoveObject(RWBeanImpl bean, WebEvent event)
            throws WebObjectsException, WebBeanException
    {
        boolean success = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleRemoveObject");
            }

            String unitKey = event.getArgumentValue(2048012);
            RWUnitDef removeUnit = getDefinition(bean).findUnit(unitKey);
            if (removeUnit == null)
                throw new IllegalArgumentException("No unit found for key '" + unitKey + "'");

            switch (removeUnit.getType())
            {
            case 1:
                throw new IllegalArgumentException(
                    "Group-by units can only be deleted by the removeGroup event");
            default:
                getRWManipulator(bean).removeUnit(unitKey);
                success = true;
                return success;
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleRemoveObject", String.valueOf(success));
            }
        }
    }

    /**
     * Saves the document into the folder named by 2048013, fetched as type 8, under the name in
     * 2048014 and the description in 2048015. Both default to an empty string. Save-as flags and
     * display mode are set only when their arguments are present, and present but non-numeric
     * values throw WebException from getIntValue. The bean then points at the new object's ID.
     */
    private boolean handleSaveAs(RWBeanImpl rwInstanceBean, WebEvent event)
            throws WebBeanException, WebException, WebObjectsException
    {
        boolean success = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveAs");
            }

            WebFolder folder = (WebFolder) getObject(event.getArgumentValue(2048013), 8);

            String name = event.getArgumentValue(2048014);
            if (name == null)
                name = "";
            String desc = event.getArgumentValue(2048015);
            if (desc == null)
                desc = "";

            RWInstance rwInstance = rwInstanceBean.getRWInstance();

            // Set the save-as flags and display mode when given
            if (event.getArgumentValue(2048016) != null)
            {
                int flags = getIntValue(event, 2048016);
                rwInstance.setSaveAsFlags(flags);
            }

            if (event.getArgumentValue(2048017) != null)
            {
                int displayMode = getIntValue(event, 2048017);
                rwInstance.setSaveAsDisplayMode(displayMode);
            }

            rwInstanceBean.setObjectID(rwInstance.saveAs(folder, name, desc).getID());

            success = true;
            return success;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveAs",
                        String.valueOf(success));
            }
        }
    }

    /**
     * Adds data sets at a position. IDs arrive as one 0x1E-separated string and must be unique:
     * IDs a, b, a throw on the second a before anything is added. The position (2048033) is
     * required, and replace defaults to false.
     */
    private boolean handleAddDataSet(RWBeanImpl bean, WebEvent event)
        throws WebBeanException, WebException, WebObjectsException
    {
        boolean success = false;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE,
                            "com.ralrerix.web.beans.RWEventHandlerImpl",
                            "handleAddDataSet",
                            "ENTRY");
        }

        try
        {
            String dataSetIds = event.getArgumentValue(2048032);
            int position = getIntValue(event, 2048033);
            boolean replace = getBooleanValue(event,
                                              2048024, false);
            // The ID argument is an ordered list of data set IDs separated
            // by the record separator (0x1E).
            StringTokenizer tokenizer = new StringTokenizer(dataSetIds, "\u001e");
            final ArrayList<String> list = new ArrayList<String>();
            while(tokenizer.hasMoreTokens())
            {
                String id = tokenizer.nextToken();
                if(list.contains(id))
                {
                    throw new IllegalArgumentException(
                    "You must specify unique dataset IDs in " +
                    event.getArgumentValue(2048032));
                }
                list.add(id);
            }

            // The array keeps the argument's order and is passed to the manipulator as is.
            String[] ids = (String[]) list.toArray(new String[list.size()]);
            getRWManipulator(bean).addDataSet(ids, position, replace);
            success = true;
            return success;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE,
                                "com.ralrerix.web.beans.RWEventHandlerImpl",
                                "handleAddDataSet",
                                "RETURN",
                                String.valueOf(success));
            }
        }
    }

    /**
     * Applies pending changes and polls the instance, then adds data sets and a template in one
     * manipulator call, passing the ID string unsplit. A WebObjectsException from any of these
     * steps is stored on the bean as error info and the method still returns true, so
     * processRequest does not rethrow it. Other failures propagate.
     */
    private boolean handleAddDataSetAndTemplate(RWBeanImpl bean, WebEvent event)
        throws WebBeanException, WebException, WebObjectsException
    {
        boolean success = false;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE,
                            "com.ralrerix.web.beans.RWEventHandlerImpl",
                            "handleAddDataSetAndTemplate",
                            "ENTRY");
        }

        try
        {
            String dataSetIds = event.getArgumentValue(2048032);
            int position = getIntValue(event, 2048033);
            String destinationKey = event.getArgumentValue(2048012);

            int templateType =
                getIntValue(event, 2048135);

            // Apply pending changes before adding
            RWManipulation man = getRWManipulator(bean);
            man.applyChanges();
            bean.getRWInstance().pollStatus();

            man.addDataSetAndTemplate(dataSetIds, position, destinationKey, templateType);
            success = true;
            return success;
        }
        catch (WebObjectsException e)
        {
            WebBeanError error = new WebBeanErrorImpl(e);
            bean.setErrorInfo(error);
            return true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE,
                                "com.ralrerix.web.beans.RWEventHandlerImpl",
                                "handleAddDataSetAndTemplate",
                                "RETURN",
                                String.valueOf(success));
            }
        }
    }

    /**
     * Follows the same steps as handleAddDataSetAndTemplate but fills an existing template. Here
     * every Exception is stored on the bean and true is returned, including the WebException that
     * getIntValue throws for an absent position.
     */
    private boolean handlePopulateTemplateFromDataset(
        RWBeanImpl bean,
        WebEvent event)
        throws WebBeanException, WebException, WebObjectsException
    {
        boolean success = false;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE,
                            "com.ralrerix.web.beans.RWEventHandlerImpl",
                            "handlePopulateTemplateFromDataset",
                            "ENTRY");
        }

        try
        {
            String dataSetIds = event.getArgumentValue(2048032);
            int position = getIntValue(event, 2048033);
            String destinationKey = event.getArgumentValue(2048012);

            int dataProviderIndex =
                getIntValue(event, 2048135);

            // Apply pending changes before populating
            RWManipulation man = getRWManipulator(bean);
            man.applyChanges();
            bean.getRWInstance().pollStatus();

            man.populateTemplateFromDataSet(dataSetIds, position,
                                            destinationKey, dataProviderIndex);
            success = true;
            return success;
        }
        catch (Exception e)
        {
            WebBeanError error = new WebBeanErrorImpl(e);
            bean.setErrorInfo(error);
            return true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE,
                                "com.ralrerix.web.beans.RWEventHandlerImpl",
                                "handlePopulateTemplateFromDataset",
                                "RETURN",
                                String.valueOf(success));
            }
        }
    }

    /**
     * Removes one data set, forcing the removal when 2048034 is true or "1", and then calls
     * applyChanges at once; handleAddDataSet does not.
     */
    private boolean handleRemoveDataSet(RWBeanImpl bean, WebEvent event)
    throws WebBeanException, WebObjectsException
    {
        boolean success = false;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE,
                            "com.ralrerix.web.beans.RWEventHandlerImpl",
                            "handleRemoveDataSet",
                            "ENTRY");
        }

        try
        {
            String dataSetId = event.getArgumentValue(2048032);
            boolean forceRemove = getBooleanValue(event,
                                                  2048034,
                                                  false);

            getDefinition(bean).getDataSets().remove(dataSetId, forceRemove);

            getRWManipulator(bean).applyChanges();
            success = true;
            return success;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE,
                                "com.ralrerix.web.beans.RWEventHandlerImpl",
                                "handleRemoveDataSet",
                                "RETURN",
                                String.valueOf(success));
            }
        }
    }

    /**
     * Sets a grid's display mode (2048025, default 1) through the manipulator and keeps partial
     * display. Unlike handleSortGrid, it queues no unit itself.
     */
    private boolean handleSetGridGraphDisplayMode(RWBeanImpl bean, WebEvent event)
            throws WebBeanException, WebObjectsException
    {
        boolean success = false;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE,
                            "com.ralrerix.web.beans.RWEventHandlerImpl",
                            "handleSetGridGraphDisplayMode",
                            "ENTRY");
        }

        try
        {
            String gridKey = event.getArgumentValue(2048137);
            int displayMode = getIntValue(event, 2048025,
                                          1);

            partialDisplayEvent = true;
            getRWManipulator(bean).setDisplayMode(gridKey, displayMode);

            success = true;
            return success;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE,
                                "com.ralrerix.web.beans.RWEventHandlerImpl",
                                "handleSetGridGraphDisplayMode",
                                "RETURN",
                                String.valueOf(success));
            }
        }
    }

    /**
     * Sets the join-primary flag of the data set keyed by 2048032. The flag (2048155) defaults to
     * false.
     */
    private boolean handleDatasetJoinMode(RWBeanImpl bean, WebEvent event)
        throws WebBeanException, WebObjectsException {
        boolean success = false;
        if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                    "handleDatasetJoinMode", "ENTRY");
        }
        try {
            String dataSetId = event.getArgumentValue(2048032);
            boolean joinPrimary =
                getBooleanValue(event, 2048155,
                false);
            getDefinition(bean).getDataSets().getByKey(dataSetId).setJoinPrimary(joinPrimary);
            success = true;
            return success;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                 Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleDatasetJoinMode", "RETURN", String.valueOf(success));
            }
        }
    }

    /**
     * Writes formatting properties onto units. The argument is split into records on 0x1E and into
     * the four KEYED_PROPERTY_TITLES columns on 0x1F. Each record needs a unit key, a set name and
     * a property name. Most records go to setPropertyValueWithDependencies on the unit's format
     * for the chosen layout. Names, widget class and path, transitions, IsApp, secondary data
     * providers, section orientation and subsection heights have their own rules. For example, G1,
     * FormattingPosition, Top, 10 sets Top on unit G1.
     */
    private boolean handleSetUnitProps(RWBeanImpl bean, WebEvent event)
            throws WebBeanException, WebObjectsException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                    "handleSetUnitProps", "ENTRY");
        }

        boolean success = false;
        try
        {
            String properties = event.getArgumentValue(2048035);
            // Some branches below guard against a null value column, so the parser may leave that
            // column null.
            String[][] values = WebEventUtils.parseArgumentValue(properties,
                    KEYED_PROPERTY_TITLES,
                    "\u001e", "\u001f", INHERIT_PARAMETERS);
            for (int i = 0; i < values.length; i++)
            {
                String[] property = values[i];

                // The checks run record by record, so earlier records may already be applied when
                // a later one fails.
                if (StringUtils.isEmpty(property[0]))
                    throw new IllegalArgumentException(
                            "Key must be defined for property in "
                            + event.getArgumentValue(2048035));
                if (StringUtils.isEmpty(property[1]))
                    throw new IllegalArgumentException(
                            "Property set name must be defined for property in "
                            + event.getArgumentValue(2048035));
                if (StringUtils.isEmpty(property[2]))
                    throw new IllegalArgumentException(
                            "Property name must be defined for property in "
                            + event.getArgumentValue(2048035));

                RWDefinition definition = getDefinition(bean);
                RWUnitDef unitDef = definition.findUnit(property[0]);
                if (unitDef == null)
                    throw new IllegalArgumentException(
                            "Could not find unit definition with key: " + property[0]);

                // The layout comes from 2048131 and defaults to 1. It is the same for every record
                // and picks which layout's format is edited.
                String layoutIndex = event.getArgumentValue(2048131);
				int layoutID = 1;				
				if(StringUtils.isNotEmpty(layoutIndex))
					layoutID = Integer.parseInt(layoutIndex);

                    WebFormat format = unitDef.getFormat(layoutID);

                // A name record renames the unit itself instead of writing a format property.
                if ("FormattingAppearance".equals(property[1])
                        && "Name".equals(property[2]))
                {
                    unitDef.setName(property[3]);
                }
                else if (property[1]
                        .equalsIgnoreCase("FormattingWidget")
                        && "ClassName".equals(property[2]))
                {
                    String value = "";
                    // An empty value or "none" in any case clears the widget class.
                    // setPropertyValueWithDependencies then disables the widget only if the widget
                    // path is empty too.
                    if (StringUtils.isNotEmpty(property[3]) &&
                            !property[3].equalsIgnoreCase("none"))
                        value = property[3];

                    setPropertyValueWithDependencies(format,"FormattingWidget","ClassName",value);
                }
                else if (property[1]
                        .equalsIgnoreCase("FormattingWidget")
                        && "RSLPath".equals(property[2]))
                {
                    // The widget path follows the same rule, with the class name as its
                    // counterpart.
                    String value = "";
                    if (StringUtils.isNotEmpty(property[3]) &&
                            !property[3].equalsIgnoreCase("none"))
                        value = property[3];

                    setPropertyValueWithDependencies(format,"FormattingWidget","RSLPath",value);
                }
                else if (property[1]
                        .equalsIgnoreCase("FormattingTransitions")
                        && "Transition".equals(property[2]))
                {
                    // "none" only disables transitions. Any other value enables them and also
                    // stores the value.
                    if (property[3].equalsIgnoreCase("none"))
                    {
                        setPropertyValueWithDependencies(format,"FormattingTransitions","Enable","0");
                    }
                    else
                    {
                        setPropertyValueWithDependencies(format,"FormattingTransitions","Enable","-1");
                        setPropertyValueWithDependencies(format, property[1], property[2], property[3]);
                    }
                }
                else if ("FormattingWidget".equals(property[1]) && "IsApp".equals(property[2]))
                {
                    // Store IsApp as -1 (true) or 0 (false).
                    if (property[3] != null && !"false".equalsIgnoreCase(property[3]))
                    {
                        // Any value other than "false" in any case, such as "1" or "yes", counts
                        // as true; null counts as false.
                        property[3] = "-1";
                    }
                    else
                    {
                        property[3] = "0";
                    }
                    setPropertyValueWithDependencies(format,property[1], property[2], property[3]);
                }
                else if ("FormattingWidget".equals(property[1]) && "SecondaryDataProviders".equals(property[2]))
                {
                    // The value goes to the instance's secondary data provider helper as a raw ID
                    // string, not into the format.
                    String dsIds = property[3];
                    final RWInstance ri = bean.getRWInstance();
                    ri.getSecondaryDataProviderHelper().setProviders(unitDef, dsIds);
                }
                else if (property[2].equals("IsDataHorizontal") || property[2].equals("IsChildrenHorizontal"))
                {
                    // These two names are routed by name alone. setSectionOrientationProps then
                    // ignores units that are not type 1, so nothing is written for them.
                    setSectionOrientationProps(unitDef, property[1], property[2], property[3]);
                }
                else if (isSubsectionHeightProperty(property[1], property[2], unitDef))
                {
                    // Height-related FormattingSize properties on type 4 units may need to be
                    // written on a different section; setSubsectionHeightProperty decides where.
                    setSubsectionHeightProperty(unitDef, property[1], property[2], property[3]);
                }
                else if ("FormattingWidget".equals(property[1]) && "WidgetProps".equals(property[2])) {
                	if (property[3] == null)
                    	property[3] = "";
                    setPropertyValueWithDependencies(format,property[1], property[2], property[3]);
                    RWDefinition definition1 = bean.getRWInstance().getDefinition();
                    // Multi-layout documents also keep the widget props in the current layout's settings
                    if (definition1.isMultiLayout()){
						definition1.getCurrentLayout().getVisualizationSettings().setProps(property[3]);
						} 
				} else
                {
                    if (property[3] == null)
                        property[3] = "";
                    // Default path, where a null value is stored as an empty string.
                    setPropertyValueWithDependencies(format, property[1], property[2], property[3]);
                }

            }

            success = true;
            return success;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleSetUnitProps", "RETURN", String.valueOf(success));
            }
        }
    }

   /**
    * Writes a height property for a type 4 section. A vertical section takes it directly through
    * setPropertyValueWithDependencies. For a horizontal section, the value goes to the first
    * subsection of the topmost section in its chain of horizontal parents, using setValue
    * directly. That subsection is then marked horizontal unless its parent is type 5.
    */
   private void setSubsectionHeightProperty(RWUnitDef unit, String type, String name, String value) throws WebObjectsException {
      if(unit.getType() != 4) return;
      
      RWSectionDef section =  ((RWSectionDef)unit);
      
      if(! section.isHorizontal()) { //this will change all other values.
          setPropertyValueWithDependencies(unit.getFormat(), type, name, value);
          return;
      }

      RWSectionDef root = getHorizontalRoot(section);
      RWSectionDef fsection = getFirstSubSection(root);
      WebFormat firstSectionFormat = fsection.getFormat();
      firstSectionFormat.setValue(type, name, value);
      if(fsection.getParent().getType() != 5)
         fsection.setHorizontal(true);
   }
   
   /**
    * Looks inside child 0 of the element and returns its first child of type 4. With no such child
    * it returns child 0 itself. The casts expect child 0 to exist and to be a section.
    */
   private static RWSectionDef getFirstSubSection(RWSectionDef element) {
      RWSectionDef root = (RWSectionDef) element.getChild(0);
      for(int i = 0;i < root.getChildCount() ;i++) {
         if(root.getChild(i).getType() == 4) {
            return (RWSectionDef)root.getChild(i);
         }
      }
      return root;
   }
   
   /**
    * Climbs from the section while the parent is horizontal and returns the last section reached.
    * A section with a vertical parent is its own root.
    */
   private RWSectionDef getHorizontalRoot(RWSectionDef section) {
      RWSectionDef root = section;
      while(root.getParent().isHorizontal()) root=root.getParent(); //iterate up while the parent is horizontal
      return root;
   }
   
   /**
    * True only for type 4 units and FormattingSize with Height, HeightMode, CanGrow or CanShrink.
    * For example, FormattingSize Width returns false.
    */
   private boolean isSubsectionHeightProperty(String type, String name, RWUnitDef _unit) {

      boolean result = false;
      
      if(_unit.getType() != 4) 
         return result;
      
      if(type.equals( "FormattingSize")) {
         if(name.equals( "Height") || 
            name.equals( "HeightMode") || 
            name.equals( "CanGrow") || 
            name.equals( "CanShrink") ) {
            result = true;
         }
      }
      return result;
   }
   
   /**
    * Handles IsDataHorizontal and IsChildrenHorizontal under FormattingGroup on type 1 sections.
    * Other sets, other unit types and empty values do nothing. At group-by level 100 the value may
    * be written to the section's format and its horizontal flag may change. At other levels, the
    * section's height is set to the tallest of its header, footer and details, and then the
    * horizontal flag follows the value.
    */
   private void setSectionOrientationProps(RWUnitDef unit,  String type, String name, String value) throws WebObjectsException {
      if(unit.getType() != 1)
         return;
      
      if(type.equals( "FormattingGroup" )){
         if(name.equals( "IsDataHorizontal" ) || name.equals( "IsChildrenHorizontal" )){
            if(!StringUtils.isEmpty(value)) {
               RWSectionDef section =  ((RWSectionDef)unit);
               if(section.getGroupByLevel() == 100) { //only apply settings for leaf level
                  // Setting children to vertical ("0") also clears the horizontal flag of the
                  // previous group-by's section, when there is one.
                  if(name.equals( "IsChildrenHorizontal") && ("0").equals(value)) { //we are making parent vertical, should restore height
                     setPropertyValueWithDependencies(section.getFormat(), type, name, value); //we have reference to the sub sectiondefs so we can make logical changes
                     if(section.getGroupBy().getPrevious()!=null)
                        section.getGroupBy().getPrevious().getSection().setHorizontal(false);
                     return;
                  }
                  // IsDataHorizontal "-1" is written to the format only. "0" is written and also
                  // clears the section's own horizontal flag.
                  if(name.equals("IsDataHorizontal") && ("-1").equals(value)) { 
                     //we are making horizontal
                     setPropertyValueWithDependencies(section.getFormat(), type, name, value); //we have reference to the sub sectiondefs so we can make logical changes
                  }else if(name.equals("IsDataHorizontal") && ("0").equals(value)) { //we are making parent vertical, should restore height
                     setPropertyValueWithDependencies(section.getFormat(), type, name, value); //we have reference to the sub sectiondefs so we can make logical changes
                     section.setHorizontal(false);
                  }else {
                     // Any other combination, such as IsChildrenHorizontal "-1", only sets the
                     // flag: horizontal for "-1", vertical otherwise, with no format write.
                     section.setHorizontal(("-1").equals(value)); //RWManipulation will set these directly (so we won't call SetPropertyValueWithDependencies)
                  }
                  return;
               }
               // Above level 100 the height goes on the first subsection below child 0. For
               // example, IsChildrenHorizontal "-1" on an outer group sets that subsection's
               // Height to the value from getMaxHeight and marks the section horizontal.
               RWSectionDef sectionFormat = getFirstSubSection(section); //otherwise we are down, and need to update the actual section for showing properties.
               String height = getMaxHeight(section, null);//get maximum height of this group by
               setPropertyValueWithDependencies(sectionFormat.getFormat(), "FormattingSize", "Height", height);
               section.setHorizontal(("-1").equals(value));
            }
            return;
         }
      }
   }
   
   /**
    * Descends the group-by chain through child 1, carrying the tallest section seen so far. At
    * each level it compares the header and, when the section has three children, the footer. At
    * level 100 it also compares the details and returns the winner's stored Height string. For
    * example, a header of 0.5, a footer of 0.75 and details of 1.2 return "1.2".
    */
   private String getMaxHeight(RWSectionDef section, RWSectionDef max) throws WebObjectsException {
      max = maxHeight(max, getHeader(section));
      max = maxHeight(max, getFooter(section));
      if(section.getGroupByLevel() == 100) {
         RWSectionDef RWSectionDef = getDetails(section);
         max = maxHeight(max, RWSectionDef);
         if(max != null) {
            return max.getFormat().getValue("FormattingSize", "Height");
         } else {
            // Reached only when every section compared was null.
            return String.valueOf(0.0); //this should never happen, just in case
         }
      }
      return getMaxHeight((RWSectionDef) section.getChild(1), max);
   }
   
   /**
    * Returns the taller of two sections, counting null as height 0. Ties keep the first argument,
    * so an equal new candidate does not replace the running maximum.
    */
   private static RWSectionDef maxHeight(RWSectionDef sectionDef1, RWSectionDef sectionDef2) throws NumberFormatException, WebObjectsException {
      return (getHeight(sectionDef1) >= getHeight(sectionDef2)) ? sectionDef1: sectionDef2;
   }
   
   /**
    * Reads FormattingSize Height as a double with "0" as the default. Null sections and
    * unparseable values count as 0.0.
    */
   private static double getHeight(RWSectionDef rwSectionDef) throws WebObjectsException {
      if(rwSectionDef != null) {
         WebFormat format = rwSectionDef.getFormat();
         try {
            return Double.parseDouble(format.getValue("FormattingSize", "Height", "0"));
         } catch (NumberFormatException numberformatexception) {
            return 0.0;
         }
      } else {
         return 0.0;
      }
   }
   
   /**
    * The header is the first subsection under child 0.
    */
   private static RWSectionDef getHeader(RWSectionDef sectionDef) {
      return getFirstSubSection((RWSectionDef) sectionDef.getChild(0));
   }
   
   /**
    * A footer exists only when the section has exactly three children; it is the first subsection
    * under child 2, and null otherwise.
    */
   private static RWSectionDef getFooter(RWSectionDef sectionDef) {
      RWSectionDef footer = null;
      if(sectionDef.getChildCount() == 3) {
         footer = getFirstSubSection((RWSectionDef) sectionDef.getChild(2));
      }
      return footer;
   }
   
   /**
    * Details are the first subsection under child 1, and only when there are exactly three
    * children. Otherwise the result is null, which getHeight counts as 0.
    */
   private static RWSectionDef getDetails(RWSectionDef sectionDef) {
      RWSectionDef details = null;
      if(sectionDef.getChildCount() == 3) {
         details = getFirstSubSection((RWSectionDef) sectionDef.getChild(1));
      }
      return details;
   }
   
   /**
    * Sends all pending manipulator changes at once. Several other handlers call the same
    * applyChanges themselves.
    */
   private boolean handleApplyNow(RWBeanImpl rwbean, WebEvent event) throws WebBeanException, WebObjectsException {
      if(Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleApplyNow", "ENTRY");
      }
      boolean result = false;
      try {
         getRWManipulator(rwbean).applyChanges();
         result = true;
         return result;
      } finally {
         if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleApplyNow", "RETURN", String.valueOf(result));
         }
      }
   }
   
   /**
    * Clears every sort on the group-by of the section in 2048007. The unit must exist, be a
    * section and have a group-by, or IllegalArgumentException is thrown. A null sort collection is
    * left alone.
    */
   private boolean handleSortsClear(RWBeanImpl rwbean, WebEvent event) throws WebBeanException, WebObjectsException {
      if(Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSortsClear", "ENTRY");
      }
      try {
         String sectionKey = event.getArgumentValue(2048007);
         RWUnitDef unit = getDefinition(rwbean).findUnit(sectionKey);
         if(unit == null)
            throw new IllegalArgumentException("Could not find section with key '" + sectionKey + "'");
         if(!(unit instanceof RWSectionDef))
            throw new IllegalArgumentException("Key '" + sectionKey + "' does not correspond to a section definition");
         RWSectionDef rwsectiondef = (RWSectionDef)unit;
         if(rwsectiondef.getGroupBy() == null)
            throw new IllegalArgumentException("Section '" + rwsectiondef.getKey() + "' does not have a corresponding group by - sorting aborted");
         WebSorts sorts = rwsectiondef.getGroupBy().getSorts();
         if(sorts != null)
            sorts.clear();
         boolean flag = true;
         return flag;
      } finally {
         if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSortsClear", "RETURN");
         }
      }
   }
   
   /**
    * Applies one or more group-by sorts. The count comes from 2048047 and defaults to 1, and each
    * sort reads the i-th value of the key and ascending arguments. A key is sectionKey;formID with
    * the form optional: "S1;F2" sorts section S1 by form F2, while "S1" lets handleSingleSort
    * choose. A non-numeric count throws WebException.
    */
   private boolean handleSorts(RWBeanImpl rwbean, WebEvent event) throws WebBeanException, WebException, WebObjectsException {
      if(Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSorts", "ENTRY");
      }
      try {
         
         int numSorts = 1;
         String numSortsStr = event.getArgumentValue(2048047);
         try {
            if(numSortsStr != null && numSortsStr.length() > 0)
               numSorts = Integer.parseInt(numSortsStr);
         } catch(NumberFormatException exception) {
            WebException e = new WebException("Illegal argument", exception);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSorts", "EXCEPTION", e);
            throw e;
         }
         for(int i = 0; i < numSorts; i++) {
            
            String sortKey = event.getArgumentValue(2048044, i);
            String isAscending_string = event.getArgumentValue(2048045, i);
            
            String form_string = null;
            
            // A null key makes StringTokenizer throw NullPointerException. An empty key gives no
            // tokens, and getNextToken then throws WebException.
            StringTokenizer token = new StringTokenizer(sortKey, ";");
            String sectionKey = getNextToken(token, sortKey, true);
            if(token.hasMoreTokens()) form_string = getNextToken(token, sortKey, false);
           
            handleSingleSort(rwbean, sectionKey, isAscending_string, form_string);
         }
         
         return true;
      } finally {
         if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSorts", "RETURN");
         }
      }
   }
   
   /**
    * Works like handleSorts, but each key also names the sorted object:
    * sectionKey;objectID;objectType;formID. Only the form may be left out, because
    * handleSingleDetailsSort rejects an empty object ID or type.
    */
   private boolean handleDetailsSorts(RWBeanImpl rwbean, WebEvent event) throws WebBeanException, WebException, WebObjectsException {
      if(Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleDetailsSorts", "ENTRY");
      }
      try {
         
         int numSorts = 1;
         String numSortsStr = event.getArgumentValue(2048047);
         try {
            if(numSortsStr != null && numSortsStr.length() > 0)
               numSorts = Integer.parseInt(numSortsStr);
         } catch(NumberFormatException exception) {
            WebException e = new WebException("Illegal argument", exception);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleDetailsSorts", "EXCEPTION", e);
            throw e;
         }
         for(int i = 0; i < numSorts; i++) {
            
            String sortKey = event.getArgumentValue(2048044, i);
            String isAscending_string = event.getArgumentValue(2048045, i);
            
            String objectId_string = null;
            String objectType_string = null;
            String form_string = null;
            
            StringTokenizer token = new StringTokenizer(sortKey, ";");
            String sectionKey = getNextToken(token, sortKey, true);
            if(token.hasMoreTokens()) objectId_string = getNextToken(token, sortKey, false);
            if(token.hasMoreTokens()) objectType_string = getNextToken(token, sortKey, false);
            if(token.hasMoreTokens()) form_string = getNextToken(token, sortKey, false);
           
            handleSingleDetailsSort(rwbean, sectionKey, objectId_string, objectType_string, isAscending_string, form_string);
         }
         
         return true;
      } finally {
         if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleDetailsSorts", "RETURN");
         }
      }
   }
   
   /**
    * Adds a sort on an explicit object to a section's group-by. After the same section checks as
    * handleSingleSort, type 12 objects get a form sort and type 4 objects a new metric sort. Other
    * types go through applyDefaultSortArguments. The type must be an integer string, or
    * NumberFormatException is thrown.
    */
   private void handleSingleDetailsSort(RWBeanImpl rwbean, String sectionKey, String objectId_string, String objectType_string, String isAscending_string, String form_string) throws WebBeanException, WebObjectsException {
      RWUnitDef unit = getDefinition(rwbean).findUnit(sectionKey);
      if(unit == null)
         throw new IllegalArgumentException("Could not find section with key '" + sectionKey + "'");
      if(!(unit instanceof RWSectionDef))
         throw new IllegalArgumentException("Key '" + sectionKey + "' does not correspond to a section definition");
      RWSectionDef rwsectiondef = (RWSectionDef)unit;
      if(rwsectiondef.getGroupBy() == null)
         throw new IllegalArgumentException("Section '" + rwsectiondef.getKey() + "' does not have a corresponding group by - sorting aborted");
      
      //else we are ok to add
      
      if(StringUtils.isEmpty(objectId_string)) {
         throw new IllegalArgumentException("objectID specified was invalid");
      }
      if(StringUtils.isEmpty(objectType_string)) {
         throw new IllegalArgumentException("objectType specified was invalid");
      }
      WebSorts sorts = rwsectiondef.getGroupBy().getSorts();
      int objectType = Integer.parseInt(objectType_string);
      WebObjectInfo target = getObject(objectId_string, objectType);

      if (objectType == 12) //attributes get a form sort
         addFormSort(rwsectiondef, target, form_string, sorts, isAscending_string);
      else if(objectType == 4) {
         // Existing sorts are not cleared before the metric sort is added.
         WebMetricSort sort = (WebMetricSort) sorts.add(4);
         WebMetric targetMetric = (WebMetric) target; //since we checked object type above, this is ok.
         sort.setMetric(targetMetric);
         sort.setAscending(getSortAscending(isAscending_string));
      }
      else applyDefaultSortArguments(target, sorts, isAscending_string);

   }
   
   /**
    * Sorts a section by its own group-by target. It checks the section, its group-by, the group-by
    * unit and the target in turn, and each failure message names what is absent. Attribute targets
    * (type 12) go through applyAttributeSortArguments, which can toggle or replace a form sort.
    * Any other target goes through applyDefaultSortArguments.
    */
   private void handleSingleSort(RWBeanImpl rwbean, String sectionKey, String isAscending_string, String form_string) throws WebBeanException, WebObjectsException {
      RWUnitDef unit = getDefinition(rwbean).findUnit(sectionKey);
      if(unit == null)
         throw new IllegalArgumentException("Could not find section with key '" + sectionKey + "'");
      if(!(unit instanceof RWSectionDef))
         throw new IllegalArgumentException("Key '" + sectionKey + "' does not correspond to a section definition");
      RWSectionDef rwsectiondef = (RWSectionDef)unit;
      if(rwsectiondef.getGroupBy() == null)
         throw new IllegalArgumentException("Section '" + rwsectiondef.getKey() + "' does not have a corresponding group by - sorting aborted");
      if (rwsectiondef.getGroupBy().getUnit() == null)
         throw new IllegalArgumentException("Section '" + rwsectiondef.getKey() + "' does not have a corresponding group by unit - sorting aborted");
      if (rwsectiondef.getGroupBy().getUnit().getTarget() == null)
         throw new IllegalArgumentException("Section '" + rwsectiondef.getKey() + "' does not have a corresponding group by unit target - sorting aborted");
      
      //else we are ok to add
      WebObjectInfo target = rwsectiondef.getGroupBy().getUnit().getTarget();
      WebSorts sorts = rwsectiondef.getGroupBy().getSorts();

      if (target.getType() == 12) { //attributes get a form sort
         applyAttributeSortArguments(rwsectiondef, target, form_string, sorts, isAscending_string);
      }
      else {
         applyDefaultSortArguments(target, sorts, isAscending_string);
      }
   }

   /**
    * Add an attribute formsort or change the parameters on one.
    * @param rwsectiondef The section which the unit being sorted lives in.
    * @param target The attribute to sort (as specified in the event.).
    * @param form_string The attribute form id which is to be sorted
    * @param sorts Sorts collection that the items are added to
    * @param isAscending_string The direction of the attribute form sort.
    * @return always true
    * @throws WebObjectsException
    */
   private boolean applyAttributeSortArguments(RWSectionDef rwsectiondef, WebObjectInfo target, String form_string, WebSorts sorts, String isAscending_string) throws WebObjectsException {
      if(!sorts.isEmpty()) {
         if(!StringUtils.isEmpty(form_string)) { //explicitly specified a form sort
            // An explicit form replaces every existing sort with a single form sort.
            sorts.clear();
            addFormSort(rwsectiondef, target, form_string, sorts, isAscending_string);
         } else { //form string does not exist, toggle the sort order OR do an explicit toggle.
            WebSort firstSort = sorts.get(0);
            // A default sort is swapped for a form sort on the first view form only when the
            // target is in the default data set's working set. Otherwise the sorts are left as
            // they are.
            if(3 == firstSort.getSortType()) { //default sort, add the target to the sort.
               if(targetExists(rwsectiondef, target)) {
                  sorts.clear();
                  addFormSort(rwsectiondef, target, null, sorts, isAscending_string);
               }
            } else if(2 == firstSort.getSortType()) { //we should toggle the sort.
               // On an existing form sort, the direction comes from the argument, or is flipped
               // when the argument is empty. For example, an ascending sort with no direction
               // given becomes descending, and the next such request makes it ascending again.
               if(!StringUtils.isEmpty(isAscending_string))
                  firstSort.setAscending(getSortAscending(isAscending_string));
               else
                  firstSort.setAscending(!firstSort.isAscending());
            }
         }
      } else { //sort collection is empty, add new attribute form sort with the specified form.
         addFormSort(rwsectiondef, target, form_string, sorts, isAscending_string);
      }
      return true;
   }
   
   /**
    * Asks the default data set's working set for the target. The lookup signals absence with
    * IllegalArgumentException, which becomes false.
    */
   private boolean targetExists(RWSectionDef rwsectiondef, WebObjectInfo target) {
      WebWorkingSet wset = rwsectiondef.getRwDefinition().getDataSets().getDefault().getWorkingSet();
      try {
         wset.getObject(target.getID(), target.getType());
         return true;
      }catch(IllegalArgumentException iae){
         return false;
      }
   }

   /**
    * Adds a form sort for the target. A form ID of "-1" adds a default sort instead. A given form
    * is fetched as type 21. With no form, the attribute's first view form in the default data
    * set's working set is used. The direction follows getSortAscending.
    */
   private void addFormSort(RWSectionDef rwsectiondef, WebObjectInfo target, String form_string, WebSorts sorts, String isAscending_string) throws WebObjectsException {
      WebAttributeForm sortForm = null;
      if(!StringUtils.isEmpty(form_string)) { //we have a string, so we need to get a web object.
         if("-1".equals(form_string)) { //we have a default sort
            addDefaultSort(target, sorts, isAscending_string);
            return;
         }
         sortForm = (WebAttributeForm) getObject(form_string, 21);
      }
      if(sortForm == null) { //the attribute form was not specified, grab first view form of the attribute
         sortForm = rwsectiondef.getRwDefinition().getDataSets().getDefault().getWorkingSet().getViewForms((WebAttribute)target).get(0);
      }

      WebFormSort sort = (WebFormSort) sorts.add(2);
      sort.setTarget(target);
      sort.setAscending(getSortAscending(isAscending_string));
      sort.setForm(sortForm);
   }
   
   /**
    * Empty or null means ascending. Otherwise the string must be an integer, and only 1 means
    * ascending: "0" and "2" give false, and "x" throws NumberFormatException.
    */
   private boolean getSortAscending(String isAscending_string) {
      if(!StringUtils.isEmpty(isAscending_string)) {
         return (1 == Integer.parseInt(isAscending_string));
      } else {
         return true; //sorts should be ascending by default
      }
   }
   
   /**
    * Modifies the sort attributes of the first sort in the sort collection.  If
    * the collection is empty, then it adds a new sort to the collection and
    * initializes it.
    * @param target The target being sorted inside of the grouped unit.
    * @param sorts WebSorts collection that we are adding the sort to.
    * @param isAscending_string The new sort information.
    * @throws IllegalArgumentException If the target doesn't support sorting
    * @throws WebObjectsException
    */
   private void applyDefaultSortArguments(WebObjectInfo target, WebSorts sorts, String isAscending_string) throws IllegalArgumentException, WebObjectsException {
      //looking at only the 0th element - just switch the first sort definition.
      if(!sorts.isEmpty()) {
         WebSort sort = sorts.get(0);
         // Only a type 47 target changes direction on an existing sort. For other types a
         // non-empty collection is left unchanged.
         if(target.getType() == 47) {
            if(StringUtils.isEmpty(isAscending_string))
               sort.setAscending(!sort.isAscending()); //this causes the bean to always toggle in 'auto' mode (eg. isAscending_string is null or empty)
            else
               sort.setAscending(getSortAscending(isAscending_string));
         }
      } else { //sort collection is empty, add a default sort of the type associated with our target.
         addDefaultSort(target, sorts, isAscending_string);
      }
   }

   /**
    * Adds a default sort of the type associated with 'target' with the specified ascending arg.
    * @param target The item being sorted on.
    * @param sorts The WebSorts collection that we are adding the sort to.
    * @param isAscending_string ascending arg (0/1)
    * @throws WebObjectsException
    */
   private void addDefaultSort(WebObjectInfo target, WebSorts sorts, String isAscending_string) throws WebObjectsException {
      WebDefaultSort sort = null;
      // A null target adds nothing.
      if(target == null) return;
      
      switch(target.getType()) {
         case 1:
            int flags = target.getFlags(); //the original flags are restored afterwards
            try {
               // An object of unknown subtype that is not yet populated is populated first. The
               // finally block restores the flags whether or not that succeeds.
               if(target.getSubType() == -1 && !target.isPopulated()) {
                  target.setFlags(2); //populate to learn the subtype
                  target.populate();
               }
               // Only subtype 257 gets a sort (type 11). Other type 1 objects get none, and the
               // method returns without error.
               if(target.getSubType() == 257)
                  sort = (WebDefaultSort) sorts.add(11);
            }finally {target.setFlags(flags);}
            break;
         case 12:
            // The sorts added for types 12 and 14 ignore the ascending argument; only the type 47
            // sort takes it.
            sort = (WebDefaultSort) sorts.add(3);
            break;
         case 14:
            sort = (WebDefaultSort) sorts.add(9);
            break;
         case 47:
            sort = (WebDefaultSort) sorts.add(10);
            sort.setAscending(getSortAscending(isAscending_string));
            break;
         default: //this is a problem
            IllegalArgumentException e = new IllegalArgumentException("Cannot add default sort to WebObjectInfo of type=" + target.getType() + " and subtype=" + target.getSubType());
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "addDefaultSort", "EXCEPTION", e);
            throw e;
      }
      if(sort != null)
         sort.setTarget(target);
   }

   /**
    * Returns the next token, or null when none remain. With required set, running out throws
    * WebException naming the whole key.
    */
   private String getNextToken(StringTokenizer st, String previousString, boolean required) throws WebException {
      String token = null;
      if(st.hasMoreTokens())
         return st.nextToken();
      else if(required) {
         throw new WebException("Invalid sortKey " + previousString);
      }
      return token;
   }
   
   /**
    * Inserts a new type 4 child under the section in 2048007 and copies formatting from a base
    * subsection. With a base key (2048101), 2048102 picks the place. "after" inserts before the
    * base's next sibling, or at the end when the base is last, and "before" inserts before the
    * base itself. With no base or any other position, the new subsection goes to the end, and
    * inheritFormat receives null when no base was given.
    */
   private boolean handleAddSubsection(RWBeanImpl rwbean, WebEvent event) throws WebBeanException, WebObjectsException {
      if(Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddSubsection", "ENTRY");
      }
      boolean result = false;
      try {
         String sectionKey = event.getArgumentValue(2048007);
         String newSubsectionKey = event.getArgumentValue(2048041);
         String baseSubsectionKey= event.getArgumentValue(2048101);
         String insertPosition = event.getArgumentValue(2048102);
         RWSectionDef sectionDef = (RWSectionDef)getDefinition(rwbean).findUnit(sectionKey);

         if(sectionDef == null)
            throw new IllegalArgumentException("Could not find section " + sectionKey);
         
         RWUnitDef baseUnit = null;
         if(StringUtils.isNotEmpty(baseSubsectionKey) ) {
            baseUnit = sectionDef.getChildByKey(baseSubsectionKey);
            if(baseUnit == null)
               throw new IllegalArgumentException("Could not find base subsection " + baseSubsectionKey);
         }
         String beforeUnit = null;
         
         if(baseUnit != null) //get the position info from the base unit.
         {
            if("after".equals(insertPosition)) {
               RWUnitDef nextUnit = baseUnit.nextSibling();
               if( nextUnit != null ) {
                  beforeUnit = nextUnit.getKey();
               }else {
                  beforeUnit = null;
               }
            }
            else if("before".equals(insertPosition)) {
               beforeUnit = baseUnit.getKey();
            }
         //else beforeUnit stays null, so the subsection is added at the end.
         }
         RWSubsectionDef section = (RWSubsectionDef)sectionDef.addChild(4, newSubsectionKey, beforeUnit);
         section.inheritFormat(baseUnit);

         result = true;
         return result;
      } finally {
         if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddSubsection", "RETURN", String.valueOf(result));
         }
      }
   }
   
   /**
    * Panels are removed like any other unit, so the key must be in 2048012, not in the panel
    * argument the other panel handlers read.
    */
   private boolean handleRemovePanel(RWBeanImpl rwbean, WebEvent event) throws WebBeanException, WebObjectsException {
      return handleRemoveObject(rwbean, event);
   }
   
   /**
    * Removes the unit whose key is in 2048041 through the manipulator.
    */
   private boolean handleRemoveSubsection(RWBeanImpl rwbean, WebEvent event) throws WebBeanException, WebObjectsException {
      if(Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveSubsection", "ENTRY");
      }
      boolean result = false;
      try {
         String subsectionKey = event.getArgumentValue(2048041);
         getRWManipulator(rwbean).removeUnit(subsectionKey);
         result = true;
         return result;
      } finally {
         if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveSubsection", "RETURN", String.valueOf(result));
         }
      }
   }

	/**
	 * Adds an image child of kind 102 under a section, sets its path from 2048019, and copies the
	 * name, position and size from the event.
	 */
	private boolean handleAddImage(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean handled = false;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddImage", "ENTRY");
		}
		try {
			String sectionKey = event.getArgumentValue(2048007);
			String imageKey = event.getArgumentValue(2048012);
			String path = event.getArgumentValue(2048019);
			RWSectionDef sectionDef = (RWSectionDef) getDefinition(bean).findUnit(sectionKey);
			if (sectionDef == null) {
				throw new IllegalArgumentException("Could not find section with key: " + sectionKey);
			}
			RWImageDef imageDef = (RWImageDef) sectionDef.addChild(102, imageKey);
			imageDef.setPath(path);
			setObjectFieldProperties(event, imageDef);
			setObjectPosition(event, imageDef.getFormat());
			handled = true;
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddImage",
						"RETURN", String.valueOf(handled));
			}
		}
	}

	/**
	 * Changes only the path of an existing image unit; its name and position are left as they are.
	 */
	private boolean handleEditImage(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean handled = false;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditImage", "ENTRY");
		}
		try {
			String key = event.getArgumentValue(2048012);
			String path = event.getArgumentValue(2048019);

			RWImageDef imageDef = (RWImageDef) getDefinition(bean).findUnit(key);
			if (imageDef == null) {
				throw new IllegalArgumentException("Could not find label for key: " + key);
			}

			imageDef.setPath(path);

			handled = true;
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditImage",
						"RETURN", String.valueOf(handled));
			}
		}
	}

	/**
	 * Copies the drill element keys, in order, into the filter and into the array, skipping
	 * whichever of the two is null. The array needs at least as many slots as the list, and
	 * handleGridDrill sizes it to match.
	 */
	private void setUserFilter(List<String> drillElements, WebDrillElements userFilter, String[] drillElementArray)
			throws WebBeanException, WebObjectsException, WebException {
		if (drillElements != null) {
			int count = drillElements.size();
			for (int i = 0; i < count; i++) {
				String elementKey = drillElements.get(i);
				if (userFilter != null) {
					userFilter.add(elementKey);
				}
				if (drillElementArray != null) {
					drillElementArray[i] = elementKey;
				}
			}
		}
	}

	/**
	 * Drills on a grid and redisplays the unit in 2048012. Keep-only (2048198) and keep-them
	 * (2048199) become YES for "1" and NO for any other non-blank value, and stay MAYBE when
	 * blank. Only non-MAYBE values go into the property map. The comma-separated elements in
	 * 2048200 become the drill array, and a non-empty slice ID is added to the map.
	 */
	private boolean handleGridDrill(RWBeanImpl bean, WebEvent event)
			throws WebBeanException, WebException, WebObjectsException {
		boolean handled = false;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleGridDrill", "ENTRY");
		}
		try {
			this.partialDisplayEvent = true;

			String gridKey = event.getArgumentValue(2048197);
			String keepOnlyStr = event.getArgumentValue(2048198);
			String ktStr = event.getArgumentValue(2048199);
			String elementString = event.getArgumentValue(2048200);
			String sliceID = event.getArgumentValue(2048124);

			// Translate keepOnly and keepThem to EnumTriStateIndicator
			EnumTriStateIndicator ko = EnumTriStateIndicator.MAYBE;
			EnumTriStateIndicator kt = EnumTriStateIndicator.MAYBE;
			EnumTriStateIndicator fpb = EnumTriStateIndicator.MAYBE;

			// Any value other than "1" means false
			if ((keepOnlyStr != null) && (keepOnlyStr.trim().length() > 0)) {
				ko = "1".equals(keepOnlyStr) ? EnumTriStateIndicator.YES : EnumTriStateIndicator.NO;
			}
			if ((ktStr != null) && (ktStr.trim().length() > 0)) {
				kt = "1".equals(ktStr) ? EnumTriStateIndicator.YES : EnumTriStateIndicator.NO;
			}
			List drillElements = InputArgumentHelper.parseInput(elementString, ",");

			if ((gridKey == null) || (gridKey.length() <= 0)) {
				// The grid key could be empty. In this case, do nothing.
				handled = true;
				return handled;
			}

			// Set the user filter.
			String[] drillElementArray = null;
			if (drillElements != null) {
				drillElementArray = new String[drillElements.size()];
			}
			setUserFilter(drillElements, null, drillElementArray);
			// For example, keep-only "1" and keep-them "0" give a map holding ko from YES and kt
			// from NO.
			HashMap propertyMap = new HashMap();
			if (fpb != EnumTriStateIndicator.MAYBE) {
				propertyMap.put("fpb", fpb.mapToBooleanObject());
			}
			if (ko != EnumTriStateIndicator.MAYBE) {
				propertyMap.put("ko", ko.mapToBooleanObject());
			}
			if (kt != EnumTriStateIndicator.MAYBE) {
				propertyMap.put("kt", kt.mapToBooleanObject());
			}
			if (StringUtils.isNotEmpty(sliceID)) {
				propertyMap.put("slice_id", sliceID);
			}

			// Perform the drill.
			getRWManipulator(bean).drill(gridKey, drillElementArray, propertyMap);

			String key = event.getArgumentValue(2048012);
			if (StringUtils.isNotEmpty(key)) {
				bean.addPartialDisplayUnit(key);
			}
			handled = true;
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleGridDrill",
						String.valueOf(handled));
			}
		}
	}

	/**
	 * Selects an element on the group-by keyed by 2048006, passing false as the manipulator's
	 * third argument.
	 */
	private boolean handleSetCurrentGroupByElement(RWBeanImpl bean, WebEvent event)
			throws WebBeanException, WebObjectsException {
		boolean handled = false;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
					"handleSetCurrentGroupByElement", "ENTRY");
		}

		try {
			String key = event.getArgumentValue(2048006);
			String elem = event.getArgumentValue(2048078);

			RWManipulation manipulator = getRWManipulator(bean);
			manipulator.setCurrentGroupByElement(key, elem, false);
			handled = true;
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
						"handleSetCurrentGroupByElement", "RETURN", String.valueOf(handled));
			}
		}
	}

	/**
	 * Steps the current group-by element in the direction given by the required integer in
	 * 2048079.
	 */
	private boolean handleSetNextCurrentGroupByElement(RWBeanImpl bean, WebEvent event)
			throws WebBeanException, WebException, WebObjectsException {
		boolean handled = false;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
					"handleSetNextCurrentGroupByElement", "ENTRY");
		}
		try {
			int direction = getIntValue(event, 2048079);

			RWManipulation manipulator = getRWManipulator(bean);
			manipulator.setNextCurrentGroupByElement(direction);

			handled = true;
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
						"handleSetNextCurrentGroupByElement", "RETURN", String.valueOf(handled));
			}
		}
	}

	/**
	 * Sets the page-by style of the group-by keyed by 2048006. The style is a required integer.
	 */
	private boolean handleSetPageByStyle(RWBeanImpl bean, WebEvent event)
			throws WebBeanException, WebException, WebObjectsException {
		boolean handled = false;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetPageByStyle",
					"ENTRY");
		}
		try {
			String gbKey = event.getArgumentValue(2048006);
			int style = getIntValue(event, 2048077);

			getDefinition(bean).getGroupBys().getByKey(gbKey).getUnit().setPageByStyle(style);

			handled = true;
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetPageByStyle",
						"RETURN", String.valueOf(handled));
			}
		}
	}

	/**
	 * Sets template properties on the instance from records in the KEYED_PROPERTY_TITLES layout,
	 * parsed with the inherit flag set to true. Each record needs a template key and becomes one
	 * setProperty call with key, set, name and value.
	 */
	private boolean handleSetViewProps(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetViewProps",
					"ENTRY");
		}
		try {
			String propertyString = event.getArgumentValue(2048064);
			String[][] properties = WebEventUtils.parseArgumentValue(propertyString, KEYED_PROPERTY_TITLES,
					"\u001e", "\u001f", true);
			for (int i = 0; i < properties.length; ++i) {
				String[] parameters = properties[i];
				if (StringUtils.isEmpty(parameters[0])) {
					throw new IllegalArgumentException(
							"The template key must be specified (at least once, so it may be inherited by subsequent properties): "
									+ propertyString);
				}
				RWInstance rwInstance = bean.getRWInstance();
				rwInstance.setProperty(parameters[0], parameters[1], parameters[2], parameters[3]);
			}

			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetViewProps",
						"RETURN");
			}
		}
	}

	/**
	 * Sets document-level properties from records in the PROPERTY_TITLES layout. For
	 * FormattingPatterns and FormattingBorder sets, and any ZoomFactor property, a multi-layout
	 * document writes to the current layout's format instead, and ZoomFactor is also written to
	 * the document. Everything else, and every single-layout document, goes through
	 * setDocumentProperty.
	 */
	private boolean handleSetRWProps(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetRWProps", "ENTRY");
		}
		try {
			String propertyString = event.getArgumentValue(2048065);
			String[][] properties = WebEventUtils.parseArgumentValue(propertyString, PROPERTY_TITLES,
					"\u001e", "\u001f", true);
			for (int i = 0; i < properties.length; ++i) {
				String[] parameters = properties[i];
				if (parameters[0].equals("FormattingPatterns") || parameters[0].equals("FormattingBorder")
						|| parameters[1].equals("ZoomFactor")) {
					RWDefinition def = bean.getRWInstance().getDefinition();
					if (def.isMultiLayout()) {
						def.getCurrentLayout().getFormat().setValue(parameters[0], parameters[1], parameters[2]);
						if (parameters[1].equals("ZoomFactor")) {
							RWInstance rwInstance = bean.getRWInstance();
							rwInstance.setDocumentProperty(parameters[0], parameters[1], parameters[2]);
						}
					} else {
						RWInstance rwInstance = bean.getRWInstance();
						rwInstance.setDocumentProperty(parameters[0], parameters[1], parameters[2]);
					}
				} else {
					RWInstance rwInstance = bean.getRWInstance();
					rwInstance.setDocumentProperty(parameters[0], parameters[1], parameters[2]);
				}
			}

			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetRWProps",
						"RETURN");
			}
		}
	}

	/**
	 * Makes the unit in 2048012 the source of the definition's default format. An unknown key
	 * throws.
	 */
	private boolean handleSetAsDefaultProperties(RWBeanImpl bean, WebEvent event)
			throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetAsDefaultProperties",
					"ENTRY");
		}
		try {
			String key = event.getArgumentValue(2048012);

			RWDefinition def = getDefinition(bean);
			RWUnitDef unitDef = def.findUnit(key);
			if (unitDef == null) {
				throw new IllegalArgumentException("Could not find unit with key: " + key);
			}

			def.setDefaultFormat(unitDef);

			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
						"handleSetAsDefaultProperties", "RETURN");
			}
		}
	}

	/**
	 * Copies the format of the one unit on the clipboard to each unit listed in 2048066, split on
	 * commas with spaces trimmed. A clipboard with zero or several units throws before any copy.
	 * An unknown target throws after earlier targets were already updated.
	 */
	private boolean handleCopyFormatting(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCopyFormatting",
					"ENTRY");
		}
		try {
			String objKeysString = event.getArgumentValue(2048066);
			String[] objKeys = WebEventUtils.parseArgumentValue(objKeysString, ",");

			RWClipboard clipboard = getDefinition(bean).getClipboard();
			if (clipboard.size() != 1) {
				throw new IllegalArgumentException("Clipboard shall contain exactly one unit for this action.");
			}
			RWUnitDef clipboardUnit = clipboard.get(0);

			for (int i = 0; i < objKeys.length; i++) {
				String key = objKeys[i].trim();

				RWUnitDef unitDef = getDefinition(bean).findUnit(key);
				if (unitDef == null) {
					throw new IllegalArgumentException("Could not find target unit with key: " + key);
				}

				unitDef.copyFormat(clipboardUnit);
			}

			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCopyFormatting",
						"RETURN");
			}
		}
	}

	/**
	 * Copies a unit into a parent, by default its own parent, and writes Left and Top on the copy
	 * from 2048011 and 2048010. The copy type comes from 2048066. When a position is empty and the
	 * parent key is null, the copy takes the source unit's position plus 3, or 0 if that does not
	 * parse.
	 */
	private boolean handleCopyObject(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCopyObject", "ENTRY");
		}
		try {
			String objKey = event.getArgumentValue(2048012);
			String type = event.getArgumentValue(2048066);

			String parentKey = event.getArgumentValue(2048007);
			String left = event.getArgumentValue(2048011);
			String top = event.getArgumentValue(2048010);

			RWUnitDef unitDef = getDefinition(bean).findUnit(objKey);
			if (unitDef == null) {
				throw new IllegalArgumentException("Could not find unit with key: " + objKey);
			}

			if (StringUtils.isEmpty(parentKey)) {
				parentKey = unitDef.getParent().getKey();
			}

			RWUnitDef newUnitDef = getRWManipulator(bean).copyUnit(objKey, type, parentKey, null);

			if (StringUtils.isEmpty(left) && parentKey == null) {
				String oldPos = unitDef.getFormat().getValue("FormattingPosition", "Left");

				try {
					left = String.valueOf(Integer.parseInt(oldPos) + 3);
				} catch (Exception e) {
					left = "0";
				}
			}

			setPropertyValueWithDependencies(newUnitDef.getFormat(), "FormattingPosition", "Left", left);

			if (StringUtils.isEmpty(top) && parentKey == null) {
				String oldPos = unitDef.getFormat().getValue("FormattingPosition", "Top");

				try {
					top = String.valueOf(Integer.parseInt(oldPos) + 3);
				} catch (Exception e) {
					top = "0";
				}
			}

			setPropertyValueWithDependencies(newUnitDef.getFormat(), "FormattingPosition", "Top", top);

			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCopyObject",
						"RETURN");
			}
		}
	}

	/**
	 * Pastes the units listed in 2048066 (0x1E-separated) into the unit in 2048007. Each pasted
	 * unit gets a default name from its type and key, then its Left and Top are shifted by the
	 * given offsets. If a pasted grid has display mode 2 or 7 or has controls, the changes are
	 * applied and the instance polled once, and the loop stops there.
	 */
	private boolean handlePasteFromClipboard(RWBeanImpl bean, WebEvent event)
			throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handlePasteFromClipboard",
					"ENTRY");
		}
		try {
			String objKeysString = event.getArgumentValue(2048066);
			String top = event.getArgumentValue(2048010);
			String left = event.getArgumentValue(2048011);
			String intoKey = event.getArgumentValue(2048007);
			String[] objKeys = WebEventUtils.parseArgumentValue(objKeysString, "\u001E");
			RWUnitDef[] newUnitDef = getRWManipulator(bean).pasteFromClipboard(intoKey, objKeys);

			setDefaultUnitNames(bean, newUnitDef);

			changePosition(newUnitDef, "Left", left);
			changePosition(newUnitDef, "Top", top);

			for (int i = 0; i < newUnitDef.length; i++) {
				RWUnitDef unit = newUnitDef[i];
				if (unit instanceof RWGridGraphDef) {
					int displayMode = ((RWGridGraphDef) unit).getDisplayMode();
					if (displayMode == 2
							|| displayMode == 7
							|| ((RWGridGraphDef) unit).hasControls()) {
						getRWManipulator(bean).applyChanges();
						(bean.getRWInstance()).pollStatus();
						return handled;
					}
				}
			}
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handlePasteFromClipboard",
						"RETURN");
			}
		}
	}

	/**
	 * Duplicates the panel stacks listed in 2048012, separated by 0x1E. Each copy's key is the
	 * panel-stack name prefix followed by the part of a definition auto key from its first digit.
	 * The offset in 2048171 is parsed in the session's locale, so "1,5" means 1.5 where the comma
	 * is the decimal mark. An unparseable offset throws WebBeanException.
	 */
	private boolean handleDuplicatePanelStack(RWBeanImpl bean, WebEvent event)
			throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleDuplicatePanelStack",
					"ENTRY");
		}
		try {
			String objKeysString = event.getArgumentValue(2048012);
			String offsetString = event.getArgumentValue(2048171);

			float offset = 0;
			NumberFormat numberFormat = NumberFormat.getNumberInstance(
					getObjectsFactory().getIServerSession().getLocale());

			if (StringUtils.isNotEmpty(offsetString)) {
				try {
					offset = numberFormat.parse(offsetString).floatValue();
				} catch (ParseException e) {
					throw new WebBeanException(e);
				}
			}

			String[] objKeys = WebEventUtils.parseArgumentValue(objKeysString, "\u001E");
			String[] newKeys = new String[objKeys.length];

			RWDefinition def = getDefinition(bean);

			for (int i = 0; i < objKeys.length; i++) {
				newKeys[i] = getNamePrefix(bean, 8)
						+ getNameSuffix(def.getAutoKey());
			}
			getRWManipulator(bean).duplicatePanelStacks(objKeys, newKeys, offset);
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
						"handleDuplicatePanelStack", "RETURN");
			}
		}
	}

	/**
	 * Duplicates the panel keyed by 2048117, passing null as the manipulator's second argument.
	 */
	private boolean handleDuplicatePanel(RWBeanImpl bean, WebEvent event)
			throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleDuplicatePanel",
					"ENTRY");
		}
		try {
			String objKey = event.getArgumentValue(2048117);
			RWDefinition def = getDefinition(bean);
			RWUnitDef unitDef = def.findUnit(objKey);
			getRWManipulator(bean).duplicatePanel(unitDef, null);

			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleDuplicatePanel",
						"RETURN");
			}
		}
	}

	/**
	 * Gives every unit in the array a default name from setDefaultUnitName.
	 */
	private void setDefaultUnitNames(RWBeanImpl bean, RWUnitDef[] units) {
		for (int i = 0; i < units.length; i++) {
			setDefaultUnitName(bean, units[i]);
		}
	}

	/**
	 * Names a unit from its type and key: the localized prefix for the type, then the key from its
	 * first digit. For example, a panel keyed W12 becomes the panel prefix followed by "12".
	 */
	private void setDefaultUnitName(RWBeanImpl bean, RWUnitDef unit) {
		String name = getNamePrefix(bean, unit) + getNameSuffix(unit);
		unit.setName(name);
	}

	private String getNameSuffix(RWUnitDef unit) {
		return getNameSuffix(unit.getKey());
	}

	// Returns the part of the key starting at its first digit, or "" if it has none.
	private String getNameSuffix(String key) {
		String suffix = "";
		int pos = -1;
		int l = key.length();
		// For example, "K15" gives "15", "W3b" gives "3b" and "abc" gives "".
		for (int i = 0; i < l; i++) {
			if (Character.isDigit(key.charAt(i))) {
				pos = i;
				break;
			}
		}

		if ((pos >= 0) && (pos < key.length())) {
			suffix = key.substring(pos);
		}
		return suffix;
	}
    
	/**
	 * Fetches a meaningful name for the specified type of section.
	 * @param aBean The bean instance to be used to get localized names
	 * @param aSection The section to lookup
	 * @return the localized name prefix for the unit, or "Unknown"
	 */
	private String getNamePrefix(RWBeanImpl aBean, RWUnitDef aSection) {
		return getNamePrefix(aBean, aSection.getType());		
	}
	
	/**
	 * Fetches a meaningful name for the specified type of unit.
	 * @param aBean The bean instance to be used to get localized names
	 * @param aUnitType The unit type to lookup
	 * @return the localized name prefix for the unit type, or "Unknown"
	 */
	private String getNamePrefix(RWBeanImpl aBean, int aUnitType) {
		String namePrefix = null;
		Integer type = null;
		// Each listed unit type maps to a message ID that is looked up in the display locale.
		// Types not listed, and messages that come back empty, fall back to "Unknown".
		switch (aUnitType) {
			case 8:
				type = -2147481105;
				break;
			case 9:
				type = -2147481104;
				break;
			case 52:
				type = -2147481106;
				break;
			case 101:
				type = -2147481107;
				break;
			case 102:
				type = -2147481109;
				break;
			case 105:
				type = -2147481108;
				break;
			case 106:
				type = -2147481110;
				break;
			case 107:
				type = -2147481102;
				break;
			case 111:
				type = -2147481103;
				break;
		}
		if (type != null) {
			namePrefix = ErrorMsgLib.getAndFormatString(aBean.getSessionInfo().getDisplayLocale(), type.intValue());
		}
		if (StringUtils.isEmpty(namePrefix)) {
			namePrefix = "Unknown";
		}
		return namePrefix;
	}
	 
	/**
	 * Changes the position of a specific unit def.
	 * @param units The units on which to change the position.
	 * @param newPositionKey The key representing the name of the property to change.
	 * @param value The value used to increment/decrement the position, will be parsed according to the default session settings.
	 * @throws WebObjectsException If there is an error accessing rw objects.
	 */
	private void changePosition(RWUnitDef[] units, String newPositionKey, String value) throws WebObjectsException {
		if (StringUtils.isNotEmpty(value)) {
			NumberFormat numFormat = NumberFormat.getNumberInstance(getObjectsFactory().getIServerSession().getLocale());
			try {
				// For example, value "3" on a unit at Left "10" writes 13 formatted in the session
				// locale. A position that fails to parse stops the loop, so earlier units keep
				// their new values and later ones are not moved.
				float change = numFormat.parse(value).floatValue();
				for (int i = 0; i < units.length; i++) {
					String posValStr = units[i].getFormat().getValue("FormattingPosition", newPositionKey);
					float posValFloat;
					posValFloat = numFormat.parse(posValStr).floatValue();
					units[i].getFormat().setValue("FormattingPosition", newPositionKey, numFormat.format(posValFloat + change));
				}
			} catch (ParseException e) {
				// no change, leave original
			}
		}
	}	
	
	/**
	 * Handles copying the specified units to the clipboard.
	 * @param aBean The report bean where the event occurred.
	 * @param aEvent The event with the parameters.
	 * @return a {@link boolean} representing whether the reediting should occur.
	 */
	private boolean handleCopyToClipboard(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException {
		boolean result = true;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCopyToClipboard", "ENTRY");
		}
		try {
			// Grab all of the arguments that we are expecting before we make any modifications.
			String unitKeysStr = aEvent.getArgumentValue(2048012);		
			String[] unitKeys = WebEventUtils.parseArgumentValue(unitKeysStr, "\u001e");
			
			// Perform clipboard copy
			getRWManipulator(aBean).copyToClipboard(unitKeys);
			
			// Apply changes and poll if any copied grid/graph has controls
			RWDefinition rwDef = getDefinition(aBean);
			// One copied grid with controls is enough to apply pending changes and poll, so the
			// loop stops at the first.
			for(int i = 0; i < unitKeys.length; i++) {
				RWUnitDef unitDef = rwDef.findUnit(unitKeys[i]);
				if(unitDef instanceof RWGridGraphDef) {
					RWGridGraphDef controlDef = (RWGridGraphDef) unitDef;
					if(controlDef.hasControls()) {
						getRWManipulator(aBean).applyChanges();
						aBean.getRWInstance().pollStatus();
						break;	
					}
				}
			}			
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCopyToClipboard", "RETURN");
			}
		}
		return result;
	}

	/**
	 * Handles cutting the specified units to the clipboard.
	 * @param aBean The report bean where the event occurred.
	 * @param aEvent The event with the parameters.
	 * @return a {@link boolean} representing whether the reediting should occur.
	 */
	private boolean handleCutToClipboard(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException {
		boolean result = true;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCutToClipboard", "ENTRY");
		}
		try {
			// Grab all of the arguments that we are expecting before we make any modifications.
			String unitKeysStr = aEvent.getArgumentValue(2048012);		
			String[] unitKeys = WebEventUtils.parseArgumentValue(unitKeysStr, "\u001e");
			
			// Unlike copying, cutting does not apply changes or poll afterwards.
			getRWManipulator(aBean).cutToClipboard(unitKeys);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCutToClipboard", "RETURN");
			}
		}
		return result;
	}

	/**
	 * Handles the request to cancel the current request.
	 * @param aBean
	 * @param aEvent
	 */
	private boolean handleCancelRequest(RWBeanImpl aBean, WebEvent aEvent) {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleCancelRequest");
			}
			// The bean's cancel result is returned. processRequest returns right after this
			// handler, so the partial display state is not touched.
			result = aBean.cancelRequest();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleCancelRequest", String.valueOf(result));
			}
		}
		return result;
	}
	
	/**
	 * Handles the request to cancel reprompting the report.
	 * @param aBean
	 * @param aEvent
	 */
	private boolean handleCancelRepromptRequest(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException , WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleCancelRepromptRequest");
			}
			// Calls the same cancelRequest as the plain cancel event.
			result = aBean.cancelRequest();
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleCancelRepromptRequest", String.valueOf(result));
			}
		}
		return result;
	}
	
	/**
	 * Handles adding a line to the report
	 * @param aBean RWBeanImpl
	 * @param aEvent WebEvent
	 * @return true/false
	 */
	private boolean handleAddLine(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException  {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddLine");
			}
			
			String selectedSectionKey = aEvent.getArgumentValue(2048007);
			String newSectionName = aEvent.getArgumentValue(2048012);
			
			RWDefinition rwDef = getDefinition(aBean);
			RWSectionDef section = (RWSectionDef)rwDef.findUnit(selectedSectionKey);
			if (section == null) {
				throw new IllegalArgumentException("Could not find section with key: " + selectedSectionKey);
			}
			
			// A child of kind 105 is created first, then named, positioned, and given the
			// orientation from 2048061 when that is non-empty.
			RWLineDef lineDef = (RWLineDef) section.addChild(105, newSectionName);
			
			// Set the other properties			
			setObjectFieldProperties(aEvent, lineDef);
			setObjectPosition(aEvent, lineDef.getFormat());
		
			// For line we set any special format values
			setPropertyValueWithDependencies(aEvent, 2048061, lineDef.getFormat(), "FormattingLine", "LineOrientation");
			
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddLine", String.valueOf(result));
			}
		}
		return result;
	}



	
	/**
	 * Handles editing the position, size and orientation of the specified line.
	 * @param aBean The report bean where the event occurred.
	 * @param aEvent The web event
	 * @return a {@link boolean} representing whether the reediting should occur.
	 * @throws WebObjectsException
	 * @throws WebBeanException
	 */
	private boolean handleEditLine(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditLine");
			}
			String unitKey = aEvent.getArgumentValue(2048012);
			
			RWDefinition rwDef = getDefinition(aBean);
			RWUnitDef selectedUnit = rwDef.findUnit(unitKey);
			if (selectedUnit == null) {
				throw new IllegalArgumentException("Could not find line with key: " + unitKey);
			}
			if (!(selectedUnit instanceof RWLineDef)) {
				throw new IllegalArgumentException("Key '" + unitKey + "' is not a RWLineDef, but is of type '" + selectedUnit.getType() + "'");
			}
			RWLineDef lineDef = (RWLineDef) selectedUnit;
			
			// Set the positioning
			setPropertyValueWithDependencies(aEvent, 2048010, lineDef.getFormat(), "FormattingPosition", "Top");
			setPropertyValueWithDependencies(aEvent, 2048011, lineDef.getFormat(), "FormattingPosition", "Left");
			setPropertyValueWithDependencies(aEvent, 2048043, lineDef.getFormat(), "FormattingSize", "Width");
			setPropertyValueWithDependencies(aEvent, 2048042, lineDef.getFormat(), "FormattingSize", "Height");
			
			// For line we set any special format values
			setPropertyValueWithDependencies(aEvent, 2048061, lineDef.getFormat(), "FormattingLine", "LineOrientation");
			
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditLine", String.valueOf(result));
			}
		}
		return result;
	}	

	/**
	 * Handles saving the current report to the inbox.
	 * @param aBean
	 * @param aEvent
	 * @return true if the report was saved
	 */
	private boolean handleSaveToInbox(RWBeanImpl aBean, WebEvent aEvent) throws WebBeanException, WebException  {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveToInbox");
			}
			// Grab any arguments that we might need before we make any modifications.
			String messageID = aBean.getMessageID();
			if ((messageID == null) || (messageID.length() == 0))
			{
				WebException exc=new WebException("Missing message ID on the RW Bean");
				Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveToInbox", "EXCEPTION", exc);
				throw exc;
			}	
			// The current state ID goes with the message ID to a new InboxBean that shares this
			// bean's session.
			int interactiveState = aBean.getStateID();
			InboxBean ibBean = (InboxBean)BeanFactory.getInstance().newBean("InboxBean");
			ibBean.setSessionInfo(aBean.getSessionInfo());
			ibBean.saveToInbox(messageID, interactiveState);
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveToInbox", String.valueOf(result));
			}
		}
		return result;
	}
	
	/**
	 * Handles setting the default data set on the document definition.
	 * @param aBean The bean where the default data set should be set
	 * @param aEvent The event with parameters
	 * @return a <code>boolean</code> indicating whether the caller should reedit
	 * @throws WebBeanException
	 * @throws WebObjectsException
	 */
	private boolean handleSetDefaultDataSet(RWBeanImpl aBean, WebEvent aEvent) throws WebBeanException, WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetDefaultDataSet", "ENTRY");
		}
		try {
			String dataSetID = aEvent.getArgumentValue(2048031);
			// Makes the data set in 2048031 the definition's default. Handlers that fall back to
			// the default data set, such as the derived metric ones, then use it.
			getDefinition(aBean).getDataSets().setDefault(dataSetID);
			return true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetDefaultDataSet", "RETURN");
			}
		}
	}
	
	/**
	 * Handles adding a derived metric to a data set.
	 * @param aBean The bean holding the data set
	 * @param aEvent The event with parameters
	 * @return a <code>boolean</code> indicating whether the caller should reedit
	 * @throws WebBeanException
	 * @throws WebObjectsException
	 */
	private boolean handleAddUserDerivedMetric(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddUserDerivedMetric", "ENTRY");
		}
		try {
			String formula = aEvent.getArgumentValue(2048022);
			String dataSetID = aEvent.getArgumentValue(2048031);
			String metricName = aEvent.getArgumentValue(2048021);
			// Macros are treated only when the argument is exactly "1".
			boolean treatMacros = "1".equals(aEvent.getArgumentValue(2048105));
			
			// Fall back to the default data set when none is given
			if (StringUtils.isEmpty(dataSetID)) {
				dataSetID = getDefinition(aBean).getDataSets().getDefault().getSourceObject().getID();
			}
			getRWManipulator(aBean).addDerivedMetricToDataSet(dataSetID, formula, metricName, treatMacros);
			return true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddUserDerivedMetric", "RETURN");
			}
		}
	}
	
	/**
	 * Handles editing a derived metric on a data set.
	 * @param aBean The bean holding the data set
	 * @param aEvent The event with parameters
	 * @return a <code>boolean</code> indicating whether the caller should reedit
	 * @throws WebBeanException
	 * @throws WebObjectsException
	 */
	private boolean handleEditDerivedMetric(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditDerivedMetric", "ENTRY");
		}
		try {
			String metricKey = aEvent.getArgumentValue(2048001);
			String formula = aEvent.getArgumentValue(2048022);
			String metricName = aEvent.getArgumentValue(2048021);
			String dataSetID = aEvent.getArgumentValue(2048031);
			
			// The data set ID may be empty and is passed on unchanged.
			getRWManipulator(aBean).changeDerivedMetric(metricKey, dataSetID, formula, metricName);
			return true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditDerivedMetric", "RETURN");
			}
		}
	}

	/**
	 * Handles formatting of a derived metric on a data set.
	 * @param aBean The bean holding the data set
	 * @param aEvent The event with parameters
	 * @return a <code>boolean</code> indicating whether the caller should reedit
	 * @throws WebBeanException
	 * @throws WebObjectsException
	 */
	private boolean handleFormatDerivedMetric(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleFormatDerivedMetric", "ENTRY");
		}
		try {
			
			String dataSetID = aEvent.getArgumentValue(2048031);
			String metricID = aEvent.getArgumentValue(2048001);
			RWDataSet dataSet;
			if (!StringUtils.isEmpty(dataSetID)) {
				dataSet = getDefinition(aBean).getDataSets().getByKey(dataSetID);
				if (dataSet == null) {
					throw new IllegalArgumentException("Data set ID '" + dataSetID + "' does not correspond to any associated data set");
				}
			}
			else {
				dataSet = getDefinition(aBean).getDataSets().getDefault();
			}
			RWUserMetric userMetric = dataSet.getUserMetrics().get(metricID);
			if (userMetric == null) {
				throw new IllegalArgumentException("Could not find derived metric with key '" + metricID + "'");
			}
			
			WebFormat format = userMetric.getFormat();
			
			// Records here have no unit key: set, name, value. A null value is passed straight to
			// setPropertyValueWithDependencies.
			String[][] properties = WebEventUtils.parseArgumentValue(aEvent.getArgumentValue(2048035), PROPERTY_TITLES, "\u001e", "\u001f", true);
			for (int i = 0; i < properties.length; i++) {
				String[] propertyData = properties[i];
				if (StringUtils.isEmpty(propertyData[0])) {
					throw new IllegalArgumentException("Property set name must be defined for property in " + aEvent.getArgumentValue(2048035));
				}
				if (StringUtils.isEmpty(propertyData[1])) {
					throw new IllegalArgumentException("Property name must be defined for property in " + aEvent.getArgumentValue(2048035));
				}
				setPropertyValueWithDependencies(format, propertyData[0], propertyData[1], propertyData[2]);
			}
			return true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleFormatDerivedMetric", "RETURN");
			}
		}
	}	
	
	/**
	 * Handles removing derived metrics from their data sets.
	 * @param aBean The bean holding the data sets
	 * @param aEvent The event with parameters
	 * @return a <code>boolean</code> indicating whether the caller should reedit
	 * @throws WebBeanException
	 * @throws WebObjectsException
	 */
	private boolean handleRemoveDerivedMetrics(RWBeanImpl aBean, WebEvent aEvent) throws WebBeanException, WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveDerivedMetrics", "ENTRY");
		}
		try {
			String metricIDs = aEvent.getArgumentValue(2048075);
			// Records are split on 0x1E and fields on 0x1F into the two DERIVED_METRIC_TITLES
			// columns. For example, D1 0x1F M1 0x1E 0x1F M2 removes M1 from data set D1 and M2
			// from the default data set.
			ParameterGroupTokenizer metricIDsTokenizer = new ParameterGroupTokenizer(DERIVED_METRIC_TITLES, "\u001e".charAt(0), "\u001f".charAt(0), false);
			metricIDsTokenizer.setData(metricIDs);
			while (metricIDsTokenizer.hasNext()) {
				String[] metricIDPieces = metricIDsTokenizer.next();
				String dataSetID = metricIDPieces[0];
				String metricID = metricIDPieces[1];
				RWDataSet dataSet;
				if (!StringUtils.isEmpty(dataSetID)) {
					dataSet = getDefinition(aBean).getDataSets().getByKey(dataSetID);
					if (dataSet == null) {
						throw new IllegalArgumentException("Data set ID '" + dataSetID + "' does not correspond to any associated data set");
					}
				}
				else {
					dataSet = getDefinition(aBean).getDataSets().getDefault();
				}
				dataSet.getUserMetrics().remove(metricID);
			}
			return true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveDerivedMetrics", "RETURN");
			}
		}
	}
	
	
	/**
	 * Handles adding a shape to the report
	 * @param aBean the report bean.
	 * @param aEvent WebEvent
	 * @return true/false
	 */
	private boolean handleAddShape(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException  {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddShape");
			}
			String unitKey = aEvent.getArgumentValue(2048007);
			String newUnitName = aEvent.getArgumentValue(2048012);
			
			RWDefinition rwDef = getDefinition(aBean);
			RWSectionDef section = (RWSectionDef)rwDef.findUnit(unitKey);
			if (section == null) {
				throw new IllegalArgumentException("Could not find section with key: " + unitKey);
			}
			
			RWShapeDef newUnit = (RWShapeDef) section.addChild(101, newUnitName);		

			// For shape we default the rounded corner property.
			String shapeType = aEvent.getArgumentValue(2048067);
			// Shape type "5" gets rounded corners (-1). Any other value, or no value, turns them
			// off (0).
			if (String.valueOf(5).equals(shapeType)) {
				setPropertyValueWithDependencies(newUnit.getFormat(), "FormattingAppearance", "HasRoundedCorners", "-1");
			}
			else {
				setPropertyValueWithDependencies(newUnit.getFormat(), "FormattingAppearance", "HasRoundedCorners", "0");
			}	
			
			// Set the other properties			
			setObjectFieldProperties(aEvent, newUnit);
			setObjectPosition(aEvent, newUnit.getFormat());
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddShape");
			}
		}
		return result;
	}
	

	/**
	 * Handles editing the specified shape.
	 * @param aBean The report bean where the event occurred.
	 * @param aEvent The web event
	 * @return a {@link boolean} representing whether the reediting should occur.
	 */
	private boolean handleEditShape(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException  {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditShape");
			}
			String unitKey = aEvent.getArgumentValue(2048012);
			String shapeType = aEvent.getArgumentValue(2048067);
			
			RWDefinition rwDef = getDefinition(aBean);
			RWUnitDef selectedUnit = rwDef.findUnit(unitKey);
			if (selectedUnit == null) {
				throw new IllegalArgumentException("Could not find shape with key: " + unitKey);
			}
			if (!(selectedUnit instanceof RWShapeDef)) {
				throw new IllegalArgumentException("Key '" + unitKey + "' is not a RWShapeDef, but is of type '" + selectedUnit.getType() + "'");
			}
			RWShapeDef shapeDef = (RWShapeDef) selectedUnit;
			
			// Update the shape type if one is given
			if (!StringUtils.isEmpty(shapeType)) {
				// A non-numeric shape type throws NumberFormatException before any position is
				// written.
				shapeDef.setShapeType(Integer.parseInt(shapeType));
			}
			
			// Set the positioning
			setPropertyValueWithDependencies(aEvent, 2048010, shapeDef.getFormat(), "FormattingPosition", "Top");
			setPropertyValueWithDependencies(aEvent, 2048011, shapeDef.getFormat(), "FormattingPosition", "Left");
			setPropertyValueWithDependencies(aEvent, 2048043, shapeDef.getFormat(), "FormattingSize", "Width");
			setPropertyValueWithDependencies(aEvent, 2048042, shapeDef.getFormat(), "FormattingSize", "Height");
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditShape");
			}
		}
		return result;
	}	

	/**
	 * Handles the user selecting the choice to fix the state.
	 * @param aBean The report bean where the event occurred.
	 * @param aEvent The web event
	 * @return a {@link boolean} representing whether the reediting should occur.
	 */
	private boolean handleFixState(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException  {
		boolean result = true;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleFixState");
			}
			// Discards the bean's state, and the event always counts as handled.
			aBean.discardState();
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleFixState");
			}
		}
		return result;
	}	
	
	/**
	 * Handles changing the template origin
	 * @param aBean
	 * @param aEvent
	 * @return true once the template has been relinked
	 * @throws WebObjectsException
	 * @throws WebBeanException
	 */
	private boolean handleChangeTemplateOrigin(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException  {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleChangeTemplateOrigin");
			}
			// Grab any arguments that we might need before we make any modifications.
			String gridKey = aEvent.getArgumentValue(2048012);
			String newTemplateID = aEvent.getArgumentValue(2048031);
			boolean retrieveNewMetrics = getBooleanValue(aEvent, 2048158, false);
			// Relinks the grid in 2048012 to the ID in 2048031. When 2048158 is true or "1", new
			// metrics are retrieved as well.
			getRWManipulator(aBean).changeTemplateLinkToDataSet(gridKey, newTemplateID, retrieveNewMetrics);
			return true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleChangeTemplateOrigin");
			}
		}
	}

    /**
     * Sets the available and default view modes on both the instance's media settings and the
     * bean. Each is optional. A non-numeric value becomes a WebException, and because available
     * modes are parsed first, a bad available value stops before the default is touched.
     */
    private boolean handleSetViewMediaSettings(RWBeanImpl rwbeanimpl, WebEvent webevent)
        throws WebObjectsException, WebBeanException, WebException
    {
        boolean result = false;
        try
        {
            try
            {
                String availableModes = webevent.getArgumentValue(2048162);
                String defaultMode = webevent.getArgumentValue(2048163);
                WebViewMediaSettings webviewmediasettings = rwbeanimpl.getRWInstance().getViewMediaSettings();

                if(StringUtils.isNotEmpty(availableModes))
                {
                    int mode = Integer.parseInt(availableModes);
                    webviewmediasettings.setAvailableModes(mode);
                    rwbeanimpl.setAvailableViewModes(mode);
                }
               if (StringUtils.isNotEmpty(defaultMode)) {
            	   int mode = Integer.parseInt(defaultMode);
            	   webviewmediasettings.setDefaultMode(mode);
            	   rwbeanimpl.setDefaultViewMode(mode);
            	}
            } catch(NumberFormatException numberformatexception) {
                WebException webexception = new WebException("Illegal argument", numberformatexception);
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetViewMediaSettings", "EXCEPTION", webexception);
                throw webexception;
            }
            result = true;
            return true;
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetViewMediaSettings", "RETURN", String.valueOf(result));
        }
    }


    /**
     * Adds a grid/graph for a data set. With auto layout (2048098, default true) or the style flag
     * in 2048158, the manipulator builds it in one call with a unique grid name. The bean's style
     * ID is included only for auto layout without that flag. Otherwise addTemplate creates the
     * unit and this method fills its template: metrics go to the metric list, every other
     * working-set object goes onto axis 1, and the data set's user metrics are added before the
     * auto style is applied.
     */
    private boolean handleAddDataSetTemplate(RWBeanImpl rwbeanimpl, WebEvent webevent)
        throws WebObjectsException, WebBeanException, WebException
    {
        try
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddDataSetTemplate");
            RWGridGraphDef rwgridgraphdef;

            String top = webevent.getArgumentValue(2048010);
            String left = webevent.getArgumentValue(2048011);
            String height = webevent.getArgumentValue(2048042);
            String width = webevent.getArgumentValue(2048043);
            String zIndex = webevent.getArgumentValue(2048100);
            String styleKey = webevent.getArgumentValue(2048012);
            boolean autoLayout = getBooleanValue(webevent, 2048098, true);
            boolean dwStyle = getBooleanValue(webevent, 2048158, false);
            if(autoLayout || dwStyle)
            {
                String sectionKey = webevent.getArgumentValue(2048007);
                String dataSetKey = webevent.getArgumentValue(2048031);
                String gridName = getGridName(rwbeanimpl,dataSetKey);
                int gridDomain = getIntValue(webevent, 2048025, -1);
                // Get the style id only when auto layout is on and the dw style is off
                boolean getStyleID = autoLayout && !dwStyle;
        		String styleId =  getStyleID ?  rwbeanimpl.getStyleID(false) : null;
        		getRWManipulator(rwbeanimpl).addTemplateFromDataSet(dataSetKey, styleKey, sectionKey, gridName, left, top, width, height, zIndex, gridDomain, dwStyle, styleId);
            } else {
                rwgridgraphdef = addTemplate(rwbeanimpl, webevent);
                WebTemplate webtemplate = rwgridgraphdef.getViewInstance().getTemplate();
                Enumeration enumeration = rwgridgraphdef.getDataSet().getWorkingSet().getWorkingSetObjects().elements();
                Enumeration elements = rwgridgraphdef.getDataSet().getUserMetrics().elements();
                int position = 1;
                while (enumeration.hasMoreElements()) {
                    WebObjectInfo webobjectinfo1 = (WebObjectInfo)enumeration.nextElement();
                    switch(webobjectinfo1.getType())
                    {
                        case 4:
                            webtemplate.getTemplateMetrics().add(webobjectinfo1);
                            break;

                        default:
                            // Non-metric objects take positions 1, 2, 3 in working-set order. For
                            // example, Region, Revenue, Year with Revenue a metric puts Region at
                            // 1 and Year at 2.
                            webtemplate.add(webobjectinfo1, 1, position++);
                            break;
                    }
                }
                 while(elements.hasMoreElements())
                    rwgridgraphdef.addUserMetric((RWUserMetric)elements.nextElement());

                rwbeanimpl.applyAutoStyle(styleKey, false, true);
            }

            return true;
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddDataSetTemplate");
        }
    }


    /**
     * Returns the data set source's name, or that name with " (n)" appended, where n counts up
     * from 2. For example, with existing grids "Sales" and "Sales (2)" the result is "Sales (3)".
     * The grid key is not checked here, so an unknown data set key fails on the lookup.
     */
    private String getGridName(RWBeanImpl rwbeanimpl, String dataSetKey)
        throws WebBeanException, WebObjectsException
    {
        RWDefinition rwdefinition = getDefinition(rwbeanimpl);
        RWUnitDef testGraphName = null;
        String baseName = rwdefinition.getDataSets().getByKey(dataSetKey).getSourceObject().getName();
        String gridName = baseName;
        int i = 2;
        RWUnitDef[] units = rwdefinition.findUnitsByType(52);
        // Append an increasing counter until the name differs from every existing grid name
        for(int j = 0; j < units.length;)
        {
            testGraphName = units[j];
            if(StringUtils.isEqual(testGraphName.getName(), gridName))
            {
                gridName = baseName + " (" + i + ")";
                ++i;
                j = 0;
            }
            else
            {
                ++j;
            }
        }
        return gridName;
    }


    /**
     * Applies the visualization mode to the settings picked by getVisualizationSettings. Nothing
     * changes when those settings are null.
     */
    private boolean handleSetVisualizationMode(RWBeanImpl rwbeanimpl, WebEvent webevent)
        throws WebBeanException, WebObjectsException
    {
        try {
            WebVisualizationSettings webvisualizationsettings = getVisualizationSettings(rwbeanimpl, webevent);
            if(webvisualizationsettings != null)
                setVisualizationMode(rwbeanimpl, webevent, webvisualizationsettings);
            return true;
        } catch(NumberFormatException numberformatexception) {
            return false;
        }
    }

    /**
     * Updates the picked visualization settings from whichever arguments are present: mode,
     * selected visualization, enabled flag ("1" or "-1" mean enabled) and the comma list of
     * available visualizations. That list replaces the old one, and an empty value just clears it.
     * The file name, metadata properties, image and props follow.
     */
    private boolean handleSetVisualizationProperties(RWBeanImpl rwbeanimpl, WebEvent webevent)
        throws WebBeanException, WebObjectsException
    {
        boolean result = false;
        try
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetVisualizationProperties");
            WebVisualizationSettings webvisualizationsettings = getVisualizationSettings(rwbeanimpl, webevent);
            if(webvisualizationsettings != null)
            {
                setVisualizationMode(rwbeanimpl, webevent, webvisualizationsettings);
                if(webevent.getArgumentValueCount(2048110) > 0)
                    webvisualizationsettings.setSelectedVisualization(webevent.getArgumentValue(2048110));
                if(webevent.getArgumentValueCount(2048112) > 0)
                    webvisualizationsettings.setEnabled("1".equals(webevent.getArgumentValue(2048112)) || "-1".equals(webevent.getArgumentValue(2048112)));
                if(webevent.getArgumentValueCount(2048111) > 0)
                {
                    String availableVisualizations = webevent.getArgumentValue(2048111);
                    webvisualizationsettings.clearList();
                    if(!StringUtils.isEmpty(availableVisualizations))
                    {
                        for(StringTokenizer st = new StringTokenizer(availableVisualizations, ","); st.hasMoreElements(); webvisualizationsettings.addToList((String)st.nextElement()));
                    }
                }
                // With a bean context and a selected visualization, the style of that name
                // supplies a file name from its flashFile parameter, cut after the last slash:
                // "a/b/c.swf" becomes "c.swf". "/c.swf" is kept whole because the slash index must
                // be above 0.
                if(rwbeanimpl.getBeanContext() != null && StringUtils.isNotEmpty(webvisualizationsettings.getSelectedVisualization()))
                {
                    Style style = rwbeanimpl.getBeanContext().getStyleCatalog().getStyles().getStyle(webvisualizationsettings.getSelectedVisualization());
                    if(style != null)
                        try
                        {
                            ActualParameter actualparameter = style.getActualParams().getActualParameter("flashFile");
                            if(actualparameter != null)
                            {
                                String fileName = actualparameter.getValue().toString();
                                if(fileName.lastIndexOf("/") > 0)
                                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                                if(StringUtils.isNotEmpty(fileName))
                                    webvisualizationsettings.setFileName(fileName);
                            }
                        }
                        catch(IllegalArgumentException _ex) { }
                }
                if(webevent.getArgumentValueCount(2048177) > 0)
                    webvisualizationsettings.setIncludeMDProps(webevent.getArgumentValue(2048177));
                if(webevent.getArgumentValueCount(2048211) > 0)
                    webvisualizationsettings.setImage(webevent.getArgumentValue(2048211));
                if(webevent.getArgumentValueCount(2048213) > 0)
                    webvisualizationsettings.setProps(webevent.getArgumentValue(2048213));
            }
                result = true;
                return true;
        } finally {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetVisualizationProperties", String.valueOf(result));
        }
    }


    /**
     * Starts from the document-level settings. A layout ID of "-1" picks the current layout's
     * settings, and another number picks that layout's. A non-numeric ID is logged, and a null
     * layout leaves the document-level settings in place.
     */
    private WebVisualizationSettings getVisualizationSettings(RWBean bean, WebEvent event)
        throws WebBeanException, WebObjectsException
    {
        WebVisualizationSettings webvisualizationsettings = bean.getRWInstance().getVisualizationSettings();
        String layoutId = event.getArgumentValue(2048212);
        if(StringUtils.isNotEmpty(layoutId))
        {
            RWLayoutSectionDef rwlayoutsectiondef = null;
            try
            {
                if("-1".equals(layoutId))
                    rwlayoutsectiondef = bean.getRWInstance().getDefinition().getCurrentLayout();
                else
                    rwlayoutsectiondef = bean.getRWInstance().getDefinition().getLayout(Integer.parseInt(layoutId));
                if(rwlayoutsectiondef != null)
                    webvisualizationsettings = rwlayoutsectiondef.getVisualizationSettings();
            }
                catch(NumberFormatException numberformatexception)
                {
                    Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "getVisualizationSettings", "Incorrect layout ID: " + layoutId, numberformatexception);
                }
        }
        return webvisualizationsettings;
    }


    /**
     * Runs only when 2048109 has a value, and a non-numeric mode becomes 0. With a layout ID the
     * mode goes on the settings; otherwise it becomes the bean's view mode.
     */
    private void setVisualizationMode(RWBeanImpl rwbeanimpl, WebEvent webevent,
        WebVisualizationSettings webvisualizationsettings)
        throws WebBeanException
    {
        if(webevent.getArgumentValueCount(2048109) > 0)
        {
            String modeValue = webevent.getArgumentValue(2048109);
            int mode = 0;
            try { mode = Integer.parseInt(modeValue); } catch (NumberFormatException numberformatexception) {}
            if(StringUtils.isNotEmpty(webevent.getArgumentValue(2048212)))
                webvisualizationsettings.setMode(mode);
            else
                rwbeanimpl.setVisualizationViewMode(mode);
        }
    }


    /**
     * Renames the field from 2048020 only when both the name and the field are present.
     */
    private void setObjectFieldProperties(WebEvent webevent, RWFieldDef rwfielddef)
    {
        String name = webevent.getArgumentValue(2048020);
        if(!StringUtils.isEmpty(name) && rwfielddef != null)
            rwfielddef.setName(name);
    }

    /**
     * Copies name, Top, Left, Height, Width and ZIndex from their arguments into the format,
     * skipping empty ones. Here the name is written as a FormattingAppearance property, while
     * setObjectFieldProperties sets the unit's own name.
     */
    private void setObjectPosition(WebEvent webevent, WebFormat webformat)
        throws WebObjectsException
    {
        setPropertyValueWithDependencies(webevent, 2048020,
             webformat,"FormattingAppearance", "Name");
        setPropertyValueWithDependencies(webevent, 2048010,
             webformat,"FormattingPosition", "Top");
        setPropertyValueWithDependencies(webevent, 2048011,
             webformat,"FormattingPosition", "Left");
        setPropertyValueWithDependencies(webevent, 2048042,
             webformat,"FormattingSize", "Height");
        setPropertyValueWithDependencies(webevent, 2048043,
             webformat,"FormattingSize", "Width");
        setPropertyValueWithDependencies(webevent, 2048100,
             webformat,"FormattingOrder", "ZIndex");
    }

    /**
     * Copies the HTML type, URL, HTML text and alignment into the format, each only when its
     * argument is non-empty.
     */
    private void setHtmlContainerProperties(WebEvent webevent, WebFormat webformat)
        throws WebObjectsException
    {
        setPropertyValueWithDependencies(webevent, 2048161, webformat, "FormattingHTML", "HTMLType");
        setPropertyValueWithDependencies(webevent, 2048141, webformat, "FormattingHTML", "URL");
        setPropertyValueWithDependencies(webevent, 2048142, webformat, "FormattingHTML", "HTMLText");
        setPropertyValueWithDependencies(webevent, 2048099, webformat, "FormattingAlignment", "Horizontal");
    }

    /**
     * Writes the argument only when it is non-empty, so an absent argument never clears a stored
     * value.
     */
    private void setPropertyValueWithDependencies(WebEvent webevent, int i, WebFormat webformat,
        String propertySet, String property)
        throws WebObjectsException
    {
        String value = webevent.getArgumentValue(i);
        if(StringUtils.isNotEmpty(value))
            setPropertyValueWithDependencies(webformat, propertySet, property, value);
    }

    /**
     * Writes a format value, then adjusts the values tied to it. A FillColor write resets
     * FillStyle to "0" where the set has FillStyle. For FormattingWidget, a non-empty RSLPath or
     * ClassName enables the widget (-1), and an empty one disables it (0) only if the other of the
     * two is empty as well. For example, clearing ClassName while RSLPath is set leaves Enable
     * unchanged.
     */
    private void setPropertyValueWithDependencies(WebFormat webformat, String propertySet, String property, String value)
        throws IllegalArgumentException, WebObjectsException,
            UnsupportedOperationException
    {
        webformat.setValue(propertySet, property, value);
        if("FillColor".equals(property) && webformat.hasProperty(propertySet, "FillStyle"))
            webformat.setValue(propertySet, "FillStyle", "0");
        if("FormattingWidget".equals(propertySet) && ("RSLPath".equals(property) || "ClassName".equals(property)))
            if(StringUtils.isEmpty(value))
            {
                if(StringUtils.isEmpty(webformat.getValue(propertySet, "RSLPath".equals(property) ? "ClassName" : "RSLPath")))
                    webformat.setValue(propertySet, "Enable", "0");
            } else
            {
                webformat.setValue(propertySet, "Enable", "-1");
            }
    }

    /**
     * Parses a required integer. Absent or non-numeric values throw WebException naming the
     * argument, and the message says "was empty" even for non-numeric text.
     */
    private int getIntValue(WebEvent webevent, int i)
        throws WebException
    {
        String argumentValue = webevent.getArgumentValue(i);
        try
        {
            return Integer.parseInt(argumentValue);
        }
        catch(NumberFormatException numberformatexception)
        {
            String argumentName = webevent.getArgumentName(i);
            throw new WebException("Required integer argument value for " + argumentName + " was empty");
        }
    }

    /**
     * Parses an optional integer, where absent or non-numeric values give defaultValue. For
     * example, "" with default 1 gives 1.
     */
    private int getIntValue(WebEvent webevent, int i, int defaultValue)
    {
        try
        {
            return Integer.parseInt(webevent.getArgumentValue(i));
        }
        catch(NumberFormatException numberformatexception)
        {
            return defaultValue;
        }
    }

    /**
     * Absent means defaultValue. Present means true only for "true" in any case or "1", so "0",
     * "yes" and "" all give false even when the default is true.
     */
    private boolean getBooleanValue(WebEvent webevent, int i, boolean defaultValue)
    {
        String value = webevent.getArgumentValue(i);
        return value != null ? Boolean.valueOf(value).booleanValue() || "1".equals(value) : defaultValue;
    }

    /**
     * Throws IllegalStateException when the bean has no instance or the instance has no
     * definition, so handlers can use the result without null checks.
     */
    private RWDefinition getDefinition(RWBeanImpl rwbeanimpl)
        throws WebBeanException, WebObjectsException
    {
        RWInstance rwinstance = rwbeanimpl.getRWInstance();
        if(rwinstance == null)
            throw new IllegalStateException("No RWInstance available - please ensure RWBean is configured properly: " + rwbeanimpl.getName());
        if(rwinstance.getDefinition() == null)
            throw new IllegalStateException("Could not obtain definition from RWInstance");
        else
            return rwinstance.getDefinition();
    }

    /**
     * Applies the same instance check as getDefinition before returning the instance's
     * manipulator.
     */
    private RWManipulation getRWManipulator(RWBeanImpl rwbeanimpl)
        throws WebBeanException, WebObjectsException
    {
        if(rwbeanimpl.getRWInstance() == null)
            throw new IllegalStateException("No RWInstance available - please ensure RWBean is configured properly");
        else
            return rwbeanimpl.getRWInstance().getRWManipulator();
    }

    /**
     * Declares RWBean as the component type; processRequest casts the component further, to
     * RWBeanImpl.
     */
    public Class getSupportedWebComponentType()
    {
        return com.ralrerix.web.beans.RWBean.class;
    }

    /**
     * Finds the selector control for an object on a grid. The grid key comes from 2048007 and the
     * object ID from 2048001. The type in 2048009 is read only when the ID is non-empty, and is 0
     * otherwise. With create set, an absent control is added under the key in 2048012. An unknown
     * grid throws, and an absent control without create returns null.
     */
    private RWSelectorControl getRWSelectorControl(RWBeanImpl rwbeanimpl, WebEvent webevent, boolean create)
        throws WebException, WebBeanException, WebObjectsException
    {
        String unitKey = webevent.getArgumentValue(2048007);
        String controlKey = webevent.getArgumentValue(2048012);
        String objectId = webevent.getArgumentValue(2048001);
        int i = 0;
        if(StringUtils.isNotEmpty(objectId))
            i = getIntValue(webevent, 2048009);
        RWGridGraphDef rwgridgraphdef = (RWGridGraphDef)getDefinition(rwbeanimpl).findUnit(unitKey);
        if(rwgridgraphdef == null)
            throw new IllegalArgumentException("Could not find section with key: " + unitKey);
        RWSelectorControl rwselectorcontrol = (RWSelectorControl)rwgridgraphdef.getControl(objectId, i);
        if(rwselectorcontrol == null && create)
            rwselectorcontrol = (RWSelectorControl)rwgridgraphdef.addControl(controlKey, objectId, i);
        return rwselectorcontrol;
    }

    /**
     * Gets or creates the object's selector on a grid. It then sets show-all and the total from
     * their arguments, the total only if the control can use subtotals. Auto-sync becomes 3 when
     * 2048139 is true or "1", else 2. The targets and the data filter mode are set last.
     */
    private boolean handleAddControlToGrid(RWBeanImpl rwbeanimpl, WebEvent webevent)
        throws WebException, WebObjectsException, WebBeanException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddControlToGrid", "ENTRY");
        
        RWSelectorControl rwselectorcontrol;

        try {
            rwselectorcontrol = getRWSelectorControl(rwbeanimpl, webevent, true);
            String showAll = webevent.getArgumentValue(2048125);
            if(StringUtils.isNotEmpty(showAll))
                rwselectorcontrol.setShowAll("1".equals(showAll));
            String subtotal = webevent.getArgumentValue(2048169);
            if(StringUtils.isNotEmpty(subtotal) && rwselectorcontrol.canUseSubtotals())
                rwselectorcontrol.getSubtotals().setShowTotal("1".equals(subtotal));
            rwselectorcontrol.setAutoSyncMode(getBooleanValue(webevent, 2048139, false) ? 3 : 2);

            setControlTargets(webevent, rwselectorcontrol);
            setControlDataFilterMode(webevent,rwselectorcontrol);
            return true;
        } finally {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddControlToGrid", "RETURN");

        }

    }

    /**
     * Removes the object's selector from the grid. Returns false when there is none and the grid
     * is left unchanged.
     */
    private boolean handleRemoveControlFromGrid(RWBeanImpl rwbeanimpl, WebEvent webevent)
        throws WebException, WebObjectsException, WebBeanException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveControlFromGrid", "ENTRY");
        try {
            RWSelectorControl rwselectorcontrol = getRWSelectorControl(rwbeanimpl, webevent, false);
            if(rwselectorcontrol == null) {
                return false;
            } else {
                String unitKey = webevent.getArgumentValue(2048007);
                RWGridGraphDef rwgridgraphdef = (RWGridGraphDef)getDefinition(rwbeanimpl).findUnit(unitKey);
                rwgridgraphdef.removeControl(rwselectorcontrol.getKey());
                return true;
            }
        }  finally {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveControlFromGrid", "RETURN");

        }
    }

    /**
     * Replaces the targets of the control keyed by 2048130 through setControlTargets.
     */
    private boolean handleSetControlTargets(RWBeanImpl rwbeanimpl, WebEvent webevent)
        throws WebException, WebObjectsException, WebBeanException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlTargets", "ENTRY");
        try
        {
            String controlKey = webevent.getArgumentValue(2048130);
            RWControl rwcontrol = getDefinition(rwbeanimpl).findControl(controlKey);
            setControlTargets(webevent, rwcontrol);
            return true;
        } finally {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlTargets", "RETURN");

        }
    }

    /**
     * Makes the control's targets match the requested list. The list is either 0x1E-separated keys
     * in 2048116, each paired with the value at the same place in 2048206, or the repeated values
     * of 2048129 with empty values. Existing targets that were not requested are removed, and
     * requested ones already present are kept untouched. The rest are added after the data filter
     * mode is set.
     */
    private void setControlTargets(WebEvent webevent, RWControl rwcontrol) throws WebObjectsException
    {
         //Determine which targets to add
         Map targetsToAdd = new HashMap();
         String newTargetKeys = webevent.getArgumentValue(2048116);

         if(StringUtils.isNotEmpty(newTargetKeys))
         {
             StringTokenizer keysTok = new StringTokenizer(newTargetKeys, "\u001e");
             String targetValues = webevent.getArgumentValue(2048206);
             StringTokenizer valuesTok = null;
             String defaultValue = "";
             if(StringUtils.isNotEmpty(targetValues))
                 valuesTok = new StringTokenizer(targetValues, "\u001e");
             // The loop body reads the value before the update adds the key, so keys A, B with
             // values 1, 2 map A to 1 and B to 2. Without values every key maps to "". Fewer
             // values than keys make nextToken throw NoSuchElementException.
             for(; keysTok.hasMoreTokens(); targetsToAdd.put(keysTok.nextToken(), defaultValue))
             {
                 if(valuesTok != null)
                     defaultValue = valuesTok.nextToken();
             }

         } else
         {
             int numTargetKeys = webevent.getArgumentValueCount(2048129);
             for(int i = 0; i < numTargetKeys; i++)
             {
                 String key = webevent.getArgumentValue(2048129, i);
                 if(StringUtils.isNotEmpty(key))
                     targetsToAdd.put(key, "");
             }

        }
         // Look for existing targets and remove from map - ones left in map will be added to control
         for(int j = rwcontrol.getTargetCount() - 1; j >= 0; j--)
         {
             // The loop runs from the end so that removing a target does not shift the indexes
             // still to be visited.
             String targetKey = rwcontrol.getTarget(j).getKey();
              if(targetsToAdd.containsKey(targetKey))
                 targetsToAdd.remove(targetKey);
             else
                 rwcontrol.removeTarget(targetKey);
        }
        // Set the data filter mode
        setControlDataFilterMode(webevent, rwcontrol);
        // Add new targets
         for(Iterator iter = targetsToAdd.entrySet().iterator(); iter.hasNext();)
         {
             Map.Entry next = (Map.Entry)iter.next();
             // The map is a HashMap, so new targets are added in no set order.
             rwcontrol.addTarget((String)next.getKey(), (String)next.getValue());
        }
    }

    /**
     * Adds a control unit to a section and configures it. The control type (2048113) is required.
     * The source and targets are set next, then style, orientation, multi-select and show-all when
     * given. For the last two, any value other than "0" means true. The position is set last.
     */
    private boolean handleAddControl(final RWBeanImpl bean, final WebEvent event)
        throws WebObjectsException, WebBeanException, IllegalArgumentException, WebException
    {
        boolean rc = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddControl");

            final String sectionKey = event.getArgumentValue(2048007);
            final String controlKey = event.getArgumentValue(2048012);
            final int controlType = this.getIntValue(event, 2048113);
            final String controlDisplayName = event.getArgumentValue(2048205);

            final RWSectionDef section = (RWSectionDef)this.getDefinition(bean).findUnit(sectionKey);
            if (section == null)
                throw new IllegalArgumentException("Could not find section with key: " + sectionKey);

            final RWControlDef control = section.addControl(controlKey, controlType, controlDisplayName);

            // the source is set before the targets
            this.setControlSource(bean, event, control.getControl());

            this.setControlTargets(event, control.getControl());

            String value = event.getArgumentValue(2048119);
            if (StringUtils.isNotEmpty(value))
                control.setStyle(Integer.parseInt(value));

            if (StringUtils.isNotEmpty(event.getArgumentValue(2048121)))
                this.setPropertyValueWithDependencies(event, 2048121, control.getFormat(), "FormattingSelector", "Orientation"); //$NON-NLS-1$ //$NON-NLS-2$

            value = event.getArgumentValue(2048120);
            if (StringUtils.isNotEmpty(value))
                control.setMultiSelect(!"0".equals(value)); //$NON-NLS-1$

            value = event.getArgumentValue(2048125);
            if (StringUtils.isNotEmpty(value))
                control.setShowAll(!"0".equals(value)); //$NON-NLS-1$

            this.setObjectPosition(event, control.getFormat());

            rc = true;
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
        		Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddControl", String.valueOf(rc)); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return rc;
    }

    /**
     * Sets the style of the control unit in 2048130 to the required integer in 2048119.
     */
    private boolean handleSetControlStyle(final RWBeanImpl bean, final WebEvent event)
        throws WebException, WebObjectsException, WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlStyle", "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            final int style = this.getIntValue(event, 2048119);

            final RWControlDef control = (RWControlDef)this.getDefinition(bean).findUnit(controlKey);

            control.setStyle(style);
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
        		Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlStyle", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
    }

    /**
     * Sets the control type of the unit in 2048130 from the required integer in 2048113.
     */
    private boolean handleSetControlType(final RWBeanImpl bean, final WebEvent event)
        throws WebException, WebObjectsException, WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlType", "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            final int controlType = this.getIntValue(event, 2048113);

            final RWControlDef control = (RWControlDef)this.getDefinition(bean).findUnit(controlKey);

            control.setControlType(controlType);
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
        		Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlType", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
    }

    /**
     * Multi-select is on only for "true" or "1", and an absent value means off. handleAddControl
     * turns it on for any value but "0".
     */
    private boolean handleSetControlMultiSelect(final RWBeanImpl bean, final WebEvent event)
            throws WebException, WebObjectsException, WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlMultiSelect",  "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            final boolean multiSelect = this.getBooleanValue(event, 2048120, false);

            final RWControlDef control = (RWControlDef)this.getDefinition(bean).findUnit(controlKey);

            control.setMultiSelect(multiSelect);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlMultiSelect", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
    }

    /**
     * Show-all is on only for "true" or "1", and an absent value means off.
     */
    private boolean handleSetControlShowAll(final RWBeanImpl bean, final WebEvent event)
            throws WebException, WebObjectsException, WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlShowAll", "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            final boolean showAll = this.getBooleanValue(event, 2048125, false);

            final RWControlDef control = (RWControlDef)this.getDefinition(bean).findUnit(controlKey);

            control.setShowAll(showAll);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlShowAll", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
    }

    /**
     * Auto-sync maps to mode 3 when 2048139 is true or "1" and to mode 2 otherwise, the same
     * mapping handleAddControlToGrid uses.
     */
    private boolean handleSetControlAutoSync(final RWBeanImpl bean, final WebEvent event)
            throws WebException, WebObjectsException, WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlAutoSync", "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            final boolean autoSync = this.getBooleanValue(event, 2048139, false);

            final RWControlDef control = (RWControlDef)this.getDefinition(bean).findUnit(controlKey);

            control.setAutoSyncMode(autoSync ? 3 : 2);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlAutoSync", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
    }

    /**
     * An empty alias is stored as null, not as an empty string.
     */
    private boolean handleSetControlAllAlias(final RWBeanImpl bean, final WebEvent event)
            throws WebException, WebObjectsException, WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlAllAlias", "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            final String allAlias = event.getArgumentValue(2048134);

            final RWControlDef control = (RWControlDef)this.getDefinition(bean).findUnit(controlKey);

            if (StringUtils.isNotEmpty(allAlias))
                control.setAllAlias(allAlias);
            else
                control.setAllAlias(null);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlAllAlias", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
    }

    /**
     * The mouse-over action defaults to 0 when absent or non-numeric.
     */
    private boolean handleSetControlMouseOverAction(final RWBeanImpl bean, final WebEvent event)
            throws WebException, WebObjectsException, WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlMouseOverAction", "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            final int mouseOverAction = this.getIntValue(event, 2048136, 0);

            final RWControlDef control = (RWControlDef)this.getDefinition(bean).findUnit(controlKey);

            control.setMouseOverAction(mouseOverAction);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlMouseOverAction", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
    }

    /**
     * Finds the control by its ID through findControl and hands it to setControlSource.
     */
    private boolean handleSetControlSource(final RWBeanImpl bean, final WebEvent event)
    	throws WebException, WebObjectsException, WebBeanException
	{
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlSource", "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            final RWControl control = this.getDefinition(bean).findControl(controlKey);
            this.setControlSource(bean, event, control);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlSource", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
	}

    /**
     * Sets the source object of an element selector. Non-selectors and an empty source key
     * (2048114) leave the control as it is; otherwise the type in 2048115 is required. Data sets
     * are searched in order and the first working set holding the object supplies it. When none
     * holds it, the source is set to null.
     */
    private void setControlSource(final RWBeanImpl bean, final WebEvent event, RWControl control)
    	throws WebObjectsException, WebException, WebBeanException
	{
        if (!(control instanceof RWElementSelector))
            // ignore non selectors
            return;

        final String sourceKey = event.getArgumentValue(2048114);
        if (StringUtils.isEmpty(sourceKey))
            // nothing to set
            return;

        final int type = this.getIntValue(event, 2048115);

        WebObjectInfo source = null;

        final RWDataSets sets = this.getDefinition(bean).getDataSets();
        for (int i = 0, size = sets.size(); i < size; i++)
        {
        	WebWorkingSet ws = sets.get(i).getWorkingSet();
        	try
        	{
        		source = ws.getObject(sourceKey, type);
        		break;
        	}
        	catch (IllegalArgumentException e)
        	{
        		// not in this data set, try the next one
        	}
        }

        ((RWElementSelector)control).setSource(source);
	}

	/**
	 * Adds a panel stack under a section together with its first panel. The panel gets a default
	 * name and becomes current, and the stack is positioned from the event.
	 */
	private boolean handleAddPanelStack(final RWBeanImpl bean, final WebEvent event)
        throws WebObjectsException, WebBeanException
    {
        boolean rc = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddPanelStack"); //$NON-NLS-1$  //$NON-NLS-2$

            final String sectionKey = event.getArgumentValue(2048007);
            final String panelStackKey = event.getArgumentValue(2048012);
            final String panelKey = event.getArgumentValue(2048117);

            final RWSectionDef section = (RWSectionDef)this.getDefinition(bean).findUnit(sectionKey);
            if (section == null)
                throw new IllegalArgumentException("Could not find section with key: " + sectionKey);

            // 8: panel stack, 9: panel
            final RWPanelStackDef panelStack = (RWPanelStackDef)section.addChild(8, panelStackKey);
            final RWUnitDef panel = panelStack.addChild(9, panelKey);

            this.setDefaultUnitName(bean, panel);

            panelStack.setCurrentPanel(panelKey);

            this.setObjectPosition(event, panelStack.getFormat());

            rc = true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddPanelStack", String.valueOf(rc)); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return rc;
    }

    /**
     * Adds a panel right after the current one: before the current panel's next sibling, or at the
     * end when the current panel is last. The new panel gets a default name and becomes current.
     * For example, panels P1, P2, P3 with P1 current give P1, new, P2, P3.
     */
    private boolean handleAddPanel(final RWBeanImpl bean, final WebEvent event)
        throws WebObjectsException, WebBeanException
    {
        boolean rc = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddPanel"); //$NON-NLS-1$  //$NON-NLS-2$

            final String panelStackKey = event.getArgumentValue(2048007);
            final String panelKey = event.getArgumentValue(2048117);

            final RWPanelStackDef panelStack = (RWPanelStackDef)this.getDefinition(bean).findUnit(panelStackKey);
            if (panelStack == null)
                throw new IllegalArgumentException("Could not find panel stack with key: " + panelStackKey);

            RWUnitDef panel = !panelStack.getCurrentPanel().isLast() ?
                    panelStack.addChild(9, panelKey, panelStack.getCurrentPanel().nextSibling().getKey()) :
                    panelStack.addChild(9, panelKey);

            this.setDefaultUnitName(bean, panel);

            panelStack.setCurrentPanel(panelKey);

            rc = true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddPanel", String.valueOf(rc)); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return rc;
    }

    /**
     * Switches the visible panel and keeps partial display. With 2048137 set, the manipulator
     * switches through that key. Otherwise the stack in 2048007 must exist and is changed
     * directly. Comma-separated keys in 2048178 are queued for redisplay.
     */
    private boolean handleSetCurrentPanel(final RWBeanImpl bean, final WebEvent event)
        throws WebObjectsException, WebBeanException
    {
        boolean rc = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetCurrentPanel"); //$NON-NLS-1$  //$NON-NLS-2$

            partialDisplayEvent = true;

            final String panelStackKey = event.getArgumentValue(2048007);
            final String panelKey = event.getArgumentValue(2048117);

            final String panelToTrack = event.getArgumentValue(2048137);

            final String coposite = event.getArgumentValue(2048178);

            if (StringUtils.isNotEmpty(panelToTrack))
                this.getRWManipulator(bean).setCurrentPanel(panelToTrack, panelKey);
            else
            {
                final RWPanelStackDef panelStack = (RWPanelStackDef)this.getDefinition(bean).findUnit(panelStackKey);
                if (panelStack == null)
                    throw new IllegalArgumentException("Could not find panel stack with key: " + panelStackKey);

                panelStack.setCurrentPanel(panelKey);
            }

            if (StringUtils.isNotEmpty(coposite))
            {
                final StringTokenizer tokenizer = new StringTokenizer(coposite, ",");
                while (tokenizer.hasMoreTokens())
                    bean.addPartialDisplayUnit(tokenizer.nextToken());
            }

            rc = true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetCurrentPanel", String.valueOf(rc)); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return rc;
    }

    /**
     * Moves a panel one place within its stack and keeps it current. "0" in 2048118 moves it left
     * by moving it with its previous sibling's key as the reference. Any other value moves it
     * right by moving its next sibling with this panel's key as the reference.
     */
    private boolean handleMovePanel(final RWBeanImpl bean, final WebEvent event)
            throws WebObjectsException, WebBeanException
    {
        boolean rc = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleMovePanel"); //$NON-NLS-1$  //$NON-NLS-2$

            final String panelStackKey = event.getArgumentValue(2048007);
            final String panelKey = event.getArgumentValue(2048117);
            final String direction = event.getArgumentValue(2048118);

            final RWPanelStackDef panelStack = (RWPanelStackDef)getDefinition(bean).findUnit(panelStackKey);
            final RWUnitDef panel = getDefinition(bean).findUnit(panelKey);
            if (panelStack == null)
                throw new IllegalArgumentException("Could not find panel stack with key: " + panelStackKey);
            if (panel == null)
                throw new IllegalArgumentException("Could not find panel with key: " + panelKey);

            if ("0".equals(direction)) //$NON-NLS-1$
            { // move left
                final String target = panel.prevSibling().getKey();
                this.getRWManipulator(bean).moveUnit(panelKey, panelStackKey, target);
            }
            else
            { // move right
                String target = panel.nextSibling().getKey();
                this.getRWManipulator(bean).moveUnit(target, panelStackKey, panelKey);
            }

            panelStack.setCurrentPanel(panelKey);

            rc = true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleMovePanel",  String.valueOf(rc)); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return rc;
    }

    /**
     * Sets where the next block starts from the Y position in 2048165. A non-numeric value throws
     * WebException, and an absent one changes nothing.
     */
    private boolean handleIncrementalFetch(final RWBeanImpl bean, final WebEvent event)
            throws WebException, WebBeanException
    {
        boolean rc = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleIncrementalFetch"); //$NON-NLS-1$  //$NON-NLS-2$

            final String inputY = event.getArgumentValue(2048165);
            final RWIncrementalFetchSettings ifSettings;
            if (StringUtils.isNotEmpty(inputY))
            {
                ifSettings = bean.getRWInstance().getIncrementalFetchSettings();
                try
                {
                    ifSettings.setBlockBegin(Integer.parseInt(inputY));
                }
                catch(NumberFormatException e)
                {
                    final WebException e2 = new WebException("Illegal value for Y position " + inputY, e);
                    Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleIncrementalFetch", "EXCEPTION", e2); //$NON-NLS-1$  //$NON-NLS-2$
                    throw e2;
                }
            }

            rc = true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleIncrementalFetch", String.valueOf(rc)); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return rc;
    }

    /**
     * Updates the group-by key, the enabled flag (any value but "0" is on) and the block count,
     * each only when its argument is non-empty. A non-numeric block count throws
     * NumberFormatException.
     */
    private boolean handleIncrementalFetchSettings(final RWBeanImpl bean, final WebEvent event)
            throws WebException, WebBeanException, WebObjectsException
    {
        boolean rc = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleIncrementalFetchSettings"); //$NON-NLS-1$  //$NON-NLS-2$

            final RWIncrementalFetchSettings ifSettings = bean.getRWInstance().getIncrementalFetchSettings();

            String value = event.getArgumentValue(2048167);
            if (StringUtils.isNotEmpty(value))
                ifSettings.setGBKey(value);

            value = event.getArgumentValue(2048166);
            if (StringUtils.isNotEmpty(value))
                ifSettings.setEnabled(!"0".equals(value)); //$NON-NLS-1$

            value = event.getArgumentValue(2048168);
            if (StringUtils.isNotEmpty(value))
                ifSettings.setBlockCount(Integer.parseInt(value));

            rc = true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleIncrementalFetchSettings", String.valueOf(rc)); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return rc;
    }

    /**
     * Clears the hyperlinks of the field in the event. Returns false when the key does not name a
     * field that holds hyperlinks.
     */
    private boolean handleClearHyperLinks(final RWBeanImpl bean, final WebEvent event)
            throws WebBeanException, WebObjectsException, WebException
    {
        final WebHyperLinkContainer hlc = this.getHyperLinkContainer(bean, event);
        if (hlc != null)
        {
            new HyperLinksEventHandlerHelper(hlc, event).clear();
            this.checkAndApply(bean, event);
            return true;
        }

        return false;
    }

    /**
     * Edits all hyperlinks of the field through the helper, with the same false result when there
     * is no hyperlink container.
     */
    private boolean handleEditHyperLinks(final RWBeanImpl bean, final WebEvent event)
            throws WebBeanException, WebObjectsException, WebException
    {
        final WebHyperLinkContainer hlc = this.getHyperLinkContainer(bean, event);
        if (hlc != null)
        {
            new HyperLinksEventHandlerHelper(hlc, event).editHyperLinks();
            this.checkAndApply(bean, event);
            return true;
        }

        return false;
    }

    /**
     * Edits a single hyperlink. The helper receives the session's objects factory to resolve what
     * the link points to.
     */
    private boolean handleEditHyperLink(final RWBeanImpl bean, final WebEvent event)
            throws WebObjectsException, IllegalArgumentException, WebBeanException, WebException
    {
        final WebHyperLinkContainer hlc = this.getHyperLinkContainer(bean, event);
        if (hlc != null)
        {
            new HyperLinksEventHandlerHelper(hlc, event).editHyperLink(bean.getSessionInfo().getFactory());
            this.checkAndApply(bean, event);
            return true;
        }

        return false;
    }

    private void checkAndApply(final RWBeanImpl bean, final WebEvent event)
        throws WebBeanException
    {
        // no action is taken here
    }

	/**
	 * Returns the field from getField when it holds hyperlinks. Returns null when the lookup fails
	 * with any of its checked exceptions or when the field is of another kind.
	 */
	private WebHyperLinkContainer getHyperLinkContainer(RWBeanImpl bean,
			WebEvent evt) {
		RWFieldDef container = null;
		try {
			container = this.getField(bean, evt);
		} catch (WebObjectsException e) {
		} catch (WebBeanException e) {
		} catch (WebException e) {
		}
		return (container != null && container instanceof WebHyperLinkContainer) ? (WebHyperLinkContainer) container
				: null;
	}

	/**
	 * Adds a hyperlink to the field named in the event, and returns false when that field cannot
	 * hold hyperlinks.
	 */
	private boolean handleAddHyperLink(RWBeanImpl bean, WebEvent evt)
			throws WebObjectsException, WebBeanException,
			WebException
	{
		boolean handled = false;

		WebHyperLinkContainer container = getHyperLinkContainer(bean, evt);
		if (container != null) {
			HyperLinksEventHandlerHelper helper = new HyperLinksEventHandlerHelper(
					container, evt);
			helper.addHyperLink(bean.getSessionInfo().getFactory());
			this.checkAndApply(bean, evt);
			handled = true;
		}

		return handled;
	}

	/**
	 * Reorders the control group-bys of the unit in 2048012. 2048172 lists moves as key!dir pairs
	 * separated by commas, where dir "2" moves down and anything else moves up. When that is
	 * empty, 2048173 gives the whole new order as keys separated by "!".
	 */
	private boolean handleReorderControlGroupBy(RWBeanImpl bean, WebEvent evt)
			throws WebBeanException, WebObjectsException
	{
		boolean handled = false;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(
							RWEventHandlerImpl.class.getName(),
							"handleReorderControlGroupBy"); //$NON-NLS-1$
		}
		/* ----- ENTRY POINT ----- */
		try {
			String unitKey = evt.getArgumentValue(2048012);
			RWControlGroupBys items = getDefinition(bean).findUnit(unitKey)
					.getElementControlGroupBys();
			String IDPairString = evt.getArgumentValue(2048172), key, movePairString;
			if (StringUtils.isNotEmpty(IDPairString)) {
				StringTokenizer stMovedS = new StringTokenizer(IDPairString, ",");
				while (stMovedS.hasMoreTokens()) { // format of IDPairString is:
													// key!upordown,key2!upordown
					movePairString = stMovedS.nextToken();
					StringTokenizer stkeyedPair = new StringTokenizer(
							movePairString, "!"); //$NON-NLS-1$
					key = stkeyedPair.nextToken();
					if (stkeyedPair.nextToken().equals(
							String.valueOf(2))) {
						items.moveDown(key);
					} else {
						items.moveUp(key);
					}
				}
			} else {
				// Only the new sequence of the IDs as newStr is given, we have
				// to deduce the move direction from that
				key = evt.getArgumentValue(2048173);
				// For each key in the new order, counts the items between its target place and its
				// current place and moves it up that many times. For example, items A, B, C with
				// new order C!A!B: C is two places below index 0 and moves up twice to give C, A,
				// B; A and B are then already in place.
				String[] allGBKeys = key.split("!");
				int i, j;
				for (i = 0; i < allGBKeys.length; i++) {
					key = allGBKeys[i];
					int moveUpCount = 0;
					// Empty keys, as in "A!!B", are skipped but still use up an index.
					if (StringUtils.isEmpty(key)) {
						continue;
					}
					for (j = i; j < items.size(); j++) {
						if (key.equals(items.get(j).getKey())) {
							break;
						} else {
							moveUpCount++;
						}
					}
					for (j = 1; j <= moveUpCount; j++) {
						items.moveUp(key);
					}
				}
			}

			handled = true;

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(RWEventHandlerImpl.class.getName(),
						"handleReorderControlGroupBy", String.valueOf(handled)); //$NON-NLS-1$
			}
		}
		return handled;
	}

	/**
	 * Handler for the grid incremental fetch event
	 */
	private boolean handleGridIncrementalFetch(RWBeanImpl bean, WebEvent evt)
			throws WebBeanException, WebObjectsException
	{
		partialDisplayEvent = true;
		String sUnitKey = evt.getArgumentValue(2048012);
		// Top row, top column, visible rows and visible columns are all required. A missing one
		// throws NumberFormatException, which processRequest does not wrap.
		int iTopRow = Integer.parseInt(evt
				.getArgumentValue(2048181));
		int iTopCol = Integer.parseInt(evt
				.getArgumentValue(2048179));
		int iVisibleRows = Integer.parseInt(evt
				.getArgumentValue(2048182));
		int iVisibleCols = Integer.parseInt(evt
				.getArgumentValue(2048180));
		bean.getRWInstance()
				.setGridIncrementalFetch(sUnitKey, iTopRow, iTopCol,
						iVisibleRows, iVisibleCols);
		bean.addPartialDisplayUnit(sUnitKey);
		return true;
	}

	/**
	 * Finds which number format change the form asks for and applies it to
	 * the unit.
	 */
	private boolean handleNumberFormat(RWBeanImpl bean, WebEvent evt)
			throws WebException, WebBeanException, WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] oParams = { evt, bean, keys };
			Log.logger.entering(RWEventHandlerImpl.class.getName(),
					"handleNumberFormat", oParams); //$NON-NLS-1$
		}

		try {
			// Look to the request keys and determine which type of editor was
			// launched from the current form.
			if (keys.getValue(evt.getArgumentName(2048184)) != null) {
				// The form field names come from the event's argument names and are checked
				// against the stored request keys in a fixed order: 2048184, 2048185, 2048186,
				// then 2048183. The first one present chooses the change, and if none is present
				// the method returns false.
				return processNumberFormatting(bean, evt,
						2048184);
			} else if (keys
					.getValue(evt.getArgumentName(2048185)) != null) {
				return processNumberFormatting(bean, evt,
						2048185);
			} else if (keys.getValue(evt.getArgumentName(2048186)) != null) {
				return processNumberFormatting(bean, evt,
						2048186);
			} else if (keys.getValue(evt
					.getArgumentName(2048183)) == null) {
				return false;
			} else {
				return processNumberFormatting(bean, evt,
						2048183);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(RWEventHandlerImpl.class.getName(),
						"handleNumberFormat"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Builds a number format for the unit in 2048012 from its current FormattingNumber values,
	 * changes some of them according to the chosen type, and writes them through a built
	 * set-unit-properties event. The form value in 2048183 is used only by the decimal-places
	 * type. The method returns false after the write.
	 */
	private boolean processNumberFormatting(RWBeanImpl bean, WebEvent evt,
			int iNumberFormatType) throws WebBeanException, WebObjectsException, WebException
	{
		String sUnitKey = evt.getArgumentValue(2048012);
		WebFormat oFormat = this.getDefinition(bean).findUnit(sUnitKey).getFormat();
		String sNewValue = keys.getValue(evt.getArgumentName(2048183));
		String sGroup = "FormattingNumber";
		String sCategory = GridWebFormatHelper.getPropertyValue(oFormat,
				sGroup, "Category", String
						.valueOf(0));
		String sThousandsSeparator = GridWebFormatHelper.getPropertyValue(
				oFormat, sGroup, "ThousandSeparator",
				String.valueOf(0));
		// A stored "-1" thousands separator is turned into "1" before it is reused.
		if (sThousandsSeparator.length() > 1
				&& "-1"
						.equals(sThousandsSeparator))
			sThousandsSeparator = "1";
		String sDecimalPlaces = GridWebFormatHelper.getPropertyValue(oFormat,
				sGroup, "DecimalPlaces", "0"); //$NON-NLS-1$
		// The default currency symbol comes from a localized message.
		String sCurrencySymbol = GridWebFormatHelper.getPropertyValue(oFormat,
				sGroup, "CurrencySymbol", bean
						.getBeanContext().getMessages().getString("mstrWeb.2369")); //$NON-NLS-1$
		String sCurrencyPosition = GridWebFormatHelper.getPropertyValue(
				oFormat, sGroup, "CurrencyPosition",
				String.valueOf(0));
		String sNegativeFormat = GridWebFormatHelper.getPropertyValue(oFormat,
				sGroup, "NegativeNumbers", String
						.valueOf(1));
		switch (iNumberFormatType) {
		case 2048184:
			sCategory = String.valueOf(1);
			sThousandsSeparator = String
					.valueOf(1);
			sCurrencyPosition = String
					.valueOf(0);
			sDecimalPlaces = bean.getBeanContext().getMessages()
					.getString("mstrWeb.2472"); //$NON-NLS-1$
			break;
		case 2048185:
			sCategory = String.valueOf(4);
			sThousandsSeparator = String
					.valueOf(0);
			sDecimalPlaces = "0"; //$NON-NLS-1$
			sNegativeFormat = String
					.valueOf(1);
			break;
		case 2048186:
			sNegativeFormat = String
					.valueOf(1);
			sThousandsSeparator = String
					.valueOf(1);
			sCategory = String.valueOf(0);
			break;
		case 2048183:
			// The form value is added to the current decimal places and the result is kept within
			// 0 to 10. For example, 2 with +1 gives 3, 9 with +3 gives 10, and 1 with -2 gives 0.
			// A non-numeric form value counts as 0.
			int iVal = this.fixInt(sNewValue, 0);
			iVal += this.fixInt(sDecimalPlaces, 0);

			if (iVal < 0)
				sDecimalPlaces = "0"; //$NON-NLS-1$
			else if (iVal > 10)
				sDecimalPlaces = "10"; //$NON-NLS-1$
			else
				sDecimalPlaces = String.valueOf(iVal);

			// Category "8" becomes "0" when the decimal places change.
			if (sCategory
					.equals(String.valueOf(8)))
				sCategory = String
						.valueOf(0);
			break;
		}
		final String sFormat = GridWebFormatHelper.constructNumberFormat(
				sCategory, sThousandsSeparator, sDecimalPlaces, sCurrencySymbol,
				sCurrencyPosition, sNegativeFormat, "");
		WebEvent unitPropsEvent = null;

		unitPropsEvent = this.buildUnitNumberFormatEvent(bean, sUnitKey,
				iNumberFormatType, sCategory, sCurrencySymbol,
				sCurrencyPosition, sDecimalPlaces, sNegativeFormat,
				sThousandsSeparator, sFormat);
		// Goes through the set-unit-properties handler so the same record checks and
		// dependent-value rules apply.
		this.handleSetUnitProps(bean, unitPropsEvent);
		return false;
	}

	/**
	 * Fills the bean's set-unit-properties event with records in the KEYED_PROPERTY_TITLES layout.
	 * The first record carries unit key, FormattingNumber, name and value. Each later record
	 * starts with 0x1E and two empty 0x1F-separated fields, leaving unit key and set for the
	 * parser's inherit flags. Which fields are written depends on the type, and Category and
	 * Format always come last. Returns null when the component is not an RWBean or lacks the
	 * event.
	 */
	private WebEvent buildUnitNumberFormatEvent(WebComponent oComp,
			String sUnitKey, int iNumberFormatType, String sCategory,
			String sCurrencySymbol, String sCurrencyPosition,
			String sDecimalPlaces, String sNegativeFormat,
			String sThousandsSeparator, String sFormat)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] oParams = { oComp, sUnitKey,
					String.valueOf(iNumberFormatType), sCategory, sCurrencySymbol,
					sCurrencyPosition, sDecimalPlaces, sNegativeFormat,
					sThousandsSeparator, sFormat };
			Log.logger.entering(RWEventHandlerImpl.class.getName(),
					"buildUnitNumberFormatEvent", oParams); //$NON-NLS-1$
		}
		WebEvent evt = null;
		if (oComp instanceof RWBean) {
			evt = ((RWBean) oComp).getWebEvent(2048009);
			if (evt != null) {
				final String sRecordSep = "\u001e";
				final String sFieldSep = "\u001f";
				final String sSubFieldSep = sRecordSep + sFieldSep + sFieldSep;
				StringBuffer sb = new StringBuffer();
				// First field is the unitkey
				sb.append(sUnitKey);
				sb.append(sFieldSep);
				// Next field is the property type
				sb.append("FormattingNumber");
				sb.append(sFieldSep);
				/* Then the subfields: */
				switch (iNumberFormatType) {
				case 2048184:
					sb.append("CurrencyPosition").append(sFieldSep).append(
							sCurrencyPosition);
					sb.append(sSubFieldSep);
					sb.append("CurrencySymbol").append(sFieldSep).append(
							sCurrencySymbol);
					sb.append(sSubFieldSep);
					sb.append("DecimalPlaces").append(sFieldSep).append(
							sDecimalPlaces);
					sb.append(sSubFieldSep);
					sb.append("NegativeNumbers").append(sFieldSep).append(
							sNegativeFormat);
					sb.append(sSubFieldSep);
					sb.append("ThousandSeparator").append(sFieldSep).append(
							sThousandsSeparator);
					break;
				case 2048186:
					sb.append("ThousandSeparator").append(sFieldSep).append(
							sThousandsSeparator);
					break;
				case 2048185:
					sb.append("DecimalPlaces").append(sFieldSep).append(
							sDecimalPlaces);
					sb.append(sSubFieldSep);
					sb.append("NegativeNumbers").append(sFieldSep).append(
							sNegativeFormat);
					break;
				case 2048183:
					sb.append("DecimalPlaces").append(sFieldSep).append(
							sDecimalPlaces);
					break;
				}
				// For the thousands type, the full value reads unit key, FormattingNumber,
				// ThousandSeparator, 1; then empty, empty, Category, 0; then empty, empty, Format
				// and the built format string.
				sb.append(sSubFieldSep);
				sb.append("Category").append(sFieldSep).append(
						sCategory);
				sb.append(sSubFieldSep);
				sb.append("Format").append(sFieldSep).append(
						sFormat);
				// Overwrites the property argument of the event the bean returned, and that event
				// is then handed to handleSetUnitProps.
				evt.setArgumentValue(2048035, sb.toString());
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(RWEventHandlerImpl.class.getName(),
					"buildUnitNumberFormatEvent", evt); //$NON-NLS-1$
		}
		return evt;
	}

	/**
	 * Parses an integer, logging the failure and returning iDef when it does not parse. Unlike
	 * getIntValue, a bad value here is not an error.
	 */
	private int fixInt(final String sInt, final int iDef) throws WebException {
		try {
			return Integer.parseInt(sInt);
		} catch (NumberFormatException e) {
			Log.logger.logp(Level.SEVERE, RWEventHandlerImpl.class.getName(),
					"fixInt", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return iDef;
	}
	
	/**
	 * Applies the data filter mode in 2048187 to the control unit named by 2048130.
	 */
	private boolean handleSetControlDataFilterMode(RWBeanImpl bean, WebEvent evt)
			throws WebObjectsException, WebBeanException
	{
		String unitKey = evt.getArgumentValue(2048130);
		setControlDataFilterMode(evt, ((RWControlDef)getDefinition(
				bean).findUnit(unitKey)).getControl());
		
		return true;
	}
	
	/**
	 * Only element selectors take a data filter mode. Other controls and an empty argument leave
	 * it unchanged, and a non-numeric value throws NumberFormatException.
	 */
	private void setControlDataFilterMode(WebEvent evt, RWControl control) {
		
		if(control instanceof RWElementSelector) {
			String dataFilterMode = evt.getArgumentValue(2048187);
			if(StringUtils.isNotEmpty(dataFilterMode)) {
				int mode = Integer.parseInt(dataFilterMode);
				((RWElementSelector)control).setDataFilterMode(mode);
			}
		}
	}
	
	/**
	 * Pivots the passed in objects within a template unit
	 */
	private boolean handlePivotWithinTemplate(RWBeanImpl bean, WebEvent evt)
			throws WebObjectsException, WebBeanException
	{
		String sObjType = "";
		partialDisplayEvent = true;
		String sUnitKey = evt.getArgumentValue(2048137);
		String sObjID = evt.getArgumentValue(2048001);
		String sObjType2 = evt.getArgumentValue(2048009);
		String sDrop = evt.getArgumentValue(2048128);
		String sIndex = evt.getArgumentValue(2048194);
		// The drop value is required, so an absent or non-numeric value throws
		// NumberFormatException. The index is optional and is -1 when absent.
		int iDrop = Integer.parseInt(sDrop);
		int iIndex = -1;
		if (StringUtils.isNotEmpty(sIndex)) {
			iIndex = Integer.parseInt(sIndex);
		}
		StringSplitTokenizer stID;
		StringSplitTokenizer stType;

		// A missing ID or type list means there is nothing to pivot
		if (StringUtils.isEmpty(sObjID) || StringUtils.isEmpty(sObjType2)) {
			sObjID = "";
			sObjType2 = "";
		}
		stID = new StringSplitTokenizer(sObjID, "\u001e");
		stType = new StringSplitTokenizer(sObjType2, "\u001e");
		// IDs and types must come in equal numbers. For example, IDs A, B with types 12, 4 pivot A
		// as type 12 and add B as a metric.
		if (stID.getTokenCount() != stType.getTokenCount() ){
			throw new WebBeanException("The number of IDs provided must match the number of types provided in order to pivot");
			
		}
		// Each ID is paired with the type at the same position
		while (stType.hasMoreTokens()) {
			sObjID = stID.nextToken();
			sObjType = stType.nextToken();
			int iObjType = 0;
			if (!StringUtils.isEmpty(sObjType)) {
				iObjType = Integer.parseInt(sObjType);
			}

			switch (iObjType) // The object type determines if it should be added as metric or attribute
			{
				// Types 0, 1, 12, 14 and 47 are pivoted to the index, and types 4 and 7 are added
				// as metrics without it. Any other type throws WebBeanException after earlier
				// objects were already processed.
				case 0:
				case 1:
				case 12:
				case 14:
				case 47:
					getRWManipulator(bean).pivotTemplateUnit(sUnitKey, sObjID,
							iObjType, iIndex, iDrop);
					break;
					
				case 4:
				case 7:
					getRWManipulator(bean).addMetric(sUnitKey, null, sObjID, iObjType, iDrop);
					break;
					
				default:
					throw new WebBeanException("Unable to pivot type " + iObjType);
			}
		}
		bean.addPartialDisplayUnit(sUnitKey);

		return true;
	}
	
	/**
	 * Queues the transaction changes of the event (its transaction string, argument 2048135) on
	 * the document instance: they are sent with its next request, before the data is read.
	 */
	private boolean handleUpdateTransactionData(RWBeanImpl bean, WebEvent evt)
			throws WebBeanException, WebObjectsException
	{
		getRWManipulator(bean).updateTransactionData(evt.getArgumentValue(2048135), false);
		return true;
	}

	/**
	 * Queues an XML delta on the manipulator. Unless 2048018 is present and neither "true" nor
	 * "1", all pending changes are then applied at once.
	 */
	private boolean handleAddDeltaXML(RWBeanImpl bean, WebEvent evt)
			throws WebBeanException, WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, RWEventHandlerImpl.class.getName(),
					"handleAddDeltaXML", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		boolean handled = false;
		try {
			
			// Passed in string
			String xmlDelta = evt.getArgumentValue(2048202);
			
			// Whether to apply now or hold off, default is now
			boolean applyNow = getBooleanValue(evt, 2048018, true);
			
			getRWManipulator(bean).addDeltaXML(xmlDelta);
			
			if(applyNow) {
				getRWManipulator(bean).applyChanges();
			}
			handled = true;
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, RWEventHandlerImpl.class
						.getName(), "handleAddDeltaXML", "RETURN",
						String.valueOf(handled)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

	}
	
	/**
	 * Adds attribute forms to a unit at consecutive places, starting at the required index in
	 * 2048144. For example, index 2 with forms F1, F2 (0x1E-separated) adds F1 at 2 and F2 at 3.
	 */
	private boolean handleAddAttributeForm(RWBeanImpl bean, WebEvent evt)
		throws WebObjectsException, WebBeanException
	{

		partialDisplayEvent = true;
		String unitKey = evt.getArgumentValue(2048137);
		String sObjID = evt.getArgumentValue(2048001);

		String sForms = evt.getArgumentValue(2048188);
		int index = Integer.parseInt(evt.getArgumentValue(2048144));
		String[] tokens = sForms.split("\u001e");
		for(String sForm : tokens) {
			getRWManipulator(bean).addAttributeForm(unitKey, sObjID, sForm, index++);
		}
		
		return true;
	}

	/**
	 * Will set the control to an "unset" status by toggling on or off the "Unset" item
	 */
	private boolean handleUnsetSelectorControl(RWBeanImpl bean, WebEvent evt) throws WebBeanException, WebObjectsException {

		// The node key in 2048137 takes priority and the control ID in 2048130 is the fallback.
		// Unset defaults to false.
		String controlKey = evt.getArgumentValue(2048137);
		if (StringUtils.isEmpty(controlKey)){
			controlKey = evt.getArgumentValue(2048130);
		}
		boolean setUnset = getBooleanValue(evt, 2048018, false);
		getRWManipulator(bean).setControlCurrentElementStatusToUnset(controlKey, setUnset);		
		return true;
	}
	

	/**
	 * This will change the status of the "Unset" item in case of selection. 
	 */
	private boolean handleChangeUnsetSelectorProperties(RWBeanImpl bean,
			WebEvent evt) throws WebBeanException, WebObjectsException {
		
		String controlKey = evt.getArgumentValue(2048137);
		if (StringUtils.isEmpty(controlKey)) {
			controlKey = evt.getArgumentValue(2048130);
		}
		boolean setUnset = getBooleanValue(evt, 2048018, false);
		int currentStatus = getIntValue(evt, 2048203, -1);
		int newStatus = getIntValue(evt, 2048204, -1);
		// A current status of 1 is passed as 2 whenever the new status is not 1; other values pass
		// unchanged. Both statuses default to -1.
		if (currentStatus == 1 && newStatus != 1){
			currentStatus = 2;
		}
		getRWManipulator(bean).setControlUnsetStatus(controlKey,	currentStatus, newStatus, setUnset);
		return true;
	}
	
	/* ----------------------------- Inner Classes --------------------------- */

	/**
	 * Private implementation of the PrintSubscriptionConfig interface
	 * Print subscription settings read straight from the event. Each getter returns the raw argument
	 * string, or null when absent, and leaves parsing to the subscription helper.
	 */
	private class RWPrintSubscriptionConfig extends RWSubscriptionConfig
			implements PrintSubscriptionConfig {
		RWPrintSubscriptionConfig(WebEvent evt) {
			super(evt);
		}

		public String getCopies() {
			return evt.getArgumentValue(2048082);
		}

		public String getIsCollated() {
			return evt.getArgumentValue(2048084);
		}

		public String getIsPortrait() {
			return evt.getArgumentValue(2048083);
		}

		public String getPrintAll() {
			return evt.getArgumentValue(2048097);
		}

		public String getRangeStart() {
			return evt.getArgumentValue(2048085);
		}

		public String getRangeEnd() {
			return evt.getArgumentValue(2048086);
		}

		public String getNotificationAddressID() {
			return evt.getArgumentValue(2048090);
		}

		public String getNotificationAddressValue() {
			return evt.getArgumentValue(2048091);
		}

		public String getNotificationDeviceID() {
			return evt.getArgumentValue(2048096);
		}
	}

	/**
	 * Private implementation of the EmailSubscriptionConfig interface
	 * Email subscription settings. The zip option shares its argument with the file configuration.
	 */
	private class RWEmailSubscriptionConfig extends RWSubscriptionConfig
			implements EmailSubscriptionConfig {
		RWEmailSubscriptionConfig(WebEvent evt) {
			super(evt);
		}

		/**
		 * Overrides the base class, which returns null, so among these configurations only email
		 * reports an address ID.
		 */
		@Override
		public String getAddressID() {
			return evt.getArgumentValue(2048051);
		}

		public String getDeviceID() {
			return evt.getArgumentValue(2048056);
		}

		public String getSubject() {
			return evt.getArgumentValue(2048053);
		}

		public String getZip() {
			return evt.getArgumentValue(2048063);
		}
	}

	/**
	 * Private implementation of the FileSubscriptionConfig interface
	 * File subscription settings; the notification getters read the same arguments as the print
	 * configuration.
	 */
	private class RWFileSubscriptionConfig extends RWSubscriptionConfig
			implements FileSubscriptionConfig {
		RWFileSubscriptionConfig(WebEvent evt) {
			super(evt);
		}

		public String getFileName() {
			return evt.getArgumentValue(2048081);
		}

		public String getNotificationAddressID() {
			return evt.getArgumentValue(2048090);
		}

		public String getNotificationAddressValue() {
			return evt.getArgumentValue(2048091);
		}

		public String getNotificationDeviceID() {
			return evt.getArgumentValue(2048096);
		}

		public String getZip() {
			return evt.getArgumentValue(2048063);
		}
	}

	/**
	 * Private implementation of the SubscriptionConfig interface
	 */
	private class RWSubscriptionConfig implements SubscriptionConfig {
		/**
		 * Set once by the constructor, and every getter in the subclasses reads from it.
		 */
		WebEvent evt;

		RWSubscriptionConfig(WebEvent evt) {
			this.evt = evt;
		}

		public String getAddressID() {
			return null;
		}

		public String getLocationKey() {
			return evt.getArgumentValue(2048080);
		}

		public String getAddressValues() {
			return evt.getArgumentValue(2048052);
		}

		public String getSendNow() {
			return evt.getArgumentValue(2048055);
		}

		public String getCustomMessage() {
			return evt.getArgumentValue(2048054);
		}

		public String getFormatState() {
			return evt.getArgumentValue(2048062);
		}

		public String getTriggerID() {
			return evt.getArgumentValue(2048048);
		}

		public String getFormatModeAllPages() {
			return evt.getArgumentValue(2048104);
		}

		public String getFormatModeSeparatedPages() {
			return evt.getArgumentValue(2048107);
		}
	}
	
	/**
	 * Splits a string up front with String.split and hands out the tokens in order. The delimiter
	 * is a regular expression, and split drops trailing empty tokens. For example, a 0x1E b gives
	 * two tokens, a 0x1E b 0x1E also gives two, and null gives none.
	 */
	static class StringSplitTokenizer {
		String[] tokens;
		int ptr = 0;
		
		StringSplitTokenizer(String str, String sDelim) {
			// A null delimiter becomes an empty pattern, which split treats as a break between
			// every character.
			if (sDelim == null) sDelim = "";
			
			if (str == null) {
				tokens = new String[0];
			} else {
				tokens = str.split(sDelim);
			}
		}
		
		boolean hasMoreTokens() {
			return ptr != tokens.length;
		}
		
		/**
		 * After the last token it throws NoSuchElementException, as StringTokenizer does.
		 */
		String nextToken() {
			if (this.hasMoreTokens()) {
				return tokens[ptr++];
			} else {
				throw new NoSuchElementException("There are no more tokens available in this tokenizer");
			}
		}
		
		int getTokenCount() {
			return tokens.length;
		}
	}
}
