/*
 * Passes a message ID and a source table ID from the request, with the session's object factory,
 * to DIRemoveEMMASourceTableHandler.process, and publishes the block it returns as the task's
 * output. The constructor registers the session state and both IDs as required parameters.
 * processRequest validates them, reads the values and runs the handler through
 * HandlerTaskUtils.execute.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DIRemoveEMMASourceTableHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DIRemoveEMMASourceTable extends AbstractAppTask {
    private static final String PARAM_MESSAGE_ID = "msgid";
    private static final String PARAM_SOURCE_TABLE_ID = "did";
    private static final String TASK_DESC = "task to edit emma source table";

    /**
     * Both metadata objects are created once in the constructor and then read on every request to
     * pull values out of the request keys.
     */
    protected TaskParameterMetadata msgIdTaskParam;
    protected TaskParameterMetadata srcTblTaskParam;

    public DIRemoveEMMASourceTable() {
        this(TASK_DESC);
    }

    public DIRemoveEMMASourceTable(String desc) {
        super(desc);
        addSessionStateParam(false, null);

        // Both IDs are registered as required, so checkForRequiredParameters in processRequest
        // rejects a request missing either one before the handler runs.
        msgIdTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, PARAM_MESSAGE_ID,
                true, null,
                "guid", null);
        srcTblTaskParam = addParameterMetadata(PARAM_SOURCE_TABLE_ID, "source table id, can be multiple table id, use comma to seperate, or provide multiple did keys",
                true, null,
                "string", null);
    }

    @Override
    public void processRequest(TaskRequestContext requestContext, TaskOutput taskOutput) throws TaskException {
        final RequestKeys requestKeys = requestContext.getRequestKeys();
        checkForRequiredParameters(requestKeys);
        
        // The session comes from the "sessionState" parameter registered by addSessionStateParam
        // in the constructor.
        final WebIServerSession theWebIServerSession = requestContext.getWebIServerSession("sessionState", null);
        final String messageID = msgIdTaskParam.getValue(requestKeys);
        final String srcTblID = srcTblTaskParam.getValue(requestKeys);
        final WebObjectsFactory factory = theWebIServerSession.getFactory();
        // The handler call is wrapped in a HandlerCall so HandlerTaskUtils.execute can run it. The
        // locals are final so the anonymous class can capture them.
        Block bkRoot = (Block)HandlerTaskUtils.execute(new HandlerCall<Block>() {
            @Override
            public Block execute() throws HandlerException {
        	    return DIRemoveEMMASourceTableHandler.process(factory, messageID, srcTblID);
            }
        });
        // The root block is published only when the returned block carries a "msgid" property.
        // Otherwise the task leaves the output without a root block.
        if (bkRoot.getProperty(PARAM_MESSAGE_ID) != null) {
            requestContext.setRootBlock(bkRoot, taskOutput.getPrimaryContent(true));
        }
    }
}
