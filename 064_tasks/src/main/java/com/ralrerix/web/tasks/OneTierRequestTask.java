package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.platform.PostedFile;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IContentConsumer;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IDSSXMLOneTierServer;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * {@link OneTierRequestTask} will send a One Tier command to the I-Server and
 * wait for the results.
 * 
 * @see com.ralrerix.webapi.IDSSXMLOneTierServer
 */
public class OneTierRequestTask extends AbstractResultSetBinaryResultsTask
{

    /**
     * The same name is passed as the source class when warnings are logged from
     * setPercentExecuted.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.tasks.OneTierRequestTask";
    private static final String TASK_DESC =
        "Executes One Tire command and retrieve results.";

    private static final String PARAM_NAME_CMD_ID = "cmdID";
    private static final String PARAM_NAME_CMD_BODY = "cmdBody";
    private static final String PARAM_NAME_DATA_ID = "dataID";
    private static final String PARAM_NAME_OPTIONS = "options";
    private static final String PARAM_NAME_KEEP_POLLING = "keepPolling";

    private TaskParameterMetadata cmdIDParam;
    private TaskParameterMetadata cmdBodyParam;
    private TaskParameterMetadata dataIDParam;
    private TaskParameterMetadata optionsParam;
    private TaskParameterMetadata keepPollingParam;

    private IDSSXMLDocumentServer documentServer;
    private IDSSXMLOneTierServer oneTierServer;

    /**
     * Holds -1 until a status reply carries a percent, and it is reset to -1 before each parse.
     * Only values strictly between 0 and 100 are reported to the client.
     */
    private int percentExecuted = -1;

    public OneTierRequestTask()
    {
        super(TASK_DESC);

        addSessionStateParam(true, null);
        addMessageIDParam(false, null);

        addResultFlagsParam(false, "0");

        this.cmdIDParam =
            addParameterMetadata(PARAM_NAME_CMD_ID, "The One Tire command ID.",
                true, null, "simplestring", null);
        this.cmdBodyParam =
            addParameterMetadata(PARAM_NAME_CMD_BODY,
                "The One Tire command body.", false, null, "xml", null);
        this.dataIDParam =
            addParameterMetadata(PARAM_NAME_DATA_ID,
                "The name of the multipart request section containing data.",
                false, "bindData", "simplestring", null);
        this.optionsParam =
            addParameterMetadata(PARAM_NAME_OPTIONS,
                "The gotrr command options.", false, null, "simplestring", null);

        this.keepPollingParam =
            addParameterMetadata(
                PARAM_NAME_KEEP_POLLING,
                "Flag to indicate whether to keep polling between client and web server",
                false, null, "boolean", null);

        // The document and One Tier servers are taken from the shared server session once, at
        // construction, and reused for every request this task serves.
        IDSSXMLServerSession serverSession =
            DSSXMLClassFactory.getServerSessionInstance();
        this.documentServer = serverSession.getDocumentServer();
        this.oneTierServer = serverSession.getOneTieeServer();

    }

    /**
     * This implementation calls the One Tier command and stores the returned
     * message id in the request keys.
     * 
     * @see AbstractResultSetBinaryResultsTask#preCollectData(TaskRequestContext,
     *      TaskOutput)
     */
    protected void preCollectData(TaskRequestContext requestContext,
        TaskOutput taskOutput) throws TaskException, WebObjectsException,
        MSTRWebAPIException
    {

        super.preCollectData(requestContext, taskOutput);

        // Retrieve the request parameters and their values.
        RequestKeys requestKeys = requestContext.getRequestKeys();
        String cmdID = this.cmdIDParam.getValue(requestKeys);
        String cmdBody = this.cmdBodyParam.getValue(requestKeys);
        String dataID = this.dataIDParam.getValue(requestKeys);
        String options = this.optionsParam.getValue(requestKeys);
        boolean keepPolling =
            "true".equals(this.keepPollingParam.getValue(requestKeys));

        // The upload is optional. A missing section under dataID is swallowed, so the command then
        // runs with no bind data and a length of -1.
        PostedFile postedFile = null;
        try
        {
            postedFile = retrieveUploadedFile(requestContext, dataID);
        }
        catch (TaskRequestMalformedException tre)
        {
            // Input file not posted
        }

        try
        {
            InputStream bindData = null;
            // -1 is the length passed to Execute when no file was posted.
            long bindLength = -1;
            if (postedFile != null)
            {
                bindData = postedFile.getInputStream();
                bindLength = postedFile.getLength();
            }

            String sessionID =
                getSession(requestContext).getSessionID();

            String msgID = this.msgIDParam.getValue(requestKeys);
            // A new command is started unless the client is long-polling an execution it already
            // started. A long-poll request that still has no msgID starts one. The new id is
            // written back into the request keys, so the later status and result steps read it
            // from there.
            if (!keepPolling || (keepPolling && msgID == null))
            {
                msgID =
                    this.oneTierServer.Execute(sessionID, cmdID, options,
                        cmdBody, bindData, bindLength);

                requestKeys.add("msgID", msgID);
            }
        }
        catch (IOException ioe)
        {
            // add in the Exception message
            throw new TaskInternalException(500, ioe.getMessage());
        }
    }

