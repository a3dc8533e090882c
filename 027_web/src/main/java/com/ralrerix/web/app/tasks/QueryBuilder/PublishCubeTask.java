/*
 * Starts a new execution of a report with an extra execution flag and returns the new instance's
 * message ID to the client. processRequest reads the report ID, ORs the flag into the report
 * source's current execution flags, creates the instance and polls it once. When a message ID was
 * obtained, it writes that ID as the msgid property of a root block named MSG_ID.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * The PublishCubeTask executes a report with the publish cube execution flag
 * and returns the new message ID
 * 
 * @see AbstractAppTask
 * 
 */
public class PublishCubeTask extends AbstractAppTask {

    public static final String PARAM_REPORT_ID = "reportid";
    protected TaskParameterMetadata reportIDTaskParam;

    public PublishCubeTask() {
        this("This task manipulates a report instance");
    }

    protected PublishCubeTask(String description) {
        super(description);
        addSessionStateParam(true, null);
        // Apart from the session state, the report ID is the only parameter this task reads.
        reportIDTaskParam = addParameterMetadata(PARAM_REPORT_ID, "Report ID", false, null);
    }

    public void processRequest(TaskRequestContext context, TaskOutput output)
            throws TaskException {
        RequestKeys keys = context.getRequestKeys();
        checkForRequiredParameters(keys);
        // Get the session
        WebIServerSession origSession = context
                .getWebIServerSession("sessionState", null);
        // Get the report source
        WebReportSource rptsrc = origSession.getFactory().getReportSource();

        WebReportInstance resultInstance = null;
        String mid = null;

        String reportID = reportIDTaskParam.getValue(keys);
        
        try {
        	// publish cube execution flag
        	rptsrc.setExecutionFlags(rptsrc.getExecutionFlags() | 0x2000000);
        
            resultInstance = rptsrc.getNewInstance(reportID);
            // The message ID is taken straight after creation, before the status poll.
            mid = resultInstance.getMessageID();

            // Polling
            resultInstance.pollStatusOnly();
            
        } catch (WebObjectsException we) {
            // Any object-layer failure, from setting flags through polling, becomes a
            // TaskException, and no block is written.
            throw new TaskException(we);
        }

        // The client reads the new ID from the msgid property of the MSG_ID block, the same shape
        // RemoveSelectedColumnTask returns.
        if (mid != null) {
            com.ralrerix.web.blocks.Block top = BlockFactory
                    .getInstance().newBlock();
            top.setName("MSG_ID");

            top.setOrCreateProperty("msgid", "String",
                    mid);

            context.setRootBlock(top, output.getPrimaryContent(true));
        }
    }
}
