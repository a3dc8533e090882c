/*
 * Starts relationship detection for a source table in the cube report instance named by a message
 * ID. The constructor registers the request parameters. processRequest validates them and resolves
 * the session's objects factory. It then passes the factory, message ID, raw source-table string
 * and the task's request timeout to DIDetectRelationshipEMMASourceTableHandler through
 * HandlerTaskUtils.execute. The returned Block becomes the response only when it carries a "msgid"
 * property.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DIDetectRelationshipEMMASourceTableHandler;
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

/**
 * Execute relationship RM
 */

public class DIDetectRelationshipEMMASourceTable extends DIAbstractAppTask
{

    private static final String TASK_DESC = "task to trigger Relationship Detection/Build RM for EMMA";

    /**
     * The value under this key is read as one string and handed to the handler unsplit, so any
     * comma-separated list inside it is left for the handler to break up.
     */
    private static final String PARAM_SOURCE_TABLE_ID = "did";

    /**
     * Set once in the constructor; processRequest reads the did value through it.
     */
    protected TaskParameterMetadata srcTblTaskParam;

    public DIDetectRelationshipEMMASourceTable(String taskDesc)
  {
        super(taskDesc);      
        // Session state is optional, while the message ID is required, so
        // checkForRequiredParameters rejects a request without it.
        this.addSessionStateParam(false, null);
        this.addMessageIDParam(true, null);
        // Registered as required with type "string" rather than "guid", so a comma-joined list
        // passes the parameter check.
        this.srcTblTaskParam = this.addParameterMetadata(PARAM_SOURCE_TABLE_ID, "source table id, can be multiple table id, use comma to seperate, or provide multiple did keys", true, null, "string", null);
 
    }
 	
  	public DIDetectRelationshipEMMASourceTable()
    {
    	  this(TASK_DESC);
    }
	
	public void processRequest(TaskRequestContext taskRequestContext, TaskOutput taskOutput)
			throws TaskException
	{

     	final RequestKeys requestKeys = taskRequestContext.getRequestKeys();
        // Runs before any value is read so a missing required key fails the task up front.
        checkForRequiredParameters(requestKeys);
        final WebIServerSession webIServerSession = taskRequestContext.getWebIServerSession("sessionState", null);
        
    	final String messageID = msgIDParam.getValue(requestKeys);
        final WebObjectsFactory factory = webIServerSession.getFactory();
        // Captured in a final local, like the other inputs, so the anonymous HandlerCall below can
        // use it.
        final int requestTimeout = this.getRequestTimeout();
        final String srcTblID = this.srcTblTaskParam.getValue(requestKeys);
        
        // HandlerTaskUtils.execute runs the call and returns an untyped result, hence the cast to
        // Block.
        Block block = (Block)HandlerTaskUtils.execute(new HandlerCall<Block>(){
            public Block execute()
              throws HandlerException
            {
            	return DIDetectRelationshipEMMASourceTableHandler.process(factory, messageID, requestTimeout, srcTblID);
            }
          });

        String responseKey = "msgid";
        // A Block without a "msgid" property is dropped and the primary content stays empty; only
        // a block that has one becomes the root block.
        if (block.getProperty(responseKey)!=null) {
        	taskRequestContext.setRootBlock(block, taskOutput.getPrimaryContent(true));        	
        }
        
	}

}
