/*
 * Runs DIClearDiscoverCacheHandler for one message and an optional table, then publishes the
 * handler's block. processRequest checks required parameters and takes the web session from the
 * sessionState parameter. It reads the message id and table id from the request and passes them,
 * with the session's objects factory, to the handler inside HandlerTaskUtils.execute. The returned
 * block becomes the task's root block only when it carries a msgid property.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.actions.DIClearDiscoverCacheHandler;

/**
 * 
 * Task to clear the table discover cache.
 *
 */
public class DIClearDiscoverCache extends AbstractBaseTask {

    private static final String TASK_DESC = "task to clear table discover cache";

    private static final String PARAM_MESSAGE_ID = "msgid";
    private static final String PARAM_TABLE_ID = "tbid";

    protected TaskParameterMetadata msgIdTaskParam;

    protected TaskParameterMetadata tableIdTaskParam;

    public DIClearDiscoverCache(String description) {
        super(description);
        addSessionStateParam(false, null);
        // The third argument marks msgid as required and tbid, below, as not required; both are
        // typed as guid with null defaults.
        msgIdTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "msgid", true, null, "guid", null);
        tableIdTaskParam = addParameterMetadata(PARAM_TABLE_ID, "table id", false, null, "guid",
                null);
    }

    public DIClearDiscoverCache() {
        this(TASK_DESC);
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        RequestKeys requests = context.getRequestKeys();
        checkForRequiredParameters(requests);

        WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);

        final String messageID = msgIdTaskParam.getValue(requests);
        final String tableID = tableIdTaskParam.getValue(requests);

        final WebObjectsFactory factory = webIServerSession.getFactory();

        // The handler call is wrapped in an anonymous HandlerCall for HandlerTaskUtils.execute, so
        // the values it uses are held in final locals, which the anonymous class can capture.
        Block rootBlock = HandlerTaskUtils.execute(new HandlerCall<Block>() {
            @Override
            public com.ralrerix.web.blocks.Block execute() throws HandlerException {
                return DIClearDiscoverCacheHandler.process(factory, messageID, tableID);
            }
        });

        // When the block has no msgid, the method returns without writing anything to the output.
        if (rootBlock.getProperty(PARAM_MESSAGE_ID) != null) {
            // Only set the root block if the result carries a message id
            context.setRootBlock(rootBlock, output.getPrimaryContent(true));
        }
    }
}
