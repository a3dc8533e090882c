/*
 * Runs one task request end to end. The task factory is created lazily from a container
 * init-param. For each request, the taskId is located and encoded, checked against the factory's
 * registered lists, and resolved to a cached task instance. The task then runs with a fresh
 * request context, after extra HTTP headers and optional parameter validation, and its output and
 * completion flags are written to the request state. Task errors become an error message, status
 * code and task error code on the request state, and processRequest returns false. terminateApp
 * destroys every cached task and the factory, and resets the processor so the next request
 * initializes it again.
 */
package com.ralrerix.web.controller;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.validator.ParameterValidator;
import com.ralrerix.utils.validator.ParameterValidatorFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.Task;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskFactory;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskMetadata;
import com.ralrerix.web.tasks.TaskNotFoundException;
import com.ralrerix.web.tasks.TaskNotRequestedException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.web.tasks.TaskUnauthorizedException;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;

public class TaskProcessor
{
	private static final String
		CLASS_NAME = TaskProcessor.class.getName();
	
	public static final String
		PARAM_NAME_TASK_ID = "taskId";
	
	private static final String
		INIT_PARAM_TASK_FACTORY_CLASS = "taskFactoryClass";
	
	public enum TaskInvoker {
		USER,
		ADMIN	
	}
	
	private TaskFactory factory;
	/**
	 * Keyed by task id. Null until initializeApp runs, and each task is created and initialized at
	 * most once per id while the processor stays initialized.
	 */
	private Map<String, Task>taskInstanceCache;
	/**
	 * Set when the factory cannot be created. initializeApp still marks the processor initialized
	 * in that case, leaving factory null.
	 */
	private String configurationError;
	private boolean initialized;

	
	public TaskProcessor()
	{
		initialized = false;
		factory = null;
		taskInstanceCache = null;
	}
	
	public void initializeApp( ContainerServices containerServices )
	{
		// A fresh cache is created before the factory, so re-initializing after terminateApp
		// discards the old task instances.
		taskInstanceCache = new Hashtable<String, Task>(); 
		
		initializeTaskFactory( containerServices );
		initialized = true;		
	}
	
