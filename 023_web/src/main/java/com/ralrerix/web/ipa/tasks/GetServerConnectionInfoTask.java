/*
 * Reports, for each requested server id, the version and last start time that the MHA topology
 * records for that server. processRequest splits the servers parameter on whitespace and looks
 * each id up in IPAEnvironmentWrapper. It resolves each server name to a node through the
 * SystemStub and reads both values from one shared ProductProperties object with the two private
 * helpers. Servers that cannot be resolved are logged and left out, and when MHA is not connected
 * the list is empty. Either way a new root block carrying serverList is set as the primary
 * content.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.NotFoundException;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.ProductProperties;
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
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Get a list of server Information. Include ID, server version and server start time
 * 
 */
public class GetServerConnectionInfoTask extends AbstractAppTask {
    private static final String DESC = "Gets the information for the server";   
    private static final String PARAM_NAME_SERVERS = "servers";
    private static final String SERVERLIST = "serverList";
    private static final String PARAM_NAME_SERVERID = "id";
    private static final String SERVERVERSION = "serverVersion";
    private static final String SERVERSTARTTIME = "serverStartTime";

    

    private TaskParameterMetadata mServerIds = addParameterMetadata(
            PARAM_NAME_SERVERS, "Server ids in string", true, null, "simplestring", null);

    public GetServerConnectionInfoTask() {
        super(DESC);
    }

    @Override
    public void processRequest(TaskRequestContext rc, TaskOutput output) throws TaskException {
        // Any Exception raised inside this block is rethrown as a TaskException that keeps the
        // original as its cause.
        try {
            AppContext appContext = ((AppTaskRequestContext) rc).getAppContext();
            RequestKeys rk = rc.getRequestKeys();
            checkForRequiredParameters(rk);
            
            String serverIds = mServerIds.getValue(rk);
            BlockList serverList = BlockFactory.getInstance().newBlockList();
            IPASessionManager sessionMgr =  new IPASessionManager(appContext);
            // Without an MHA connection the whole lookup is skipped, so the response still has a
            // serverList, just an empty one.
            if(MHAAdmin.getInstance().isMHAConnected()){              
                try {
                    SystemStub systemStub = MHAAdmin.getInstance().getSystemStub(sessionMgr);
                    // One ProductProperties object is fetched up front and reused for every server
                    // in the loop.
                    ProductProperties productProp = systemStub.GetProductProperties();

                    // A run of whitespace counts as one separator, so "a  b" gives two ids;
                    // leading whitespace, as in " a", gives an empty first id that is still looked
                    // up.
                    String[] ids = serverIds.split("\\s+"); // Split servers IDs by whitespace
                    for (String id : ids) {
                        IPAServer server = IPAEnvironmentWrapper.getInstance().getServerById(id);

                        // Check if the server is registered in MHA topology.
                        try {
                            // A DiagnosticException here drops only this server: it is logged and
                            // the loop goes on to the next id.
                            String nodeName = systemStub.ResolveNodeFromAddress(server.getName());

                            final Block serverBlock = BlockFactory.getInstance().newBlock();
                            serverBlock.setOrCreateProperty(PARAM_NAME_SERVERID, "String", id);
                            serverBlock.setOrCreateProperty(SERVERVERSION, "String", getServerVersion(productProp, nodeName));
                            serverBlock.setOrCreateProperty(SERVERSTARTTIME, "String", getServerStartTime(productProp, nodeName));
                            serverList.add(serverBlock);
                        } catch (DiagnosticException e) {
                            Log.logger.log(Level.WARNING, "The server " + server.getName() + " cannot be found in MHA topology anymore.");
                        }
                    }
                } catch (DiagnosticException e) {
                    // The failure is only logged, so the root block below is still built with
                    // whatever entries serverList holds.
                    Log.logger.log(Level.WARNING, "Unable to get system information from the system stub.");
                }
            }

            // The root block is a fresh block rather than one looked up by name, and serverList is
            // attached to it as a List property.
            final Block root = BlockFactory.getInstance().newBlock();
            rc.setRootBlock(root, output.getPrimaryContent(true));
            root.setOrCreateProperty(SERVERLIST, "List", serverList);        
            
            
        } catch (Exception ex) {
            throw new TaskException(ex.getLocalizedMessage(), ex);
        }
    }
    
    /**
     * Get the Server version for the selected server node
     * @param productProperties
     * @param nodeName
     * @return
     */
    private String getServerVersion(final ProductProperties productProperties, final String nodeName) {
        // The value stays empty when the property is missing, so a server without a recorded
        // version still gets a block with an empty serverVersion.
        String serverVersion = "";
        try {
            // This reads the Version value for this node under the RalreRix Intelligence Server
            // product; only NotFoundException is caught here.
            serverVersion = productProperties.Get(nodeName, "RalreRix Intelligence Server",
                "Version", "Version");
        } catch (NotFoundException e) {
            Log.logger.log(Level.WARNING,"Unable to get system information from the system stub.");
        }
        return serverVersion;
    }
    
    
    /**
     * Get the Server start time for the selected server node.
     * @param productProperties
     * @param nodeName
     * @return
     */
    private String getServerStartTime(final ProductProperties productProperties, final String nodeName) {
        // This uses the same lookup as getServerVersion with LastStartTime as the key, and returns
        // an empty string when the node has no such property.
        String serverStartTime = "";        
        try {
            serverStartTime = productProperties.Get(nodeName, "RalreRix Intelligence Server",
                "LastStartTime", "LastStartTime");
        } catch (NotFoundException e) {
            Log.logger.log(Level.WARNING,"Unable to get system information from the system stub.");
        }
        return serverStartTime;
    }
}
