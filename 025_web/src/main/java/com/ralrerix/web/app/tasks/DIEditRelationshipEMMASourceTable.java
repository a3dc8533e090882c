/*
 * Applies one relationship edit to a source table of the cube report instance named by the message
 * ID. The constructor registers the session state, message ID and five required keys (did, tp,
 * paid, atid, ert), plus an optional rstp. processRequest validates them and reads every value as
 * a string without parsing. It passes them with the session's factory to
 * DIEditRelationshipEMMASourceTableHandler through HandlerTaskUtils.execute. A non-null Block from
 * the handler becomes the root output.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DIEditRelationshipEMMASourceTableHandler;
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
 * Execute edit relationship RM
 */

public class DIEditRelationshipEMMASourceTable extends AbstractAppTask
{

    private static final String TASK_DESC = "task to trigger Edit Relationship RM for EMMA";

    /**
     * Short request keys that clients must send exactly as spelled.
     */
    private static final String PARAM_SOURCE_TABLE_ID = "did";
    private static final String PARAM_TYPE = "tp";
    private static final String PARAM_PARENT_ATT_ID = "paid";
    private static final String PARAM_CHILD_ATT_ID = "atid";
    private static final String PARAM_ERT_TYPE = "ert";
    private static final String PARAM_RS_TYPE = "rstp";

    
    /**
     * Each parameter field is assigned once in the constructor and read only in processRequest.
     */
    protected TaskParameterMetadata srcTblTaskParam;
    protected TaskParameterMetadata typeTaskParam;
    protected TaskParameterMetadata paidTaskParam;
    protected TaskParameterMetadata atidTaskParam;
    protected TaskParameterMetadata ertTaskParam;
    protected TaskParameterMetadata rstpTaskParam;

    public DIEditRelationshipEMMASourceTable(String taskDesc)
  {
        super(taskDesc);      
        this.addSessionStateParam(false, null);
        // Defines the inherited msgIDParam that processRequest reads the message ID from.
        this.addMessageIDParam(true, null);
        // The only parameter here typed "guid"; the attribute and type values below are plain
        // strings.
        this.srcTblTaskParam = this.addParameterMetadata(PARAM_SOURCE_TABLE_ID, "source table id", true, null, "guid", null);
        // Kept as a string in this class; tp is forwarded as is, and the handler decides what each
        // code means.
        this.typeTaskParam = this.addParameterMetadata(PARAM_TYPE,"relationship edit type: 1 create, 2 change ertType, 3 remove, 8001 flip order", true, null, "string", null);
        this.paidTaskParam = this.addParameterMetadata(PARAM_PARENT_ATT_ID,"parent attribute id", true, null, "string", null);
        this.atidTaskParam = this.addParameterMetadata(PARAM_CHILD_ATT_ID,"child attribute id", true, null, "string", null);
        // Marked required, so checkForRequiredParameters demands ert on every request whatever the
        // tp value.
        this.ertTaskParam = this.addParameterMetadata(PARAM_ERT_TYPE,"ERType, ignore for tp=3", true, null, "string", null);
        // The one optional key, typed "simplestring"; it is forwarded even when the request omits
        // it.
        this.rstpTaskParam = this.addParameterMetadata(PARAM_RS_TYPE,"relationship type: 1 for auto, 2 for geo, 4 for user defined", false, null, "simplestring", null);

    }
 	
  	public DIEditRelationshipEMMASourceTable()
    {
    	  this(TASK_DESC);
    }
	
	public void processRequest(TaskRequestContext taskRequestContext, TaskOutput taskOutput)
			throws TaskException
	{
		
        final RequestKeys requestKeys = taskRequestContext.getRequestKeys();
        // Must precede the getValue calls so a missing required key fails before the handler is
        // reached.
        checkForRequiredParameters(requestKeys);
        final WebIServerSession webIServerSession = taskRequestContext.getWebIServerSession("sessionState", null);
        
        final String messageID = msgIDParam.getValue(requestKeys);
        final String srcTblID = this.srcTblTaskParam.getValue(requestKeys);
        final String paidParam = this.paidTaskParam.getValue(requestKeys);
        final String atidParam = this.atidTaskParam.getValue(requestKeys);
        final String ertParam = this.ertTaskParam.getValue(requestKeys);
        final String typeParam = this.typeTaskParam.getValue(requestKeys);
	    final String rstpParam = this.rstpTaskParam.getValue(requestKeys);
	 
        final WebObjectsFactory factory = webIServerSession.getFactory();
 
        Block block = (Block)HandlerTaskUtils.execute(new HandlerCall<Block>(){
            public Block execute()
              throws HandlerException, TaskException
            {
              // The handler's argument order differs from the read order: ertParam comes before
              // typeParam, so a change to the handler's signature must keep these two aligned.
              return DIEditRelationshipEMMASourceTableHandler.process(factory, messageID, srcTblID, paidParam, atidParam,ertParam,typeParam,rstpParam);
            }
          });

        // A null result leaves the output empty instead of setting a root block.
        if (block != null) {
          taskRequestContext.setRootBlock(block, taskOutput.getPrimaryContent(true));
        }
	}

}