    /**
     * @see com.ralrerix.web.tasks.AbstractResultSetBinaryResultsTask#pollStatus(TaskRequestContext,
     *      TaskOutput)
     */
    protected void pollStatus(TaskRequestContext requestContext,
        TaskOutput taskOutput) throws MSTRWebAPIException, TaskException,
        WebObjectsException
    {

        try
        {
            // Only a time-out ending in long-polling is turned into a normal reply. Every other
            // TaskException is rethrown as it is, or mapped to an internal error.
            super.pollStatus(requestContext, taskOutput);
        }
        catch (TaskException te)
        {
            RequestKeys requestKeys = requestContext.getRequestKeys();
            String tasks_message = te.getMessage();

            // Take the exception if no message is set
            if (StringUtils.isEmpty(tasks_message))
            {
                throw te;
            }

            // Check if the exception is due to time-out
            if (!tasks_message
                .startsWith("Task exceeded the maximum wait time of "))
            {
                // Check we get the prompted exception
                if (tasks_message
                    .equals("Task cannot be used with a prompted Report Services document."))
                {
                    // Code 2 carries the message id back, so the client can answer the prompts of
                    // the running message.
                    throw new TaskInternalException(2, this.msgIDParam
                        .getValue(requestKeys));
                }
                throw te;
            }

            // check the corresponding parameter for long polling
            boolean keepPolling =
                "true".equals(this.keepPollingParam.getValue(requestKeys));
            if (!keepPolling)
            {
                // Without long-polling, a time-out becomes internal error 4 carrying the message
                // id, so the client can still poll or fetch later.
                throw new TaskInternalException(4,
                    this.msgIDParam.getValue(requestKeys));
            }

            // Change the isPolling to true
            requestContext.setIsPolling(true);

            // Set output to return: WebObjectInfo/msgID, WebObjectInfo/pct
            Block rootBlock =
                requestContext.getRootBlock("WebObjectInfo",
                    taskOutput.getPrimaryContent(true));

            rootBlock.setOrCreateProperty("msgID", "String",
                this.msgIDParam.getValue(requestKeys));

            // 0 and 100 are left out along with -1, so "pct" appears only for an execution that is
            // under way and not finished.
            if (this.percentExecuted > 0 && this.percentExecuted < 100)
            {
                rootBlock.setOrCreateProperty("pct", "Integer",
                    this.percentExecuted);
            }
        }

    }

    /**
     * Returns the status of the document.
     * 
     * @see com.ralrerix.web.tasks.AbstractResultSetBinaryResultsTask#getStatus(RequestKeys,
     *      String)
     * 
     * @param requestKeys The request parameters and their values.
     * @param sessionID The session id.
     * @return The status of the document.
     * @throws MSTRWebAPIException
     */
    protected int getStatus(RequestKeys requestKeys, String sessionID)
        throws MSTRWebAPIException
    {
        IntWrapper statusWrap = new IntWrapper(-1);
        // Used by this task for status-only polling. The report task passes the same value and
        // calls it "message contents only".
        int flags = 33554432;

        String statusContents =
            this.documentServer.GetExecutionResultsEx(sessionID,
                this.msgIDParam.getValue(requestKeys), flags, 0, null,
                statusWrap);

        boolean keepPolling =
            "true".equals(this.keepPollingParam.getValue(requestKeys));
        // The status XML is parsed only when long-polling, since percentExecuted is read only on
        // that path.
        if (keepPolling && StringUtils.isNotEmpty(statusContents))
        {
            this.setPercentExecuted(statusContents);
        }

        return statusWrap.getInt();
    }

