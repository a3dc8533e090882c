/*
 * Runs an RW document execution like RWExecutionTask but answers in JSON. processRequest only
 * checks that the request accepts JSON and then delegates to the parent, which calls the
 * overridden hooks. collectData chooses the execution mode and applies unit and slice filters from
 * the params JSON, plus the exclude-data and undo flags, to the bean's RW instance.
 * prepareEventRequestKeys sets output compression from the compress parameter.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.config.EventInfo;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.RWSettings;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.HashSet;

/**
 * The subclass of class RWExecutionTask. It handles RW execution task
 * requests whose results are returned as JSON.
 * 
 */
public class GetServerJSONResultsTask extends RWExecutionTask {
    private static final String PARAM_NAME_JSON_PARAMS = "params";
    private static final String PARAM_NAME_EXCLUDE_DATA = "excludeData";
    private static final String PARAM_NAME_COMPRESS = "compress";
    private static final String PARAM_NAME_SUPPORTS_UNDO = "supportsUndo";

    /**
     * All four parameters are optional and are registered when the instance is constructed.
     */
    private TaskParameterMetadata taskParamJsonParams = addParameterMetadata(
            PARAM_NAME_JSON_PARAMS, "parameters JSON", false, null);
    private TaskParameterMetadata taskParamExcludeData = addParameterMetadata(
            PARAM_NAME_EXCLUDE_DATA,
            "flag excludeData to indicate backend should exclude data result from data part, only keep definition info",
            false, null);
    private TaskParameterMetadata taskParamCompress = addParameterMetadata(
            PARAM_NAME_COMPRESS,
            "Whether the backend should compress the output", false, null);
    private TaskParameterMetadata taskParamSupportsUndo = addParameterMetadata(
            PARAM_NAME_SUPPORTS_UNDO, "Flag to enable undo/redo", false, null);

    public void processRequest(TaskRequestContext context, TaskOutput output)
            throws TaskException {
        // The content type is validated before the parent runs, so a non-JSON request fails before
        // any execution.
        validateContentType(context, CONTENT_TYPE_JSON_ALL);

        super.processRequest(context, output);
    }

    /**
     * Read supportsUndo from request and set it on the RW instance and bean.
     */
    private void handleSupportsUndo(RequestKeys requestKeys, RWBean bean) {
        // When the parameter is absent nothing changes; any value other than "true" (in any case)
        // sets false, on both the instance and the bean.
        String supportsUndo = taskParamSupportsUndo.getValue(requestKeys);
        if (supportsUndo != null) {
            try {
                RWInstance rwInstance = bean.getRWInstance();
                Boolean _supportsUndo = Boolean.parseBoolean(supportsUndo);
                rwInstance.setSupportsUndo(_supportsUndo);
                bean.setSupportsUndo(_supportsUndo);
            } catch (WebBeanException e) {
                // If the instance cannot be obtained, the failure is only logged and the request
                // continues without the undo setting.
                Log.logger.logp(Level.WARNING,
                        "GetServerJSONResultsTask", "handleSupportsUndo", e.getMessage());
            }
        }
    }
    
    private void handleExcludeData(RequestKeys requestKeys, RWBean bean) {
        String excludeData = taskParamExcludeData.getValue(requestKeys);
        // Only a value that parses as true sets detail flag 4; an empty, absent or other value
        // leaves the result settings as they are.
        if (StringUtils.isNotEmpty(excludeData)
                && Boolean.parseBoolean(excludeData)) {
            try {
                bean.getRWInstance()
                        .getResultSettings()
                        .setJsonContextDetailFlags(4);
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING,
                        "GetServerJSONResultsTask", "handleExcludeData", e.getMessage());
            }
        }
    }

    protected void collectData(BeanTaskRequestContext context)
            throws TaskException {
        WebComponent bean = context.getWebComponent();
        // instanceof is false for null, so a missing bean or a non-RW component skips all of the
        // setup below.
        if (bean != null & bean instanceof RWBean) {
            // Whether to execute synchronously.
            RWBean rwBean = (RWBean) bean;
            int execMode = getExecutionModeFromRequest(context);
            // Mode 1 hands over to setExecutionMode; any other mode marks the bean's data as
            // already collected.
            if (execMode == 1) {
                setExecutionMode(context);
            } else {
                rwBean.setHasCollectedData(true);
            }
            // Update partial result retrieval filter and slice filter.
            try {
                RequestKeys requestKeys = context.getRequestKeys();
                String json = taskParamJsonParams.getValue(requestKeys);
                if (json != null) {
                    // Example: {"partialRetrieval":["K1","K1","K2"],"slices":["S1"]} sets the unit
                    // filter to {K1,K2} and the slice filter to {S1}; a key that is missing leaves
                    // that filter unchanged.
                    JSONObject paramObj = new JSONObject(json);
                    if (paramObj != null) {
                        JSONArray partialRetrievalArray = paramObj
                                .optJSONArray("partialRetrieval");
                        RWSettings rwSettings = rwBean.getRWInstance()
                                .getResultSettings();
                        if (partialRetrievalArray != null) {
                            HashSet<String> unitKeys = new HashSet<String>();
                            int length = partialRetrievalArray.length();
                            for (int i = 0; i < length; i++) {
                                // toString lets non-string entries, such as numbers, be used as
                                // keys.
                                unitKeys.add(partialRetrievalArray.get(i)
                                        .toString());
                            }
                            rwSettings.setUnitsFilter(unitKeys);
                        }
                        JSONArray slicesArray = paramObj
                                .optJSONArray("slices");
                        if (slicesArray != null) {
                            HashSet<String> sliceKeys = new HashSet<String>();
                            int length = slicesArray.length();
                            for (int i = 0; i < length; i++) {
                                sliceKeys.add(slicesArray.get(i)
                                        .toString());
                            }
                            rwSettings.setSliceFilter(sliceKeys);
                        }
                    }
                }
                
                // set flag if we should exclude result data
                handleExcludeData(requestKeys, rwBean);
                
                // set supportUndo flag
                handleSupportsUndo(requestKeys, rwBean);
            } catch (Exception e) {
                // Any failure, including unparsable JSON, is replaced by a fixed message that
                // names the task ID; the original exception is not attached.
                throw new TaskRequestMalformedException(
                        "The task '"
                                + getID()
                                + "' could not be completed due to an event handling error.");
            }
        }
    }

    protected void prepareEventRequestKeys(RequestKeys requestKeys,
            EventInfo[] events) {
        // we need to set the compressOutput flag early enough,
        // such that the task processing takes that compressOutput flag into
        // consideration
        super.prepareEventRequestKeys(requestKeys, events);
        String value = taskParamCompress.getValue(requestKeys);

        // Only the exact value "1" turns compression on; an absent value or any other value, such
        // as "true", explicitly turns it off.
        this.setCompressOutput("1".equals(value));
    }
}
