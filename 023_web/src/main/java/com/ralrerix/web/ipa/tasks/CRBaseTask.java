package com.ralrerix.web.ipa.tasks;

import com.ralrerix.macmdmgr.Executor.ExecutorException;
import com.ralrerix.macmdmgr.Executor.router.ResultTypeEnum;
import com.ralrerix.tools.mautils.utilities.cleaner.Cleaner;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.ipa.IPAException;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.beans.CRSessionBean;
import com.ralrerix.web.ipa.beans.CRSessionBeanManager;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.NodeDoesNotExistException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;


public class CRBaseTask extends AbstractAppTask {

	/**
	 * The task description.
	 */
	private static final String TASK_DESC = "This will execute the command from landing page, and return JSON string";

	/**
	 * Task Param: input server ID;
	 */
	public static final String PARAM_SERVER_ID = "serverId";
	
	/**
	 * Task Param: the actual MCE command
	 */
	public static final String PARAM_COMMAND = "command";
	
	/**
	 * Task param: the result type name, default is json
	 */
	public static final String PARAM_RESULTTYPE = "resultType";
	
	/**
	 * Task param: stop on err
	 */
	public static final String PARAM_STOPONERR = "stopOnErr";
	
	/**
	 * The class name to be used in logging.
	 */
	private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.CRBaseTask";

	/**
	 * This parameter is the ID of the server, it will be used to find CRSession Bean.
	 */
	private TaskParameterMetadata serverIdTaskParam = null;
	
	/**
	 * This parameter is the actual CM command from landing page;
	 */
	private TaskParameterMetadata commandTaskParam = null;
	
	/**
	 * This param decides the result of the returned message
	 */
	private TaskParameterMetadata resultTypeTaskParam = null;
	
	/**
	 * Whether to stop on error.
	 */
	private TaskParameterMetadata stopOnErrTaskParam = null;
 
	
	/**
	 * Default Constructor for the CRBaseTask. 
	 */
	public CRBaseTask() {
		super(TASK_DESC);
		
		// This parameter is for the ID of the server.
		serverIdTaskParam = 
			addParameterMetadata(PARAM_SERVER_ID, "server id feild", true, null,
					"simplestring", null);
		
		commandTaskParam =
			addParameterMetadata(PARAM_COMMAND, "The commands from web page", true, null,
					"simplestring", null);
		
		//the result type we want, default is json
		resultTypeTaskParam = 
			addParameterMetadata(PARAM_RESULTTYPE, "The execution result type", false, ResultTypeEnum.JSON_JSON,
					"simplestring", null);
		
		stopOnErrTaskParam = addParameterMetadata(PARAM_STOPONERR,  "stop on err", false, false, 
				"boolean", null);
	}

    /*
     * Method required to process this task. This is an override for the parent class method.
     */
    public void processRequest(TaskRequestContext ctx, TaskOutput output) throws TaskException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
            Log.logger.logp(Level.FINE, "CRBaseTask", "processRequest", "Tring to execute CM Command");
        }
        
        // Check the session.
        IPASessionManager ipaSessionManager = new IPASessionManager(((AppTaskRequestContext)ctx).getAppContext());
        try
        {
            ipaSessionManager.validateSession();
            Log.logger.logp(Level.FINE, "CRBaseTask", "processRequest", "Validate Sessions");
        }
        catch (WebAppException e)
        {
        	Log.logger.logp(Level.FINE, "CRBaseTask", "processRequest","Unable to validate Session");
            throw new TaskRequestMalformedException(e.getLocalizedMessage());
        }
        
        // Get the request keys for the added parameters.
    	RequestKeys requestKeys = ctx.getRequestKeys();
    	
        // Check for the required parameters!
        checkForRequiredParameters(requestKeys);

        // Fetch the parameters off the statement.
        String serverId = serverIdTaskParam.getValue(requestKeys);
        String command  = commandTaskParam.getValue(requestKeys);
        String resultType = resultTypeTaskParam.getValue(requestKeys);
        boolean stopOnErr = stopOnErrTaskParam.getBooleanValue(requestKeys);
        Log.logger.logp(Level.FINE, "CRBaseTask", "processRequest","Executing CM command: Server="  + serverId +  ";Comamnd=" + command);
        
        Cleaner cleaner = new Cleaner();
    	try{
    		// Retrieve the bean.
    		CRSessionBean crSessionBean = getCRSessionBean(serverId, ipaSessionManager);
    		
    		cleaner.Add(crSessionBean,"release");	
    		
    		Log.logger.logp(Level.FINE, "CRBaseTask", "processRequest","Getting the CM Session bean succesfully");
            
            // Time the execution.
            long msTime = 0;
            if(Log.logger.isLoggable(Level.INFO)){
            	msTime = System.currentTimeMillis();
            }
            
            Log.logger.logp(Level.FINE, "CRBaseTask", "processRequest","Start executing");
            execute(crSessionBean,command, ResultTypeEnum.valueOf(resultType), stopOnErr, output);
            Log.logger.logp(Level.FINE, "CRBaseTask", "processRequest","End executing");
            
            // Log the elapsed time.
            if(Log.logger.isLoggable(Level.INFO)){
            	long endTime = System.currentTimeMillis();
            	msTime = endTime - msTime;
            	Log.logger.logp(Level.INFO, CLASSNAME, "processRequest", command + ":" + msTime + " ms");
            }
    		
            // Log the return value.
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN", serverId);
            }
    	}finally{
    		cleaner.Clean();
    	}
    }

    protected void execute(CRSessionBean bean, String command, ResultTypeEnum resultEnum, boolean stopOnErr, TaskOutput output) 
    		throws TaskInternalException{
    	throw new UnsupportedOperationException();
    }
    
    /**
     * Method to retrieve the CM session bean.
     * @param serverId - the ID retrieved from the parameter list.
     * @return the CM session bean to use.
     */
    private CRSessionBean getCRSessionBean(String serverId, IPASessionManager manager) throws TaskInternalException, TaskRequestMalformedException
    {
    	// Get the bean.
    	String connecionId 		= serverId;
    	
    	boolean isConnectionLess  = false;

		String serverName= null;
		try {
			serverName = IPAEnvironmentWrapper.getInstance().getServerById(serverId).getName();
		} catch (NodeDoesNotExistException e1) {
			// The name is only used in error messages.
		}
		
		try{
			CRSessionBean resultBean  = CRSessionBeanManager.getInstance().newCRSessionBean(connecionId, serverId, manager, isConnectionLess);
	    	return resultBean;
		}catch (DiagnosticException e) {
			throw new TaskInternalException(1, "no session created for " + serverName + " because " + e.getLocalizedMessage());
		} catch (IPAException e) {
			throw new TaskInternalException(1, "no session created for " + serverName + " because " + e.getLocalizedMessage());
		} catch (WebException e) {
			throw new TaskRequestMalformedException("Unable to save monitor bean into cache: " + e.getMessage());
		} catch (ExecutorException e) {
			throw new TaskRequestMalformedException("Unable to save monitor bean into cache: " + e.getMessage());
		}
    }
}
