/*
 * Returns the contents of one mobile configuration, looked up by a required configuration ID
 * together with an optional version and output type. The block can optionally be reshaped with a
 * transform specification before it becomes the root block of the output. Errors are split by
 * origin. A MobileConfigurationException from the manager becomes an internal error after the
 * browser locale is set on it. An invalid or failing transform script becomes a malformed-request
 * error carrying only its message.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.mobile.config.MobileConfigurationException;
import com.ralrerix.web.app.mobile.config.MobileConfigurationManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.xforms.BlockTransformExecutionFailure;
import com.ralrerix.web.blocks.xforms.BlockTransformScriptInvalid;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

/**
 * A class representing the GetMobileConfigurationTask.
 * 
 */
public class GetMobileConfigurationTask extends AbstractMobileConfigurationTask {

	// Name of the task's parameters.
	private static final String PARAM_NAME_CONFIGURATION_ID = "configurationID";
	private static final String PARAM_NAME_BLOCK_VERSION = "blockVersion";
	private static final String PARAM_NAME_BLOCK_TRANSFORM = "blockTransform";
	private static final String PARAM_NAME_OUTPUT_TYPE = "outputType";

	// Task parameters.
	private final TaskParameterMetadata _configurationIDParam;
	private final TaskParameterMetadata _blockVersionParam;	
	private TaskParameterMetadata _blockTransformParam;
	private TaskParameterMetadata _outputType;

	/**
	 * Constructor.
	 */
	public GetMobileConfigurationTask() {
		super("Returns the contents of a mobile configuration.");

		// Configure Parameters
		_configurationIDParam = addParameterMetadata(PARAM_NAME_CONFIGURATION_ID,
					"The ID of the configuration to retrieve.",
					true, null);

		_blockTransformParam = addParameterMetadata(PARAM_NAME_BLOCK_TRANSFORM,
					"This is a specification of a transform which is "
					+ "applied to the underlying Block tree. If omitted, "
					+ "then no transformation is applied.", false, null);

		// Absent parameters fall back to version 1 and output type 2; the block and
		// new-configuration tasks default their version to 0 instead.
		_blockVersionParam = addParameterMetadata(PARAM_NAME_BLOCK_VERSION,
					"This indicates which version of the output to retrieve.",
					false, Integer.valueOf(1));
		
		// The default 2 is autoboxed to Integer, matching the Integer.valueOf default used for
		// blockVersion.
		_outputType = addParameterMetadata(PARAM_NAME_OUTPUT_TYPE,
					"This indicates whether to return mobile client output or all output.",
					false, 2);
	}

	/**
	 * Processes the GetMobileConfigurationTask request.
	 */
	public void processRequest(TaskRequestContext context,
							   MarkupOutput output)
	throws TaskException {

		// Parse request data.
		RequestKeys keys = context.getRequestKeys();
		checkForRequiredParameters(keys);

		String configurationID = _configurationIDParam.getValue(keys);
		int outputType = _outputType.getIntValue(keys);
		try {

			// Transform the block, if needed.
			MobileConfigurationManager manager = MobileConfigurationManager.getInstance();
			Block block = manager.getConfiguration(configurationID, _blockVersionParam.getIntValue(keys), outputType);
			// With no blockTransform parameter the value passed is null, and per the parameter
			// description the block is then used untransformed.
			context.setRootBlock(context.transformBlock(block, _blockTransformParam.getValue(keys)), output);
			
		} catch (MobileConfigurationException xc) {
			// set the default locale
			xc.setDefaultLocale(this.getBrowserLocale(((AppTaskRequestContext)context).getAppContext()));
			throw new TaskInternalException(xc);
		} catch (final BlockTransformScriptInvalid xc) {
			// Transform problems count as malformed requests because the transform specification
			// comes from the request itself.
			throw new TaskRequestMalformedException(xc.getMessage());
		} catch (final BlockTransformExecutionFailure xc) {
			throw new TaskRequestMalformedException(xc.getMessage());
		} 
	}
}
