/*
 * Reports how far an executing report or report-services document has got, as a single XML
 * element. The constructor registers the request parameters and keeps their metadata in final
 * fields. processRequest reads those fields back and looks up the result set instance through the
 * session's factory. For a document, it also sets up grid and graph retrieval first. It applies
 * the max wait and polling frequency to the instance before the status-only poll, so that poll
 * runs with them, and then writes the result as `<status st="..."/>`.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.rw.RWGridGraphSettings;
import com.ralrerix.web.objects.rw.RWInstance;

/**
 * This task is used to get the state of an executing report or RS document.
 */
public class MobilePollStatusTask extends AbstractBaseTask
{
    // Purely documentation
    private interface EnumResultSetTypes
    {
        /**
         * These values match the default of the resultSetType parameter (Report, "1") and the two
         * cases of the switch in processRequest. Any other number is rejected there as a malformed
         * request.
         */
        int Report = 1;
        int ReportServicesDocument = 2;
    }

    //************Parameter names************
    private static final String PARAM_NAME_RESULT_SET_TYPE = "resultSetType";
    private static final String PARAM_NAME_MESSAGE_ID = "messageID";
    private static final String PARAM_NAME_MAX_WAIT = "maxWait";
    private static final String PARAM_NAME_POLLING_FREQUENCY = "pollingFrequency";
    private static final String PARAM_NAME_STATE_ID = "stateID";
    private static final String PARAM_NAME_MOBILE_VIEW = "mobileView";
    /**
     * Serves both as the default of the mobileView parameter and as the value it is compared with
     * when choosing the extra document result flag.
     */
    private static final String TABULAR_VALUE = "1";
    private static final String PARAM_NAME_CHECK_PROMPTED_PARAMS = "checkPrompted";

    //************Defaults*******************
    private static final int DEFAULT_MAX_WAIT = 2000; // Default max wait time, in msec.
    private static final int DEFAULT_POLLING_FREQUENCY = 100; // Default polling frequency, in msec.

    //************Task parameters************
    private final TaskParameterMetadata resultSetTypeTaskParam;
    private final TaskParameterMetadata messageIDTaskParam;
    private final TaskParameterMetadata maxWaitTaskParam;
    private final TaskParameterMetadata pollingFrequencyTaskParam;
    private final TaskParameterMetadata stateIDTaskParam;
    private final TaskParameterMetadata mobileViewModeParam;
    private final TaskParameterMetadata checkPromptedParam;

    public MobilePollStatusTask()
    {
        super("This task returns the status of an executing report or report services document.");

        // We need to register for I-Server session state parameters
        addSessionStateParam(false, null);

        // With the default of "1", a request that leaves out resultSetType polls a report.
        resultSetTypeTaskParam = addParameterMetadata(
                PARAM_NAME_RESULT_SET_TYPE,
                "The result set type.",
                false, String.valueOf(EnumResultSetTypes.Report));

        // messageID is the only parameter registered as required. checkForRequiredParameters
        // enforces that flag at the start of processRequest.
        messageIDTaskParam = addParameterMetadata(
                PARAM_NAME_MESSAGE_ID,
                "The message ID to check.",
                true, null, "guid", null);

        maxWaitTaskParam = addParameterMetadata(
                PARAM_NAME_MAX_WAIT,
                "Max wait time, in msec.",
                false, String.valueOf(DEFAULT_MAX_WAIT));

        pollingFrequencyTaskParam = addParameterMetadata(
                PARAM_NAME_POLLING_FREQUENCY,
                "Polling frequency, in msec.",
                false, String.valueOf(DEFAULT_POLLING_FREQUENCY));

        // The default of -1 is passed unchanged as the state ID argument to
        // AnswerPromptsTask.getResultSetInstance.
        stateIDTaskParam = addParameterMetadata(PARAM_NAME_STATE_ID,
                "The state ID to check.",
                false, "-1");

        mobileViewModeParam = addParameterMetadata(PARAM_NAME_MOBILE_VIEW,
                "The mobile view mode.",
                false, TABULAR_VALUE);

        // With the default of false, the response never carries the hasPrompted attribute.
        checkPromptedParam = addParameterMetadata(PARAM_NAME_CHECK_PROMPTED_PARAMS,
                "flag indicates whether to return if the report has prompt",
                false, Boolean.valueOf(false));
    }