	public boolean processRequest(TaskProcessorRequestState requestState)
	{
		if ( !initialized )
		{
			initializeApp( requestState.getContainerServices() );
		}
		
		Task task = null;
		
		//pre process
		try
		{
			RequestKeys requestKeys = requestState.getRequestKeys();			
			String taskId = locateTaskId(requestKeys);
			if (! StringUtils.isEmpty(taskId)) // there is a taskId specified
			{
				String sanitizedTaskId = null;
				try
				{
					// Double-encoding the id, and writing it back at index 0 only when it changed,
					// keeps the request keys and the cache key consistent with the id the task
					// actually receives.
					sanitizedTaskId = WebURLEncoder.doubleEncode(taskId, "UTF-8");
					if (!StringUtils.isEqual(taskId, sanitizedTaskId))
					{
						taskId = sanitizedTaskId;
						requestKeys.setValue(PARAM_NAME_TASK_ID, taskId, 0);
					}
				}
				catch (UnsupportedEncodingException e)
				{
					Log.logger.logp(com.ralrerix.utils.log.Level.WARNING, CLASS_NAME, "processRequest", e.getMessage());
				}
			}
			
			// Authorization runs before getTaskInstance, so an unregistered or unauthorized id
			// never reaches factory.newTask or the instance cache.
			checkAuthorization(taskId,requestState.getTaskInvoker());									
			task = getTaskInstance( taskId, requestState.getContainerServices() );
			
			TaskOutput output = new TaskOutputImpl();
			TaskRequestContext requestContext = task.newRequestContext();
			requestContext.setPrivileges( task.getPrivileges() );
			// A content type is passed on only when exactly one taskContentType value is present.
			// Zero or several values are ignored.
			if (requestKeys.getValueCount("taskContentType") == 1)
			{
				String contentType = requestKeys.getValue("taskContentType");
				requestContext.setContentType(contentType);
			}
			requestContext.setContainerServices( requestState.getContainerServices() );
			requestContext.setRequestKeys( requestKeys );

			// Every key in the resources.httpExtraHeaders bundle is set as a header on each
			// request.
			setupExtraHttpHeaders(requestState.getContainerServices());
			
			try {
									
				// validate parameters if necessary
				if (forceValidateParameters())
				{
					validateParameters(task.getMetadata(), requestKeys);
				}
				
				// process task request
				task.processRequest( requestContext, output );
						
				//post process
				
				// success
				if( output.getResponseIsComplete() )
				{
					// Task now has complete responsibility for content
					if (requestState.getGeneratedContent() == null ) {
						requestState.setGeneratedContent( output );
					}
			
					requestState.setRequestIsComplete( true );				
				} else {
					requestState.setGeneratedContent( output );
					
					MarkupOutput mainContent = output.getPrimaryContent(false);
					if (mainContent!= null) {
						String mainContentType = mainContent.getContentType();
						// An empty primary content type is filled from the request context's MIME
						// type.
						if (StringUtils.isEmpty(mainContentType)) {
							mainContent.setContentType(requestContext.getMimeType());
						}
					}
				}

				requestState.setCompressionEnabled( task.getCompressOutput() );
			} catch (NullPointerException e) {
				StackTraceElement stackTrace[] = e.getStackTrace();
				String msg = "Task encountered a null pointer exception";
				
				if(stackTrace.length > 0)
				{
					// The message names the class and method from the top stack frame, for example
					// "Task encountered a null pointer exception: a.B.run".
					msg = msg + ": " + stackTrace[0].getClassName() + "." + stackTrace[0].getMethodName();
				}
				throw new TaskInternalException(0, msg);
			} catch (com.ralrerix.utils.MSTRUncheckedException e)	{
				// The unchecked exception keeps its own error code. Other runtime exceptions get
				// code 0.
				throw new TaskInternalException(e.getErrorCode(), e.getMessage());
			} catch (RuntimeException e) {
				throw new TaskInternalException(0, e.getMessage());
			}
		} catch ( TaskException e ) {			
			requestState.setProcessRequestErrorMessage( e.getMessage() );
			// A status code of 0 is reported as 500.
			requestState.setProcessRequestStatusCode( ( e.getStatusCode() == 0 ) ? 500 : e.getStatusCode() );
			requestState.setProcessRequestTaskErrorCode( e.getTaskErrorCode() );
			
			return false;
		}
		
		return true;
	}
	
	public void terminateApp()
	{
		// Does nothing when not initialized, which also prevents iterating a null cache.
		if ( !initialized ) return;

		for( Task task : taskInstanceCache.values() )
		{
			task.destroy();
		}
		
		if ( factory != null )
			factory.destroy();
		
		configurationError = "";
		initialized = false;
	}
	
	public TaskFactory getRootFactory()
	{
		return factory;
	}
	
	public String getConfigurationError()
	{
		return configurationError;
	}
	
	protected Task getTaskInstance( String taskID, ContainerServices containerServices ) throws TaskException
	{
		Task task;
		
		// Creation goes through factory.newTask and then init with the container services, and the
		// task is cached only after init returns. If init throws, nothing is cached and the next
		// request tries again.
		if (taskInstanceCache.containsKey(taskID)) {
			task = (Task) taskInstanceCache.get(taskID);
		}
		else {
			task = factory.newTask( taskID );
			task.init( containerServices );
			taskInstanceCache.put(taskID, task);
		}
		
		return task;		
	}
	
