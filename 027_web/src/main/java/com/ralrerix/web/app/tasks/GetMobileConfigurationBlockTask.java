/*
 * Returns one mobile configuration block chosen by a required integer type and an optional output
 * version. Both values are read from the request and passed unchanged to the shared
 * MobileConfigurationManager instance. The resulting block becomes the root block of the markup
 * output. Manager failures are given the browser locale of the application context before being
 * wrapped as internal task errors.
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
 * A class representing the GetMobileConfigurationBlockTask.
 * 
 */
public class GetMobileConfigurationBlockTask extends AbstractMobileConfigurationTask {

	// Name of the task's parameters.
	private static final String PARAM_NAME_CONFIG_BLOCK_TYPE = "configBlockType";
	private static final String PARAM_NAME_BLOCK_VERSION = "blockVersion";

	// Task parameters.
	private final TaskParameterMetadata _configBlockParam;
	private final TaskParameterMetadata _blockVersionParam;

	/**
	 * Constructor.
	 */
	public GetMobileConfigurationBlockTask() {
		super("Returns a mobile configuration block.");

		// Configure Parameters
		_configBlockParam = addParameterMetadata(PARAM_NAME_CONFIG_BLOCK_TYPE,
				"The type of mobile configuration block to retrieve.",
				true, null);

		// When blockVersion is absent the version defaults to 0, so a request carrying only
		// configBlockType=3 asks the manager for type 3, version 0.
		_blockVersionParam = addParameterMetadata(PARAM_NAME_BLOCK_VERSION,
				"This indicates which version of the output to retrieve.",
				false, Integer.valueOf(0));
	}

	/**
	 * Processes the GetMobileConfigurationBlockTask request.
	 */
	public void processRequest(TaskRequestContext context,
							   MarkupOutput output)
	throws TaskException {

		// Parse request data.
		RequestKeys keys = context.getRequestKeys();
		checkForRequiredParameters(keys);

		int configBlockType = _configBlockParam.getIntValue(keys);
		int blockVersion = _blockVersionParam.getIntValue(keys);
		
		try {

			// Generate and return the result block.
			MobileConfigurationManager manager = MobileConfigurationManager.getInstance();
			Block block = manager.getConfigurationBlock(configBlockType, blockVersion);
			context.setRootBlock(block, output);
				
		} catch (MobileConfigurationException xc) {
			// set the default locale
			xc.setDefaultLocale(this.getBrowserLocale(((AppTaskRequestContext) context).getAppContext()));
			// The locale must be set on the exception before it is wrapped, since afterwards only
			// the wrapper is handed on.
			throw new TaskInternalException(xc);
		} 
	}
}
