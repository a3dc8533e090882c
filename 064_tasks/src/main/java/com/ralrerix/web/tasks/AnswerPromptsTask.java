package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebInboxSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.actions.utils.ActionsUtils;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * This is the AnswerPromptsTask. It allows the caller to answer all
 * outstanding prompts on a report or a document with a prompt answer XML.
 * 
 */
public class AnswerPromptsTask extends AbstractBaseTask
{
    private TaskParameterMetadata promptAnswerXMLParam;

    private TaskParameterMetadata objectTypeParam;

    private TaskParameterMetadata duplicateMessageParam;

    private TaskParameterMetadata validateMessageParam;

    private TaskParameterMetadata isAsynchronizedParam;

    public AnswerPromptsTask()
    {
        super("This task allows the caller to answer the open prompt "
                + "questions with answers.");

        addSessionStateParam(false, null);
        addMessageIDParam(true, null);

        promptAnswerXMLParam = addParameterMetadata("promptAnswerXML",
                "This is the prompt answer XML that should be applied to "
                        + "the supplied message.", true, null, "xml", null);

        objectTypeParam = addParameterMetadata("objectType",
                "The type of object that contains the open prompts: report (3) or "
                        + "document (55). See EnumDSSXMLObjectTypes for details.",
                true, null, "int", null);

        duplicateMessageParam = addParameterMetadata("duplicateMessage",
                "Indicates whether the message needs to duplicated first or not. "
                        + "If omitted, the Task will determine based on the status of the message.",
                false, null, "boolean", null);

        validateMessageParam = addParameterMetadata("validateMessage",
                "Whether the supplied message ID needs to be validated first. "
                        + "This is only necessary if the message is in an 'archived' state.",
                false, "true", "boolean", null);

        isAsynchronizedParam = addParameterMetadata(
                "isAsynchronized", "Whether this task is Asynchronized.",
                false, "false", "boolean", null);
    }

    @Override
    public void processRequest(TaskRequestContext ctx, TaskOutput taskOutput)
            throws TaskException
    {
        // Step 0: Checks for required parameters
        RequestKeys rk = ctx.getRequestKeys();
        checkForRequiredParameters(rk);

        // get the session information
        WebIServerSession sessionInfo = ctx.getWebIServerSession(
                sessionStateParam.getName(), null);
        setSessionPartialURL(ctx, sessionInfo);

        try
        {
            // Step 1: Get the required parameters.
            int objectType = Integer.valueOf(objectTypeParam.getValue(rk))
                    .intValue();
            String messageID = msgIDParam.getValue(rk);
            String promptAnswerXML = promptAnswerXMLParam.getValue(rk);
            boolean isAsync = isAsynchronizedParam.getBooleanValue(rk);

            WebObjectsFactory factory = sessionInfo.getFactory();
            WebInboxSource inbox = factory.getInboxSource();

            WebResultSetInstance ri = null;
            // Starts as true, but the check below either recomputes it from the message status or
            // from the caller's parameter, and falls back to false on any failure.
            boolean duplicate = true;

            String duplicateMessage = duplicateMessageParam.getValue(rk);

            // Step 2: Check to see if messageID needs to be duplicated
            try
            {
                // When the caller leaves duplicateMessage out, the task asks the message itself: a
                // message that already holds results is duplicated so the original is not altered,
                // while one still waiting on prompts is answered in place.
                if (duplicateMessage == null)
                {
                    // either duplicate or not, get the ri from the message to
                    // find status
                    boolean validateMessage = validateMessageParam
                            .getBooleanValue(rk);
                    if (validateMessage)
                    {
                        ri = validateMessage(messageID, objectType, factory);
                    }
                    else
                    {
                        // With validation turned off, only the status is polled, so this path does
                        // not apply the minimal result flags that validateMessage sets.
                        ri = getResultSetInstance(factory, messageID, -1,
                                objectType);
                        ri.setAsync(isAsync);
                        ri.pollStatusOnly();
                    }
                    duplicate = ri.isResultStatus();
                }
                else
                    // just use the duplicateMessage parameter.
                {
                    duplicate = duplicateMessageParam.getBooleanValue(rk);

                    // An explicit duplicate request only validates when duplication is going to
                    // happen; if duplicate is false, the message is answered directly with no
                    // check.
                    if (duplicate && validateMessageParam.getBooleanValue(rk))
                        validateMessage(messageID, objectType, factory);
                }
            }
            catch (Exception ex)
            {
                // any failure while checking the message means it is not
                // duplicated.
                duplicate = false;
            }

            // After this the task works only on the copy, so every later step, including the
            // result block, refers to the duplicated message ID.
            if (duplicate)
                messageID = inbox.duplicateMessage(messageID, 0);

            // The instance is fetched again because the message ID may have changed on the line
            // above, and the instance from the status check may belong to the original message.
            ri = getResultSetInstance(factory, messageID, -1, objectType);

            if (duplicate)
            {
                // A duplicated message is answered by refreshing it through its manipulator; any
                // object type other than 3 or 55 is not refreshed here at all.
                if (objectType == 3)
                {
                    ((WebReportInstance) ri).getReportManipulator(false)
                            .refresh(promptAnswerXML);
                }
                else
                    if (objectType == 55)
                    {
                        ((RWInstance) ri).getRWManipulator(false)
                                .refresh(promptAnswerXML);
                    }
            }
            else
            {
                // A message that is not duplicated gets its answers sent straight to the report
                // server under the session ID.
                answerPrompts(sessionInfo, messageID, promptAnswerXML);
            }

            // Polling after the answers are applied is what lets the result block describe the
            // current state; with isAsync set, this does not wait for execution to finish.
            ri.setAsync(isAsync);
            ri.pollStatusOnly();

            // create the result block
            Block resultBlock = ctx
                    .createMessageResultBlock(ri);

            // finish off the task.
            ctx.setRootBlock(resultBlock, taskOutput.getPrimaryContent(true));
        }
        catch (WebObjectsException we)
        {
            throw new TaskInternalException(we);
        }
        catch (MSTRWebAPIException mwae)
        {
            throw new TaskInternalException(mwae);
        }
    }

