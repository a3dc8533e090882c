/*
 * Checks that each listed Intelligence Server is actually listening on the port the caller gave,
 * and reports the servers that are not. The "iservers" parameter is parsed into IPAServer entries.
 * For each entry the shared SystemStub resolves the node, the health center version is checked,
 * and the IServerProductProperties knowledge item is assessed before the ActiveIServerPort
 * property is read and compared with the given port. Mismatches are collected and written under
 * the root block as an "UnresolvedServers" list of id/port blocks. A DiagnosticException or
 * IPAException becomes a TaskInternalException with code 1.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntries;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem;
import com.ralrerix.tools.mcdgnstc.pluginapi.PlugInConfiguration;
import com.ralrerix.tools.mcdgnstc.pluginapi.StateContainer;
import com.ralrerix.tools.mcdgnstc.pluginapi.SystemFactory;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPAException;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates the port number of the new IServers
 */
public class ValidateIServerListTask extends AbstractAppTask
{
	/**
	 * Name of the knowledge item fetched and assessed for each node before its active port is
	 * read.
	 */
	private static final String ISERVER_PRODUCT_PROPERTIES = "IServerProductProperties";

	private static final String TASK_DESC = "This will validate the port number for the IServers";

	/**
	 * Request parameter holding whitespace-separated entries of the form id:::name:::port.
	 */
	protected static final String PARAM_NAME_ISERVERS = "iservers";

	/**
	 * Set once in the constructor and read in processRequest to get the raw server list string.
	 */
	private TaskParameterMetadata serverTaskParam;

	/**
	 * Class label passed to logp in this task's log entries.
	 */
	private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.ValidateIServerList";

	// Block
	public static final String BLK_AGENTS_LIST = "UnresolvedServers";

	/**
	 * Property names used in each block of the unresolved list: one for the server id, one for the
	 * port.
	 */
	public static final String BLK_SERVER_ID = "id";

	public static final String BLK_SERVER_PORT = "port";

