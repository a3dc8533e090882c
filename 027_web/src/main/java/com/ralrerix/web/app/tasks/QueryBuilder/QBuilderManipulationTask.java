/*
 * Creates a fresh instance of one fixed report and returns its message ID, so later query builder
 * requests can work on that instance. No request parameters besides the session state are read,
 * and the report ID is a constant. The result is a root block named RETURN_BLOCK with the message
 * ID under the property ID.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * The QBuilderManipulationTask creates a new instance of the query builder
 * report and returns its message ID
 * 
 * @see AbstractAppTask
 * 
 */
public class QBuilderManipulationTask extends AbstractAppTask {

    /**
     * Property and block names of the response; clients find the new message ID by these names.
     */
    private static final String REPORT_INSTANCE_ID = "ID";
    private static final String RETURN_BLOCK_NAME = "RETURN_BLOCK";
    /**
     * Fixed object ID of the report that every call instantiates.
     */
    private static final String QB_REPORT_ID = "9F5D870149226F9067D1A19C2653F554";

    public QBuilderManipulationTask() {
        super("This task manipulates a report instance");
        addSessionStateParam(true, null);
    }

    public void processRequest(TaskRequestContext context, TaskOutput output)
            throws TaskException {
        try {
            /* Get the session */
            WebIServerSession compSess = context
                    .getWebIServerSession("sessionState", null);
            WebObjectsFactory factory = compSess.getFactory();
            WebReportSource rptsrc = factory.getReportSource();
            WebReportInstance resultInstance = null;
            String mid = null; // message id

            // A new instance is created on each call; unlike the other tasks here, it is not
            // polled before its ID is returned.
            resultInstance = rptsrc.getNewInstance(QB_REPORT_ID);
            mid = resultInstance.getMessageID();
            /*
             * Return instance ID to be used with QB manipulation tasks
             */
            Block returnBlock = BlockFactory.getInstance().newBlock();
            returnBlock.setName(RETURN_BLOCK_NAME);

            returnBlock.setOrCreateProperty(REPORT_INSTANCE_ID,
                    "String", mid);

            context.setRootBlock(returnBlock,
                    output.getPrimaryContent(true));
        } catch (WebObjectsException we) {
            // Failures getting the session, the report source or the new instance all arrive here
            // as WebObjectsException, and no block is set in that case.
            throw new TaskException(we);
        }
    }
}