    /**
     * Sets the SessionPartialURL for this request when not already set.
     * 
     * @param ctx
     *            - the TaskRequestContext for this task
     * @param sessionInfo
     *            - the WebIServerSession object for this request
     */
    private void setSessionPartialURL(TaskRequestContext ctx,
            WebIServerSession sessionInfo)
    {
        // Make sure the context and session are populated
        if (ctx == null || sessionInfo == null)
            return;

        // Check for existing value of the Session Partial URL
        if (StringUtils.isNotEmpty(sessionInfo.getPartialURL()))
            return;

        // Get the ContainerServices obj from the task context
        ContainerServices cs = ctx.getContainerServices();

        // Use the webServletDeploymentName init parameter for the URL, if
        // possible
        String deploymentName = cs.getInitParameter("webServletDeploymentName");
        // The deployment name falls back to a fixed value when the init parameter is absent, so
        // the partial URL is always set to the application path followed by some name.
        if (deploymentName == null)
        {
            deploymentName = "mstrWeb";
        }

        // Set the partial URL based on the Application Path + the deployment
        // name
        sessionInfo.setPartialURL(cs.getApplicationPath() + deploymentName);
    }

    /**
     * Validates the message by polling its status with minimal result flags.
     * 
     * @param messageID
     *            The message ID.
     * @param objectType
     *            The object type for which an instance should be obtained.
     * @param factory
     *            The WebObjectsFactory
     * 
     * @return The WebResultSetInstance
     * 
     * @throws MSTRWebAPIException
     *             Thrown to indicate an error has occured at the SDK level.
     * @throws WebObjectsException
     *             Thrown to indicate an error has occured a the Web SDK level.
     */
    public static WebResultSetInstance validateMessage(String messageID,
            int objectType, WebObjectsFactory factory)
            throws MSTRWebAPIException, WebObjectsException
    {
        WebResultSetInstance ri = getResultSetInstance(factory, messageID, -1,
                objectType);

        // The minimal flags keep the poll light, since only the status is wanted; they replace any
        // flags set earlier on this instance.
        setMinimalResultFlag(ri);
        ri.pollStatus();

        return ri;
    }

    /**
     * Returns a result set instance for a given message ID, clearing the
     * prompt answers.
     * 
     * @param factory
     *            The WebObjectsFactory
     * @param messageID
     *            The message ID.
     * @param instanceID
     *            The instance ID.
     * @param objectType
     *            The object type for which an instance should be obtained.
     * 
     * @return The WebResultSetInstance
     * 
     * @throws WebObjectsException
     *             Thrown to indicate an error has occured a the WebObjects
     *             level.
     */
    public static WebResultSetInstance getResultSetInstance(
            WebObjectsFactory factory, String messageID, int instanceID,
            int objectType) throws WebObjectsException
    {
        return getResultSetInstance(factory, messageID, instanceID, objectType,
                true);
    }

