/*
 * Reports the MHA connection settings by reading them from the IPAMHAConnectionWrapper singleton
 * and writing the name and port into properties "n" and "p" of the IPAMHADefinition root block.
 * processRequest fetches the details and passes them to buildOutput, logging entry and return at
 * FINE level. Any exception raised while building the block is rethrown as a
 * TaskConfigurationException. A null details object also ends up there, because the
 * NullPointerException it causes is caught too.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.ipa.utils.IPAMHAConnectionDetails;
import com.ralrerix.web.ipa.utils.IPAMHAConnectionWrapper;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

public class GetMHAConnectionDetailsTask extends AbstractAppTask {

	/**
	 *  Constant declaring the task description
	 */
	private static final String TASK_DESC = "This will get the mha connection details";
	
	/**
	 *  Constant declaring the classname for logging
	 */

	private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.GetIPAThresholdDefinition";
	
	public static final String BLK_MHA_DEF = "IPAMHADefinition";

	private static final String PROP_MHA_NAME = "n";

	private static final String PROP_MHA_PORT = "p";
	
	
	public GetMHAConnectionDetailsTask(){
		super(TASK_DESC);
	}
	
	public void processRequest(TaskRequestContext ctx, TaskOutput out) throws TaskException {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
		}
		
		IPAMHAConnectionDetails conn = IPAMHAConnectionWrapper.getInstance().getMHAConnection();
		
		buildOutput(ctx,out,conn);
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
		}

	}// END process
	
	/**
	 * This method is public and takes the details as an argument, so other code can write an
	 * already-fetched connection into the output.
	 */
	public void buildOutput(TaskRequestContext ctx, TaskOutput out, IPAMHAConnectionDetails mhaConnection) throws TaskConfigurationException {
		Block root;
		try {
			root = ctx.getRootBlock(BLK_MHA_DEF, out.getPrimaryContent(true));
			root.getProperty(PROP_MHA_NAME).setValue(mhaConnection.getName());
			root.getProperty(PROP_MHA_PORT).setValue(mhaConnection.getPort());
		} catch (Exception e) {
			throw new TaskConfigurationException("Unable to retrive block: " + e.getMessage());
		}		
	}

}
