package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.actions.GetTriggersHandler;

/**
 * This task gets the available triggers for the current project.
 */
public class GetTriggersTask extends AbstractBaseTask
{
    /**
     * The task description.
     */
    private static final String TASK_DESC = "This task gets the available triggers for the current project.";
    
    /**
     * This parameter indicates whether we should build the response using blocks.
     */
    private static final String PARAM_NAME_USEBLOCKS = "useBlocks";

    private TaskParameterMetadata useBlocksParam;

    /**
     * Constructs a <code>GetTriggersTask</code> that uses the task description.
     */
    public GetTriggersTask()
    {
        super( TASK_DESC );
        // The session state is optional as a parameter, but a missing session is still rejected
        // below.
        addSessionStateParam(false, null); // not a required param
        this.useBlocksParam = addParameterMetadata( PARAM_NAME_USEBLOCKS, 
            "This parameter indicates whether we should build the response using blocks", 
            false, false );
    }

    /**
     * @see com.ralrerix.web.tasks.GenericTask#processRequest(TaskRequestContext, MarkupOutput)
     */
    @Override
    public void processRequest( TaskRequestContext requestContext, MarkupOutput output )
        throws TaskException
    {
        BaseTaskRequestContext context = (BaseTaskRequestContext) requestContext;
        RequestKeys reqKeys = ((BaseTaskRequestContext) context).getRequestKeys();
        checkForRequiredParameters( reqKeys );
        
        // Get a WebIServerSession object.
        final WebIServerSession session = context.getWebIServerSession("sessionState", null);
        // Without a session the request is reported as malformed before any handler runs.
        if (session == null)
        {
            throw new TaskRequestMalformedException( "Unable to obtain I-Server session." );
        }            
        
        // The session is final so the anonymous call can capture it. HandlerTaskUtils.execute runs
        // the call, and its result becomes the root block.
        requestContext.setRootBlock( HandlerTaskUtils.execute( new HandlerCall<Block>()
        {
			@Override
			public Block execute() throws HandlerException 
			{
				return GetTriggersHandler.process( session );
			}
		} ), output );
    }
}
