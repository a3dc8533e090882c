package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebFormSortConfig;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricSortConfig;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSortConfig;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWSubtotals;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/*
 * Event handler for RW beans: dispatches each incoming event ID to its handler.
 */
@SuppressWarnings("unchecked")
class RWEventHandlerImpl extends ObjectEventHandlerImpl implements
                                                       EnumRWBeanEvents,
                                                       EnumViewBeanEvents {

    private static final String KEYED_PROPERTY_TITLES[] = { "nodeKey", "parameterSet", "parameterName", "parameterValue" };

    private static final String PROPERTY_TITLES[] = { "parameterSet", "parameterName", "parameterValue" };

    private static final String DERIVED_METRIC_TITLES[] = { "dataSetID", "metricID" };

    private static final String CLASSNAME = "com.ralrerix.web.beans.RWEventHandlerImpl";

    private RequestKeys keys = null;

    private boolean partialDisplayEvent = false;

    private static final boolean INHERIT_PARAMETERS[] = { true, true, true, false };

    /**
     * @param keys request keys holding the event.
     * @return the result of the event handler; <CODE>false</CODE> if the request holds no event.
     */
    @Override
    public boolean processRequest(RequestKeys keys)
            throws WebException
    {
        boolean ret = false;
        try {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "processRequest");

            this.keys = keys;
            // The attached component is cast to RWBeanImpl; any other bean type fails here with
            // ClassCastException.
            RWBeanImpl impl = (RWBeanImpl)getWebComponent();

            if (impl == null) {
                WebException ex = new WebException("Null RWBean attached with the event handler");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", ex);
                throw ex;
            }
            // The bean is attached before keys are checked, so a null keys argument still leaves
            // the bean set on this handler.
            this.setObjectBean(impl);

            if (keys == null) {
                WebException ex = new WebException("Illegal Argument: Null RequestKeys object.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", ex);
                throw ex;
            }

            WebEvent event = getWebEvent(keys);
            // A request without an event does nothing and returns false.
            if (event != null) {
                ((GenericWebEvent)event).validateRequiredArguments();

                int id = event.getID();
                // The flag is cleared for each request, so a value left over from an earlier event
                // can never keep partial display on.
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
                    // Without the feature, this event is ignored and ret stays false.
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
                default:
                    // Event ids not handled here go to the parent handler, and partial display is
                    // still disabled afterwards.
                    ret = super.processRequest(keys);
                }
                // Every event that ends up here without setting partialDisplayEvent makes the bean
                // drop partial display, so a handler that refreshes only some units must set the
                // flag before it returns.
                if(!partialDisplayEvent) {
                    impl.disablePartialDisplay();
                }
            }
        } catch(WebObjectsException ex) {
            // Object and bean exceptions are wrapped so callers only have to handle WebException.
            throw new WebException(ex);
            
        } catch(WebBeanException ex) {
            throw new WebException(ex);
            
        } finally {
            // The exit log records the result even when an exception was thrown; in that case it
            // shows false.
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "processRequest", String.valueOf(ret));
        }

        return ret;
    }
    /**
     * Builds a sort config from the event: axis, order and subtotal position for all sorts, plus
     * form or metric details for sort types 2 and 4.
     */
    private WebSortConfig setupGridSort(RWBeanImpl impl, int sortType, WebEvent event) throws WebObjectsException, WebBeanException, WebException {

        final WebSortConfig sortConfig = getRWManipulator(impl).getNewSortConfig(sortType);

        final int axis = getIntValue(event, 2048194);

        final boolean ascending = getBooleanValue(event, 2048190, false);

        // Defaults to -1 when the event does not carry a subtotal position.
        final int subtotalPosition = getIntValue(event, 2048191, -1);

        final int unitType = getIntValue(event, 2048009);

        // The target object is looked up with the unit type sent in the event. For a metric sort
        // that type must be 4, which is checked below.
        final WebObjectInfo target = getObject(event.getArgumentValue(2048001), unitType);

        // Axis, subtotal position and sort order are set on the shared config before the switch,
        // so both sort types carry them.
        sortConfig.setAxis(axis);
        sortConfig.setSubtotalsPosition(subtotalPosition);
        sortConfig.setAscending(ascending);

        switch (sortType) {

        // attribute form sort
        case 2: {

            // The cast relies on getNewSortConfig returning a form sort config for type 2.
            final WebFormSortConfig formConfig = (WebFormSortConfig) sortConfig;

            // The form is resolved with the fixed type 21, not the unit type from the event.
            final WebAttributeForm form = (WebAttributeForm) getObject(event.getArgumentValue(2048188), 21);

            formConfig.setTarget(target);

            formConfig.setForm(form);

        }

        break;

        // metric sort
        case 4: {

            final WebMetricSortConfig metricConfig = (WebMetricSortConfig) sortConfig;

            // Any other unit type ends the sort with IllegalArgumentException before the metric is
            // set.
            if (unitType != 4) {
                throw new IllegalArgumentException("Invalid Unit Type passed");
            }

            metricConfig.setMetric((WebMetric) target);

            final String elements = event.getArgumentValue(2048127);

            final String[] tokens = elements.split("\u001e");

            metricConfig.setElements(tokens);
        }

        break;

        // Only sort types 2 and 4 are built; any other type ends with
        // UnsupportedOperationException.
        default:
            throw new UnsupportedOperationException("Only Attribute and Metric Sorts are suppored");

        }

        return sortConfig;
    }
    /**
     * Sorts one grid and refreshes only that grid.
     */
    private boolean handleSortGrid(RWBeanImpl impl, WebEvent event) throws WebException, WebObjectsException, WebBeanException {
        // Set first so that if the sort throws, the flag still keeps processRequest from disabling
        // partial display for this event.
        partialDisplayEvent = true;
        final String key = event.getArgumentValue(2048012);

        // Defaults to true when the event does not say whether to remerge.
        final boolean remerge = getBooleanValue(event, 2048018, true);

        final int sortType = getIntValue(event, 2048189);

        final int clock = getIntValue(event, 2048195);

        final WebSortConfig sortConfig = setupGridSort(impl, sortType, event);

        // The grid's clock from the event is passed along with the key.
        getRWManipulator(impl).sortGrid(key, clock, true, sortConfig, remerge);

        // Only the sorted grid is marked for partial display.
        impl.addPartialDisplayUnit(key);

        return true;
    }

    /**
     * Applies the view filter named by the object id to the unit found under the key.
     */
    private boolean handleSetGridViewFilter(RWBeanImpl impl, WebEvent event) throws WebException, WebObjectsException, WebBeanException {
        final String key = event.getArgumentValue(2048012);

        final String oid = event.getArgumentValue(2048207);

        getRWManipulator(impl).setGridViewFilter(key, oid);

        return true;
    }

    /**
     * Turns the total on or off for the control named in the event; showTotal defaults to false
     * when the event omits it.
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
            
            // The cast requires the unit found under the key to be a control definition. A key
            // that finds no unit makes controlDef null and throws NullPointerException on the next
            // line.
            RWControlDef controlDef = (RWControlDef)getDefinition(impl).findUnit(controlKey);
            RWControl control = controlDef.getControl();
            RWSubtotals totals = control.getSubtotals();
            // A control without subtotals is left unchanged, and the handler still returns true.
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
        
        partialDisplayEvent = true;

        List values = new ArrayList();

        // Check to see if the unit values are specified multiple times or as 1 element array with concatenated string.
        int count = event.getArgumentValueCount(2048127);
        if (count > 1) {
            for (int i = 0; i < count; ++i) {
                // unit values were specified multiple times.
                values.add(event.getArgumentValue(2048127, i));
            }
        } else {
            // unit values were specified as 1 element array with concatenated string.
            String unitValues = event.getArgumentValue(2048127);
            // A missing argument becomes an empty string, so the tokenizer yields no tokens and
            // the control gets an empty element list.
            if(unitValues == null) {
                unitValues = "";
            }
            StringTokenizer st = new StringTokenizer(unitValues, "\u001e");
            while (st.hasMoreTokens()) {
                values.add(st.nextToken());
            }
        }

        String nodeKey = event.getArgumentValue(2048137);
        // Defaults to true when the event does not say whether to update the view.
        boolean updateView = getBooleanValue(event, 2048018, true);

        // without a node key the control is looked up by its id
        RWControl control = null;
        // Only this lookup sets control. When a node key was given, control stays null and the
        // target units are never added below.
        if(StringUtils.isEmpty(nodeKey)) {
            nodeKey = event.getArgumentValue(2048130);
            control = getDefinition(rwBean).findControl(nodeKey);            
        }

        // nodeKey here is either the node key from the event or, when that was empty, the control
        // id.
        getRWManipulator(rwBean).setCurrentControlElements(nodeKey, values ,updateView);

        String panelKeys = event.getArgumentValue(2048116);
        
        // Explicit panel keys take priority over the control's targets. With keys present, only
        // the value "1" gives partial display; any other value, including a missing one, turns
        // partial display off for the whole bean.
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
            // With no panel keys, the units targeted by the control are refreshed.
            rwBean.addPartialDisplayUnits(control.getTargets());
        }

        return true;
    }
}
