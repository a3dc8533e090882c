/*
 * Turns one server address into the name the page should show. The "server" parameter is first
 * reduced to a host name by IPAUtils.getHostName. Only when MHAAdmin reports a connection is that
 * host name passed to the system stub's ResolveNodeFromAddress. The result, or the plain host name
 * when there is no connection or the lookup fails, is written as the "resolvedName" string
 * property of a fresh root block.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.ipa.utils.IPAUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class ResolveServerNameTask extends AbstractAppTask {
	
	////////////////////////
	// Class Variables
	////////////////////////
	
	private static final String DESC = "Resolves the server name";

	private static final String CLASS_NAME = "com.ralrerix.web.ipa.tasks.ResolveServerNameTask";

	private static final String PROP_RESOLVEDNAME = "resolvedName";

	////////////////////////
	// Instance Variables
	////////////////////////
	
	private final String PARAM_SERVER_NAME = "server";
	
	private TaskParameterMetadata mServerNameMetaData;
	
	////////////////////////
	// Constructor(s)
	////////////////////////	
	
	public ResolveServerNameTask()
	{
		super(DESC);
		// The parameter is required with a null default, so checkForRequiredParameters in
		// processRequest rejects a request that lacks it before any resolving starts.
		mServerNameMetaData = addParameterMetadata(PARAM_SERVER_NAME, "Unresolved Server Name", true, null, "simplestring", null);
	}
	
	////////////////////////
	// Methods
	////////////////////////

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "processRequest", "ENTRY");
		}
		
		RequestKeys reqKeys = context.getRequestKeys();
		checkForRequiredParameters(reqKeys);
		
		// Resolve the server name
		
		String origAddress = mServerNameMetaData.getValue(reqKeys);
		String machineName = IPAUtils.getHostName(origAddress);
		// Starting from the host name means an unconnected MHA still yields a usable answer
		// without a lookup.
		String resolvedName = machineName;
		if(MHAAdmin.getInstance().isMHAConnected())
		{
			try {
				AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
				IPASessionManager asm = new IPASessionManager(appContext);
				resolvedName = MHAAdmin.getInstance().getSystemStub(asm).ResolveNodeFromAddress(machineName);
			} catch (DiagnosticException e) {
				resolvedName = machineName;	//if resolve failed, return hostname of origined address
			}
		}
		
		// Fill out the the output format
		Block rootBlock = BlockFactory.getInstance().newBlock();
		// The root block is registered with the primary content first, and the property is set on
		// it afterwards.
		context.setRootBlock(rootBlock, output.getPrimaryContent(true));
		
		rootBlock.setOrCreateProperty(PROP_RESOLVEDNAME, "String", resolvedName);
		
	}

}
