/*
 * Acts as a proxy for data wrangler requests to external servers. The task takes a required
 * command and optional post data and header request strings, and the whole session under
 * "sessionState". It forwards all of them to DataWranglerServerHandler inside
 * HandlerTaskUtils.execute. The handler's string result is written to the primary output. Unlike
 * the app tasks, it extends AbstractBaseTask directly.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DataWranglerServerHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DataWranglerServerTask extends AbstractBaseTask {

	private static final String PARAM_COMMAND = "command";
	private static final String PARAM_POST_DATA = "postData";
	private static final String PARAM_HEADER_REQUEST = "HeaderRequest";

	protected TaskParameterMetadata postDataTaskParam;
	protected TaskParameterMetadata commandTaskParam;
	protected TaskParameterMetadata headerRequestTaskParam;

	public DataWranglerServerTask() {
		// The public no-argument constructor supplies the fixed description. The protected
		// constructor lets subclasses register the same parameters under their own description.
		this("This tasks acts as a proxy loader for data wrangler to request from external servers");
	}

	protected DataWranglerServerTask(String taskDesc) {
		super(taskDesc);
		addSessionStateParam(false, null);

		// Only command is required. postData and headerRequest are registered as optional with ""
		// as their default.
		this.commandTaskParam = addParameterMetadata(PARAM_COMMAND, "command", true, "",
				"string", null);
		this.postDataTaskParam = addParameterMetadata(PARAM_POST_DATA, "postData", false, "",
				"string", null);
		this.headerRequestTaskParam = addParameterMetadata(PARAM_HEADER_REQUEST, "headerRequest", false, "",
				"string", null);
	}

	@Override
	public void processRequest(TaskRequestContext taskRequestContext, TaskOutput taskOutput)
			throws TaskException {
		RequestKeys requestKeys = taskRequestContext.getRequestKeys();
		checkForRequiredParameters(requestKeys);

		final String command = this.commandTaskParam.getValue(requestKeys);
		// Either value may be empty when the request omits it; the handler receives it as given.
		final String postData = this.postDataTaskParam.getValue(requestKeys);
		final String headerRequest = this.headerRequestTaskParam.getValue(requestKeys);
		// The whole session is passed, not only its factory, so the handler has access to more
		// than object creation.
		final WebIServerSession session = taskRequestContext.getWebIServerSession("sessionState", null);

		String result = HandlerTaskUtils.execute(new HandlerCall<String>() {

			@Override
			public String execute() throws HandlerException, TaskException {
				return DataWranglerServerHandler.process(command, postData, headerRequest, session);
			}
		});

		// Whatever the external server call yields through the handler is relayed verbatim.
		taskOutput.getPrimaryContent(true).append(result);
	}
}
