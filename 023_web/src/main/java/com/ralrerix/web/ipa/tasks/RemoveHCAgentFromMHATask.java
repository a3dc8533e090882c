/*
 * Removes one or more Health Center agents from the MHA topology and then saves an empty IPA
 * topology. processRequest gets a SystemStub for the session, deletes each whitespace-separated
 * name from the server parameter and then passes empty-environment XML to
 * MHAAdmin.IPATopologySaveXML. A deletion failure other than AlreadyExistsException stops the loop
 * and leaves earlier deletions in place. Finally a root block is created with an
 * UnconnectedAgentsList property holding the block list built at the start.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.AlreadyExistsException;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class RemoveHCAgentFromMHATask extends AbstractAppTask {

	private static final String TASK_DESC = "This will remove Health Center agent from MHA topology";
	
	protected static final String PARAM_NAME_SERVER = "server";
	private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.RemoveHCAgentFromMHATask";
	
	/**
	 * Public names for the output list and its record properties.
	 */
	public static final String BLK_AGENTS_LIST = "UnconnectedAgentsList";
	public static final String BLP_UNCONNECTED_MACHINE = "AgentMachine";
	public static final String BLP_FAILURE_REASON = "FailureReason";

	private TaskParameterMetadata serverTaskParam = addParameterMetadata(
			PARAM_NAME_SERVER, "Health Center agent server name", true, "",
			"simplestring", null);

	public RemoveHCAgentFromMHATask() {
		super(TASK_DESC);
	}

	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
		}

		long start = 0;
		if (Log.logger.isLoggable(Level.INFO))
			start = System.currentTimeMillis();

		RequestKeys requestKeys = context.getRequestKeys();
		checkForRequiredParameters(requestKeys);

		//set up block list to store the unconnected agents
		BlockList outBlockList = BlockFactory.getInstance().newBlockList();
		

		IPASessionManager sm = new IPASessionManager(
	    		  ((AppTaskRequestContext)context).getAppContext());//current app context
		
		//Get the agent(s) to delete, separated by whitespace
		String machines = serverTaskParam.getValue(requestKeys);

		SystemStub systemStub = null;
		try {
			systemStub = MHAAdmin.getInstance().getSystemStub(sm);//get the systemstub from the current context
		} catch (DiagnosticException e1) {
			// A failure to obtain the stub becomes an internal task error with code 1.
			throw new TaskInternalException(1, e1.getLocalizedMessage());
		}

		//This task can delete multiple agents at once
		for (String machine : machines.split("\\s+")) {
			// Names come from split("\\s+"), so "a  b" gives two names, but leading whitespace
			// such as " a b" gives an empty first name that is also passed to DeleteAgent.
			try {
				// With no stub the deletions are skipped, but the empty topology is still saved
				// below.
				if(systemStub!=null)
					systemStub.DeleteAgent(machine);//delete the agent
			} catch (AlreadyExistsException e) {
				//ignored
			} catch (DiagnosticException e) {
				// The message names the whole parameter string, not only the agent that failed.
				throw new TaskException("Could not delete " + machines + " from MHA");
			}
		}
		
		//Save an empty IPA topology
		String data = IPAEnvironmentWrapper.getInstance().getEmptyIPAEnvironmentsXML();
		// Runs only after every deletion has completed without a stopping error.
		try {
			MHAAdmin.getInstance().IPATopologySaveXML(data);
		} catch (DiagnosticException e) {
			throw new TaskException("Could not Delete IPA Topology");
		}
		
		// The list attached below is the one created before the deletions, with no records added
		// to it in this method.
		Block b = null;
		try {
			b = createBlock(context, output);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set block list in property
		b.getOrCreateProperty(BLK_AGENTS_LIST,
				"List").setValue(outBlockList);

		// Elapsed time spans stub lookup, deletions and the topology save.
		if (Log.logger.isLoggable(Level.INFO)) {
			long elapsed = System.currentTimeMillis() - start;
			Log.logger.logp(Level.INFO, CLASSNAME, "processRequest",
					"RemoveAgent(" + machines + "):"+elapsed+" ms");
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
		}
	}
	
	/**
	 * Registers a new root block with the primary output and returns it so the caller can attach
	 * properties.
	 */
	private Block createBlock(TaskRequestContext context, TaskOutput output) throws Exception {
        Block root = BlockFactory.getInstance().newBlock();
        context.setRootBlock(root, output.getPrimaryContent(true));
    	
		return root;
	}

}
