/*
 * Prepares and runs manipulation requests against a document bean. prepareBean sets visualization
 * flags, the message ID and the polling frequency on the bean. prepareEventRequestKeys puts a
 * synthetic changes event first when updateChanges is sent, and turns compressed output on or off
 * from the compress parameter. collectData retries after a sleep on one task error code, and for
 * another code adds the document's error text to the exception.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.addons.RWSetOIVMFlagsAddOn;
import com.ralrerix.web.app.tasks.config.ArgumentInfo;
import com.ralrerix.web.app.tasks.config.EventInfo;
import com.ralrerix.web.app.transforms.AbstractDocumentTransform;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskParameterMetadata;

public class RWManipulationTask extends BeanTask {
    /**
     * Default polling frequency, registered as optional in the constructor and later copied into
     * the bean.
     */
    private static final int TASK_PARAM_DEFVALUE_POLLING_FREQUENCY = 100;
    private static final String CHANGES_EVENT_ID = String.valueOf(2048135);
    protected static final String PARAM_NAME_MESSAGE_ID = "messageID";
    protected static final String PARAM_NAME_COMPRESS = "compress";
    protected static final String PARAM_NAME_CHANGES = "updateChanges";
    protected static final String PARAM_DESC_CHANGES = "XML String containing the changes to apply to RWD before performing manipulation";
    protected static final String EVENT_ARG_TRANSACTION_STRING = "transactionString";
    protected static final String EVENT_ARG_SOURCE_PARAMETER = "parameter";
    private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.RWManipulationTask";
    private TaskParameterMetadata messageIDParam;
    private TaskParameterMetadata updateChanges;
    private TaskParameterMetadata compressParam;
    /**
     * Cached array holding the synthetic changes event followed by the configured events; it is
     * built on first use by getEventsWithChanges.
     */
    private EventInfo[] eventsWithChanges;

    public RWManipulationTask() {
        addPollingFrequencyParam(false, TASK_PARAM_DEFVALUE_POLLING_FREQUENCY);
        // Both parameters are optional with no default; the returned metadata is kept directly.
        updateChanges = addParameterMetadata(PARAM_NAME_CHANGES, PARAM_DESC_CHANGES, false, null);
        compressParam = addParameterMetadata(PARAM_NAME_COMPRESS, "The compress parameter", false, null);
    }

    protected void registerParameterMetadata(TaskParameterMetadata md) {
        super.registerParameterMetadata(md);
        if (md.getName().equals(PARAM_NAME_MESSAGE_ID)) {
            messageIDParam = md;
        }
    }

    protected void prepareBean(BeanTaskRequestContext context) throws TaskException {
        super.prepareBean(context);
        RWBean rwBean = (RWBean) context.getWebBean();

        try {
            // Visualization flags are set with true here, while RWExecutionTask passes false.
            RWSetOIVMFlagsAddOn.setVisualizationGridFlags(rwBean, true, "50:8790560,51:8790560");
        } catch (WebBeanException e) {
            throw new TaskInternalException(e);
        }

        RequestKeys requestKeys = context.getRequestKeys();

        if (null != messageIDParam) {
            String messageID = messageIDParam.getValue(requestKeys);

// A missing messageID leaves the bean's current message ID in place.
if(messageID != null) {
                rwBean.setMessageID(messageID);
            }
        }

        rwBean.setPollingFrequency(pollingFreqParam.getIntValue(requestKeys));
        RWSetOIVMFlagsAddOn.optimizeRWBean(rwBean, true, "50:8790560,51:8790560");
    }

    protected void collectData(BeanTaskRequestContext context) throws TaskException {
        try {
            super.collectData(context);
        } catch (TaskInternalException tie) {
            // The log message names this code MSI_INBOX_MSG_RSLT_NOT_READY; the call sleeps for
            // one polling interval and runs collectData again, repeating for as long as the same
            // code comes back.
            if (tie.getTaskErrorCode().intValue() == -2147468903) {
                int frequency = pollingFreqParam.getIntValue(context.getRequestKeys());

                Log.logger.logp(Level.WARNING, CLASS_NAME, "collectData",
                    "Task call would fail due to MSI_INBOX_MSG_RSLT_NOT_READY. Trapping and resubmitting.");
                WebStatsHelper.sleep(frequency, CLASS_NAME, "collectData");
                collectData(context);
} else if(tie.getTaskErrorCode().intValue() == -2147466604) {
                String errMessage =
                    AbstractDocumentTransform.getErrorMessageFromMSTRDocumentException(tie.getCause(), "<br/>");
if(StringUtils.isNotEmpty(errMessage)) {
                    TaskException ex =
                            new TaskException(tie.getMessage() + "<br/>" + HTMLHelper.encode(errMessage), tie);

                    ex.setStatusCode(500);
                    ex.setTaskErrorCode(tie.getTaskErrorCode());
                    throw ex;
                }
                throw tie;
            } else {
                throw tie;
            }
        }
    }

    protected void prepareEventRequestKeys(RequestKeys requestKeys, EventInfo[] eventInfos) {
String updateChangesStr = updateChanges.getValue(requestKeys);

        // With a non-empty updateChanges, the synthetic changes event goes first in the event
        // list, ahead of the configured events.
        if (StringUtils.isNotEmpty(updateChangesStr)) {
            super.prepareEventRequestKeys(requestKeys, getEventsWithChanges(eventInfos));
        } else {
            super.prepareEventRequestKeys(requestKeys, eventInfos);
        }
        String compress = compressParam.getValue(requestKeys);
        // Only the exact value "1" turns compressed output on; any other value, or none, turns it
        // off.
        boolean bCompress = compress != null && "1".equals(compress);
        setCompressOutput(bCompress);
    }

    private static EventInfo getChangesEvent() {
        // Builds an event whose transactionString argument takes its value from the updateChanges
        // request parameter.
        EventInfo eventInfo = new EventInfo(String.valueOf(CHANGES_EVENT_ID));
        ArgumentInfo arg = new ArgumentInfo(EVENT_ARG_TRANSACTION_STRING);

        arg.setSource(EVENT_ARG_SOURCE_PARAMETER);
        arg.setValue(PARAM_NAME_CHANGES);
        eventInfo.addArgumentInfo(arg);
        return eventInfo;
    }

    private EventInfo[] getEventsWithChanges(EventInfo[] eventInfos) {
// Built once and then reused, so later calls return the same array whatever eventInfos is passed;
// with two configured events it holds three entries, with the changes event at index 0.
if(eventsWithChanges == null) {
            eventsWithChanges = new EventInfo[eventInfos.length + 1];
            eventsWithChanges[0] = getChangesEvent();
            for (int i = 0; i < eventInfos.length; ++i) {
                eventsWithChanges[i + 1] = eventInfos[i];
            }
        }
        return eventsWithChanges;
    }
}
