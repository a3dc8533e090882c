package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * This task is used to resolve a machine name in both IPA format and MHA format.
 * It will be passed mHealthCenterServer which uses IPA format as requestKey parameter.
 * It will return a list of blocks, each pairing the IPA format name with the MHA format name.
 *
 */
public class ResolveMachineNameTask extends AbstractAppTask {
	
	/////////////////////
	// Member Variables
	/////////////////////
	private static final String TASK_DESC = "This will Resolve Machine Names";
	
	protected static final String PARAM_NAME_SERVER = "server";
	
	private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.ResolveMachineNameTask" ;
	
	private TaskParameterMetadata serverTaskParam;
	
	public static final String BLP_MACHINE_NAME = "IPAMachine";	//logical name of machine which used by IPA
	
	public static final String BLP_RESOLVED_NAME = "MHAMachine";	//full name of machine which used by MHA
	
	public static final String BLK_RESOLVED_MAP = "ResolvedMachineList";
	
	
	/////////////////////
	// Constructor
	/////////////////////
	public ResolveMachineNameTask() {
		super(TASK_DESC);
		this.serverTaskParam = addParameterMetadata(PARAM_NAME_SERVER,
				"Health Center agent server name", true, "", "simplestring",
				null);
	}

	/////////////////////
	// Methods
	/////////////////////
	public void processRequest(TaskRequestContext context, TaskOutput primaryOutputPage) throws TaskException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY") ;
		}
		RequestKeys reqKeys = context.getRequestKeys();
		checkForRequiredParameters(reqKeys);
		
		BlockList resolvedMap = BlockFactory.getInstance().newBlockList();
		AppContext appContext = ((AppTaskRequestContext)context).getAppContext();

		IPASessionManager asm = new IPASessionManager(appContext);
		
		String mHealthCenterServer = this.serverTaskParam.getValue(reqKeys);
		SystemStub sysStub = null;
		// Failing to obtain the stub fails the task before any name is tried, unlike per-name
		// resolve failures which are swallowed below.
		try
		{
		    sysStub=MHAAdmin.getInstance().getSystemStub(asm);
		}
		catch (DiagnosticException dx)
		{
			throw new TaskInternalException(1, dx.getLocalizedMessage());
		}
		
		// The parameter may hold several names separated by any run of whitespace, so "a  b"
		// yields two names; a leading space would yield an empty first name that is then sent to
		// the resolver.
		String [] machineNames = mHealthCenterServer.split("\\s+");
		int machineNumber = machineNames.length;
		String resolvedName;
		for(int i=0; i<machineNumber; i++)
		{
			// A DiagnosticException for one name only drops that name, so the list may be shorter
			// than the input or empty, and one bad name never fails the whole request.
			try {
				// Fill out BlockList
				resolvedName = sysStub.ResolveNodeFromAddress(machineNames[i]);
				addToMap(resolvedMap, machineNames[i], resolvedName);
			} catch (DiagnosticException d) {
				// names that cannot be resolved are left out of the list
			}
		}
		
		
		Block rootBlock = null;
		try
		{
			rootBlock = createBlock(context, primaryOutputPage);
		}
		catch (Exception x)
		{
			throw new TaskException(x);
		}
		// The list is attached only after the root block is registered with the output, so the
		// response always carries the property even when no name resolved.
		rootBlock.getOrCreateProperty(BLK_RESOLVED_MAP, "List").setValue(resolvedMap);
		
	}
	
	 private Block createBlock(TaskRequestContext context, TaskOutput primaryOutputPage) throws Exception
	  {
	    BlockFactory bf = BlockFactory.getInstance();
	    Block rootBlock = bf.newBlock();
	    context.setRootBlock(rootBlock, primaryOutputPage.getPrimaryContent(true));
	    return rootBlock;
	  }
	
	 /**
	  * Each entry pairs the name as given with the resolved name under the IPAMachine and
	  * MHAMachine properties; input order is kept.
	  */
	 private void addToMap(BlockList resolvedMap, String machineName, String resolvedName)
	 {
		 Block machine = BlockFactory.getInstance().newBlock();
		 machine.setOrCreateProperty(BLP_MACHINE_NAME, "String", machineName);
		 machine.setOrCreateProperty(BLP_RESOLVED_NAME, "String", resolvedName);
		 resolvedMap.add(machine);
	 }
	
}
