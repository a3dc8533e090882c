package com.ralrerix.web.objects;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Debug;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

/**
 * CommonDocumentInstanceImpl fields and methods that are common across WebDocumentInstanceImpl and
 * WebReportInstanceImpl.
 * 
 * This class should not be directly used in the public API code. This class is only used for code reuse.
 */
abstract class CommonDocumentInstanceImpl extends WebResultSetInstanceImpl {

    /** class name for logging */
    private static final String CLASSNAME = "com.ralrerix.web.objects.CommonDocumentInstanceImpl";

    /**
     * Constructor for CommonDocumentInstanceImpl creates a new document instance with the specified message ID.
     * 
     * @param factory reference to the WebObjectsFactory indicating which version of the object model we are using.
     * @param messageID the message ID of this document instance
     */
    public CommonDocumentInstanceImpl(WebObjectsFactory factory, String messageID) {
        super(factory, messageID);

        // Documents start with no save-as flags set.
        saveAsFlags = 0x00000000;
    }

    /**
     * <code>isPrompted</code> tells whether this document instance has unanswered prompts.
     * 
     * @return true if there are unanswered prompts, false if all prompting has been completed
     */
    public boolean isPrompted() throws WebObjectsException {
        boolean isPromptedBool = false;

        try {
            Log.logger.logp(Level.FINE, CLASSNAME, "isPrompted", "ENTRY");
            // The answer is cached: only MAYBE triggers a lookup, and a server failure resets it
            // to MAYBE so the next call retries.
            if (isPrompted == EnumTriStateIndicator.MAYBE) {

                int statusToUse = status;

                // If the local status is neither a result nor a prompt, the server is asked once;
                // if that status is still neither, the call fails with an error listing the
                // accepted statuses 1, 2 and 21.
                if (!isResultOrPromptStatus(status)) {

                    statusToUse = getStatusFromServer();

                    if (!isResultOrPromptStatus(statusToUse)) {
                        Object[] args = { String.valueOf(1) + ", " + String.valueOf(2) + ", " + String.valueOf(21),
                                String.valueOf(statusToUse) };

                        String message = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                                -2147205114, args);
                        WebObjectsException woe = new WebObjectsException(message, -2147205114);
                        Log.logger.logp(Level.SEVERE, CLASSNAME, "isPrompted", "EXCEPTION", woe);
                        throw woe;
                    }
                }

                // Status 2 means prompts are pending, so no server round trip is needed.
                if (statusToUse == 2) { // needs prompting
                    isPrompted = EnumTriStateIndicator.YES;
                } else if (isResultStatus(statusToUse)) {

                    IDSSXMLDocumentServer documentServer = WebUtils.getDocumentServer();

                    try {
                        StringWrapper promptsXML = new StringWrapper();
                        isPrompted = EnumTriStateIndicator.mapFromBoolean(documentServer.HasPromptAnswerEx(
                                factory.getIServerSession().getSessionID(), getMessageID(), promptsXML,
                                CommonDocumentSourceImpl.getPromptExtParams()));

                        // Prompts are created once and then repopulated from the latest XML on
                        // every lookup that finds unanswered prompts.
                        if (isPrompted.mapToBoolean()) { // Create and populate prompts if there are any unanswered ones
                            if (prompts == null) {
                                prompts = new WebPromptsImpl(factory, inboxMessage, this);
                            }
                            prompts.populate(promptsXML.getString());
                        }
                    } catch (MSTRWebAPIException wae) {
                        isPrompted = EnumTriStateIndicator.MAYBE;
                        throw new WebObjectsException(wae);
                    }
                }
            }

            isPromptedBool = isPrompted.mapToBoolean();

        } finally {
            Log.logger.logp(Level.FINE, CLASSNAME, "isPrompted", "RETURN", String.valueOf(isPromptedBool));
        }

