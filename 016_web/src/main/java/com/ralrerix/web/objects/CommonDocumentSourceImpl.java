/*
 * Starts document executions and refreshes on a document server, and turns the message IDs the
 * server returns into instance objects that subclasses build through getInstanceFromMessageID. The
 * fields promptAnswer and styleXSL act as shared settings: they are set beforehand and read on
 * every Execute or Refresh call. jobID holds whatever the server reports after the last successful
 * getNewInstanceMessageID. The getNewInstanceMessageID overloads fill in defaults one parameter at
 * a time until they reach the thirteen-parameter form. The schedule and subscription entry points
 * check their input, pull out a target ID and prompt answers, and run the document through
 * executeDocument.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IDSSXMLInbox;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import org.xml.sax.Attributes;

/**
 * Subclasses supply only getInstanceFromMessageID, and every path that produces an instance goes
 * through it, including state restoration, which passes an empty message ID.
 */
abstract class CommonDocumentSourceImpl {
    private static final String CLASSNAME = "com.ralrerix.web.objects.CommonDocumentSourceImpl";
    /**
     * Starts empty. It is passed to each Execute and Refresh call, and refreshImpl copies it onto
     * the refreshed instance.
     */
    String styleXSL;
    WebObjectsFactory factory;
    /**
     * Only the Execute call in getNewInstanceMessageID reads this. executeDocument takes prompt
     * answers from the schedule or subscription, and refreshImpl asks the server for them.
     */
    String promptAnswer;
    /**
     * Stays 0 until a getNewInstanceMessageID call succeeds, and a failed call leaves the previous
     * value in place.
     */
    private int jobID = 0;

    CommonDocumentSourceImpl(WebObjectsFactory factory) {
        this.styleXSL = "";
        this.promptAnswer = "";
        this.factory = factory;
    }

    public void setJobID(int id) {
        this.jobID = id;
    }

    public int getJobID() {
        return this.jobID;
    }

    /**
     * Each overload in this chain fills the next parameter with a default and delegates. The
     * defaults are an empty filter, a null display style, delivery false, an empty recipient, null
     * execution info, smart execution off with ePUID 0, no trigger info, schedule type 0 and a
     * null bookmark.
     */
    String getNewInstanceMessageID(String nodeID, int subType, int templateType) throws WebObjectsException {
        return this.getNewInstanceMessageID(nodeID, subType, templateType, "");
    }

    String getNewInstanceMessageID(String nodeID, int subType, int templateType, String filterDefinition) throws WebObjectsException {
        return this.getNewInstanceMessageID(nodeID, subType, templateType, filterDefinition, (String) null);
    }

    String getNewInstanceMessageID(String nodeID, int subType, int templateType, String filterDefinition, String displayStyle) throws WebObjectsException {
        return this.getNewInstanceMessageID(nodeID, subType, templateType, filterDefinition, displayStyle, false);
    }

    String getNewInstanceMessageID(String nodeID, int subType, int templateType, String filterDefinition, String displayStyle, boolean delivery) throws WebObjectsException {
        return this.getNewInstanceMessageID(nodeID, subType, templateType, filterDefinition, displayStyle, delivery, "");
    }

    String getNewInstanceMessageID(String nodeID, int subType, int templateType, String filterDefinition, String displayStyle, boolean delivery, String recipientID) throws WebObjectsException {
        return this.getNewInstanceMessageID(nodeID, subType, templateType, filterDefinition, displayStyle, delivery, recipientID, (PersonalViewExecutionInfo) null);
    }

    String getNewInstanceMessageID(String nodeID, int subType, int templateType, String filterDefinition, String displayStyle, boolean delivery, String recipientID, PersonalViewExecutionInfo executionInfo) throws WebObjectsException {
        return this.getNewInstanceMessageID(nodeID, subType, templateType, filterDefinition, displayStyle, delivery, recipientID, executionInfo, false, 0);
    }

