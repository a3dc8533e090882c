/*
 * Changes a dataset's serve mode. The required message id, read through the inherited msgIDParam,
 * and the integer serveMode are passed with the session's factory to
 * DIToggleDatasetServeModeHandler.process inside a HandlerCall. The Block the handler returns
 * becomes the output's root block unless it is null.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DIToggleDatasetServeModeHandler;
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

public class DIToggleDatasetServeMode extends AbstractAppTask {

    private static final String TASK_DESC = "task to toggle dataset serve mode";
    private static final String PARAM_SERVE_MODE = "serveMode";

    protected TaskParameterMetadata serveModeParam;

    public DIToggleDatasetServeMode(String taskDesc) {
        super(TASK_DESC);
        addSessionStateParam(false, null);
        // Message id registration goes through a base-class helper; processRequest reads the value
        // through the inherited msgIDParam field, not through a field declared here.
        addMessageIDParam(true, null);
        // Declared required and typed int, with Integer.valueOf(2) as its fourth argument.
        // processRequest reads it with getIntValue as a primitive int.
        serveModeParam = addParameterMetadata(
                PARAM_SERVE_MODE,
                "dataset serve mode",
                true,
                Integer.valueOf(2),
                "int",
                null);
    }

    public DIToggleDatasetServeMode() {
        this(TASK_DESC);
    }

    @Override
    public void processRequest(TaskRequestContext requestContext, TaskOutput taskOutput) throws TaskException {
        RequestKeys requestKeys = requestContext.getRequestKeys();

        checkForRequiredParameters(requestKeys);

        final WebIServerSession webIServerSession =
                requestContext.getWebIServerSession("sessionState", null);
        final String messageID = msgIDParam.getValue(requestKeys);
        // Held as a final primitive so the anonymous HandlerCall can capture it.
        final int serveMode = serveModeParam.getIntValue(requestKeys);
        final WebObjectsFactory factory = webIServerSession.getFactory();

        Block rootBlock = (Block) HandlerTaskUtils.execute(new HandlerCall<Block>() {

            @Override
            public Block execute() throws HandlerException {
                return DIToggleDatasetServeModeHandler.process(factory, messageID, serveMode);
            }
        });

        // A null block means nothing is written to the primary content.
        if (rootBlock != null) {
            requestContext.setRootBlock(rootBlock, taskOutput.getPrimaryContent(true));
        }
    }
}
