/*
 * Removes the MHA entry from the admin configuration and rewrites the configuration file, but only
 * while MHAAdmin reports no live MHA connection. Otherwise the request completes without changes
 * and without an error.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.ipa.IPAAdminCfgWrapper;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DeleteMHATask extends AbstractAppTask {
	private final static String TASK_DESC = "This delete MHA from CloudOM";

	private final static String CLASSNAME = " com.ralrerix.web.ipa.tasks.DeleteMHATask";

	public DeleteMHATask() {
		super(TASK_DESC);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput response) throws TaskException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
		}

		RequestKeys keys = context.getRequestKeys();

		this.checkForRequiredParameters(keys);

		if(!MHAAdmin.getInstance().isMHAConnected()){
			// The delete must precede the rewrite so that the written file no longer contains the
			// MHA entry.
			IPAAdminCfgWrapper.getInstance().delMHA();
			/** sync the xml **/
			IPAAdminCfgWrapper.getInstance().createIPAAdminCfgFile();
		}
		
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
		}

	}
}