    /**
     * Returns a result set instance for a given message ID, delegating to
     * ActionsUtils.
     * 
     * @param factory
     *            The WebObjectsFactory
     * @param messageID
     *            The message ID.
     * @param instanceID
     *            The instance ID.
     * @param objectType
     *            The object type for which an instance should be obtained.
     * @param clearPrompts
     *            Whether the prompt answers should be cleared.
     * 
     * @return The WebResultSetInstance
     * 
     * @throws WebObjectsException
     *             Thrown to indicate an error has occured a the WebObjects
     *             level.
     */
    public static WebResultSetInstance getResultSetInstance(
            WebObjectsFactory factory, String messageID, int instanceID,
            int objectType, boolean clearPrompts) throws WebObjectsException
    {
        // clearPrompts is passed unchanged; the four-argument overload always passes true.
        return ActionsUtils.getResultSetInstance(factory, messageID,
                instanceID, objectType, clearPrompts);
    }

    /**
     * Answers the prompts for a given message ID through the report server.
     * 
     * @param sessionInfo
     *            The WebIServerSession object.
     * @param messageID
     *            The message ID.
     * @param promptAnswerXML
     *            That answers to the prompts.
     * 
     * @throws MSTRWebAPIException
     *             Thrown to indicate an error has occured at the SDK level.
     * @throws WebObjectsException
     *             Thrown to indicate an error has occured a the Web SDK level.
     */
    private void answerPrompts(WebIServerSession sessionInfo, String messageID,
            String promptAnswerXML) throws MSTRWebAPIException,
            WebObjectsException
    {
        IntWrapper outResultID = new IntWrapper();

        // Integer.MIN_VALUE, the empty strings and the null are passed as the server call expects;
        // only the result ID output is created, and it is never read afterward.
        DSSXMLClassFactory.getServerSessionInstance().getReportServer()
                .AnswerPrompt(sessionInfo.getSessionID(), messageID, promptAnswerXML,
                        0, Integer.MIN_VALUE, "", "", "", null, outResultID);
    }

    /**
     * Utility method to get a prompts object for an object.
     * 
     * @param rsb
     *            The ResultSetBean.
     */
    static WebPrompts getPrompts(ResultSetBean rsb) throws TaskException
    {
        try
        {
            // refresh the bean
            rsb.refresh(true);

            return rsb.getPromptsBean().getPrompts();
        }
        catch (WebBeanException be)
        {
            throw new TaskInternalException(be);
        }
    }

    /**
     * Creates a result set bean of the proper type, report or document.
     * 
     * @param objectType
     *            The object type.
     * @param sessionInfo
     *            The WebIServerSession object.
     * @param messageID
     *            The message ID.
     * @return The ResultSetBean instance.
     */
    static ResultSetBean createResultSetBean(int objectType,
            WebIServerSession sessionInfo, String messageID)
            throws TaskRequestMalformedException
    {
        ResultSetBean bean = null;
        // Only reports (3) and documents (55) are accepted; any other type throws before a bean is
        // built, so bean is never null past this point.
        if (objectType == 3)
        {
            bean = (ResultSetBean) BeanFactory.getInstance().newBean(
                    "ReportBean");
        }
        else
            if (objectType == 55)
            {
                bean = (ResultSetBean) BeanFactory.getInstance()
                        .newBean("RWBean");
            }
            else
            {
                // throw an exception, we can only answer prompts for
                // documents and reports
                throw new TaskRequestMalformedException(
                        "The caller specified an unsupported object type: "
                                + objectType);
            }

        bean.setSessionInfo(sessionInfo);
        bean.setMessageID(messageID);

        return bean;
    }

    /**
     * Sets the minimal result flags appropriately based on the subtype of the
     * given instance, overwriting any flags set previously.
     * 
     * @param ri
     *            The WebResultSetInstance.
     */
    public static void setMinimalResultFlag(WebResultSetInstance ri)
    {
        // Each instance subtype takes its flags in a different place: reports directly, documents
        // through their result settings.
        if (ri instanceof WebReportInstance)
        {
            ((WebReportInstance) ri)
                    .setResultFlags(34078720);
        }
        else
            if (ri instanceof RWInstance)
            {
                ((RWInstance) ri)
                        .getResultSettings()
                        .setResultFlags(
                                33554464);
            }
            else
            {
                throw new IllegalArgumentException(
                        "Unsupported WebResultSetInstance type.");
            }
    }

}