    String getNewInstanceMessageID(String nodeID, int subType, int templateType, String filterDefinition, String displayStyle, boolean delivery, String recipientID, PersonalViewExecutionInfo executionInfo, boolean isSmartExecutionEnabled, int ePUID) throws WebObjectsException {
        return this.getNewInstanceMessageID(nodeID, subType, templateType, filterDefinition, displayStyle, delivery, recipientID, executionInfo, isSmartExecutionEnabled, ePUID, (String[]) null);
    }

    String getNewInstanceMessageID(String nodeID, int subType, int templateType, String filterDefinition, String displayStyle, boolean delivery, String recipientID, PersonalViewExecutionInfo executionInfo, boolean isSmartExecutionEnabled, int ePUID, String[] schedTriggerInfoArray) throws WebObjectsException {
        return this.getNewInstanceMessageID(nodeID, subType, templateType, filterDefinition, displayStyle, delivery, recipientID, executionInfo, isSmartExecutionEnabled, ePUID, schedTriggerInfoArray, 0);
    }

    String getNewInstanceMessageID(String nodeID, int subType, int templateType, String filterDefinition, String displayStyle, boolean delivery, String recipientID, PersonalViewExecutionInfo executionInfo, boolean isSmartExecutionEnabled, int ePUID, String[] schedTriggerInfoArray, int scheduleType) throws WebObjectsException {
        return this.getNewInstanceMessageID(nodeID, subType, templateType, filterDefinition, displayStyle, delivery, recipientID, executionInfo, isSmartExecutionEnabled, ePUID, schedTriggerInfoArray, scheduleType, (String) null);
    }

    /**
     * Runs the document on the server using this object's promptAnswer and styleXSL, and returns
     * the message ID that the server writes into the output wrapper.
     */
    String getNewInstanceMessageID(String nodeID, int subType, int templateType, String filterDefinition, String displayStyle, boolean delivery, String recipientID, PersonalViewExecutionInfo executionInfo, boolean isSmartExecutionEnabled, int ePUID, String[] schedTriggerInfoArray, int scheduleType, String bookmarkID) throws WebObjectsException {
        String retValue = "";

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.CommonDocumentSourceImpl", "getNewInstanceMessageID", new Object[]{nodeID});
            }

            // These wrappers are output parameters that Execute fills. The message ID can already
            // be set when Execute then fails, and the error path below relies on this.
            StringWrapper messageIDStringWrapper = new StringWrapper();
            IntWrapper jobIDWrapper = new IntWrapper();
            IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();

            try {
                docServer.Execute(this.factory.getIServerSession().getSessionID(), nodeID, subType, templateType, this.promptAnswer, filterDefinition, this.styleXSL, displayStyle, messageIDStringWrapper, jobIDWrapper, (StringWrapper) null, (StringWrapper) null, 0, delivery, executionInfo, "", recipientID, isSmartExecutionEnabled, ePUID, schedTriggerInfoArray, scheduleType, bookmarkID);
            } catch (MSTRWebAPIException executeException) {
                // Cleanup runs only if the server had already produced a message ID and the error
                // code is the single case listed. In that case the orphan message is removed from
                // the inbox. A failure during removal is swallowed, so the caller sees the
                // original execute error.
                if (StringUtils.isNotEmpty(messageIDStringWrapper.getString())) {
                    switch (executeException.getErrorCode()) {
                        case -2147205473:
                            // Remove the message that was already created from the inbox
                            IDSSXMLInbox inbox = DSSXMLClassFactory.getServerSessionInstance().getInbox();

                            try {
                                inbox.RemoveFromInbox(this.factory.getIServerSession().getSessionID(), "<if><fe mid=\"" + messageIDStringWrapper.getString() + "\" /></if>", 0);
                            } catch (MSTRWebAPIException removeException) {
                            }
                    }
                }

                // Reached on every execute failure, whether or not cleanup ran, so callers always
                // get a WebObjectsException and never the raw API exception.
                throw new WebObjectsException(executeException);
            }

