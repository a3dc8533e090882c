/*
 * Returns the mobile configuration index as a block from the shared MobileConfigurationManager
 * instance and sets it as the root block of the output. It declares no parameters of its own. On a
 * MobileConfigurationException the browser locale of the application context is set on the
 * exception, which is then rethrown wrapped in a TaskInternalException.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.mobile.config.MobileConfigurationException;
import com.ralrerix.web.app.mobile.config.MobileConfigurationManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * A class representing the GetMobileConfigurationIndexTask.
 * 
 */
public class GetMobileConfigurationIndexTask extends AbstractMobileConfigurationTask {

	public GetMobileConfigurationIndexTask() {
		super("Returns the mobile configuration index.");
	}
	
	/**
	 * Processes the GetMobileConfigurationIndexTask request.
	 */
	public void processRequest(TaskRequestContext context,
							   MarkupOutput output)
	throws TaskException {
		
		// Parse request data.
		RequestKeys keys = context.getRequestKeys();
		checkForRequiredParameters(keys);

		try {

			// Generate and return the result block.
			MobileConfigurationManager manager = MobileConfigurationManager.getInstance();
			// The index call takes no arguments, so each request yields whatever index the manager
			// holds at that moment.
			Block block = manager.getConfigurationIndex();
			context.setRootBlock(block, output);
			
		} catch (MobileConfigurationException xc) {
			// set the default locale
			xc.setDefaultLocale(this.getBrowserLocale(((AppTaskRequestContext) context).getAppContext()));
			throw new TaskInternalException(xc);
		}
	}
}
