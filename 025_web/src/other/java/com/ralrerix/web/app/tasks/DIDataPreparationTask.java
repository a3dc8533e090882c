/*
 * Prepares data for several tables of the cube report instance named by msgid. processRequest
 * checks that msgid and tables are present and splits the tables value on commas. It passes the
 * resulting ids, the session's factory and the task's request timeout to DIDataPreparationHandler
 * through HandlerTaskUtils.execute. The handler's string result is appended to the primary content
 * unchanged.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.actions.DIDataPreparationHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DIDataPreparationTask extends DIAbstractAppTask
{
	private static final String TASK_DESC = "This task prepares the data for multiple tables in the EMMA cube";
	
	
	public static final String PARAM_MSG_ID = "msgid";
	/**
	 * Public key names so other code can build requests for this task.
	 */
	public static final String PARAM_TABLES = "tables";

	
	protected TaskParameterMetadata msgidTaskParam;
	protected TaskParameterMetadata tablesTaskParam;

	public DIDataPreparationTask(String taskDesc)
	{
		super(taskDesc);
		  
		this.addSessionStateParam(false, null);
		this.msgidTaskParam = this.addParameterMetadata(PARAM_MSG_ID, "the messageid of the emma cube report instance", true, null, "guid", null);
		// Declared as "string" rather than "guid" because it carries a comma-joined list of ids.
		this.tablesTaskParam = this.addParameterMetadata(PARAM_TABLES, "the table ids in the emma cube report instance", true, null, "string", null);
	}
	
	public DIDataPreparationTask()
  {
	  this(TASK_DESC);
  }

	public void processRequest(TaskRequestContext taskRequestContext, TaskOutput taskOutput)
	throws TaskException
	{
		final RequestKeys requestKeys = taskRequestContext.getRequestKeys();
		checkForRequiredParameters(requestKeys);
	
		final String messageID = this.msgidTaskParam.getValue(requestKeys);
		final String tables = this.tablesTaskParam.getValue(requestKeys);
		// Splits on commas; for example "t1,t2,t3" gives three ids, passed to the handler in the
		// same order.
		final String[] tableIDs = StringUtils.split(tables, ",");
		
		final WebObjectsFactory factory = taskRequestContext.getWebIServerSession("sessionState", null).getFactory();		
		String result = (String)HandlerTaskUtils.execute(new HandlerCall<String>(){
			public String execute() throws HandlerException, TaskException{
				// DIDataPreparationTask.this reaches the enclosing task from inside the anonymous
				// HandlerCall, and the timeout is read when execute runs.
				return DIDataPreparationHandler.process(factory, messageID, tableIDs, DIDataPreparationTask.this.getRequestTimeout());
			}
		});
		
		// The handler's string is written as is, with nothing added around it.
		taskOutput.getPrimaryContent(true).append(result);
	}
	

}