            // The job ID is read from the document server object after the call, not from
            // jobIDWrapper.
            this.setJobID(docServer.getJobID());
            retValue = messageIDStringWrapper.getString();
            return retValue;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.CommonDocumentSourceImpl", "getNewInstanceMessageID", retValue);
            }

        }
    }

    CommonDocumentInstanceImpl getInstanceImpl(String messageID) throws WebObjectsException {
        CommonDocumentInstanceImpl instance = this.getInstanceFromMessageID(messageID);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceImpl", "Property value", instance);
        }

        return instance;
    }

    abstract CommonDocumentInstanceImpl getInstanceFromMessageID(String messageID) throws WebObjectsException;

    /**
     * Builds an instance with an empty message ID and loads the serialized state into it. A false
     * result from restoreState means the string is not valid, so a successful call never returns
     * null.
     */
    CommonDocumentInstanceImpl getInstanceFromStateImpl(String state) throws WebObjectsException {
        CommonDocumentInstanceImpl instance = null;

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceFromStateImpl", new Object[]{state});
            }

            instance = this.getInstanceFromMessageID("");
            if (!instance.restoreState(state)) {
                WebObjectsException e = new WebObjectsException("Input string is not a valid instance state string.");
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceFromStateImpl", "EXCEPTION", e);
                throw e;
            }

            return instance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceFromStateImpl", instance);
            }

        }
    }

    /**
     * Same as the string form, except the state is read from a SAX parser positioned at the
     * element described by namespaceURI, localName, qName and atts.
     */
    CommonDocumentInstanceImpl getInstanceFromStateImpl(SAXSupport xmlParser, String namespaceURI, String localName, String qName, Attributes atts) throws WebObjectsException {
        CommonDocumentInstanceImpl instance = null;

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceFromStateImpl", new Object[]{xmlParser});
            }

            instance = this.getInstanceFromMessageID("");
            if (!instance.restoreState(xmlParser, namespaceURI, localName, qName, atts)) {
                WebObjectsException e = new WebObjectsException("Input is not a valid instance state.");
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceFromStateImpl", "EXCEPTION", e);
                throw e;
            }

            return instance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceFromStateImpl", instance);
            }

        }
    }

    public String getPromptAnswer() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.CommonDocumentSourceImpl", "getPromptAnswer", "Property value", this.promptAnswer);
        }

        return this.promptAnswer;
    }

    public void setPromptAnswer(String answer) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.CommonDocumentSourceImpl", "setPromptAnswer", "Property value", answer);
        }

        this.promptAnswer = answer;
    }

    String getStyleXSL() {
        return this.styleXSL;
    }

    void setStyleXSL(String s) {
        this.styleXSL = s;
    }

    /**
     * Re-runs an existing message. It fetches the message's current prompt answers, optionally
     * reopens them for reprompting, calls Refresh and then copies the outcome onto a fresh
     * instance.
     */
    CommonDocumentInstanceImpl refreshImpl(String messageID, boolean callRefreshReprompt, int resultRequestType, int templateType) throws WebObjectsException {
        CommonDocumentInstanceImpl retValue = null;

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.CommonDocumentSourceImpl", "refreshImpl", new Object[]{messageID, String.valueOf(callRefreshReprompt)});
            }

            String promptAnswers = "";
            IntWrapper incompleteFlag = new IntWrapper();
            IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();

            try {
                StringWrapper promptAnswersStringWrapper = new StringWrapper();
                // If the server says the message has no answers, or the call throws anything,
                // promptAnswers stays empty and the refresh continues without answers instead of
                // failing.
                if (docServer.HasPromptAnswerEx(this.factory.getIServerSession().getSessionID(), messageID, promptAnswersStringWrapper, getPromptExtParams())) {
                    promptAnswers = promptAnswersStringWrapper.getString();
                }
            } catch (Exception promptException) {
                promptAnswers = "";
            }

            IntWrapper repromptCount = new IntWrapper();
            // The instance is created before Refresh because reOpenPrompts needs its message
            // object.
            retValue = this.getInstanceFromMessageID(messageID);
            int flags = resultRequestType;
            if (callRefreshReprompt) {
                // Sets bit 4194304 on top of the caller's request type. For example,
                // resultRequestType 0 becomes 4194304, and 5 becomes 4194309.
                flags = flags | 4194304;
                // Prompts are reopened only when there are answers to reopen. Otherwise
                // repromptCount is never set by this method.
                if (promptAnswers != null && promptAnswers.length() > 0) {
                    promptAnswers = this.reOpenPrompts(promptAnswers, retValue.getMessageObject(false), repromptCount);
                }
            }

            try {
                // Refresh writes into incompleteFlag, and that value becomes the instance's status
                // below.
                docServer.Refresh(this.factory.getIServerSession().getSessionID(), messageID, flags, templateType, promptAnswers, this.styleXSL, incompleteFlag);
            } catch (MSTRWebAPIException refreshException) {
                throw new WebObjectsException(refreshException);
            }

            // The instance fields are updated only after Refresh succeeded. A refresh failure
            // throws before any of them change.
            retValue.setResultFlags(templateType);
            retValue.setStyleXSL(this.getStyleXSL());
            retValue.setStatus(incompleteFlag.getInt());
            retValue.promptCountForRefresh = repromptCount.getInt();
            retValue.isRefreshRepromptCalled = callRefreshReprompt;
            return retValue;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.CommonDocumentSourceImpl", "refreshImpl", retValue);
            }

        }
    }

    /**
     * A fixed extendable-parameter XML that is passed with HasPromptAnswerEx in refreshImpl.
     */
    static String getPromptExtParams() {
        return "<extendable_parameter><rw_report_result_flags_2>131072</rw_report_result_flags_2></extendable_parameter>";
    }

    /**
     * Same wrapper as getPromptExtParams, but with a different rw_report_result_flags_2 value.
     */
    static String getAllPromptExtParams() {
        return "<extendable_parameter><rw_report_result_flags_2>1073872896</rw_report_result_flags_2></extendable_parameter>";
    }

    /**
     * Parses the answers XML into prompts bound to the message and marks them as not closed. It
     * reports how many prompts there are through promptCount and returns the regenerated XML for
     * Refresh.
     */
    private String reOpenPrompts(String promptsXML, WebMessageImpl msg, IntWrapper promptCount) throws WebObjectsException {
        WebPromptsImpl webPrompts = new WebPromptsImpl(this.factory, msg);
        webPrompts.populate(promptsXML);
        webPrompts.setClosed(false);
        promptCount.setInt(webPrompts.size());
        return webPrompts.getXML();
    }

    /**
     * Runs the document that a schedule points at. Input errors are thrown as
     * IllegalArgumentException rather than WebObjectsException.
     */
    CommonDocumentInstanceImpl getInstanceFromScheduleImpl(WebSchedule schedObj, int msgFlags, int msgTemplateType) throws WebObjectsException {
        Object retValue = null;

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceFromScheduleImpl", schedObj);
            }

            // Only statement type 2 is accepted, and the cast to WebDocumentStatementImpl below
            // depends on this check.
            if (schedObj.getRequest().getStatement().getStatementType() != 2) {
                IllegalArgumentException e = new IllegalArgumentException("The Schedule passed is not a Document Schedule.");
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceFromScheduleImpl", "EXCEPTION", e);
                throw e;
            }

            WebDocumentStatementImpl statement = (WebDocumentStatementImpl) schedObj.getRequest().getStatement();
            String targetID = statement.getTargetID();
            if (targetID != null && targetID.length() != 0) {
                String promptAnswerXML = ((WebContentStatementImpl) schedObj.getRequest().getStatement()).getCurrentPromptAnswer();
                int nodeType = statement.getExecutionFlags();
                // -131073 is the complement of 131072, so that bit is always cleared, and bit 64
                // is cleared unless msgFlags carries it. For example, execution flags 131137
                // (131072+64+1) become 1 when msgFlags is 0 and 65 when msgFlags is 64.
                nodeType &= -131073;
                if ((msgFlags & 64) == 0) {
                    nodeType &= -65;
                }

                // The four-argument executeDocument runs with no manipulations, smart execution
                // off, an empty recipient and an empty bookmark.
                return this.executeDocument(targetID, nodeType, msgTemplateType, promptAnswerXML);
            }

            // Reached when the target ID is null or empty.
            IllegalArgumentException e = new IllegalArgumentException("The Schedule passed does not have a valid target.");
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceFromScheduleImpl", "EXCEPTION", e);
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceFromScheduleImpl", retValue);
            }

        }
    }

    /**
     * Uses the subscription's own content as the content to run.
     */
    CommonDocumentInstanceImpl getInstanceFromSubscriptionImpl(WebSubscription webSubscription, int msgFlags, int msgTemplateType) throws WebObjectsException {
        return this.getInstanceFromSubscriptionImpl(webSubscription, webSubscription.getContent(), msgFlags, msgTemplateType);
    }

    CommonDocumentInstanceImpl getInstanceFromSubscriptionImpl(WebSubscription webSubscription, WebSubscriptionContent subscriptionContent, int msgFlags, int msgTemplateType) throws WebObjectsException {
        Object retValue = null;

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceFromSubscriptionImpl", webSubscription);
            }

            int type = subscriptionContent.getContentType();
            // Only content types 55 and 14081 count as documents, and the cast below depends on
            // this check.
            if (type != 55 && type != 14081) {
                throw new IllegalArgumentException("Not a document subscription: " + subscriptionContent.getName());
            }

            WebSubscriptionContentDocument webSubscriptionContentDocument = (WebSubscriptionContentDocument) subscriptionContent;
            String reportID = webSubscriptionContentDocument.getID();
            if (reportID != null && reportID.length() != 0) {
                // The content object is cast to SubscriptionContentHost to reach its prompt
                // answers and delta XML.
                String promptAnswerXML = ((SubscriptionContentHost) webSubscriptionContentDocument).getCurrentPromptAnswer();
                // Manipulations come from the subscription's delta XML. An XMLSupportException
                // raised here is turned into a WebObjectsException with a fixed error code in the
                // catch below.
                String strManipulations = WebUtils.getManipulations(((SubscriptionContentHost) webSubscriptionContentDocument).getDeltaXML());
                boolean isSmartExecutionEnabled = false;

                // Smart execution turns on only when the system default preference
                // allowPartialPVExecution is exactly "1". Missing preferences or a
                // PreferencesException leave it off.
                try {
                    Preferences preferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
                    if (preferences != null) {
                        isSmartExecutionEnabled = "1".equals(preferences.getValue("allowPartialPVExecution"));
                    }
                } catch (PreferencesException preferencesException) {
                }

                // Single-bookmark subscriptions run with null prompt answers and pass the bookmark
                // ID. A non-empty bookmark also turns on the delivery argument in executeDocument.
                if (webSubscription.isSingleBookmarkSubscription()) {
                    return this.executeDocument(reportID, msgFlags, msgTemplateType, (String) null, strManipulations, isSmartExecutionEnabled, webSubscription.getRecipientSubscriptionIDForPersonalView(), webSubscription.getBookmarkId());
                }

                // Other subscriptions pass their prompt answers and reach the core executeDocument
                // with an empty bookmark ID.
                return this.executeDocument(reportID, msgFlags, msgTemplateType, promptAnswerXML, strManipulations, isSmartExecutionEnabled, webSubscription.getRecipientSubscriptionIDForPersonalView());
            }

            IllegalArgumentException e = new IllegalArgumentException("The Subscription passed does not have a valid target.");
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceFromSubscriptionImpl", "EXCEPTION", e);
            throw e;
        } catch (XMLSupportException xmlException) {
            WebObjectsException e = new WebObjectsException(xmlException.getMessage(), -2147205070);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceFromSubscriptionImpl", "EXCEPTION", e);
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.CommonDocumentSourceImpl", "getInstanceFromSubscriptionImpl", retValue);
            }

        }
    }

    private CommonDocumentInstanceImpl executeDocument(String nodeID, int subType, int templateType, String promptAnswerXML, String strManipulations, boolean isPVExecution, String recipientSubscriptionID) throws WebObjectsException {
        return this.executeDocument(nodeID, subType, templateType, promptAnswerXML, strManipulations, isPVExecution, recipientSubscriptionID, "");
    }

    /**
     * Core execution for schedules and subscriptions. It runs the document with the given prompt
     * answers and manipulations, then wraps the new message ID in an instance.
     */
    private CommonDocumentInstanceImpl executeDocument(String nodeID, int subType, int templateType, String promptAnswerXML, String strManipulations, boolean isSmartExecutionEnabled, String recipientSubscriptionID, String bookmarkID) throws WebObjectsException {
        StringWrapper messageIDStringWrapper = new StringWrapper();
        IntWrapper jobIDWrapper = new IntWrapper();
        IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();
        // Execute fills this object, and its partial-execution result is copied onto the instance
        // afterwards.
        PersonalViewExecutionInfo executionInfo = new PersonalViewExecutionInfo(isSmartExecutionEnabled);

        try {
            // The delivery argument is true only when bookmarkID is non-empty. The filter is
            // always empty here.
            docServer.Execute(this.factory.getIServerSession().getSessionID(), nodeID, subType, templateType, promptAnswerXML, "", this.styleXSL, strManipulations, messageIDStringWrapper, jobIDWrapper, (StringWrapper) null, (StringWrapper) null, 0, !StringUtils.isEmpty(bookmarkID), executionInfo, recipientSubscriptionID, bookmarkID);
        } catch (MSTRWebAPIException executeException) {
            // Same inbox cleanup as getNewInstanceMessageID, except that it does not first check
            // that a message ID came back.
            if (executeException.getErrorCode() == -2147205473) {
                // Remove the message that was already created from the inbox
                IDSSXMLInbox inbox = DSSXMLClassFactory.getServerSessionInstance().getInbox();

                try {
                    inbox.RemoveFromInbox(this.factory.getIServerSession().getSessionID(), "<if><fe mid=\"" + messageIDStringWrapper.getString() + "\" /></if>", 0);
                } catch (MSTRWebAPIException removeException) {
                }
            }

            throw new WebObjectsException(executeException);
        }

        // Reached only after a successful Execute, so the message ID is the one the server just
        // produced.
        CommonDocumentInstanceImpl returnValue = this.getInstanceFromMessageID(messageIDStringWrapper.getString());
        returnValue.setIsPVPartialExecution(executionInfo.getIsPartialExecution());
        return returnValue;
    }

    /**
     * Runs with no manipulations by way of the five-argument form.
     */
    private CommonDocumentInstanceImpl executeDocument(String nodeID, int subType, int templateType, String promptAnswers) throws WebObjectsException {
        return this.executeDocument(nodeID, subType, templateType, promptAnswers, (String) null);
    }

    /**
     * Runs with smart execution off and an empty recipient ID, which ends in an empty bookmark.
     */
    private CommonDocumentInstanceImpl executeDocument(String nodeID, int subType, int templateType, String promptAnswers, String strManipulations) throws WebObjectsException {
        return this.executeDocument(nodeID, subType, templateType, promptAnswers, strManipulations, false, "");
    }
}
