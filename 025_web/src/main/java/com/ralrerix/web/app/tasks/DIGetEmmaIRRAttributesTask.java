/*
 * Looks up the cube attributes that can build filters for the cube report instance named by a
 * required msgid. processRequest checks the parameter, resolves the session's factory and calls
 * DIGetEmmaIRRAttributesHandler through HandlerTaskUtils.execute. It appends the returned string
 * to the primary content as is.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DIGetEmmaIRRAttributesHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DIGetEmmaIRRAttributesTask extends AbstractAppTask
{
	private static final String TASK_DESC = "This task retrieves qualified attributes in the EMMA cube that can be used to build filters for incremental refresh report";
	
	
	/**
	 * Public so callers can build requests with the same key name.
	 */
	public static final String PARAM_MSG_ID = "msgid";

	
	protected TaskParameterMetadata msgidTaskParam;

	public DIGetEmmaIRRAttributesTask(String taskDesc)
	{
		super(taskDesc);
		  
		this.addSessionStateParam(false, null);
		// Required and typed "guid", so checkForRequiredParameters rejects requests without it.
		this.msgidTaskParam = this.addParameterMetadata(PARAM_MSG_ID, "the messageid of the emma cube report instance", true, null, "guid", null);
	}
	
	public DIGetEmmaIRRAttributesTask()
  {
	  this(TASK_DESC);
  }

	public void processRequest(TaskRequestContext taskRequestContext, TaskOutput taskOutput)
	throws TaskException
	{
		final RequestKeys requestKeys = taskRequestContext.getRequestKeys();
		checkForRequiredParameters(requestKeys);
	
		final String messageID = this.msgidTaskParam.getValue(requestKeys);
		
		final WebObjectsFactory factory = taskRequestContext.getWebIServerSession("sessionState", null).getFactory();		
		// HandlerTaskUtils.execute returns an untyped result, hence the cast back to String.
		String result = (String)HandlerTaskUtils.execute(new HandlerCall<String>(){
			public String execute() throws HandlerException{
				return DIGetEmmaIRRAttributesHandler.process(factory, messageID);
			}
		});
		
		// Appended verbatim with no wrapping, so the handler's string is the whole response body.
		taskOutput.getPrimaryContent(true).append(result);
	}

}
