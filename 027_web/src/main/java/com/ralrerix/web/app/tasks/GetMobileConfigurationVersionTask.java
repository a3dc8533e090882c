/*
 * Reports the version of one mobile configuration. It asks the shared MobileConfigurationManager
 * for the counter block of the ID named in the required configurationID parameter and sets that
 * block as the root of the output. A MobileConfigurationException gets the browser locale of the
 * application context and is rethrown inside a TaskInternalException.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.mobile.config.MobileConfigurationException;
import com.ralrerix.web.app.mobile.config.MobileConfigurationManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * A class representing the GetMobileConfigurationVersionTask.
 * 
 */
public class GetMobileConfigurationVersionTask extends AbstractMobileConfigurationTask {

	// Name of the task's parameters.
	private static final String PARAM_NAME_CONFIGURATION_ID = "configurationID";

	// Task parameters.
	private final TaskParameterMetadata _configurationIDParam;	

	/**
	 * Constructor.
	 */
	public GetMobileConfigurationVersionTask() {
		super("Returns the version of a mobile configuration.");

		// Configure Parameters
		_configurationIDParam = addParameterMetadata(PARAM_NAME_CONFIGURATION_ID,
				"The ID of the configuration to retrieve.",
				true, null);
	}

	/**
	 * Processes the GetMobileConfigurationVersionTask request.
	 */
	public void processRequest(TaskRequestContext context,
							   MarkupOutput output)
	throws TaskException {

		// Parse request data.
		RequestKeys keys = context.getRequestKeys();
		checkForRequiredParameters(keys);

		// The ID string goes to the manager as read; the only check here is its presence, which
		// checkForRequiredParameters covers because the parameter is registered as required.
		String configID = _configurationIDParam.getValue(keys);
		
		try {

			// Generate and return the result block.
			MobileConfigurationManager manager = MobileConfigurationManager.getInstance();
			// The counter block is what this task returns as the configuration's version.
			Block block = manager.getConfigurationCounter(configID);
			context.setRootBlock(block, output);
				
		} catch (MobileConfigurationException xc) {
			// set the default locale
			xc.setDefaultLocale(this.getBrowserLocale(((AppTaskRequestContext) context).getAppContext()));
			throw new TaskInternalException(xc);
		} 
	}
}
