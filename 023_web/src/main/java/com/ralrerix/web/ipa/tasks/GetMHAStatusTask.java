/*
 * Reports the MHA state as one of three strings in the "status" property of the MHAStatus root
 * block. The result depends on two MHAAdmin checks made in a fixed order.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

public class GetMHAStatusTask extends AbstractAppTask {
	/**
	 * Constant declaring the task description
	 */
	private static final String TASK_DESC = "This will get the status of MHA";

	/**
	 * Constant declaring the classname for logging
	 */
	private static final String CLASSNAME = " com.ralrerix.web.tasks.GetMHAStatusTask";
	
	/**
	 * Block name for the MHA status
	 */
	private static final String BLK_MHASTATUS = "MHAStatus";
	
	/**
	 * Block property for the MHA status value
	 */
	private static final String BLP_MHASTATUS_STATUS = "status";
	
	/**
	 * Holds only the string constants written to the block; the class is never instantiated.
	 */
	private class MHAStatus{
		
		public static final String NOT_CONFIGURED = "NOT_CONFIGURED";
		
		public static final String CONFIGURED = "CONFIGURED";
		
		public static final String CONNECTED = "CONNECTED";
		
	}

	public GetMHAStatusTask() {
		super(TASK_DESC);
	}

	@Override
	public void processRequest(TaskRequestContext ctx, TaskOutput out)
			throws TaskException {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
		}
		
		// NOT_CONFIGURED is the fallback. CONNECTED is checked last, so it wins whenever MHA is
		// connected, even if the configured check returned false. For example, configured but not
		// connected gives "CONFIGURED".
		String status= MHAStatus.NOT_CONFIGURED;
		
		if(MHAAdmin.getInstance().isMHAConfigured()){
			status=MHAStatus.CONFIGURED;
		}
		if(MHAAdmin.getInstance().isMHAConnected()){
			status=MHAStatus.CONNECTED;
		}
		
		Block root = ctx.getRootBlock(BLK_MHASTATUS, out.getPrimaryContent(true));
		root.getProperty(BLP_MHASTATUS_STATUS).setValue(status);

		
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
		}
		
	}

}
