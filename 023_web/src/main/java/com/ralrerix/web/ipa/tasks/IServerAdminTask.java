/*
 * Runs a start, stop or restart on a server's default instance, or reports whether each server in
 * an environment is running. processRequest reads the request parameters declared by the field
 * initializers. For actions 1 to 3 it connects through ServerControlSource, sets credentials,
 * reads the instance state and then blocks in startAndPoll or stopAndPoll. Any other action value
 * lists the environment's servers and publishes one id/status record per server under the root
 * block. Every exception, including the TaskExceptions thrown inside the try, is rewrapped once at
 * the end.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.objects.admin.serverconfig.InstanceStatus;
import com.ralrerix.web.objects.admin.serverconfig.ServerConfigException;
import com.ralrerix.web.objects.admin.serverconfig.ServerControlSource;
import com.ralrerix.web.objects.admin.serverconfig.ServerInstance;
import com.ralrerix.web.objects.admin.serverconfig.ServerMachine;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.List;

public class IServerAdminTask extends AbstractAppTask {

  /**
   * Action codes compared with the integer value of the action parameter; values other than these
   * three fall through to the status listing.
   */
  private static final int ISERVER_RESTART                      = 3;
  private static final int ISERVER_STOP                         = 2;
  private static final int ISERVER_START                        = 1;

  private static final String DESC                              = "This task performs the following actions on the IServer - 1.start, 2.stop, 3.restart, 4.checkStatus";
  private static final String PARAM_NAME_ENV_ID                 = "envId";
  private static final String PARAM_NAME_ISERVERNAME            = "iserver";
  private static final String PARAM_NAME_ISERVER_USERNAME       = "username";
  private static final String PARAM_NAME_ISERVER_PASSWORD       = "pswd";
  private static final String PARAM_NAME_ACTION                 = "action";
  private static final String ISERVERSTATUS_LIST                = "IServerStatusList";
  private static final String ISERVERSTATUS                     = "status";
  private static final String PARAM_NAME_ISERVERID              = "id";


  /**
   * Each addParameterMetadata call registers a parameter with the task; only the action parameter
   * is marked required, so the other values may come back empty.
   */
  private TaskParameterMetadata mEnvIdParam                     = addParameterMetadata(PARAM_NAME_ENV_ID, "The Environment ID", false, "", "simplestring", null);
  private TaskParameterMetadata mIServerNameParam               = addParameterMetadata(PARAM_NAME_ISERVERNAME, "The Intelligence server name", false, "", "simplestring", null);
  private TaskParameterMetadata mUserNameParam                  = addParameterMetadata(PARAM_NAME_ISERVER_USERNAME, "The Administrator user name for the IServer", false, "", "simplestring", null);
  private TaskParameterMetadata mPasswordParam                  = addParameterMetadata(PARAM_NAME_ISERVER_PASSWORD, "The Administrator password for the IServer", false, "", "simplestring", null);
  private TaskParameterMetadata mActionParam                    = addParameterMetadata(PARAM_NAME_ACTION, "The action to be performed on the ISERVER.  1 - start, 2 - stop, 3 - restart, 4 - checkStatus", true, "", "int", null);
  private TaskParameterMetadata mIServerIdParam                 = addParameterMetadata(PARAM_NAME_ISERVERID, "The server ID", false, "", "simplestring", null);


  public IServerAdminTask() {
    super(DESC);
  }

  /**
   * Needed for the cast of the raw server list to List<IPAServer> in the status branch.
   */
  @SuppressWarnings("unchecked")
  public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
    try {
      RequestKeys requestKeys = context.getRequestKeys();
      // Runs before any value is read, so a request without an action fails here, inside the try,
      // and comes out as a wrapped TaskException.
      checkForRequiredParameters(requestKeys);
      String sEnvId = mEnvIdParam.getValue(requestKeys);
      String iServerName = mIServerNameParam.getValue(requestKeys);
      String username = mUserNameParam.getValue(requestKeys);
      String password = mPasswordParam.getValue(requestKeys);
      String id = mIServerIdParam.getValue(requestKeys);

      int action = mActionParam.getIntValue(requestKeys);
	  // Project index passed both to getInstances and to the two instance-status calls in the
	  // listing branch.
	  int projectIdx = 1;
	  ServerControlSource controlSource = ServerControlSource.getInstance();
      if (action == ISERVER_RESTART || action == ISERVER_START || action == ISERVER_STOP) {// stop and start
		ServerMachine serverMachine = null;
        ServerInstance serverInstance = null;

    	// An id is used only when no server name was given; if both are present the name wins and
    	// the id is ignored.
    	if(id != null && (iServerName == null || iServerName.isEmpty()))
    		iServerName = IPAEnvironmentWrapper.getInstance().getServerById(id).getName();
        // Each request opens its own connection; nothing is cached between calls.
        serverMachine = controlSource.connect(iServerName);// provide the
                                                         // iServer name where the
                                                         // instance is hosted on

        serverMachine.setCredentials(username, password);// you need to provide
                                                         // credentials to connect
                                                         // to iServer
        serverInstance = serverMachine.getInstances(projectIdx).getDefault();// you need to get
                                                               // the instance you
                                                               // want to work
                                                               // with

        int state = serverInstance.getStatus().getState();
        // START acts only on a stopped state and STOP only on a running one; for example START on
        // an instance in state 3 skips this branch and is handled as a restart below.
        if (action == ISERVER_START && isStopped(state)) {
			if (!startAndPoll(serverInstance)) {
				throw new TaskException("Unable to start I-Server. Please check server logs.");
			}  
        } else if (action == ISERVER_STOP && isRunning(state)) {
			if (!stopAndPoll(serverInstance)) {
				throw new TaskException("Unable to stop I-Server. Please check server logs.");
			}
        } else {// RESTART, or a START/STOP that does not match the current state
			if (isRunning(state)) {//stop the instance if it is running
				// The stop result is ignored here, so a failed stop still goes on to the start
				// attempt, whose result alone decides success.
				stopAndPoll(serverInstance);
			}
			if (!startAndPoll(serverInstance)) {//start the instance
				throw new TaskException("Unable to restart I-Server. Please check server logs.");
			}
		}
	  } else {
        // Servers are looked up by environment id and the type string "IServer"; an empty list
        // yields an empty status list.
        List iservers = IPAEnvironmentWrapper.getInstance().getServerList(sEnvId,
                                                                      "IServer");
        ServerMachine serverMachine;
        BlockList rset = BlockFactory.getInstance().newBlockList();
        for(IPAServer iserver : (List<IPAServer>) iservers) {
	        serverMachine = controlSource.connect(iserver.getName());
	        // Queries status through the machine without credentials, unlike the action branch.
	        InstanceStatus iStatus = serverMachine.getInstanceStatus(serverMachine.getDefaultInstanceName(projectIdx),projectIdx);
	          
	        Block rcd = BlockFactory.getInstance().newBlock();
	        
	        rcd.setOrCreateProperty(PARAM_NAME_ISERVERID, "String", iserver.getId());
	        // The status value is the boolean from isRunning, stored under the "String" type, so a
	        // server in state 5 reports true.
	        rcd.setOrCreateProperty(ISERVERSTATUS, "String", isRunning(iStatus.getState()));
	        rset.add(rcd);
	
        }
        Block rootBlock = BlockFactory.getInstance().newBlock();
        // The root block is registered with the primary output first, and the list property is
        // attached afterwards.
        context.setRootBlock(rootBlock, output.getPrimaryContent(true));
        rootBlock.setOrCreateProperty(ISERVERSTATUS_LIST, "List", rset);
      
      }
    } catch (Exception e) {
      // Only the localized message is carried forward as text, with the original exception kept as
      // the cause.
      throw new TaskException(e.getLocalizedMessage(), e);
    }
  }

  // polls the instance state until it is stopped (1); 6 and 7 mean it is still going down
  private boolean stopAndPoll(ServerInstance serverInstance) throws ServerConfigException {
	// 500 tries with a one-second sleep bounds the wait at roughly 500 seconds before returning
	// false.
	int tries=500;	
   	serverInstance.stop();// to stop the instance
   	while(tries>0) {
   		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {}
   		tries--;
    	// Any state other than 1, 6 or 7 ends polling at once with failure instead of waiting out
    	// the remaining tries.
    	switch (serverInstance.getStatus().getState()) {
	   		case 1:
	       		return true;
         case 6:
         case 7:
           break;
	   		default:
	   			return false;
	   	}
   	}
   	return false;
	}

  // polls the instance state until it is running (3); 2 means it is still starting
  private boolean startAndPoll(ServerInstance serverInstance) throws ServerConfigException {
	// Same 500-try, one-second budget as stopAndPoll.
	int tries=500;	
   	serverInstance.start();// to start the instance
   	while(tries>0) {
   		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {}
   		tries--;
	   	// State 3 is the only success here, so an instance that settles in state 5 makes this
	   	// return false even though isRunning accepts 5.
	   	switch (serverInstance.getStatus().getState()) {
	   		case 2:
	   			break;
	   		case 3:
	       		return true;
	   		default:
	   			return false;
	   	}
   	}
   	return false;
	}

/**
 * States 1, 7 and 8 count as stopped, so a START request issued during state 7 calls startAndPoll
 * directly without a stop.
 */
private boolean isStopped(int state) {
	return (state == 1 || 
		state == 8 || 
		state == 7);
}

/**
 * Used both to pick the stop branch and to report status in the listing.
 */
private boolean isRunning(int state) {
	return (state == 3 || 
		state == 5);
}

}