    /**
     * Exposes the message id of the execution as a response header before
     * sending the binary results.
     */
    protected boolean sendBinary(TaskRequestContext requestContext,
        TaskOutput taskOutput) throws TaskException, WebObjectsException,
        MSTRWebAPIException
    {
        // The header is set before the body is sent, because headers cannot be added after the
        // response is committed.
        requestContext.getContainerServices().setHeaderValue("X-MSTR-msgID",
            this.msgIDParam.getValue(requestContext.getRequestKeys()));
        return super.sendBinary(requestContext, taskOutput);
    }

    /**
     * Set PERCENT_EXECUTED to be set in task output
     * 
     * @param statusContents the execution status response xml
     */
    private void setPercentExecuted(String statusContents)
    {
        StringWrapper processPercent = new StringWrapper(null);
        // The reset keeps a stale percent from an earlier poll when this reply has no status
        // percent or fails to parse.
        this.percentExecuted = -1;

        try
        {
            SAXSupport.getInstance().parse(statusContents,
                new OneTierRequestTaskResultHandler(processPercent));
        }
        catch (XMLSupportRuntimeException e)
        {
            String methodName = "setPercentExecuted";
            Log.logger.logp(Level.WARNING, CLASS_NAME, methodName,
                e.getMessage());
        }
        catch (SAXException e)
        {
            String methodName = "setPercentExecuted";
            Log.logger.logp(Level.WARNING, CLASS_NAME, methodName,
                e.getMessage());
        }

        // A parse failure is only logged, and whatever percent was captured before the failure is
        // still used. A non-numeric percent attribute will throw NumberFormatException from here.
        if (processPercent.getString() != null)
        {
            this.percentExecuted = Integer.parseInt(processPercent.getString());
        }
    }

    /**
     * this SAX handler simply finds the status node and captures the percent
     * attribute for further processing in setPercentExecuted method
     */
    private class OneTierRequestTaskResultHandler extends AbstractHandler
    {
        private StringWrapper _processPercent;

        public OneTierRequestTaskResultHandler(StringWrapper processPercent)
        {
            super();
            _processPercent = processPercent;
        }

        @Override
        protected void doStartElement(String uri, String name, String qName,
            Attributes atts) throws Exception
        {
            // Matches on the local name. If several status elements appear, the last percent read
            // wins, and a status without a percent sets the value back to null.
            if ("status".equals(name))
            {
                String percent = atts.getValue("percent");
                _processPercent.setString(percent);
            }
        }

        @Override
        protected void doEndElement(String uri, String name, String qName)
            throws Exception
        {
        }
    }

    /**
     * Returns the binary results of the document.
     * 
     * @param requestKeys The request parameters and their values.
     * @param sessionID The session id.
     * @param messageID The message id of the document execution.
     * @param binaryFlags The binary flags to get results.
     * @param resultFlags The flags to get results.
     * @param offset
     * @param statusWrap The status of the document.
     * @return The binary results of the document.
     * @throws MSTRWebAPIException
     */
    protected byte[] getBinaryResults(RequestKeys requestKeys,
        String sessionID, String messageID, int binaryFlags, int resultFlags,
        int offset, IntWrapper statusWrap) throws MSTRWebAPIException
    {
        String options = this.optionsParam.getValue(requestKeys);
        // The One Tier server ignores binaryFlags, resultFlags and offset. The command options
        // alone drive result retrieval.
        return this.oneTierServer.GetResults(sessionID, messageID, options,
            statusWrap).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Streams the binary results to consumer
     * 
     * @param requestKeys The request parameters and their values.
     * @param sessionID The session id.
     * @param messageID The message id of the document execution.
     * @param binaryFlags The binary flags to get results.
     * @param resultFlags The flags to get results.
     * @param offset
     * @param statusWrap The status of the document.
     * @param consumer The response streamer implementing IContentConsumer
     * @throws MSTRWebAPIException
     */
    protected void sendBinaryResults(RequestKeys requestKeys,
        String sessionID, String messageID, int binaryFlags, int resultFlags,
        int offset, IntWrapper statusWrap, IContentConsumer consumer)
        throws MSTRWebAPIException
    {
        String options = this.optionsParam.getValue(requestKeys);
        this.oneTierServer.SendExecutionResults(sessionID, messageID, options,
            statusWrap, consumer);
    }

    /**
     * Returns the class name.
     * 
     * @see com.ralrerix.web.tasks.AbstractResultSetBinaryResultsTask#getClassName()
     * 
     * @return the class name.
     */
    protected String getClassName()
    {
        return CLASS_NAME;
    }

}
