/*
 * Builds a list of agent records for the UI describing the current MHA topology. When MHAAdmin
 * reports a connection, processRequest takes a SystemStub, fetches one topology snapshot and
 * converts it. The MHA root node becomes the first record and each relationship in the snapshot
 * adds one machine record. Without a connection the list stays empty, but the root block still
 * gets the MHATopologyList property.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.TopologyRelationship;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Collection;

/**
 * this task will get the IPA topology for the environment loaded
 * 
 * The collection method is implemented in this class
 * to provide output data to the UI
 *
 */


public class MHATopologyTask extends AbstractAppTask {

    private static final String     TASK_DESC           = "This will setup connections with MHA and login MHA";

    
    protected static final String   PARAM_NAME_SERVER   = "server";
    protected static final String   PARAM_NAME_PORT     = "port";
    protected static final String   PARAM_NAME_ACCESSCODE = "accesscode";
    
    private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.MHATopologyTask";

    
    // block names
    private static final String MHA_TOPOLOGY_LIST = "MHATopologyList";
    /**
     * Property names shared by root and machine records; only the root record sets IsMHA.
     */
    private static final String AGENT_ADDRESS     = "AgentAddress";
    private static final String AGENT_NAME        = "AgentName";
    private static final String AGENT_IP          = "AgentIP";
    private static final String AGENT_IS_CONNECTED= "AgentConnected";
    private static final String AGENT_MHA_MAPPING = "AgentMHAMapping";
    private static final String AGENT_IS_MHA      = "IsMHA";
    private static final String AGENT_PORT        = "AgentPort";


    public MHATopologyTask() {
        super(TASK_DESC);
    }

    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
		}
        checkForRequiredParameters(context.getRequestKeys());

        AppContext appContext = ((AppTaskRequestContext) context).getAppContext();
        IPASessionManager sm = new IPASessionManager(appContext);
        
        long start = 0;
        if(Log.logger.isLoggable(Level.INFO))
        	start = System.currentTimeMillis();
		
		// Created up front so a disconnected MHA still produces an empty list instead of no
		// property.
		BlockList bl = BlockFactory.getInstance().newBlockList();
		if(MHAAdmin.getInstance().isMHAConnected()){
			try{
			 	SystemStub systemStub = MHAAdmin.getInstance().getSystemStub(sm);
             // A single snapshot supplies both the root node name and the relationships, so both
             // parts of the output come from the same topology read.
             com.ralrerix.tools.mcdgnstc.pluginapi.System.TopologyRelationships snapshot = systemStub.GetTopology();
				bl = createOutputBlockList(systemStub, snapshot.GetAll(), snapshot, bl);
			}catch(DiagnosticException e){
			   	// Failures while building the list abort the task before any root block is set.
			   	throw new TaskException (e);
			}
		}
		

        Block rootBlock = BlockFactory.getInstance().newBlock();
        context.setRootBlock(rootBlock, output.getPrimaryContent(true));
        rootBlock.setOrCreateProperty(MHA_TOPOLOGY_LIST, "List", bl);

		if (Log.logger.isLoggable(Level.INFO)) {
     		long elapsed = System.currentTimeMillis() - start;
     		// Elapsed time covers the topology read and block construction, measured from the
     		// start taken above.
     		Log.logger.logp(Level.INFO, CLASSNAME, "processRequest", "MHAAdmin.getInstance().IPATopologyMergeXML():"+elapsed+" ms");
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
		}
    }
    
    
  //Takes TopologyRelationships and converts it to BlockList
  	private BlockList createOutputBlockList(SystemStub systemStub, Collection<TopologyRelationship> relationships, com.ralrerix.tools.mcdgnstc.pluginapi.System.TopologyRelationships snapshot, BlockList bl) throws DiagnosticException{
  		// The root node record is always the first entry, ahead of the machine records.
  		bl.add(createRootBlock(systemStub, snapshot.mRootNodeName));
  		for(TopologyRelationship relationship : relationships)
  			bl.add(createMachineBlock(relationship));
  		return bl;
  	}
  	private Block createRootBlock(SystemStub systemStub, String machineName) throws DiagnosticException{
  		Block b = BlockFactory.getInstance().newBlock();
  		
  		// AgentAddress comes from the stub's own machine name, while AgentName uses the snapshot's
  		// root node name.
  		b.setOrCreateProperty(AGENT_ADDRESS, "String", systemStub.GetMachineName());
  		b.setOrCreateProperty(AGENT_NAME, "String", machineName);
  		b.setOrCreateProperty(AGENT_IP, "String", systemStub.GetIPAddressOfNode(machineName));
  		b.setOrCreateProperty(AGENT_IS_CONNECTED, "Boolean", systemStub.GetIsConnected(machineName));
  		// The root node maps to itself as its MHA.
  		b.setOrCreateProperty(AGENT_MHA_MAPPING, "String", machineName);
  		// A boolean stored under the "String" type, as with AgentIsConnected below.
  		b.setOrCreateProperty(AGENT_IS_MHA, "String", true);
  		b.setOrCreateProperty(AGENT_PORT, "String", systemStub.GetConfiguredPort(machineName));
  		
  		return b;
  	}
  	private Block createMachineBlock(TopologyRelationship relationship){
  		Block b = BlockFactory.getInstance().newBlock();
  		
  		b.setOrCreateProperty(AGENT_ADDRESS, "String", relationship.mConnectionInfo.mAddress);
  		b.setOrCreateProperty(AGENT_NAME, "String", relationship.mConnectionInfo.GetNodeName());
  		b.setOrCreateProperty(AGENT_IP, "String", relationship.mConnectionInfo.GetIPAddress());
  		// Only RELATIONSHIP_CERTIFIED_CONNECTED counts as connected; every other relationship
  		// value gives false.
  		b.setOrCreateProperty(AGENT_IS_CONNECTED, "Boolean", relationship.mRelationship==TopologyRelationship.RELATIONSHIP.RELATIONSHIP_CERTIFIED_CONNECTED);
  		// Records the machine this agent is related to, the value the UI uses as its MHA mapping.
  		b.setOrCreateProperty(AGENT_MHA_MAPPING, "String", relationship.mTargetMachineName);
  		b.setOrCreateProperty(AGENT_PORT, "String", relationship.mConnectionInfo.GetPort());
  		return b;
  	}
  
  
}