	protected String locateTaskId( RequestKeys requestKeys ) throws TaskException
	{
		// Several taskId values are rejected, and the message lists them all, for example "'a',
		// 'b'".
		if( requestKeys.getValueCount( PARAM_NAME_TASK_ID ) > 1 )
		{
			StringBuffer message = new StringBuffer();
			message.append( "More than than one task was specified: " );
			
			boolean firstResult = true;
			
			for( int i = 0; i < requestKeys.getValueCount( PARAM_NAME_TASK_ID ); i++ )
			{
				if ( firstResult )
				{
					firstResult = false;
				}
				else {
					message.append( ", ");
				}
				
				message.append( "'" ).append( requestKeys.getValue( PARAM_NAME_TASK_ID, i ) );
				message.append( "'" );
			}
			
			throw new TaskRequestMalformedException( message.toString() );
		}
		
		// A missing value, or one that is blank after trimming, is rejected with
		// TaskNotRequestedException. The returned value itself is not trimmed.
		if( requestKeys.getValueCount( PARAM_NAME_TASK_ID ) == 0 ||
			requestKeys.getValue( PARAM_NAME_TASK_ID ).trim().equals( "" ) )
		{
			StringBuffer message = new StringBuffer();
			message.append( "We could not locate a task from the supplied request. ");
			message.append( "Please specify a value for the '" + PARAM_NAME_TASK_ID + "' parameter. " );
			
			throw new TaskNotRequestedException( message.toString() );
		}
		
		return (String) requestKeys.getValue( PARAM_NAME_TASK_ID );
	}
	
	protected void initializeTaskFactory( ContainerServices containerServices )
	{
		// create task factory
		String taskFactoryName = containerServices.getInitParameter( INIT_PARAM_TASK_FACTORY_CLASS );
		// A missing or empty init-param leaves factory null and records the reason in
		// configurationError.
		if( taskFactoryName == null || taskFactoryName.equals( "" ) )
		{
			configurationError = "Missing init-param for '" +
				INIT_PARAM_TASK_FACTORY_CLASS + "'";
			
			return;
		}
		
		try
		{
			TaskFactory factory;

			// The class needs an accessible no-arg constructor. The field is assigned only after
			// init returns, so a failed init leaves the previous factory in place.
			factory = (TaskFactory) Class.forName( taskFactoryName ).newInstance();
			factory.init( containerServices );
			this.factory = factory;
			
		}
		catch( java.lang.ClassNotFoundException e )
		{
			configurationError = "Unable to create instance of class '" +
				taskFactoryName +
				"' (specified by init-param '" + 
				INIT_PARAM_TASK_FACTORY_CLASS + "'): " +
				e.getMessage();
		}
		catch( java.lang.InstantiationException e )
		{
			configurationError = "Unable to create instance of class '" +
				taskFactoryName +
				"' (specified by init-param '" + 
				INIT_PARAM_TASK_FACTORY_CLASS + "'): " +
				e.getMessage();
		}
		catch ( java.lang.IllegalAccessException e )
		{
			configurationError = "Unable to create instance of class '" +
				taskFactoryName +
				"' (specified by init-param '" + 
				INIT_PARAM_TASK_FACTORY_CLASS + "'): " +
				e.getMessage();
		}
	}
	
	private void setupExtraHttpHeaders(ContainerServices containerServices)
	{
		ResourceBundle httpHeadersBundle = ResourceBundleCache.getBundle("resources.httpExtraHeaders");
		Enumeration httpHeadersEnum = httpHeadersBundle.getKeys();
		while(httpHeadersEnum.hasMoreElements())
		{
			String headerName = (String) httpHeadersEnum.nextElement();
			String headerValue = httpHeadersBundle.getString(headerName);
			containerServices.setHeaderValue(headerName, headerValue);
		}
	}
	
	private void checkAuthorization(String taskId,TaskInvoker invoker) throws TaskUnauthorizedException, TaskNotFoundException 
	{
		//see if the task is registered
		if (!factory.getRegisteredTaskIDList(TaskFactory.TaskCategory.ALL).contains(taskId))
		{
			throw new TaskNotFoundException("Task '"+taskId+"' is not registered");
		}
		if (invoker == TaskInvoker.USER) // authorize user tasks
		{
			if (!factory.getRegisteredTaskIDList(TaskFactory.TaskCategory.USER).contains(taskId))
			{
				throw new TaskUnauthorizedException("Not authorized to access task: "+taskId);
			}
		}
	}

