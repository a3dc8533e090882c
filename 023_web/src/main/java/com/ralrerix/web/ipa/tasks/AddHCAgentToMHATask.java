/*
 * Splits the server parameter on whitespace and checks each host against the MHA topology through
 * one SystemStub. A host that cannot be resolved is added as a new down-connection agent, using
 * the same port and access code for every host. Each host lands in a connected list or an
 * unconnected list. After the loop the task pauses one second, creates the root block and stores
 * both lists under it. Failing to get the stub or to build the authentication aborts the whole
 * request before any host is processed.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.baseobjects.remote.ConnectionInfo;
import com.ralrerix.tools.mcdgnstc.baseobjects.remote.connection.authentication.AgentAuthentication;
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
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Collection;

/**
 * Adds Health Center agents (one or more whitespace-separated servers) into the MHA topology
 * and reports which agents are connected and which are not.
 */
public class AddHCAgentToMHATask extends AbstractAppTask{
	private static final String TASK_DESC = "This will add Health Center agent into MHA topology";
	protected static final String PARAM_NAME_SERVER = "server";
	protected static final String PARAM_NAME_PORT = "port";
	protected static final String PARAM_NAME_ACCESSCODE = "accesscode";

	private TaskParameterMetadata serverTaskParam;
	private TaskParameterMetadata portTaskParam;
	private TaskParameterMetadata accesscodeTaskParam;
	private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.AddHCAgentToMHATask";

	/**
	 * All three parameters are marked required, so checkForRequiredParameters enforces them even
	 * though defaults are given.
	 */
	public AddHCAgentToMHATask()
	{
		super(TASK_DESC);

		serverTaskParam = addParameterMetadata(
			PARAM_NAME_SERVER,    // name
			"Health Center agent server name", // description
			true,                         // isRequired - decides if this parameter is needed always or not
			"",                     // default value - for optional arguments
			"simplestring",                 // data type - used while validating the values submitted for this parameter
			null);

		 portTaskParam = addParameterMetadata(
			 PARAM_NAME_PORT,    // name
			 "The Port number of agent", // description
			 true,                         // isRequired - decides if this parameter is needed always or not
			 "0",                     // default value - for optional arguments
			 "int",                 // data type - used while validating the values submitted for this parameter
			 null);

		 accesscodeTaskParam = addParameterMetadata(
			 PARAM_NAME_ACCESSCODE,    // name
			 "The accesscode of agent", // description
			 true,                         // isRequired - decides if this parameter is needed always or not
			 "",                     // default value - for optional arguments
			 "simplestring",                 // data type - used while validating the values submitted for this parameter
			 null);
	}

	/**
	 * Property names the client reads from the root block and from each agent entry.
	 */
	public static final String BLK_UNCONNECTEDAGENTS_LIST = "UnconnectedAgentsList";
	public static final String BLK_CONNECTEDAGENTS_LIST = "ConnectedAgentsList";
	public static final String BLP_AGENT_MACHINE = "AgentMachine";
	public static final String BLP_AGENT_RESOLVED_MACHINE = "ResolvedMachine";
	public static final String BLP_FAILURE_REASON = "FailureReason";

