/*
 * Polls the status of a running report or document execution through PollEmmaStatusHandler, adding
 * extendable XML parameters, an async flag and the shouldRemoveFromHL flag to what the parent poll
 * task sends. The constructor runs the parent constructor first, so the session, message, state,
 * wait and polling parameters it registers exist before this class adds its own. processRequest
 * validates the request, reads every parameter up front, obtains the factory from the session
 * named by sessionState and runs the handler inside a HandlerCall. A non-null result block becomes
 * the root of the output.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.actions.PollEmmaStatusHandler;

public class PollEmmaStatusTask extends PollStatusTask
{
    private static final String PARAM_NAME_RESULT_SET_TYPE = "resultSetType";
    private static final String PARAM_NAME_ISASYNC_PARAMS = "isAsync";
    private static final String PARAM_NAME_EXT_PARAMS = "extParams";
    private static final String PARAM_NAME_SHOULD_REMOVE = "shouldRemoveFromHL";

    /**
     * This class keeps its own handle on resultSetType, defaulting to "3" (a report, per the
     * description), and reads it in processRequest instead of using the parent's private field.
     */
    private final TaskParameterMetadata resultSetTypeTaskParam;
    protected TaskParameterMetadata isAsyncParam;
    protected TaskParameterMetadata extParamsParam;
    protected TaskParameterMetadata shouldRemoveFromHLParam;

    public PollEmmaStatusTask()
    {
        super();

        this.extParamsParam =
            addParameterMetadata(PARAM_NAME_EXT_PARAMS,
                "extendable parameters when polling", false, "", "xml", null);

        this.resultSetTypeTaskParam =
            addParameterMetadata(
                PARAM_NAME_RESULT_SET_TYPE,
                "The result set type from "
                    + "EnumDSSXMLObjectTypes (3=report, 55=report services document).",
                false, String.valueOf(3), "string", null);

        this.isAsyncParam =
            addParameterMetadata(PARAM_NAME_ISASYNC_PARAMS,
                "flag indicates whether the call is asynchronized or not",
                false, Boolean.valueOf(false), "boolean", null);

        this.shouldRemoveFromHLParam =
            addParameterMetadata(PARAM_NAME_SHOULD_REMOVE,
                "flag indicates whether the cube is managed or not", false,
                Boolean.valueOf(false), "boolean", null);
    }

    @Override
    public void processRequest(final TaskRequestContext context,
        final MarkupOutput output) throws TaskException
    {

        final RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);

        final int resultSetType =
            this.resultSetTypeTaskParam.getIntValue(requestKeys);
        final String messageID = this.msgIDParam.getValue(requestKeys);
        final int stateID = this.stateIDParam.getIntValue(requestKeys);
        final int maxWait = this.maxWaitParam.getIntValue(requestKeys);
        final int pollingFrequency =
            this.pollingFreqParam.getIntValue(requestKeys);
        final boolean async = this.isAsyncParam.getBooleanValue(requestKeys);
        final boolean shouldRemoveFromHL =
            this.shouldRemoveFromHLParam.getBooleanValue(requestKeys);
        final String extParams = this.extParamsParam.getValue(requestKeys);
        final String blockMode = context.getBlockAssignmentMode();

        // checkForRequiredParameters has already made sure msgID is supplied; this check also
        // rejects an empty value before any server work is done.
        if (messageID.equals(""))
        {
            throw new TaskRequestMalformedException(
                "The 'msgID' parameter is empty.");
        }

        WebIServerSession webIServerSession =
            context.getWebIServerSession("sessionState", null);

        // Without a session there is no factory to hand to the handler, so the request is reported
        // as malformed instead of failing later.
        if (webIServerSession == null)
        {
            throw new TaskRequestMalformedException(
                "Unable to obtain I-Server session.");
        }

        final WebObjectsFactory factory = webIServerSession.getFactory();
        // The locals read above are final so the anonymous HandlerCall can capture them;
        // HandlerTaskUtils.execute runs the call and returns the block it builds.
        Block block =
            HandlerTaskUtils.execute(new HandlerCall<Block>()
            {
                public Block execute() throws HandlerException
                {
                    return PollEmmaStatusHandler.process(factory,
                        resultSetType, messageID, stateID, maxWait,
                        pollingFrequency, async, shouldRemoveFromHL,
                        extParams, blockMode);
                }
            });

        // A null block leaves the output untouched instead of setting an empty root.
        if (block != null)
        {
            context.setRootBlock(block, output);
        }
    }
}