	public ValidateIServerListTask()
	{
		super(TASK_DESC);

		// Registered as required, with an empty default and the simplestring type.
		serverTaskParam = addParameterMetadata(PARAM_NAME_ISERVERS, "JSon List of Servers", true, "", "simplestring", null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.app.tasks.AbstractAppTask#processRequest(com
	 * .ralrerix.web.tasks.TaskRequestContext,
	 * com.ralrerix.web.tasks.TaskOutput)
	 */
	@Override
	public void processRequest(TaskRequestContext info, TaskOutput output) throws TaskException
	{
		// if logger is enabled for FINE, write an ENTRY message into log file
		if( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, CLASSNAME, "handleRequest", "ENTRY");

		RequestKeys requestKeys = info.getRequestKeys();
		// Runs before the session, stub or any server lookup is created.
		checkForRequiredParameters(requestKeys);

		List<IPAServer> failList = new ArrayList<IPAServer>();

		// The cast assumes the request context is an AppTaskRequestContext; any other context type
		// throws ClassCastException.
		IPASessionManager sessionManager = new IPASessionManager(((AppTaskRequestContext) info).getAppContext());

		String iServersStrValue = serverTaskParam.getValue(requestKeys);

		SystemStub mSystemStub;
		try
		{
			// Fetched once and reused for every server in the list.
			mSystemStub = MHAAdmin.getInstance().getSystemStub(sessionManager);

			// Parse the 'Servers' string and update the failed servers list
			List<IPAServer> ipaServersList = extractIServersFromString(iServersStrValue);
			// A single configuration, created with an empty name, is shared by every
			// GetKnowledgeItem call in the loop.
			PlugInConfiguration mPlugInConfiguration = new PlugInConfiguration("");
			for( IPAServer ipaServer : ipaServersList )
			{
				// The name is upper-cased for node resolution but passed unchanged to the version
				// compatibility check.
				String address = ipaServer.getName();
				String port = ipaServer.getPortNum();
				// Get the node name
				String NodeName = mSystemStub.ResolveNodeFromAddress(address.toUpperCase());
				// Check node version compatibility
				if( MHAAdmin.checkHCVersionCompatibility(address) )
				{
					// Get the knowledge item
					KnowledgeItem mKnowledgeItem = mSystemStub.GetKnowledgeItem(NodeName, ISERVER_PRODUCT_PROPERTIES, mPlugInConfiguration);
					// Create configuration entries
					ConfigurationEntries mConfigurationEntries = KnowledgeItem.ExMethodsHelper.ConfigurationEntries(SystemFactory.GetVersion(mKnowledgeItem
							.GetMachineName()), mKnowledgeItem);
					// Assess the KI
					mKnowledgeItem.Assess(StateContainer.GetGlobalState(), mConfigurationEntries);
					// Check whether the active port matches the given port
					if( !mSystemStub.GetProductProperties().Get(NodeName, "RalreRix Intelligence Server", "ActiveIServerPort",
							"ActiveIServerPort").equalsIgnoreCase(port) )
					{
						// For example, a given port "34952" against an active port "34953" adds
						// the server here. The comparison ignores case.
						failList.add(ipaServer);
					}
				}
				else
				{
					// Thrown at the first incompatible server, so later servers are not checked
					// and no output block is written.
					throw new TaskException("The machine is running an older version of health center and needs to be updated.");
				}
			}
		}
		catch( DiagnosticException e )
		{
			// DiagnosticException and IPAException both map to internal error code 1 and carry the
			// localized message.
			throw new TaskInternalException(1, e.getLocalizedMessage());
		}
		catch( IPAException e )
		{
			throw new TaskInternalException(1, e.getLocalizedMessage());
		}
		// create output
		Block oRoot = BlockFactory.getInstance().newBlock();
		// The root block is attached to the primary content before the list property is set on it.
		info.setRootBlock(oRoot, output.getPrimaryContent(true));
		// Written even when every port matched, in which case the list is empty.
		oRoot.setOrCreateProperty(BLK_AGENTS_LIST, "List", createUnresolvedList(failList));
		if( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
	}

	// Helper methods
	/**
	 * returns the list of IPAServer for the given whitespace-separated string,
	 * each entry having the form id:::name:::port.
	 * 
	 * @param ipaServersStr
	 * @return
	 */
	private List<IPAServer> extractIServersFromString(String ipaServersStr)
	{
		// A null or empty input returns this empty list, so processRequest reports no unresolved
		// servers.
		List<IPAServer> ipaServersList = new ArrayList<IPAServer>();

		if( ipaServersStr != null && !ipaServersStr.isEmpty() )
		{
			// Any run of whitespace separates entries. Input that starts with whitespace yields an
			// empty first token.
			for( String serverDetailStr : ipaServersStr.split("\\s+") ) // Splitting
																		// the
																		// servers
																		// by
																		// white
																		// space
			{
				IPAServer ipaServer = new IPAServer();
				// For example, "7:::host1:::34952" gives id "7", name "host1" and port "34952".
				// Parts after the third are ignored. Fewer than three parts throws
				// ArrayIndexOutOfBoundsException, which processRequest does not catch.
				String serverInfoArr[] = serverDetailStr.split(":::");

				ipaServer.setId(serverInfoArr[0]);
				ipaServer.setName(serverInfoArr[1]);
				ipaServer.setPortNum(serverInfoArr[2]);

				ipaServersList.add(ipaServer);
			}

		}
		return ipaServersList;
	}

	/** Builds the block list of unresolved servers */
	private BlockList createUnresolvedList(List<IPAServer> unresolvedServers)
	{
		// create blocklist
		BlockList oPlayerList = BlockFactory.getInstance().newBlockList();

		// One block is added per failed server, in input order.
		for( IPAServer ipaServer2 : unresolvedServers )
		{
			Block oPlayerBlock = BlockFactory.getInstance().newBlock();
			oPlayerBlock.setOrCreateProperty(BLK_SERVER_ID, "String", ipaServer2.getId());
			// The port is upper-cased in the output, while the id is copied as-is.
			oPlayerBlock.setOrCreateProperty(BLK_SERVER_PORT, "String", ipaServer2.getPortNum().toUpperCase());
			oPlayerList.add(oPlayerBlock);
		}
		return oPlayerList;
	}

}
