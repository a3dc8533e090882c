/*
 * Polls the status of an executing report or report services document. The constructor registers
 * the session, message ID, state ID, wait and polling parameters. processRequest reads them,
 * obtains the factory from the session named by sessionState and passes everything to
 * PollStatusHandler, whose block becomes the output root.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.actions.PollStatusHandler;

/**
 * Polls the status of an existing report or report services document.
 */
public class PollStatusTask extends AbstractBaseTask
{

    /**
     * These are the defaults when the request omits maxWait or the polling frequency, and they are
     * passed unchanged to PollStatusHandler.
     */
    private static final int DEFAULT_MAX_WAIT = 2000;
    private static final int DEFAULT_POLLING_FREQUENCY = 100;
    private static final String PARAM_NAME_RESULT_SET_TYPE = "resultSetType";
    private static final String PARAM_NAME_ISASYNC_PARAMS = "isAsync";

    private final TaskParameterMetadata resultSetTypeTaskParam;

    protected TaskParameterMetadata isAsyncParam;

    /**
     * Creates the task and registers its parameters.
     */
    public PollStatusTask()
    {
        super("This task returns the status "
            + "of an executing report or report services document.");

        addSessionStateParam(false, null);
        addMessageIDParam(true, null);
        // A stateID of -1 is used when the caller does not name a state.
        addStateIDParam(false, "-1");
        addMaxWaitParam(false, DEFAULT_MAX_WAIT);
        addPollingFrequencyParam(false, DEFAULT_POLLING_FREQUENCY);

        // Defaults to "3", a report per the description; pass 55 for a report services document.
        this.resultSetTypeTaskParam =
            addParameterMetadata(
                PARAM_NAME_RESULT_SET_TYPE,
                "The result set type from "
                    + "EnumDSSXMLObjectTypes (3=report, 55=report services document).",
                false, String.valueOf(3), "int", null);
        this.isAsyncParam =
            addParameterMetadata(PARAM_NAME_ISASYNC_PARAMS,
                "flag indicates whether the call is asynchronized or not",
                false, Boolean.valueOf(false));
        
    }

    public void processRequest(final TaskRequestContext context,
        final MarkupOutput output) throws TaskException
    {
        final RequestKeys requestKeys = context.getRequestKeys();

        // Fails the task before any parameter is read if a required one, such as the message ID,
        // is missing.
        checkForRequiredParameters(requestKeys);

        final int resultSetType =
            this.resultSetTypeTaskParam.getIntValue(requestKeys);
        final String messageID = this.msgIDParam.getValue(requestKeys);
        final int stateID = this.stateIDParam.getIntValue(requestKeys);
        final int maxWait = this.maxWaitParam.getIntValue(requestKeys);
        final int pollingFrequency =
            this.pollingFreqParam.getIntValue(requestKeys);
        final boolean async = this.isAsyncParam.getBooleanValue(requestKeys);
        
        final WebObjectsFactory factory =
            context.getWebIServerSession("sessionState", null).getFactory();

        final String blockMode = context.getBlockAssignmentMode();
        // Every input is captured as a final local so the anonymous HandlerCall can use it; the
        // handler does the polling and builds the status block.
        final Block block =
            HandlerTaskUtils.execute(new HandlerCall<Block>()
            {
                public Block execute() throws HandlerException,
                    TaskException
                {
                    return PollStatusHandler.process(factory, resultSetType,
                        messageID, stateID, maxWait, pollingFrequency, async,
                        blockMode);
                }
            });

        context.setRootBlock(block, output);
    }
}