	/**
	 * Returns true if the specified preference is enabled
	 */
	private boolean isPreferenceEnabled(String prefName)
	{
		boolean enabled = false;
		try
		{
			// Only the value "1" enables a preference. A missing preferences object, a missing
			// value or a PreferencesException all yield false.
			Preferences webStatelessPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
			String prefValue = webStatelessPreferences != null ? webStatelessPreferences.getValue(prefName) : null;

			enabled = (prefValue != null && prefValue.equalsIgnoreCase("1"));				
		}
		catch (PreferencesException e)
		{
    		Log.logger.logp(com.ralrerix.utils.log.Level.WARNING, CLASS_NAME, "isPreferenceEnabled", e.getMessage());
		}
		
		return enabled;
	}

	/**
	 * Returns true if we need to force validation on each task parameter
	 */
	private boolean forceValidateParameters()
	{
		// Reads the forceParameterValidation system default preference on each request.
		return isPreferenceEnabled("forceParameterValidation");
	}
	
	/**
	 * Validates if all passed in task parameters 
 	 *
	 *@param metadata  TaskMetadata instance specifying the task
	 *@param params    Passed in task request parameters
	 *@throws TaskException  Throws exception if task parameter validation fails
	 *
	 */
	private void validateParameters(TaskMetadata metadata, RequestKeys params) throws TaskException
	{
		int paramCount = metadata.getParameterCount();

		TaskParameterMetadata paramMetaData;
		ParameterValidator paramValidator;
		String paramValue, paramName;

		for (int i=0; i < paramCount; i++)
		{
			paramMetaData = metadata.getParameterMetadata(i);
			paramValue = paramMetaData.getValue(params);
			
			// Parameters with empty values are not validated. Checking stops at the first illegal
			// value, which is logged with its name, while the exception message stays generic.
			if (StringUtils.isNotEmpty(paramValue))
			{
				paramValidator = getValidator(paramMetaData);
				
				if (paramValidator != null)
				{				
					if (!paramValidator.validate(paramValue))
					{
						paramName = paramMetaData.getName();
			    		Log.logger.logp( com.ralrerix.utils.log.Level.WARNING, CLASS_NAME, "validateParameters", "Value " + paramValue + " for parameter " + paramName + " is illegal.");
						throw new TaskRequestMalformedException("Some parameters passed in are Illegal.");
					}
				}
			}
		}
	}
	
	/**
	 * Returns ParameterValidator for this parameter as specified by its type
	 * 
	 * @param paramMetaData  Task parameter meta data
	 * @return ParameterValidator  Returns ParameterValidator instance for this parameter
	 * @throws TaskConfigurationException  Throws exception if the parameter type is not properly configured
	 */
	private ParameterValidator getValidator(TaskParameterMetadata paramMetaData) throws TaskConfigurationException
	{
		String paramName = paramMetaData.getName();
		String paramType = paramMetaData.getType();
		String validatorName = paramMetaData.getValidator();
		
		ParameterValidator paramValidator = null;
		
		// check paramType being properly configured
		if (StringUtils.isNotEmpty(paramType) || StringUtils.isNotEmpty(validatorName))
		{
			ParameterValidatorFactory vFactory = ParameterValidatorFactory.getInstance();
			paramValidator = vFactory.get(paramType, validatorName);

			if (paramValidator == null) // paramType type not configured properly
			{
	    		Log.logger.logp( com.ralrerix.utils.log.Level.SEVERE, CLASS_NAME, "getValidator", "Task parameter " + paramName + " is not properly configured: type=" + paramType + ", validator=" + validatorName);

				throw new TaskConfigurationException("Task parameter is not properly configured on web server.");
			}
		}
		
		return paramValidator;
	}
	
}
