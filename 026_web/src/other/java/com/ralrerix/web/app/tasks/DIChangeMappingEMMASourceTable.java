/*
 * A web task that reads a source-table ID, cube-mapping XML and two optional values from the
 * request. It passes them to the change-mapping handler and answers with a MSG_ID block that holds
 * the message ID the handler returns. The constructor registers the parameter metadata whose
 * getters processRequest reads later, so a new parameter needs both steps. The required message-ID
 * parameter is what the handler uses as the report ID.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DIChangeMappingEMMASourceTableHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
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
 * Task to trigger Change-Mapping RM for EMMA cube
 */
public class DIChangeMappingEMMASourceTable extends AbstractAppTask {
	/**
	 * The default constructor uses this as the task description.
	 */
	private static final String TASK_DESC = "Task to trigger Change-Mapping RM for EMMA cube"; //$NON-NLS-1$

	private static final String PARAM_NAME_TABLE_ID = "tbid"; //$NON-NLS-1$
	private static final String PARAM_NAME_MAPPING = "mapping"; //$NON-NLS-1$
	private static final String PARAM_CUBE_REPUBLISHBEHAVIOR = "cubeRepublishBehavior"; //$NON-NLS-1$
	private static final String PARAM_NAME_CUBE_MAPPING_TYPE = "tp"; //$NON-NLS-1$

	/**
	 *  Parameters which are needed for this task
	 */
	protected TaskParameterMetadata tbIdTaskParam;
	protected TaskParameterMetadata mappingTaskParam;
	protected TaskParameterMetadata crbTaskParam;
	protected TaskParameterMetadata tpTaskParam;

	/**
	 * Constructor
	 */
	public DIChangeMappingEMMASourceTable(String taskDescription) {
		super(taskDescription);
		addSessionStateParam(false, null);
		// The message ID is registered as required, and its value is passed to the handler as
		// reportId.
		addMessageIDParam(true, null);
		// tbid and mapping are required. The crb and tp entries are optional with a null default,
		// so their values may be null, and the handler then leaves those attributes out.
		this.tbIdTaskParam = addParameterMetadata(PARAM_NAME_TABLE_ID, "EMMA source table ID", true, null, "guid", null);
		this.mappingTaskParam = addParameterMetadata(PARAM_NAME_MAPPING, "Cube Mapping xml", true, null, "xml", null);
		this.crbTaskParam = addParameterMetadata(PARAM_CUBE_REPUBLISHBEHAVIOR, "cubeRepublishBehavior", false, null, "string", null);
		this.tpTaskParam = addParameterMetadata(PARAM_NAME_CUBE_MAPPING_TYPE, "Cube Mapping type", false, null, "string", null);
	}

	/**
	 * Default constructor.
	 */
	public DIChangeMappingEMMASourceTable() {
		this(TASK_DESC);
	}
	
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {
		final RequestKeys rk = context.getRequestKeys();
		
		// Required parameters are checked before any value is read, so the getters below run only
		// on a complete request.
		checkForRequiredParameters(rk);

		WebIServerSession session = context.getWebIServerSession("sessionState", null);
		
		final String srcTblID = this.tbIdTaskParam.getValue(rk);
		final String mapping = this.mappingTaskParam.getValue(rk);
		final String tp = this.tpTaskParam.getValue(rk);
		final String crb = this.crbTaskParam.getValue(rk);
		// mID is the report ID for the handler, not an ID produced by this task.
		final String mID = this.msgIDParam.getValue(rk); 
		
		final WebObjectsFactory factory = session.getFactory();
		
		// The handler call is wrapped in HandlerCall because processRequest may throw only
		// TaskException, so HandlerTaskUtils.execute has to deal with the HandlerException that
		// process can throw.
		String messageId = HandlerTaskUtils.execute(new HandlerCall<String>() {
			
			@Override
			public String execute() throws HandlerException, TaskException {
				// Argument order matters: mID fills the reportId slot and tp comes last, which
				// differs from the order the values were read in.
				return DIChangeMappingEMMASourceTableHandler.process(factory, srcTblID, mapping, crb, mID, tp);
			}
		});

		// When the handler returns no message ID, no root block is set and the primary content
		// stays untouched.
		if (messageId != null) {
			Block responseBlock = BlockFactory.getInstance().newBlock();
			responseBlock.setName("MSG_ID"); //$NON-NLS-1$
			// The message ID is exposed as the String property msgid on the MSG_ID block.
			responseBlock.setOrCreateProperty("msgid", "String", messageId); //$NON-NLS-1$ //$NON-NLS-2$
			context.setRootBlock(responseBlock, output.getPrimaryContent(true));
		}
	}
}