    @Override
    public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException
    {
        RequestKeys requestKeys = context.getRequestKeys();

        // Ensure required parameters
        checkForRequiredParameters(requestKeys);

        // Retrieve parameters from the request
        int resultSetType = this.resultSetTypeTaskParam.getIntValue(requestKeys);
        String messageId = this.messageIDTaskParam.getValue(requestKeys);
        int stateId = this.stateIDTaskParam.getIntValue(requestKeys);
        int maxWait = this.maxWaitTaskParam.getIntValue(requestKeys);
        int pollingFrequency = this.pollingFrequencyTaskParam.getIntValue(requestKeys);
        boolean checkPrompted = this.checkPromptedParam.getBooleanValue(requestKeys);

        // Validate the parameters further
        if (messageId.equals("")) {
            // The required-parameter check only proves that the key is present, so an empty value
            // gets this far and is rejected before any session work.
            throw new TaskRequestMalformedException("The 'messageID' parameter is empty.");
        }

        try {
            // Obtain the session from the context
            WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);
            // A request without a usable sessionState is reported as malformed rather than failing
            // later on a null session.
            if (webIServerSession == null) {
                throw new TaskRequestMalformedException("Unable to obtain I-Server session.");
            }
            WebObjectsFactory factory = webIServerSession.getFactory();

            // Get the result set instance and set polling parameters
            WebResultSetInstance resultSetInstance = null;
            // The type chooses the last argument to getResultSetInstance: 3 for a report and 55
            // for a document. These are the same two object types that
            // MobilePromptsXmlTask.getExtParam accepts.
            switch (resultSetType) {
                case EnumResultSetTypes.Report:
                    resultSetInstance = AnswerPromptsTask.getResultSetInstance(
                            factory,
                            messageId,
                            stateId,
                            3);
                    break;
                case EnumResultSetTypes.ReportServicesDocument:

                    resultSetInstance = AnswerPromptsTask.getResultSetInstance(
                            factory,
                            messageId,
                            stateId,
                            55);

                    // The cast assumes that getResultSetInstance called with 55 returns an
                    // RWInstance. Any other instance type would throw ClassCastException here.
                    RWInstance rwResultSetInstance = (RWInstance) resultSetInstance;

                    RWGridGraphSettings settings = rwResultSetInstance.getDefaultGridGraphSettings();
                    settings.setEnabled(true);
                    // Worked value: 0x22000 is 139264. In tabular view (mobileView "1"), 262144 is
                    // ORed in, giving 401408 (0x62000). Any other view keeps 139264.
                    settings.setResultFlags(0x22000
                            | (TABULAR_VALUE.equals(mobileViewModeParam.getValue(requestKeys)) ? 262144 : 0));
                    settings.setRetrieveMultipleRowsForGraphs(true);
                    settings.setRawDataEnabled(true);
                    ((RWInstance) resultSetInstance).getGridGraphSettings()
                            .getOptimizedDrillPathSettings().setMinImportance(
                                    2, false);

                    break;
                default:
                    throw new TaskRequestMalformedException("Invalid result set type: " + resultSetType);
            }

            // Both limits must be set before pollStatusOnly, because that call is the one that
            // waits and polls.
            resultSetInstance.setMaxWait(maxWait);
            resultSetInstance.setPollingFrequency(pollingFrequency);

            // Do a status only poll
            int status = resultSetInstance.pollStatusOnly();

            // Build the response
            XMLBuilder builder = new XMLBuilder();
            builder.addChild("status");
            builder.addAttribute("st", status);
            // The extra isPrompted lookup is made only when the caller asked for it and the polled
            // status is exactly 1.
            if (checkPrompted && status == 1) {
                builder.addAttribute("hasPrompted", Boolean.toString(resultSetInstance.isPrompted()));
            }
            // Closes the status element, so the output is one element with the st attribute and,
            // at most, hasPrompted.
            builder.closeElements("status", true);

            // Send the response
            output.append(builder.getBuffer().toString());

        } catch (WebObjectsException woe) {
            // Only WebObjectsException is caught here and wrapped as an internal error. The
            // malformed-request exceptions thrown above propagate as they are.
            throw new TaskInternalException(woe);
        }
    }
}