        return isPromptedBool;
    }

    /**
     * Gets the execution status of this instance from the server.
     * 
     * @return the status value
     * @throws WebObjectsException
     */
    int getStatusFromServer() throws WebObjectsException {
        IntWrapper statusToUse = new IntWrapper();
        IDSSXMLDocumentServer documentServer = WebUtils.getDocumentServer();

        try {
            documentServer.GetExecutionResults(factory.getIServerSession().getSessionID(), getMessageID(),
                    33554432, "", statusToUse);
        } catch (MSTRWebAPIException wae) {
            throw new WebObjectsException(wae);
        }
        return statusToUse.getInt();
    }

    /**
     * Set the flags that we use when doing getExecutionResults for document reports.
     */
    int getTempResultFlags() {
        int tempFlags = resultFlags;

        if (!async) {
            // Synchronous callers add flag 0x2000000 to the result flags; asynchronous callers use
            // the flags unchanged.
            tempFlags |= 0x2000000;
        }
        return tempFlags;
    }

    void waitTillIServerReady(int[] expectedStatusReadyFlags) throws WebObjectsException {

        IntWrapper iServerStatus = new IntWrapper();
        IDSSXMLDocumentServer server = WebUtils.getDocumentServer();

        // The null check runs only after the local variables are set up, but it still comes before
        // any comparison against the flags.
        if (expectedStatusReadyFlags == null) {
            throw new IllegalArgumentException("expectedStatusReadyFlags may not be null");
        }

        // A negative status is treated as final and returns without contacting the server.
        if (isStatusReady(expectedStatusReadyFlags, status) || status < 0) {
            return; // already ready, or the status is less than 0
        }

        int statusValue = getIServerStatus(iServerStatus, server);

        if (!async) { // if async, just try one time, never go in the loop
            long start = 0;
            long stop = 0;
            int elapsed = 0;
            boolean printedIt = false;
            boolean isStatusReady = isStatusReady(expectedStatusReadyFlags, statusValue);
            // while the iserver flag is not ready, the status is not 3 and the wait has not run out (-1 waits forever)
            while (!isStatusReady && status != 3
                    && (elapsed < maxWait || maxWait == -1)) {
                start = System.currentTimeMillis();
                if (Debug.usage.isLoggable(Level.INFO) && !printedIt) {
                    Debug.usage.logp(Level.INFO, CLASSNAME, "waitTillIServerReady", "Status ready " + toString(expectedStatusReadyFlags)
                            + " check made, but IServer not ready: " + statusValue, new RuntimeException());

                    printedIt = true;
                }
                // Otherwise poll.
                WebStatsHelper.sleep(pollingFrequency, CLASSNAME, "waitTillIServerReady");
                stop = System.currentTimeMillis();
                // Elapsed time is measured around the sleep only, so server calls in each pass are
                // not counted toward maxWait.
                elapsed += stop - start;

                statusValue = getIServerStatus(iServerStatus, server);
                isStatusReady = isStatusReady(expectedStatusReadyFlags, statusValue);
            }
        }
        // Asynchronous instances and timed-out waits both end here and throw if the last status is
        // not one of the expected values.
        validateStatusReady(expectedStatusReadyFlags, statusValue);
    }

    boolean isStatusReady(int[] expectedStatusReadyFlags, int statusValue) {
        boolean isStatusReady = false;
        for (int i = 0; i < expectedStatusReadyFlags.length; i++) {
            if (statusValue == expectedStatusReadyFlags[i]) {
                isStatusReady = true;
                break;
            }
        }
        return isStatusReady;
    }

    void validateStatusReady(int[] expectedStatusReadyFlags, int statusValue) throws WebObjectsException {
        if (!isStatusReady(expectedStatusReadyFlags, statusValue)) {
            Object[] args = { String.valueOf(1), String.valueOf(statusValue) };

            String message = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                    -2147205114, args);
            WebObjectsException woe = new WebObjectsException(message, -2147205114);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validateStatusReady", "EXCEPTION", woe);
            throw woe;
        }
    }

    private int getIServerStatus(IntWrapper iServerStatus, IDSSXMLDocumentServer server) throws WebObjectsException {
        int statusValue;
        try {
            server.GetExecutionResultsEx(factory.getIServerSession().getSessionID(), getMessageID(),
                    33554432, getStateID(), "", iServerStatus); // status of the report;
        } catch (MSTRWebAPIException wae) {
            throw new WebObjectsException(wae);
        }

        statusValue = iServerStatus.getInt();
        return statusValue;
    }

    private String toString(int[] values) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        if (values != null) {
            if (values.length > 0) {
                buffer.append(values[0]);
                for (int i = 1; i < values.length; i++) {
                    buffer.append(", " + values[i]);
                }
            }
        }
        buffer.append("]");
        return buffer.toString();
    }

    public void subscribe(WebSubscriptionTrigger trigger, WebSubscriptionAddress address, String name, boolean sendNow,
            String description) throws WebObjectsException {
    }

    public void subscribe(WebSubscriptionTrigger trigger, WebSubscriptionAddress address, String name, boolean sendNow,
            String description, WebSubscriptionContentFormat format) throws WebObjectsException {
    }

    public void subscribe(WebSubscriptionTrigger trigger, WebSubscriptionAddress address, String name, boolean sendNow,
            String description, WebSubscriptionContentFormat format, boolean option) throws WebObjectsException {
    }

    void doPromptsState(WebXMLBuilder builder, int promptsState) throws UnsupportedOperationException {

        if (promptsState == 1) { // if we need to show prompts if any

            // Prompts are rendered again only if they were already accessed; stale prompts that
            // have been answered are emitted with state 1 instead.
            if (status == 2) { // if the status is on needing to prompt
                if (promptsAccessed) { // and the prompts has already been rendered on the web
                    if (prompts != null) { // and the prompts is not null
                        buildPromptsState(builder, 2); // rerender the prompts
                    }
                }
            } else {
                if (prompts != null && prompts.isStale()) { // otherwise, the prompts has been answered. insert the
                    // answer now
                    buildPromptsState(builder, 1);
                }
            }
        } else if (promptsState == 2) { // if prompt need to be opened and
            // solicited

            if (prompts == null || !promptsAccessed) { // if the prompts is null, or prompts has not already rendered
                // on the web
                // yet
            } else {
                buildPromptsState(builder, 2);
            }
        }
    }

    String getExecutionResults(int flags, String stuff, String template, IntWrapper status) throws MSTRWebAPIException,
            WebObjectsException {
        IDSSXMLDocumentServer documentServer = WebUtils.getDocumentServer();
        return documentServer.GetExecutionResultsEx(factory.getIServerSession().getSessionID(), inboxMessage.getID(), flags,
                inboxMessage.getStateID(), template, status);
    }

    void sendAnswerXML(String xml) throws WebObjectsException {
        sendAnswerXML(xml, 0);
    }

    void sendAnswerXML(String xml, int answerFlags) throws WebObjectsException {
        IntWrapper execStatus = new IntWrapper();
        IDSSXMLDocumentServer documentServer = WebUtils.getDocumentServer();

        try {
            documentServer.AnswerPrompt(factory.getIServerSession().getSessionID(), inboxMessage.getID(), xml, answerFlags,
                    Integer.MIN_VALUE, "", execStatus);
        } catch (MSTRWebAPIException wae) {
            throw new WebObjectsException(wae);
        }
    }

    String getPromptAnswersXML(String promptAnswersID) throws MSTRWebAPIException, WebObjectsException {
        IDSSXMLDocumentServer documentServer = WebUtils.getDocumentServer();
        return documentServer.GetPromptAnswerEx(factory.getIServerSession().getSessionID(), promptAnswersID,
                CommonDocumentSourceImpl.getPromptExtParams());
    }

    CommonDocumentInstanceImpl getSchedulingTargetInstance() throws WebObjectsException {
        CommonDocumentInstanceImpl destInstance = null;
        boolean populated = false;

        // An instance is reused only if its prompt state is known and its message is populated;
        // otherwise a fresh synchronous instance is fetched and populated.
        if (prompts == null && isPrompted != EnumTriStateIndicator.NO) {
            populated = false;
        } else if (inboxMessage == null || !inboxMessage.isPopulated()) {
            populated = false;
        } else {
            populated = true;
        }

        if (!populated) { // We need to go get a new instance to set the proper status.
            destInstance = getAnotherInstance();
            // go and populate the instance with what the current one has
            // Make runtime changes to the instance

            // Make it synchronous so we will wait
            if (isAsync()) {
                destInstance.setAsync(false);
                // When the source is asynchronous, the copy waits up to 10000 and keeps its
                // default polling frequency; otherwise it copies the source's wait and polling
                // settings.
                destInstance.setMaxWait(10000); // What is the appropriate value here?
            } else {
                destInstance.setAsync(false);

                destInstance.setMaxWait(getMaxWait());
                destInstance.setPollingFrequency(getPollingFrequency());
            }
            // don't ask for content, but ask for a message
            // force the prompts to be populated.
            destInstance.pollStatus();
            destInstance.getMessageObject(true);
            if (destInstance.isPrompted()) {
                destInstance.getPrompts();
            }
        } else {
            destInstance = this;
            // Make sure that the object was constructed on a ready or prompt status.
            if (!isResultOrPromptStatus(status)) {
                int destStatus = getStatusFromServer();
                if (!isResultOrPromptStatus(destStatus)) {
                    Object[] args = { String.valueOf(destStatus) };

                    String message = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                            -2147205040, args);
                    WebObjectsException woe = new WebObjectsException(message, -2147205040);
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "getSchedulingTargetInstance", "EXCEPTION", woe);
                    throw woe;
                }
            }
        }

        return destInstance;
    }

    public WebSubscription createNewSubscription(int type) throws WebObjectsException {
        CommonSubscriptionsSource subSource = (CommonSubscriptionsSource) factory.getSubscriptionsSource();
        return subSource.getNewSubscription(getSchedulingTargetInstance(), type);
    }

    public WebExpression getLimitSummary(int expTypeID) throws WebObjectsException {
        return null;
    }

    public void setDefaultForTemplateProperty(String propertyName, String propertyValue) throws IllegalArgumentException,
            WebObjectsException {
        throw new UnsupportedOperationException();
    }

    /**
     * Same population rule as getSchedulingTargetInstance, but a reused instance is returned
     * without checking its status.
     */
    WebResultSetInstanceImpl getPopulatedInstance() throws WebObjectsException {
        CommonDocumentInstanceImpl destInstance = this;
        boolean populated = false;

        if (prompts == null && isPrompted != EnumTriStateIndicator.NO) {
            populated = false;
        } else if (inboxMessage == null || !inboxMessage.isPopulated()) {
            populated = false;
        } else {
            populated = true;
        }

        if (!populated) { // We need to go get a new instance to set the proper status.
            destInstance = getAnotherInstance();
            // go and populate the instance with what the current one has
            // Make runtime changes to the instance

            // Make it synchronous so we will wait
            if (isAsync()) {
                destInstance.setAsync(false);
                destInstance.setMaxWait(10000); // What is the appropriate value here?
            } else {
                destInstance.setAsync(false);

                destInstance.setMaxWait(getMaxWait());
                destInstance.setPollingFrequency(getPollingFrequency());
            }
            // don't ask for content, but ask for a message
            // force the prompts to be populated.
            destInstance.pollStatus();
            destInstance.getMessageObject(true);
            if (destInstance.isPrompted()) {
                destInstance.getPrompts();
            }
        }

        return destInstance;
    }

    void initElementSource(WebAttribute attribute, WebElementSource elSource) throws WebObjectsException,
            IllegalArgumentException {
        // no - op.
    }

    abstract CommonDocumentInstanceImpl getAnotherInstance() throws WebObjectsException;

    abstract String getExtParams();

    WebObjectInfoImpl getDefinitionObjectImpl() throws WebObjectsException {
        // either Document or report instance
        // retrieve the info from the message object
        WebMessage tempMessageObject = getMessageObject(true);
        String objID = tempMessageObject.getObjectID();

        // A null or empty object ID from the message is a runtime error, not a checked one.
        if (objID != null && objID.length() != 0) {
            return (WebObjectInfoImpl) factory.getObjectSource().getObject(objID, 55);
        } else {
            WebObjectsRuntimeException woe = new WebObjectsRuntimeException(
                    "Could not get the Object ID for the document");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getDefinitionObjectImpl", "EXCEPTION", woe);
            throw woe;
        }
    }

}
