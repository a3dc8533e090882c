/*
 * Executes a document bean from a task request, using the request's parameters to set up the bean
 * before data is fetched and to choose how the result is written out. registerParameterMetadata
 * keeps the metadata of each recognized parameter, and later steps read request values through
 * those references. handleEvent fills in a missing message ID from the bean and flags dossier
 * requests, then hands off to the base class. collectData applies the group-by selections,
 * execution mode, grid result flags, partial display keys, current page key and an optional
 * subscription, then collects either minimal or full data. serializeResult may replace normal
 * output with a message result block, which can also carry the prompted state.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.addons.RWSetOIVMFlagsAddOn;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebResultSettings;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionsSource;
import com.ralrerix.web.objects.rw.RWGridGraphSettings;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByUnit;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWIncrementalFetchSettings;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.webapi.MSTRDocumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class RWExecutionTask extends BeanTask {
    /**
     * Request parameter names; registerParameterMetadata compares against the same strings written
     * as literals, so renaming a constant here alone does not change which metadata gets cached.
     */
    protected static final String PARAM_NAME_MESSAGE_ID = "messageID";
    private static final String PARAM_NAME_GRIDS_RESULT_FLAGS = "gridsResultFlags";
    private static final String PARAM_NAME_PARTIAL_DISPLAY_KEYS = "partialDisplayKeys";
    private static final String PARAM_NAME_MINIMAL_DATA = "minimalData";
    private static final String PARAM_NAME_STYLE_NAME = "styleName";
    private static final String PARAM_NAME_EXECUTION_MODE = "executionMode";
    private static final String PARAM_NAME_USE_TERSE_ELEMENT_ID = "useTerseElementId";
    private static final String PARAM_NAME_INCLUDE_THRESHOLD_DETAILS = "includeThresholdDetails";
    private static final String PARAM_NAME_DESIRED_ELEMENTS = "desiredElements";
    private static final String PARAM_NAME_SUBSCRIPTION_ID = "subscriptionID";
    private static final String PARAM_NAME_ISDOSSIER = "isDossier";
    private static final String PARAM_NAME_CHECK_PROMPTED = "checkPrompted";
    private static final String PARAM_NAME_MAX_ROWS = "maxRows";
    private static final String PARAM_NAME_MAX_COLS = "maxCols";
    /**
     * Not a request parameter: the key under which appendPromptedStatus writes the instance's
     * prompted flag into the result block.
     */
    private static final String BLP_RWINSTANCE_HAS_PROMPT = "hasPrompted";
    private static final String PARAM_NAME_ORIGINAL_TASK_ID = "originalTaskId";
    private static final String PARAM_NAME_CURRENT_PAGE_KEY = "currentPageKey";
    private static final String PARAM_NAME_CHECK_STATUS = "checkStatus";
    private static final int TASK_PARAM_DEFVALUE_POLLING_FREQUENCY = 250;
    /**
     * Metadata captured by registerParameterMetadata; any of these stays null when the task does
     * not declare that parameter, and most reads check for null first.
     */
    private TaskParameterMetadata messageIDParam;
    private TaskParameterMetadata gridRSParam;
    private TaskParameterMetadata partialDisplayKeysParam;
    private TaskParameterMetadata minimalDataParam;
    private TaskParameterMetadata styleNameParam;
    /**
     * Protected, so subclasses see the same metadata that getExecutionModeFromRequest reads.
     */
    protected TaskParameterMetadata executionModeParam;
    private TaskParameterMetadata useTerseElementId;
    private TaskParameterMetadata includeThresholdDetailsParam;
    private TaskParameterMetadata desiredElementsParam;
    private TaskParameterMetadata subscriptionID;
    private TaskParameterMetadata isDossier;
    private TaskParameterMetadata checkPrompted;
    private TaskParameterMetadata checkStatus;
    private TaskParameterMetadata originalTaskIdParam;
    private TaskParameterMetadata currentPageKeyParam;

    /**
     * Registers the polling frequency parameter as optional with a default of 250;
     * setGridResultFlags later copies its value into the bean.
     */
    public RWExecutionTask() {
        addPollingFrequencyParam(false, 250);
    }

    /**
     * Runs once for each declared parameter; after the base registration it keeps the metadata
     * whose name matches a known name, and a later registration with the same name replaces the
     * earlier reference.
     */
    protected void registerParameterMetadata(TaskParameterMetadata metadata) {
        super.registerParameterMetadata(metadata);
        if (metadata.getName().equals("messageID")) {
            messageIDParam = metadata;
        }
        if (metadata.getName().equals("gridsResultFlags")) {
            gridRSParam = metadata;
        }
        if (metadata.getName().equals("partialDisplayKeys")) {
            partialDisplayKeysParam = metadata;
        }
        if (metadata.getName().equals("currentPageKey")) {
            currentPageKeyParam = metadata;
        }
        if (metadata.getName().equals("minimalData")) {
            minimalDataParam = metadata;
        }
        if (metadata.getName().equals("styleName")) {
            styleNameParam = metadata;
        }
        if (metadata.getName().equals("executionMode")) {
            executionModeParam = metadata;
        }
        if (metadata.getName().equals("useTerseElementId")) {
            useTerseElementId = metadata;
        }
        if (metadata.getName().equals("includeThresholdDetails")) {
            includeThresholdDetailsParam = metadata;
        }
        if (metadata.getName().equals("desiredElements")) {
            desiredElementsParam = metadata;
        }
        if (metadata.getName().equals("subscriptionID")) {
            subscriptionID = metadata;
        }
        if (metadata.getName().equals("isDossier")) {
            isDossier = metadata;
        }
        if (metadata.getName().equals("checkPrompted")) {
            checkPrompted = metadata;
        }
        if (metadata.getName().equals("checkStatus")) {
            checkStatus = metadata;
        }
        if (metadata.getName().equals("originalTaskId")) {
            originalTaskIdParam = metadata;
        }
    }

    protected void handleEvent(BeanTaskRequestContext context) throws TaskException {
        String beanContextName = context.getWebBean().getName();
        RequestKeys requestKeys = context.getRequestKeys();
        String messageID = messageIDParam != null ? messageIDParam.getValue(requestKeys) : null;
        // When no message ID was sent but the request carries a value under the bean's own name,
        // the bean's current message ID is added to the request keys so that later parameter reads
        // find it.
        if (StringUtils.isEmpty(messageID) && StringUtils.isNotEmpty(requestKeys.getValue(beanContextName))) {
            try {
                requestKeys.add(PARAM_NAME_MESSAGE_ID, ((RWBean) context.getWebBean()).getMessageID());
            } catch (WebBeanException e) {
                throw new TaskInternalException(e);
            }
        }
        // Only a value that is present and true marks the bean as a dossier; an absent or false
        // value leaves the bean unchanged.
        if (isDossier != null && isDossier.getValue(requestKeys) != null && isDossier.getBooleanValue(requestKeys)) {
            ((RWBean) context.getWebBean()).setIsDossier(true);
        }
        // Runs after the keys are adjusted, so the base handling sees any message ID added above.
        super.handleEvent(context);
    }

    protected void serializeResult(BeanTaskRequestContext context, TaskOutput taskOutput) throws TaskException {
        RequestKeys requestKeys = context.getRequestKeys();
        try {
            int xmlStatus = context.getWebBean().getXMLStatus();
// The message block replaces normal output when styleName is declared and has an empty value, or
// when checkStatus is true and the XML status is 1 or 2; for example, a blank styleName produces
// the message block whatever the status.
if((styleNameParam != null && StringUtils.isEmpty(styleNameParam.getValue(requestKeys))) || ((getBooleanValue(checkStatus, requestKeys))
                    && (xmlStatus == 2 || xmlStatus == 1))) {
                WebResultSetInstance webResultSetInstance = ((RWBean) context.getWebBean()).getResultSetInstance();
                Block block = context.createMessageResultBlock(webResultSetInstance);
// The prompted flag is added only for the status codes that definitionAvailable accepts.
if(definitionAvailable(webResultSetInstance.getStatus())) {
                    appendPromptedStatus(context, block);
                }
                context.setRootBlock(block, taskOutput.getPrimaryContent(true));
                // Returning here skips super.serializeResult, so the message block is the whole
                // output.
                return;
            }
        } catch (WebBeanException e) {
            throw new TaskInternalException(e);
        } catch (WebObjectsException e) {
            throw new TaskInternalException(e);
        }
super.serializeResult(context, taskOutput);
    }

    /**
     * Accepts only the status codes 1, 2 and 21; appendPromptedStatus is called only for these.
     */
    private boolean definitionAvailable(int status) {
        return status == 1 || status == 21 || status == 2;
    }

    private void appendPromptedStatus(BeanTaskRequestContext context, Block block)
            throws TaskRequestMalformedException, WebObjectsException, WebBeanException {
// The flag is written only when checkPrompted is declared, sent and true; otherwise the block is
// left as it is.
if(checkPrompted != null && checkPrompted.getValue(context.getRequestKeys()) != null
                && checkPrompted.getBooleanValue(context.getRequestKeys())) {
            block.put(BLP_RWINSTANCE_HAS_PROMPT, ((RWBean) context.getWebBean()).getRWInstance().isPrompted());
        }
    }

    protected boolean generatesContent(BeanTaskRequestContext context) throws TaskException {
// Dossier beans always report that they generate content; all other beans follow the base rule.
if(((RWBean) context.getWebBean()).getIsDossier()) {
            return true;
        } else {
return super.generatesContent(context);
        }
    }

    protected void collectData(BeanTaskRequestContext context) throws TaskException {
        // All bean setup finishes before any data is collected, so the fetch below sees the
        // group-by selections, execution mode and grid flags.
        setupGroupBy(context);
        // Runs after setupGroupBy, so a positive execution mode from the request replaces the mode
        // 2 that setupGroupBy sets when desired elements are given.
        setExecutionMode(context);
        setGridResultFlags(context);
        addPartialDisplayUnitKeys(context);
        addCurrentPageKey(context);
// A subscription ID, when sent, is looked up through the session's subscriptions source and used
// to initialize the bean; exceptions from either step are caught, and collection goes on with the
// bean as it was.
if(subscriptionID != null) {
            String subid = subscriptionID.getValue(context.getRequestKeys());
            if(subid != null) {
                RWBean rwBean = (RWBean) context.getWebBean();
                WebSubscriptionsSource source = rwBean.getSessionInfo().getFactory().getSubscriptionsSource();
                try {
                    rwBean.initializeFromSubscription(
                            (WebSubscription) source.getObject(subid, 1018, true));
                } catch (WebObjectsException e) {
                } catch (WebBeanException e) {
                }
            }
        }
        // Minimal mode calls the component's collectMinimalData instead of the base collection.
        if (minimalData(context)) {
            try {
                context.getWebComponent().collectMinimalData();
            } catch (IllegalArgumentException iae) {
                throw new TaskRequestMalformedException("Unable to collect data for task: " + iae.getMessage());
            } catch (WebBeanException e) {
                // A document or checked exception found as the root cause is wrapped directly, so
                // the task error reflects it; any other root cause, or none, wraps the bean
                // exception itself.
                Throwable rootCause = e.getRootCause();

                if (rootCause != null) {
if(rootCause instanceof MSTRDocumentException) {
                        throw new TaskInternalException((MSTRDocumentException) rootCause);
                    }
if(rootCause instanceof MSTRCheckedException) {
                        throw new TaskInternalException((MSTRCheckedException) rootCause);
                    } else {
                        throw new TaskInternalException(e);
                    }
                } else {
                    throw new TaskInternalException(e);
                }
            }
        } else {
            super.collectData(context);
        }
    }

    protected boolean minimalData(BeanTaskRequestContext context) throws TaskException {
        // True only when minimalData is declared and its boolean value in the request is true.
        return (minimalDataParam != null && minimalDataParam.getBooleanValue(context.getRequestKeys()));
    }

    private void setupGroupBy(BeanTaskRequestContext context) throws TaskException {
        try {
if(desiredElementsParam == null) {
                return;
            }
            // desiredElements holds pairs of group-by target ID and element ID, all separated by
            // the character U+001F; for example, G1, E1, G2, E2 joined by it selects E1 for the
            // unit targeting G1 and E2 for the unit targeting G2.
            final String ELEMENT_PAIR_DELIMITER = "\u001f";
            String desiredElementsStr = desiredElementsParam.getValue(context.getRequestKeys());

            if (StringUtils.isEmpty(desiredElementsStr)) {
                return;
            }

            RWInstance rwInstance = ((RWBean) context.getWebBean()).getRWInstance();
            // The instance is switched to execution mode 2 and polled before its definition is
            // read, and the group-bys come from that definition.
            rwInstance.setExecutionMode(2);
            rwInstance.pollStatus();
            RWGroupBys groupBys = rwInstance.getDefinition().getGroupBys();
            StringTokenizer tokenizer = new StringTokenizer(desiredElementsStr, ELEMENT_PAIR_DELIMITER);
            boolean needsApply = false;

            while (tokenizer.hasMoreElements()) {
                // find the desired group by object
                String groupByID = (String) tokenizer.nextElement();
                String elementID = (String) tokenizer.nextElement();

                // Every group-by is checked against each pair with no early exit, so all units
                // sharing a target receive the element.
                for (int idx = 0; idx < groupBys.size(); idx++) {
                    RWGroupBy groupBy = groupBys.get(idx);

                    if (groupBy != null) {
                        RWGroupByUnit unit = groupBy.getUnit();

// A unit changes only if its page-by style is not 2, its target ID equals the pair's group-by ID,
// and its current element differs from the requested one.
if(unit == null || unit.getPageByStyle() == 2) {
                            continue;
                        }

                        WebObjectInfo target = unit.getTarget();

if(target == null || StringUtils.isNotEqual(target.getID(), groupByID)) {
                            continue;
                        }

                        RWGroupByElement element = unit.getCurrentElement();

                        // An element that is already current is not set again, so when every pair
                        // already matches, needsApply stays false and nothing is applied.
                        if (element == null || StringUtils.isNotEqual(element.getID(), elementID)) {
                            // set the desired element
                            rwInstance.getRWManipulator().setCurrentGroupByElement(groupBy.getKey(), elementID, false);
                            needsApply = true;
                        }
                    }
                }
            }
// Changes are applied once, after all pairs, and only when something changed and
// shouldApplyGroupByChanges allows it; a subclass that returns false leaves them unapplied here.
if(needsApply && shouldApplyGroupByChanges()) {
                rwInstance.getRWManipulator().applyChanges();
            }
        } catch (WebBeanException e) {
            // errors while selecting group by elements are ignored
        } catch (WebObjectsException e) {
        }
    }

    /**
     * Sub Classes might want to shift the onus to the Execute Task to apply Group By changes
     */
    protected boolean shouldApplyGroupByChanges() {
        return true;
    }

    /**
     * Sets the execution mode for the current document
     *
     * @param context The current task context
     * @throws TaskInternalException Task internal execution error
     * @see com.ralrerix.web.objects.rw.RWInstance#setExecutionMode
     */
    protected void setExecutionMode(BeanTaskRequestContext context) throws TaskInternalException, TaskRequestMalformedException {
        if (executionModeParam == null) {
return;
        }
        int mode = getExecutionModeFromRequest(context);

        // Zero, the result for an absent or empty parameter, and negative values both leave the
        // instance's mode unchanged.
        if (mode > 0) {
            RWBean bean = (RWBean) context.getWebBean();

            try {
                // A bean without an instance is left alone.
                if (bean.getRWInstance() != null) {
                    bean.getRWInstance().setExecutionMode(mode);
                }
            } catch (WebBeanException wbe) {
                throw new TaskInternalException(wbe);
            }
        }
    }

    /**
     * Retrieves the execution mode from the given request.
     *
     * @param context The task context.
     * @return The execution mode, or 0 if none was found.
     * @throws TaskInternalException        Task was unable to retrieve data
     * @throws TaskRequestMalformedException One or more parameters were malformed.
     */
    protected int getExecutionModeFromRequest(BeanTaskRequestContext context)
            throws TaskInternalException, TaskRequestMalformedException {
        int mode = 0;

        // An empty value keeps the default 0 instead of being parsed as an integer.
        if (null != executionModeParam && StringUtils.isNotEmpty(executionModeParam.getValue(context.getRequestKeys()))) {
            mode = executionModeParam.getIntValue(context.getRequestKeys());
        }
        return mode;
    }

    private void enableMaxRowsAndMaxColumns(RWInstance rwInstance, RequestKeys requestKeys)
            throws WebObjectsException {
        RWIncrementalFetchSettings incrementalFetchSettings = rwInstance.getIncrementalFetchSettings();
        // The code treats -1 as not sent; either limit on its own turns incremental fetch on, so
        // maxRows=100 without maxCols enables it with only the row limit set.
        int maxRows = requestKeys.getIntValue(PARAM_NAME_MAX_ROWS, 0, -1);
        int maxCols = requestKeys.getIntValue(PARAM_NAME_MAX_COLS, 0, -1);

        if (maxRows != -1) {
            incrementalFetchSettings.setEnabled(true);
            incrementalFetchSettings.setMaxRows(maxRows);
        }
        if (maxCols != -1) {
            incrementalFetchSettings.setEnabled(true);
            incrementalFetchSettings.setMaxCols(maxCols);
        }
    }

    protected void setGridResultFlags(BeanTaskRequestContext context) throws TaskInternalException, TaskRequestMalformedException {
        if (null == gridRSParam) {
            return;
        }

        RWBean bean = (RWBean) context.getWebBean();
        RequestKeys requestKeys = context.getRequestKeys();
        // Read outside the try; it is parsed further down, where a NumberFormatException becomes a
        // malformed-request error.
        String resultFlags = gridRSParam.getValue(requestKeys);

        try {
            RWInstance instance = bean.getRWInstance();
if(instance != null) {
                WebResultSettings resultSpecs = instance.getGridGraphSettings();

                // Row and column limits from the request are applied only when originalTaskId is
                // exactly RWDataService.
                if (null != originalTaskIdParam && "RWDataService".equals(originalTaskIdParam.getValue(requestKeys))) {
                    enableMaxRowsAndMaxColumns(instance, requestKeys);
                }
                resultSpecs.setNewCssAndColumnHeader(true);
                bean.setPollingFrequency(pollingFreqParam.getIntValue(requestKeys));
                // The current template drill path setting is read first and passed back, so
                // setMinImportance(2, ...) keeps that setting as it was.
                boolean templateDrillPaths =
                    resultSpecs.getOptimizedDrillPathSettings().isIncludeTemplateDrillPathsSet();

                resultSpecs.getOptimizedDrillPathSettings()
                    .setMinImportance(2, templateDrillPaths);

                // Boolean.valueOf accepts only "true", in any case, so any other value leaves
                // threshold details as they were.
                String includeThresholdValue = includeThresholdDetailsParam.getValue(requestKeys);

                if (includeThresholdValue != null && (Boolean.valueOf(includeThresholdValue).booleanValue())) {
                    resultSpecs.setIncludeThresholdDetails(true);
                }

// A non-empty gridsResultFlags must be an integer; for example, "7" enables the default grid/graph
// settings with result flags 7 and multi-row graph retrieval.
if(StringUtils.isNotEmpty(resultFlags)) {
                    RWGridGraphSettings resultSettings = instance.getDefaultGridGraphSettings();

                    resultSettings.setEnabled(true);
                    resultSettings.setResultFlags(Integer.parseInt(resultFlags));
                    resultSettings.setRetrieveMultipleRowsForGraphs(true);
                }
// A present isDossier key, whatever its value, selects optimizeRWBean; otherwise only the
// visualization grid flags are set. Both calls pass false and the same flag string.
if(isDossier != null && isDossier.getValue(requestKeys) != null) {
                    RWSetOIVMFlagsAddOn.optimizeRWBean(bean, false, "50:8790560,51:8790560");
                } else {
                    RWSetOIVMFlagsAddOn.setVisualizationGridFlags(bean, false, "50:8790560,51:8790560");
                }

// Terse element IDs are turned on only by the exact value "1".
if(useTerseElementId != null && "1".equals(useTerseElementId.getValue(requestKeys))) {
                    resultSpecs.setTerseElementIDs(true);
                }

            }
        } catch (WebBeanException e) {
            throw new TaskInternalException(e);
        } catch (WebObjectsException e) {
            throw new TaskInternalException(e);
        } catch (NumberFormatException e) {
            throw new TaskRequestMalformedException("The 'gridsResultFlags' parameter is not an integer.");
        }
    }

    private void addPartialDisplayUnitKeys(BeanTaskRequestContext context) {
if(partialDisplayKeysParam == null) {
            return;
        }

        String displayKeys = partialDisplayKeysParam.getValue(context.getRequestKeys());

        if (StringUtils.isNotEmpty(displayKeys)) {
            // Keys are comma separated, and StringTokenizer drops empty tokens, so "a,,b" adds
            // only a and b.
            StringTokenizer stringTokenizer = new StringTokenizer(displayKeys, ",");
            List keyList = new ArrayList(stringTokenizer.countTokens());

            while (stringTokenizer.hasMoreTokens()) {
                keyList.add(stringTokenizer.nextToken());
            }
            ((RWBean) context.getWebBean()).addPartialDisplayUnitKeys(Collections.enumeration(keyList));
        }
    }

    private void addCurrentPageKey(BeanTaskRequestContext context) {
if(currentPageKeyParam == null) {
            return;
        }

        String displayKey = currentPageKeyParam.getValue(context.getRequestKeys());

        // Absent or empty values add no page key.
        if (StringUtils.isNotEmpty(displayKey)) {
            ((RWBean) context.getWebBean()).addCurrentPageKey(displayKey);
        }
    }

    private boolean getBooleanValue(TaskParameterMetadata metadata, RequestKeys requestKeys)
            throws TaskRequestMalformedException {
        // Returns false when the parameter is not declared or has no value in the request, so
        // optional flags such as checkStatus default to false.
        return metadata != null && metadata.getValue(requestKeys) != null && metadata.getBooleanValue(requestKeys);
    }

}