	@Override
	public void processRequest( TaskRequestContext context, TaskOutput output )
		 throws TaskException
	{
		if( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.logp( Level.FINE, CLASSNAME, "processRequest", "ENTRY" );
		// tStart is set only when INFO is loggable; the elapsed-time log below checks the same
		// condition.
		long tStart = 0;
		if(Log.logger.isLoggable(Level.INFO))
			tStart = System.currentTimeMillis();
		// get the request fields from task request context
		 RequestKeys requestKeys = context.getRequestKeys();

		 checkForRequiredParameters( requestKeys );

		BlockList unconnectedAgentsList = BlockFactory.getInstance().newBlockList();
		BlockList connectedAgentsList = BlockFactory.getInstance().newBlockList();
		IPASessionManager ipaSessionManager = new IPASessionManager(((AppTaskRequestContext)context).getAppContext());
		String agentServer = serverTaskParam.getValue(requestKeys);
		// parseInt throws NumberFormatException for a non-numeric port.
		int agentPort = Integer.parseInt(portTaskParam.getValue(requestKeys));
		String agentAccessCode = accesscodeTaskParam.getValue(requestKeys);

		ConnectionInfo connInfo = null;
		SystemStub systemStub = null;
		// Get the system stub instance.
		try
		{
			// A stub failure ends the task with internal error code 1.
			systemStub = MHAAdmin.getInstance().getSystemStub(ipaSessionManager);
		} catch (DiagnosticException e)
		{
			throw new TaskInternalException(1,
					e.getLocalizedMessage());
		}
		AgentAuthentication agentAuthentication=null;
		try{
			// Built once from the access code and shared by every host's ConnectionInfo.
			agentAuthentication= new AgentAuthentication(agentAccessCode);
		} catch(DiagnosticException e){
			throw new TaskException("Could not add " + agentServer +" into MHA");
		}

		
		// For example, "hostA  hostB" gives ["hostA","hostB"]. A leading space, as in " hostA",
		// gives an empty first element, "".
		String[] hosts = agentServer.split("\\s+");
		for (String host : hosts) {
		try
		{
			if(systemStub != null)
			{
				try {
					// If resolution throws DiagnosticException, the inner catch treats the host as
					// new and adds it.
					String resolvedAgentNode = systemStub.ResolveNodeFromAddress(host);
					boolean isConnected = systemStub.GetTopology().IsConnected(resolvedAgentNode);
					if (isConnected) {
						// Connected hosts are resolved a second time, using the upper-cased name,
						// to fill ResolvedMachine.
						addConnectedAgents(connectedAgentsList, host.toUpperCase(),systemStub.ResolveNodeFromAddress(host.toUpperCase()));
					} else {
						// The host resolved to a node, but that node is not connected.
						addUnconnectedAgents(unconnectedAgentsList, host, "The Health Agent is in the topology but is not connected.");
					}
				} catch (DiagnosticException de)
				{

					// the host could not be resolved in the topology, so add it as a new agent
					connInfo = new ConnectionInfo(host, agentPort, ConnectionInfo.CONNECTION_DIRECTION.DOWN_CONNECTION, agentAuthentication);
					// The agent is added under this system's own node. Exceptions thrown here or
					// by the following resolve reach the outer catches, not the inner one.
					systemStub.AddAgent(systemStub.GetSystemNodeName(), connInfo);
				    addConnectedAgents(connectedAgentsList, host.toUpperCase(),systemStub.ResolveNodeFromAddress(host.toUpperCase()));
				}
			}
		}
		catch (AlreadyExistsException e)
		{
			try {
				// An agent that already exists is reported as connected. If it cannot then be
				// resolved, the host appears in neither list.
				addConnectedAgents(connectedAgentsList, host.toUpperCase(), systemStub.ResolveNodeFromAddress(host.toUpperCase()));
			} catch (DiagnosticException e1) {
			}

		}
		catch (DiagnosticException e)
		{
			// Prefers the last entry of GetMessages over getMessage. For messages ["a","b"] the
			// reason is "b"; a null or empty collection keeps getMessage().
			Collection messages = e.GetMessages();
			String errorMsg = e.getMessage();
			int msgLength = messages == null ? 0 : messages.size();
			if(messages != null && msgLength != 0){
				String msgs[] = new String[msgLength];
				msgs = (String[])messages.toArray(msgs);
				errorMsg = msgs[msgLength-1];
			}
			addUnconnectedAgents(unconnectedAgentsList, host, errorMsg);
		}

		}	// for (String host : hosts)

		try
		{
			// An interruption is only printed; the task continues and does not restore the
			// interrupt flag.
			Thread.sleep(1000);
		} catch (InterruptedException e3)
		{
			e3.printStackTrace();
		}

		Block root = null;
		try
		{
			// The root block is registered as the task's primary content before the lists are
			// attached.
			root = createBlock(context, output);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		root.getOrCreateProperty(BLK_UNCONNECTEDAGENTS_LIST, "List").setValue(unconnectedAgentsList);

		root.getOrCreateProperty(BLK_CONNECTEDAGENTS_LIST, "List").setValue(connectedAgentsList);

		if(Log.logger.isLoggable(Level.INFO))
		{
			// tStart is reused here to hold the elapsed milliseconds.
			tStart = System.currentTimeMillis() - tStart;
			Log.logger.logp(Level.INFO, CLASSNAME, "processRequest", "AddAgent(" + agentServer +"," + agentPort + "):" + tStart + " ms");
		}

	
		 if(Log.logger.isLoggable(Level.FINE))
				 Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
		 
		 return;
	}
	private Block createBlock( TaskRequestContext context, TaskOutput output)throws Exception
	{
		 Block root = BlockFactory.getInstance().newBlock();
		 context.setRootBlock( root, output.getPrimaryContent( true ) );
		 return root;
	}

	/**
	 * Entry with the upper-cased host and the failure reason.
	 */
	private void addUnconnectedAgents(BlockList unconnectedAgentsList, String host, String msg){
		Block unconAgent = BlockFactory.getInstance().newBlock();
		unconAgent.setOrCreateProperty(BLP_AGENT_MACHINE, "String",host.toUpperCase());
		unconAgent.setOrCreateProperty(BLP_FAILURE_REASON, "String",msg);
		unconnectedAgentsList.add(unconAgent);
	}
	/**
	 * Both the host and the resolved node are upper-cased again here, even if callers already
	 * upper-cased them.
	 */
	private void addConnectedAgents(BlockList connectedAgentsList, String host, String resolvedNode){
		Block conAgent = BlockFactory.getInstance().newBlock();
		conAgent.setOrCreateProperty(BLP_AGENT_MACHINE, "String",host.toUpperCase());
		conAgent.setOrCreateProperty(BLP_AGENT_RESOLVED_MACHINE, "String",resolvedNode.toUpperCase());
		connectedAgentsList.add(conAgent);
	}

}
