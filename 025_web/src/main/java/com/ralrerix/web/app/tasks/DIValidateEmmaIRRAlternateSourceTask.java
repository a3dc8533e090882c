/*
 * Validates an Emma IRR alternate source for one target table within an existing report instance.
 * The constructor registers the table ID and message ID as required GUID parameters.
 * processRequest checks those parameters, reads both values and takes the object factory from the
 * request's session. It passes them to DIValidateEmmaIRRAlternateSourceHandler through
 * HandlerTaskUtils.execute and appends the returned string to the primary output. The anonymous
 * HandlerCall captures final locals, so every value the handler needs is read before the call.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DIValidateEmmaIRRAlternateSourceHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DIValidateEmmaIRRAlternateSourceTask extends AbstractAppTask {

	private static final String TASK_DESC = "task to validate column names and datatypes of Emma IRR alternate source";

	public static final String PARAM_TABLE_ID = "tbid";
	public static final String PARAM_MESSAGE_ID = "msgid";

	protected TaskParameterMetadata tableIDTaskParam;
	protected TaskParameterMetadata msgIDTaskParam;

	public DIValidateEmmaIRRAlternateSourceTask(String taskDesc) {
		super(taskDesc);
		addSessionStateParam(false, null);
		// The metadata objects are kept in fields so processRequest can read the submitted values
		// back out of the request keys.
		this.tableIDTaskParam = this.addParameterMetadata(PARAM_TABLE_ID, "target emma table id", true,
				null, "guid", null);
		this.msgIDTaskParam = this.addParameterMetadata(PARAM_MESSAGE_ID, "report instance message id", true, null,
				"guid", null);
	}

	public DIValidateEmmaIRRAlternateSourceTask() {
		this(TASK_DESC);
	}

	@Override
	public void processRequest(final TaskRequestContext context, TaskOutput output)
			throws TaskException {
		RequestKeys requestKeys = context.getRequestKeys();
		// Runs before either value is read, so a request missing tbid or msgid stops here.
		checkForRequiredParameters(requestKeys);

		final String messageID = this.msgIDTaskParam.getValue(requestKeys);
		final String tableID = this.tableIDTaskParam.getValue(requestKeys);

		// The factory comes from the session registered as "sessionState" in the constructor, so
		// the handler acts on that user session.
		final WebObjectsFactory factory = context.getWebIServerSession("sessionState", null).getFactory();

		String ret = HandlerTaskUtils.execute(new HandlerCall<String>() {
			@Override
			public String execute() throws HandlerException {

				return DIValidateEmmaIRRAlternateSourceHandler.process(factory, messageID, tableID);
			}
		});

		// The handler's string is appended unchanged as the task's response body.
		output.getPrimaryContent(true).append(ret);
	}

}
