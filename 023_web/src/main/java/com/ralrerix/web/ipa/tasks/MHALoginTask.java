/*
 * Connects to a Master Health Agent and remembers the connection for later requests.
 * processRequest takes server, port and access code from the request and, when both name and port
 * are left at their defaults, replaces them with the details stored in IPAMHAConnectionWrapper.
 * After MHAAdmin.connectMHA succeeds, the same details are written back to that wrapper and an
 * MHAStatus root block is created for the output. Entry, exit and the connect time are logged
 * depending on log level.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.ipa.utils.IPAMHAConnectionDetails;
import com.ralrerix.web.ipa.utils.IPAMHAConnectionWrapper;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class MHALoginTask extends AbstractAppTask {

    private static final String     TASK_DESC           = "This will setup connections with MHA and login MHA";

    protected static final String   PARAM_NAME_SERVER   = "server";
    protected static final String   PARAM_NAME_PORT     = "port";
    protected static final String   PARAM_NAME_ACCESSCODE = "accesscode";
    
    /**
     * Passed as the source class to every logp call in this task.
     */
    private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.MHALoginTask";

    /**
     * Name of the root block requested from the context after a successful connect.
     */
    private static final String     BLK_MHASTATUS     = "MHAStatus";//Block name
    private static final String     BLP_MHASTATUS_NAME    = "name";   //Block property MHA Name
    private static final String     BLP_MHASTATUS_PORT    = "port";   //Block property MHA Port
    private static final String     BLP_MHASTATUS_ACCESSCODE    = "accesscode";   //Block property MHA AccessCode
    private static final String     BLP_MHASTATUS_STATUS  = "status";
    
    private TaskParameterMetadata   serverTaskParam        = addParameterMetadata(PARAM_NAME_SERVER,
                                                                                "Master Health Agent(MHA) server name",
                                                                                true, "", "simplestring",
                                                                                null);
    private TaskParameterMetadata   portTaskParam        = addParameterMetadata(PARAM_NAME_PORT,
                                                                                "The Port number of MHA",
                                                                                true, "0", "simplestring",
                                                                                null); 
    private TaskParameterMetadata   accesscodeTaskParam  = addParameterMetadata(PARAM_NAME_ACCESSCODE,
                                                                                "The accesscode of MHA",
                                                                                true, "", "simplestring",
                                                                                null);                                                                           

    public MHALoginTask() {
        super(TASK_DESC);
    }

    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
		}    	
    	
        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);

        // Obtain MHA server name, port and accesscode for connection
        AppContext appContext = ((AppTaskRequestContext) context).getAppContext();
        IPASessionManager sm = new IPASessionManager(appContext);
        String name = serverTaskParam.getValue(requestKeys);
        // parseInt runs outside the try, so a non-numeric port surfaces as a NumberFormatException
        // rather than a TaskException.
        int port = Integer.parseInt(portTaskParam.getValue(requestKeys));
        String accesscode = accesscodeTaskParam.getValue(requestKeys);  
        
        // fall back to the stored MHA connection when none is given
        if(name.equals("")  && port == 0){
        	// Both an empty name and port 0 are needed; a request giving only a name keeps port 0
        	// and the given name.
        	IPAMHAConnectionDetails data = IPAMHAConnectionWrapper.getInstance()
                    .getMHAConnection();
        	name = data.getName();
        	// The stored port is kept as a string and parsed the same way as the request value.
        	port = Integer.parseInt(data.getPort());
        	accesscode = data.getAccessCode();
        }

        try {
	        //connects to MHA instance
	        //create a block to hold the mha connection status data       
	
	        long start = 0;
	        // start is only taken when INFO is enabled, which matches the later check that
	        // computes the elapsed time.
	        if(Log.logger.isLoggable(Level.INFO))
	        	start = System.currentTimeMillis();
	        
	        MHAAdmin.getInstance().connectMHA(sm, name, port, accesscode);
	        
	        // Reached only if connectMHA did not throw, so only successful details become the
	        // fallback for later logins.
	        IPAMHAConnectionWrapper.getInstance().setMHADetails(name, Integer.toString(port), accesscode);
	        
	        // Only creates the named root block; no status properties are written to it here.
	        context.getRootBlock(BLK_MHASTATUS, output.getPrimaryContent(true));
	        if(Log.logger.isLoggable(Level.INFO)){
	        	long elapsed = System.currentTimeMillis() - start;
	        	Log.logger.logp(Level.INFO, CLASSNAME, "processRequest",
	        		                "MHAAdmin.getInstance().connectMHA("+name+ "," 
	        		                + port +"):"+elapsed+" ms");
	        }
	        
        } catch (DiagnosticException e) {
          // Only the message is passed on; the DiagnosticException itself is not attached.
          throw new TaskException(e.getMessage());
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
		}
        
    }
}
