package com.ralrerix.web.ipa.tasks;

import com.ralrerix.macmdmgr.Executor.router.ExecutionResult;
import com.ralrerix.macmdmgr.Executor.router.ResultTypeEnum;
import com.ralrerix.tools.mautils.utilities.cleaner.Cleaner;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.beans.CRSessionBean;
import com.ralrerix.web.ipa.beans.CRSessionBeanManager;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class CRConnectionLessCommandTask extends AbstractAppTask {
	
	
	/**
	 * The task description.
	 */
	private static final String TASK_DESC = "This will create a connectionless session and execute the command from landing page, and return JSON string";
	
	/**
	 * The task ID.
	 */
	public static final String TASK_ID = "CRConnectionLessCommandTask";
	
	/**
	 * Task Param: The Name of the server, who we are going to run the command on, we want to acquire the server information directly.
	 */
	public static final String PARAM_SERVER_NAME = "serverName";

	 /**
		 * Task Param: Server Port
		 */
		public static final String PARAM_SERVER_PORT = "serverPort";
	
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
	private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.CRConnectionLessCommandTask";

	/**
	 * Name of the server we want to execute CM command.
	 */
	private TaskParameterMetadata mServerNameTaskParam = null;
	
	/**
	 * command passed in
	 */
	private TaskParameterMetadata mCommandTaskParam = null;

	/**
	 * The execution result type
	 */
	private TaskParameterMetadata mResultTypeTaskParam = null;
	
	/**
	 * stop on error
	 */
	private TaskParameterMetadata mStopOnErrTaskParam = null;
	
	/**
	 * Default Constructor for the CRConnectionLessCommandTask. 
	 */
	public CRConnectionLessCommandTask() {
		super(TASK_DESC);
		
		// This parameter is for the name of the server.
		mServerNameTaskParam = 
			addParameterMetadata(PARAM_SERVER_NAME, "server name feild", true, null,
					"simplestring", null);
		
		mCommandTaskParam =
			addParameterMetadata(PARAM_COMMAND, "The commands from web page", true, null,
					"simplestring", null);
		
		mResultTypeTaskParam = 
			addParameterMetadata(PARAM_RESULTTYPE, "The execution result type", false, ResultTypeEnum.JSON_JSON,
					"simplestring", null);
		
		
	    mStopOnErrTaskParam = addParameterMetadata(PARAM_STOPONERR,  "stop on err", false, false, 
					"boolean", null);
	}

    /*
     * Method required to process this task. This is an override for the parent class method.
     */
    @Override
	public void processRequest(TaskRequestContext ctx, TaskOutput output) throws TaskException
    {
        
        // Create the session manager.
        IPASessionManager ipaSessionManager = new IPASessionManager(((AppTaskRequestContext)ctx).getAppContext());
        
        // Get the request keys for the added parameters.
    	RequestKeys requestKeys = ctx.getRequestKeys();
    	
        // Check for the required parameters!
        checkForRequiredParameters(requestKeys);

        // Fetch the parameters off the statement.
        String serverName = mServerNameTaskParam.getValue(requestKeys);
        String command  = mCommandTaskParam.getValue(requestKeys);
        String resultTypeStr = mResultTypeTaskParam.getValue(requestKeys);
        
        boolean stopOnErr = mStopOnErrTaskParam.getBooleanValue(requestKeys);
        
        Cleaner cleaner = new Cleaner();
    	try{
    		// Retrieve the bean.
    		CRSessionBean crSessionBean = getCRSessionBean(serverName, ipaSessionManager);
    		
    		cleaner.Add(crSessionBean,"release");
            
            // Time the execution.
            long msTime = 0;
            if(Log.logger.isLoggable(Level.INFO)){
            	msTime = System.currentTimeMillis();
            }
            
            execute(crSessionBean,command, ResultTypeEnum.valueOf(resultTypeStr), stopOnErr, output);
            
            // Log the elapsed time.
            if(Log.logger.isLoggable(Level.INFO)){
            	long endTime = System.currentTimeMillis();
            	msTime = endTime - msTime;
            	Log.logger.logp(Level.INFO, CLASSNAME, "processRequest", command + ":" + msTime + " ms");
            }
    	}finally{
    		cleaner.Clean();
    	}
    		
        // Log the return value.
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN", serverName);
        }
    }

    protected void execute(CRSessionBean bean, String command, ResultTypeEnum resultEnum, boolean stopOnErr, TaskOutput output) 
    		throws TaskInternalException{

		try{
			ExecutionResult result = bean.execute(command, resultEnum, stopOnErr);
			if(result  != null){
				output.getPrimaryContent(true).append(result.toString());
			}
		}
		catch(Exception e )
		{
			throw new TaskInternalException(1, e.getLocalizedMessage());
		}
	}
    
    /**
     * Method to retrieve the CM session bean.
     * @param serverName - the server name retrieved from the parameter list.
     * @return the CM session bean to use.
     */
    private CRSessionBean getCRSessionBean(String serverName, IPASessionManager manager) throws TaskException
    {
    	// Get the bean.
    	try{
    		CRSessionBean resultBean = CRSessionBeanManager.getInstance().newCRSessionBeanConnectionLess(serverName, manager, false);
    		
	    	return resultBean;
    	}
		catch(DiagnosticException e)
		{
			throw new TaskException(e.getMessage());
    	}
		catch(Exception e)
		{
			throw new TaskException(e.getMessage());
		}
    }
}
