/*
 * Duplicates or removes a report instance identified by a message ID, depending on a boolean
 * request parameter. The constructor registers the session-state, message-ID and add parameters.
 * processRequest reads them, runs the matching handler through HandlerTaskUtils.execute, and
 * writes a root block named MSG_ID whose msgid property carries the resulting message ID. The
 * duplicate path reports the new ID returned by its handler, while the remove path echoes the ID
 * it was given.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.actions.RemoveOrDuplicateQBReportInstanceAddHandler;
import com.ralrerix.web.app.tasks.actions.RemoveOrDuplicateQBReportInstanceNotAddHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class RemoveOrDuplicateQBReportInstanceTask extends AbstractAppTask {
	
    private static final String TASK_DESC =
        "Task to remove or duplicate an existing QueryBuilder report instance. This is used when editing an WQB EMMA table or Hadoop aggregation";
    
    /**
     * Required parameter, with the empty string as its declared default.
     */
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata toAddTaskParam;
    
    private static final String PARAM_MESSAGE_ID   = "messageID";
    private static final String PARAM_TO_ADD       = "add";
    
    
    public RemoveOrDuplicateQBReportInstanceTask() {
    	this(TASK_DESC);
    }

    
    public RemoveOrDuplicateQBReportInstanceTask(String desc) {
        super(desc);
        addSessionStateParam(false, null);
        this.messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "report instance message id", true, "");
        // The default is true, so a request without the add key duplicates rather than removes.
        this.toAddTaskParam = addParameterMetadata(PARAM_TO_ADD, "whether to duplicate a report instance or remove", false, Boolean.valueOf(true));
    }
    
    
	@Override
    public void processRequest(final TaskRequestContext context, TaskOutput output)
                              throws TaskException {
    	RequestKeys requestKeys = context.getRequestKeys();
    	checkForRequiredParameters(requestKeys);
    	final WebIServerSession session = context.getWebIServerSession(
                "sessionState", null);
    	
        final String msgID = this.messageIDTaskParam.getValue(requestKeys);
        // Boolean.valueOf(String) yields true only for "true" in any letter case. Any other text,
        // such as "yes" or "1", or null, selects the remove branch.
        final Boolean add = Boolean.valueOf(this.toAddTaskParam.getValue(requestKeys));
        
    	try {
    		if (add){
    			// The add handler receives only the session ID string, while the remove handler
    			// below receives the whole session object.
    			final String sessionID = session.getSessionID(false);
    			final String dupMessageIDString = (String)
                        HandlerTaskUtils.execute(
                            new HandlerCall<String>() {
                            	@Override
                                public String execute() throws HandlerException, TaskException {
	                        		return RemoveOrDuplicateQBReportInstanceAddHandler.process(sessionID, msgID);
	                            }
                        });
    			// When the handler returns null, no root block is set and the response carries no
    			// message ID.
    			if (dupMessageIDString != null) {
                    Block messageIDBlock = BlockFactory.getInstance().newBlock();
                    messageIDBlock.setName("MSG_ID");
                    messageIDBlock.setOrCreateProperty("msgid", "String", dupMessageIDString);
                    context.setRootBlock(messageIDBlock, output.getPrimaryContent(true));
                }
    		} else {
                        // The handler's returned string is discarded here, and the reply always
                        // names the original msgID.
                        HandlerTaskUtils.execute(
                            new HandlerCall<String>() {
                            	@Override
	                            public String execute() throws HandlerException, TaskException {
                            		return RemoveOrDuplicateQBReportInstanceNotAddHandler.process(session, msgID);
	                            }
                        });
    			Block messageIDBlock = BlockFactory.getInstance().newBlock();
                messageIDBlock.setName("MSG_ID");
                messageIDBlock.setOrCreateProperty("msgid", "String", msgID);
                context.setRootBlock(messageIDBlock, output.getPrimaryContent(true));
    		}
    	}catch ( WebObjectsException e) {
            throw new TaskException(e);
        } 
    }
}
