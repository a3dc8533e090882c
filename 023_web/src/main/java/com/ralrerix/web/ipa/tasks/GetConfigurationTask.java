package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Task that gets the data required to render the Configuration View.
 */
public class GetConfigurationTask extends AbstractAppTask {

	private static final String TASK_DESC = "Gets the data required to render the Configuration View.";

	private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.GetConfigurationTask";

	/**
	 * Creates a new GetConfigurationTask.
	 */
	public GetConfigurationTask() {
		super(TASK_DESC);

	}

	/**
	 * Retrieves the configuration data.
	 * 
	 * @param request
	 *            The TaskRequestContext that will be processed.
	 * @param result
	 *            The TaskOutput object where the task should write the output.
	 * @throws TaskException
	 *             if the request cannot be processed successfully.
	 */
	public void processRequest(TaskRequestContext request, TaskOutput result)
			throws TaskException {

		// Used only for entry and exit trace logging.
		final String METHOD_NAME = "processRequest";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHOD_NAME,
					"ENTRY");
		}

		// The client uses "viewUrl" on this root block to pick the Configuration view. The block
		// carries no other data.
		Block rootBlock = request.getRootBlock("IPAConfiguration", result
				.getPrimaryContent(true));

		String viewUrl = "ipa.views.configuration.Configuration";
		rootBlock.getProperty("viewUrl").setValue(viewUrl);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME,
					METHOD_NAME, "RETURN");
		}
	}
    
}
