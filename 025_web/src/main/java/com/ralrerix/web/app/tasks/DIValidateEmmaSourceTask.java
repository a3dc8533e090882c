/*
 * Validates the source of every selected table in a republish workflow against one report
 * instance. It follows the same flow as the single-table IRR task with one difference: tbid may
 * carry several table IDs and is read as an array. The IDs are wrapped in a list and passed with
 * the message ID and the session's object factory to DIValidateEmmaSourceHandler inside
 * HandlerTaskUtils.execute. The handler's string result becomes the primary output.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DIValidateEmmaSourceHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Arrays;
import java.util.List;

public class DIValidateEmmaSourceTask extends AbstractAppTask {

	private static final String TASK_DESC = "task to validate source for all selected tables in republish workflow";

	public static final String PARAM_TABLE_ID = "tbid";
	public static final String PARAM_MESSAGE_ID = "msgid";

	protected TaskParameterMetadata tableIDTaskParam;
	protected TaskParameterMetadata msgIDTaskParam;

	public DIValidateEmmaSourceTask(String taskDesc) {
		super(taskDesc);
		addSessionStateParam(false, null);
		// Declared with type "string" rather than "guid" because the value is read with
		// getArrayValue and holds a list of table IDs.
		this.tableIDTaskParam = this.addParameterMetadata(PARAM_TABLE_ID, "target emma table id array", true,
				null, "string", null);
		this.msgIDTaskParam = this.addParameterMetadata(PARAM_MESSAGE_ID, "report instance message id", true, null,
				"guid", null);
	}

	public DIValidateEmmaSourceTask() {
		this(TASK_DESC);
	}

	@Override
	public void processRequest(final TaskRequestContext context, TaskOutput output)
			throws TaskException {
		RequestKeys requestKeys = context.getRequestKeys();
		checkForRequiredParameters(requestKeys);

		// Arrays.asList returns a fixed-size list view of the array, so the handler cannot add or
		// remove IDs from it. The list is untyped.
		final List tableIDs = Arrays.asList(this.tableIDTaskParam.getArrayValue(requestKeys));
		final String messageID = this.msgIDTaskParam.getValue(requestKeys);

		final WebObjectsFactory factory = context.getWebIServerSession("sessionState", null).getFactory();

		String ret = HandlerTaskUtils.execute(new HandlerCall<String>() {
			@Override
			public String execute() throws HandlerException {

				// The argument order differs from the IRR handler: the table list comes before the
				// message ID.
				return DIValidateEmmaSourceHandler.process(factory, tableIDs, messageID);
			}
		});

		// The result is appended as it is, so the handler fully controls the response format.
		output.getPrimaryContent(true).append(ret);
	}

}
