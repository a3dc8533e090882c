/*
 * Builds a new mobile configuration with default contents by passing a device type and an output
 * version to the shared MobileConfigurationManager, then sets the returned block as the root of
 * the output. Both parameters are optional, so a bare request is valid and behaves like
 * deviceType=1 with blockVersion=0. Manager failures are given the browser locale of the
 * application context and wrapped in TaskInternalException.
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
 * A class representing the GetNewMobileConfigurationTask.
 * 
 */
public class GetNewMobileConfigurationTask extends AbstractMobileConfigurationTask {

	// Name of the task's parameters.
	private static final String PARAM_NAME_DEVICE_TYPE = "deviceType";
	private static final String PARAM_NAME_BLOCK_VERSION = "blockVersion";
	
	// Task parameters.
	private final TaskParameterMetadata _deviceTypeParam;
	private final TaskParameterMetadata _blockVersionParam;

	/**
	 * Constructor.
	 */
	public GetNewMobileConfigurationTask() {
		super("Returns a new mobile configuration with default contents.");

		// Configure Parameters
		_deviceTypeParam = addParameterMetadata(PARAM_NAME_DEVICE_TYPE,
				"The device type for the new configuration.",
				false, Integer.valueOf(1));

		// The version defaults to 0 here, matching the block task, whereas the task that fetches a
		// stored configuration defaults to 1.
		_blockVersionParam = addParameterMetadata(PARAM_NAME_BLOCK_VERSION,
				"This indicates which version of the output to retrieve.",
				false, Integer.valueOf(0));
	}

	/**
	 * Processes the GetNewMobileConfigurationTask request.
	 */
	public void processRequest(TaskRequestContext context,
							   MarkupOutput output)
	throws TaskException {

		// Parse request data.
		RequestKeys keys = context.getRequestKeys();
		checkForRequiredParameters(keys);

		// Both values are read as integers; when a parameter is missing, the default registered in
		// the constructor is used.
		int deviceType = _deviceTypeParam.getIntValue(keys);
		int blockVersion = _blockVersionParam.getIntValue(keys);
		
		try {

			// Generate and return the result block.
			MobileConfigurationManager manager = MobileConfigurationManager.getInstance();
			Block block = manager.getNewConfiguration(deviceType, blockVersion);
			context.setRootBlock(block, output);
			
		} catch (MobileConfigurationException xc) {
			// set the default locale
			xc.setDefaultLocale(this.getBrowserLocale(((AppTaskRequestContext) context).getAppContext()));
			throw new TaskInternalException(xc);
		} 
	}
}
