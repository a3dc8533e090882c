package com.ralrerix.web.controller;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.audit.AuditLogUtils;
import com.ralrerix.utils.validator.ParameterValidator;
import com.ralrerix.utils.validator.ParameterValidatorFactory;
import com.ralrerix.web.app.ErrorInfo;
import com.ralrerix.web.app.ErrorInfoList;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.ContentTypes;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.BaseTaskRequestContext;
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
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The <code>TaskProcessor</code> is a utility class used by the controller to process incoming task-based requests.
 *
 * The expected lifecycle is:
 * <ol>
 * <li>The controller instantiates a <code>TaskProcessor</code> object and invokes
 * {@link com.ralrerix.web.controller.TaskProcessor#initializeApp initializeApp} on it.
 * As part of its initialization process, {@link com.ralrerix.web.controller.TaskProcessor#initializeApp initializeApp} will 
 * instantiate a {@link com.ralrerix.web.tasks.TaskFactory TaskFactory} object (using the
 * {@link com.ralrerix.web.controller.TaskProcessor#initializeTaskFactory initializeTaskFactory} method). 
 * <li>The <code>TaskProcessor</code> can then be used to fulfill task-based requests.
 * <li>{@link com.ralrerix.web.controller.TaskProcessor#terminateApp terminateApp} 
 * cleans up the state of the TaskFactory and all cached tasks.
 * </ol>
 * If the <code>TaskProcessor</code> cannot craft a valid task from the user's request, a <code>TaskException</code> 
 * is raised internally and turned into an error message and status code on the request state.
 */

public class TaskProcessor {

	/**The name of this class*/
	private static final String CLASS_NAME = "com.ralrerix.web.controller.TaskProcessor";

	/**The name of the request parameter containing the Task ID that is to be executed.*/
	public static final String PARAM_NAME_TASK_ID = "taskId";

	/** Init-param naming the TaskFactory class to instantiate */
	private static final String INIT_PARAM_TASK_FACTORY_CLASS = "taskFactoryClass";

	//paths to mobile errors file
	private static final String INIT_PARAM_MOBILE_ERRORS_FILE = "/WEB-INF/xml/config/mobileErrors.xml";

	/** sessionState entry in requestKeys */
	public static final String PARAM_NAME_SESSION_STATE = "sessionState";

	/** Matches text like "com.ralrerix.utils.cj.UniverseCacheException" and "com.ralrerix.web.tasks.TaskInternalException", 
	 * which might appear at the beginning of a task exception message. */
	private static final Pattern EXCEPTION_CLASS_NAME_REGEX = Pattern.compile("(com\\.microstrategy\\.|java\\.)([a-zA-Z0-9]+\\.)++([a-zA-Z0-9]+):\\s");

	private TaskFactory factory;
	private Map<String,Task> taskInstanceCache;
	private String configurationError;
	private boolean initialized = false;

	private ErrorInfoList mobileErrorsList;
	private boolean isMobile = false;

	private List<String> validTaskContentTypes;

	/**
	 * This enumeration represents the user who is requesting the Task Processor to process a task.  The TaskProcessor
	 * must determine this in order to avoid unauthorized execution of administrator task requests.
	 */
	public enum TaskInvoker { 
		USER,
		ADMIN};

	/**
	 * Instantiates an uninitialized task processor.
	 */
	public TaskProcessor() {
		this.factory = null;
		this.taskInstanceCache = null;

		//intialize mobile errors list (if we are running in mobile and the file was successfully parsed it will be initialized)
		mobileErrorsList = null;
	}    

	/**
	 * Initializes (or re-initializes) the task instance cache and the Task Factory.
	 */
	public void initializeApp(ContainerServices services) {

		//initialize task instance cache
		taskInstanceCache = new Hashtable<String,Task>();

		initializeTaskFactory(services);

		//Setup the errorInfoList based on platform
		try {
			//initialize mobile errors list if we are using a mobile platform
			String serverType = services.getControllerParameter("serverType",null);
			// Only the serverType value "mobile" (in any case) switches on the mobile error list.
			// Otherwise getErrorInfoList reads the list from the application context.
			if (serverType != null && serverType.equalsIgnoreCase("mobile")) {
				isMobile = true;
				mobileErrorsList = new ErrorInfoList();
				mobileErrorsList.load(INIT_PARAM_MOBILE_ERRORS_FILE);
			}

			// Initialize the list of content types that are allowed to be passed into task processor
			validTaskContentTypes = new ArrayList<String>();
			Iterator<String> it = ContentTypes.getInstance().getContentTypeKeys();
			while (it.hasNext()) {
				String key = it.next();
				validTaskContentTypes.add(key.toLowerCase());
			}
		} catch (ConfigException e) {
			// isMobile may already be true at this point. If so, getErrorInfoList returns null for
			// every request and custom error messages are skipped.
			mobileErrorsList = null;

			Log.logger.logp(Level.CONFIG, CLASS_NAME, "initializeApp", e.getMessage());
		}
		
		
		//we have been successfully been initialized
		initialized = true;
	}

	/**
	 * Processes a task-based request and sets its generated content. If an error occurs, the error message,
	 * status code and task error code are set on the request state instead.
	 * @param state Represents the state of the current request, indicating task request state information, the
	 * content generated so far, and other generated content.  See {@link com.ralrerix.web.controller.TaskProcessorRequestState
	 * TaskProcessorRequestState} for more details.
	 * @return True if the task processed the request, False if an error occurred.
	 */
	public boolean processRequest(TaskProcessorRequestState state) {
		//we may get here before we have been initialized; if so, call initializeApp to initialize the system.
		if(!initialized) {
			// Lazy initialization covers requests that arrive before the controller has called
			// initializeApp, or after terminateApp.
			initializeApp(state.getContainerServices());
		}

		String taskId = "";
		TaskRequestContext context = null;
		try {
			Messages msgs = null;
			RequestKeys rk = state.getRequestKeys();

			//dismantle the incoming request to identify which task to execute
			taskId = locateTaskId(rk);

			//if the URL contains a taskId, double encode it
			if (!StringUtils.isEmpty(taskId)) {
				try {
					// The double-encoded ID replaces the raw one both in the request keys and in
					// every later step. Authorization checks, cache keys and audit logging all see
					// the encoded form. The request keys are rewritten only when encoding changed
					// the value.
					String taskIdEncoded = WebURLEncoder.doubleEncode(taskId, "UTF-8");
					if (!StringUtils.isEqual(taskId, taskIdEncoded)) {
						taskId = taskIdEncoded;
						rk.setValue(PARAM_NAME_TASK_ID, taskId, 0);
					}
				}
				catch (UnsupportedEncodingException e) {
					// If the encoding fails, the raw taskId is kept and processing continues.
					Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", e.getMessage());
				}
			}

			//verify if the user executing the given taskId has authorization to use it
			checkAuthorization(taskId, state.getTaskInvoker());

			//construct the task requested by the target user
			Task task = getTaskInstance(taskId, state.getContainerServices());
			TaskOutput output = new TaskOutputImpl();
			context = task.newRequestContext();
			context.setPrivileges(task.getPrivileges());
			context.setContainerServices( state.getContainerServices() );

			//Set the request keys
			context.setRequestKeys(rk);

			//Set the content type to the taskContentType if it was set.
			if(rk.getValueCount("taskContentType") == 1) {
				String contentType = rk.getValue("taskContentType");
				// The comparison ignores case, because the allowed list was lowercased when it was
				// built in initializeApp. A taskContentType supplied more than once is ignored
				// rather than rejected.
				if (!validTaskContentTypes.contains(contentType.toLowerCase())) {
					TaskRequestMalformedException exception = new TaskRequestMalformedException("Invalid taskContentType");
					// The error code 4097 travels with the exception to the request state through
					// setProcessRequestTaskErrorCode.
					exception.setTaskErrorCode(4097);
					throw exception;
				}
				context.setContentType(contentType);
			}

			//set the request context, including the Messages object for the current session
			if (context instanceof AppTaskRequestContext) {
				AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
				WebIServerSession session = appContext.getWebSessionManager().getActiveSession();
				if (session != null) {
					Locale loc = session.getDisplayLocale();
					msgs = appContext.getMessagesManager().getMessages(loc);
				}
			}
			else {
				//Fallback to get beanContext for a BaseTaskRequestContext
				try {
					((BaseTaskRequestContext)context).getBeanContext();
				}
				catch (Exception e) {
					//do nothing
				}
			}

			try {
				//Only verify parameters when the preference forces it
				if (forceValidateParameters()) {
					// Validate the incoming parameters passed to the Task, if any
					validateParameters(task.getMetadata(), rk, msgs);
				}

				// Invoke processRequest() on this Task
				task.processRequest(context, output);

				//Set the generated content to the request state.
				if (output.getResponseIsComplete()) {
					//If the ResponseIsComplete flag is set, we need to make sure that the task
					//has not already set the generated content.  In this case, the task has
					//already set it's own secondary or primary content.
					if (state.getGeneratedContent() == null) {
						state.setGeneratedContent(output);
					}

					//Let the controller know that the task has completely handled the request,
					//including response generation and it does not need to be completed.
					state.setRequestIsComplete(true);
				} else {
					// Without a complete response the controller finishes the response itself. The
					// task's MIME type is applied only when the primary content has no content
					// type of its own.
					state.setGeneratedContent(output);

					//Set output content type to the default (from the task)
					MarkupOutput markupOutputObject = output.getPrimaryContent(false);
					if ( markupOutputObject != null && StringUtils.isEmpty(markupOutputObject.getContentType()) )
						markupOutputObject.setContentType(context.getMimeType());

				}

				//If the task is a poll request, set the response code.
				if (context.getIsPolling()) {
					// A polling task answers with 449 and an empty error message while still
					// returning true. The generated content set above is kept.
					state.setProcessRequestStatusCode(449);
					state.setProcessRequestErrorMessage("");
				}

				//Apply the task's output compression setting to the response.
				state.setCompressionEnabled(task.getCompressOutput());
				return true;
			}
			//the null pointer exception should not display
			catch (NullPointerException e) {
				StackTraceElement[] elms = e.getStackTrace();
				String logMsg = "Task encountered a null pointer exception";
				if (elms.length > 0) {
					logMsg = logMsg + ": " + elms[0].getClassName() + "." + elms[0].getMethodName();
				}
				Log.logger.logp(Level.CONFIG, CLASS_NAME, "processRequest", logMsg);

				//wrap this exception around task internal exception
				MessagesManager msgsMgr = MessagesManager.getInstance();
				String msg = "";
				if( msgsMgr != null)
					msg = msgsMgr.getMessages( getRequestLocale(context) ).getString("mstrWeb.14095");

				//use error code 0 and a localized message so no java exception message reaches the user
				throw new TaskInternalException( 0, msg );
			}
			catch (MSTRUncheckedException e){
				//wrap this exception around task internal exception
				throw new TaskInternalException( e.getErrorCode(), e.getMessage() );
			}
			catch (RuntimeException e) {
				//wrap this exception around task internal exception
				throw new TaskInternalException (0,  e.getMessage() );
			}
		} catch (TaskException e) {
			//Perform auditing logging
			handleAuditLogging(e, taskId, context);
			
			//at this point handle the generation of the error message
			String errorMsg = null;

			//if we can retrieve an error list and a task error code from the exception,
			//then attempt to look up our custom error message
			ErrorInfoList errorList = getErrorInfoList(context);
			Integer taskErrorCode = e.getTaskErrorCode();
			// The context is null when the failure came before the task built one, for example a
			// missing or unregistered taskId. In that case the error list lookup is skipped.
			if (context != null && errorList != null && taskErrorCode != null) {
				ErrorInfo errorInfo = errorList.getErrorInfo(taskErrorCode);
				// A custom message from the error list is used only for negative task error codes.
				// Zero and positive codes always fall through to the exception's own message.
				if (errorInfo != null && taskErrorCode < 0) {
					MessagesManager msgsMgr = MessagesManager.getInstance();
					Locale loc = getRequestLocale(context);
					// Entries marked to use the original message keep the exception text. An empty
					// localized message is ignored so that errorMsg stays null.
					if (msgsMgr != null && errorInfo.useOriginalMessage() != true) {
						String tempErrorMsg = errorInfo.getMessage( msgsMgr.getMessages( loc ));
						if (StringUtils.isNotEmpty(tempErrorMsg)) 
							errorMsg = tempErrorMsg;
					}
				}
			}

			// If no custom message was found, fall back to the exception message.
			if (errorMsg == null) {

				String msg = e.getMessage();

				// Strip leading java/ralrerix classname from the Exception
				// Message to reduce noise.
				if (StringUtils.isNotEmpty(msg)) {
					// Strips every leading exception class name followed by ": ", so
					// "java.lang.IllegalStateException: bad state" becomes "bad state". The
					// pattern needs at least one package segment after the "com.ralrerix." or
					// "java." prefix, so a bare class name with no package is left alone.
					errorMsg = EXCEPTION_CLASS_NAME_REGEX.matcher(msg).replaceAll("");
				}
			}

			state.setProcessRequestErrorMessage(errorMsg);
			// A status code of 0 means the exception carried none, so it is reported as HTTP 500.
			// Any other value is passed through unchanged.
			int httpCode = e.getStatusCode() == 0 ? 500 : e.getStatusCode();
			state.setProcessRequestStatusCode(httpCode);
			// This may be null when the exception has no task error code.
			state.setProcessRequestTaskErrorCode(taskErrorCode);
			return false;
		}
	}

	/**
	 * Handle task processor audit logging.
	 * 
	 * @param e TaskException encountered while processing an incoming request.
	 * @param taskID Either the <code>taskID</code> of the Task to execute or some other request parameter that uniquely identifies the action being 
	 * requested by the user.
	 * @param context the request context of the task, or null if none was created.
	 */
	private void handleAuditLogging(TaskException e, String taskID, TaskRequestContext context) {
		AuditLogUtils.handleTaskProcessorAuditLogging(taskID, context, e);
	}

	private static Locale getRequestLocale(TaskRequestContext context) {
		WebIServerSession wiSession = null;
		Locale loc = Locale.getDefault();

		//request locale precedence is based on this order 1.)active session locale, 2.) default locale
		try {
			// The locale comes from the session named by sessionState first, then from the
			// application's active session, and finally from the JVM default. Any failure along
			// the way falls through to the next source.
			wiSession = context.getWebIServerSession(PARAM_NAME_SESSION_STATE, null);
		}
		catch (TaskException te) {
			//do nothing, try other methods
			try {
				AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
				wiSession = appContext.getWebSessionManager().getActiveSession();
			}
			catch (Exception ex) {
				// ignore the exception if we can't get the active session
			}
		}
		if (wiSession != null) {
			loc = wiSession.getDisplayLocale();
		}
		return loc;
	}   

	/**
	 * Performs any cleanup work associated with the application: destroys all cached task instances
	 * and the Task Factory.
	 */
	public void terminateApp() {
		//web applications may be terminated before startup
		if( !initialized ) {
			return;
		}

		//iterate through all of the task instances contained in this class
		Iterator<Task> it = taskInstanceCache.values().iterator();
		while (it.hasNext()) {
			//retrieve the task instance from the iterator
			Task task = it.next();

			//destroy each task instance
			task.destroy();
		}

		//destroy the factory if one was created
		if (factory != null) {
			factory.destroy();
		}

		//clear the configuration error string
		configurationError = "";

		//we have been successfully been terminated, and must be initialized first before we can process another request.
		initialized = false;
	}

	/**
	 * Returns a reference to the Task Factory that was created by the
	 * {@link com.ralrerix.web.controller.TaskProcessor#initializeApp initializeApp} method.  It can be used
	 * to discover runtime information about a system's tasks.
	 * @return a reference to the TaskFactory used by this processor
	 */
	public TaskFactory getRootFactory() { 
		return factory; 
	}

	/**
	 * <p>Returns an error message set during initialization of the <code>TaskProcessor</code>.  If 
	 * {@link com.ralrerix.web.controller.TaskProcessor#initializeApp initializeApp} was successful (what most people 
	 * would call the "normal" case), then this message will be null.
	 * <p>The configuration error message would typically contain information such as the name of the Task Factory class, but 
	 * we leave the user of this object to build more relevant messages if desired.  However, this is <b>not</b> an error due
	 * to the user's action and therefore should <b>not</b> be shown to the user (unless, of course, the page is an Administrator
	 * Configuration page).
	 * @return the configuration error message.
	 */
	public String getConfigurationError() { 
		return configurationError; 
	}

	/**
	 * Retrieves a task instance corresponding to the given <var>taskId</var>.  If the system cannot construct
	 * a task instance, the request will be aborted.
	 * @param taskId the ID of the task to instantiate.
	 * @return a Task object that has been fully constructed and initialized.
	 * @throws TaskException if the task could not be instantiated for any reason.
	 */
	protected Task getTaskInstance(String taskId, ContainerServices services) throws TaskException {
		Task task = null;

		//Try to retrieve the task instance from the instance hashtable
		if (taskInstanceCache.containsKey(taskId)) 
		{
			//if we have gotten here, the task instance had already been created and cached.
			task = taskInstanceCache.get(taskId);
		} 
		else 
		{
			//if we have gotten here, the task instance has not been constructed. Construct the task and add it to the
			//instance hashtable.
			task = factory.newTask(taskId);

			//initialize the task instance with the application context
			task.init(services);

			//store the task instance in the taskInstances table
			taskInstanceCache.put(taskId, task);
		}

		//return the Task instance
		return task;
	}

	/**
	 * Internal class method used to locate the task ID of the task the User requested, read from the
	 * <code>taskId</code> request parameter.  If the task ID cannot be located, a TaskException is thrown
	 * indicating the nature of the error.
	 * @return the ID of the Task the user wants to execute
	 * @throws TaskException a sub-class of this exception will be thrown if we cannot locate the Task the User requested.
	 */
	protected String locateTaskId(RequestKeys rk) throws TaskException {
		//The user could have specified multiple taskId's, we have only one here.
		if (rk.getValueCount(PARAM_NAME_TASK_ID) > 1) {
			StringBuffer buf = new StringBuffer();
			buf.append("More than than one task was specified: ");
			boolean first = true;

			//Loop through all values of taskId
			for (int i = 0; i < rk.getValueCount(PARAM_NAME_TASK_ID); i++) {
				//Make sure to not put a comma on the first iteration
				if (first == true) {
					first = false;
				} else {
					buf.append(", ");
				}

				//Iterate through and include the value in the buffer
				buf.append("'").append(rk.getValue(PARAM_NAME_TASK_ID, i)).append("'");
			}

			//Throw an exception once the buffer is returned
			throw new TaskRequestMalformedException(buf.toString());
		}

		// A value made only of whitespace counts as missing. An accepted value is returned
		// untrimmed.
		if (rk.getValueCount(PARAM_NAME_TASK_ID) == 0 || rk.getValue(PARAM_NAME_TASK_ID).trim().equals("")) {
			StringBuffer buf = new StringBuffer();
			buf.append("We could not locate a task from the supplied request. ");
			buf.append("Please specify a value for the '").append(PARAM_NAME_TASK_ID).append("' parameter. ");
			throw new TaskNotRequestedException(buf.toString());
		}

		//Get the first taskId.
		return rk.getValue(PARAM_NAME_TASK_ID);
	}

	/**
	 * Constructs and initializes a Task Factory object that is used to construct and control tasks.
	 * The name of the Task Factory class is read from the servlet initialization parameters.
	 * <ul>
	 * <li>First, the method will instantiate the factory class specified in the servlet's initialization parameters.
	 * <li>Then, it calls <code>factory.init(contextUtils)</code> on that factory to initialize it.
	 * </ul>
	 * <p>If any step in the above sequence fails, the configuration error message is set.</p>
	 * @param contextUtils a com.ralrerix.web.platform.ContainerServices object that can be used by the Task Factory
	 * to glean information about the context in which the application server is running.
	 */
	protected void initializeTaskFactory(ContainerServices contextUtils) {
		//Attempt to class for the name specified in init-params; exit if an error occurs
		String factoryClassName = contextUtils.getInitParameter(INIT_PARAM_TASK_FACTORY_CLASS);
		if (factoryClassName == null || factoryClassName.equals("")) {
			configurationError = "Missing init-param for '" + INIT_PARAM_TASK_FACTORY_CLASS + "'";
			return;
		}

		//attempt to instantiate the Task Factory class and tell it to initialize
		try {
			//Create a new factory class, add it to the ReflectionHelper whitelist, and cache it
			ReflectionHelper.addAllowedClassName(factoryClassName);
			Class<?> taskFactoryClass = ReflectionHelper.classForName(factoryClassName);
			TaskFactory tempFactory = (TaskFactory)taskFactoryClass.newInstance();

			//initialize the factory and cache it
			tempFactory.init(contextUtils);
			// The field is assigned only after init succeeds, so a factory whose init fails is
			// never used. If any step fails, factory stays as it was.
			factory = tempFactory;
		} catch (ClassNotFoundException classNFException) {
			configurationError = "Unable to create instance of class '" + factoryClassName + "' (specified by init-param '" + INIT_PARAM_TASK_FACTORY_CLASS + "'): " + classNFException.getMessage();
		} catch (InstantiationException instantEx) {
			configurationError = "Unable to create instance of class '" + factoryClassName + "' (specified by init-param '" + INIT_PARAM_TASK_FACTORY_CLASS + "'): " + instantEx.getMessage();
		} catch (IllegalAccessException illegalEx) {
			configurationError = "Unable to create instance of class '" + factoryClassName + "' (specified by init-param '" + INIT_PARAM_TASK_FACTORY_CLASS + "'): " + illegalEx.getMessage();
		}
	}

	/**
	 * Verifies if the user executing the given taskId has authorization to use it.
	 * @param taskId The Task ID being requested.
	 * @throws TaskNotFoundException Thrown if the TaskID being requested is not registered
	 * @throws TaskUnauthorizedException Thrown if the user is not authorized to execute the task
	 */
	private void checkAuthorization(String taskId, TaskInvoker caller) 
	throws TaskUnauthorizedException, TaskNotFoundException {

		// Before allowing any user-specified request to be processed, verify
		// that the task ID provided by the user refers to an actual Task that 
		// has been registered with the factory; otherwise return an error.
		if (factory.getRegisteredTaskIDList(TaskFactory.TaskCategory.ALL).contains(taskId) == false) {
			throw new TaskNotFoundException("Task is not registered");
		}

		//check if the user has the authority to execute the task
		if (caller == TaskInvoker.USER) {
			if (factory.getRegisteredTaskIDList(TaskFactory.TaskCategory.USER).contains(taskId) == false) {
				//the user is not authorized to execute this task
				throw new TaskUnauthorizedException("Not authorized to access task: " + taskId);
			}
		}
	}

	/**
	 * Verifies if the specified boolean system default preference is enabled.
	 * @param preferenceValue the value/name of the preference
	 * @return boolean true if preference is enabled false if not or an error occured
	 */
	private boolean isPreferenceEnabled(String preferenceValue) {
		boolean bEnabled = false;
		try {
			// A missing or unreadable preference counts as disabled, so parameter validation is
			// skipped.
			bEnabled = PreferencesMgr.getBooleanValue(PreferencesMgr.getInstance().getSysDefaultPreferences(), preferenceValue);
		} catch (PreferencesException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isPreferenceEnabled", e.getMessage());
		}
		return bEnabled;
	}

	/**
	 * Verifies the preference that specifies whether or not to force parameter validation.
	 * @return boolean true if forceParameterValidation is enabled
	 */
	private boolean forceValidateParameters() {
		return isPreferenceEnabled("forceParameterValidation");
	}

	/**
	 * Verifies if the given parameters are valid.
	 * @param taskMetadata metadata describing the task's parameters
	 * @param rk RequestKey used to retrieve the parameter values
	 * @param msgs Messages
	 * @throws TaskException
	 */
	private void validateParameters(TaskMetadata taskMetadata, RequestKeys rk, Messages msgs)
	throws TaskException {
		String parameterValue;
		ParameterValidator validator;
		for (int i = 0; i < taskMetadata.getParameterCount(); i++) {
			TaskParameterMetadata tpm = taskMetadata.getParameterMetadata(i);
			parameterValue = tpm.getValue(rk);
			// Null or empty values are not validated at all. Only supplied values are checked.
			if( StringUtils.isNotEmpty(parameterValue) == false ) {
				continue;
			}

			validator = getValidator(tpm);
			// Rejects on the first illegal value. The log records the value and the parameter
			// name, while the user sees only the generic message.
			if (validator != null && validator.validate(parameterValue) == false) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "validateParameters", "Value " + parameterValue + " for parameter " + tpm.getName() + " is illegal.");
				String msg;
				if (msgs != null) {
					msg = msgs.getString("mstrWeb.14349");
				} else {
					msg = "Some parameters passed in are Illegal.";
				}
				throw new TaskRequestMalformedException(msg);
			}
		}
	}

	/**
	 * Retrieve the validator for a particular parameter
	 * @param tpm TaskParameterMetadata for the parameter
	 * @return ParamaterValidator if one exists, otherwise null
	 * @throws TaskConfigurationException if a type or validator is configured but no validator can be found
	 */
	private ParameterValidator getValidator(TaskParameterMetadata tpm) throws TaskConfigurationException {
		String name = tpm.getName();
		String type = tpm.getType();
		String validatorName = tpm.getValidator();
		ParameterValidator validator = null;

		// A validator is looked up only when the parameter names a type or a validator. When one
		// is named but none is found, this is a configuration error rather than a pass.
		if( StringUtils.isNotEmpty(type) || StringUtils.isNotEmpty(validatorName) ) {
			validator = ParameterValidatorFactory.getInstance().get(type, validatorName);
			if( validator == null ) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getValidator", "Task parameter " + name + " is not properly configured: type=" + type + ", validator=" + validatorName);
				throw new TaskConfigurationException("Task parameter is not properly configured on web server.");
			}
		}
		return validator;
	}

	/**
	 * Returns the error info list to use: the mobile errors list on mobile servers, otherwise the one
	 * from the application context.
	 * @return ErrorInfoList the error information, or null if none is available
	 */
	private ErrorInfoList getErrorInfoList(TaskRequestContext context) {
		//If the serverType is mobile, then return the mobile errors list.
		if (isMobile) {
			// On mobile servers this list is returned even when it is null, and the application
			// context list is never consulted.
			return mobileErrorsList;
		}

		//Else, if the context is null or not of type AppTaskRequestContext then return.
		else if (context == null || context instanceof AppTaskRequestContext == false) {
			return null;
		}

		//Retrieve the errorInfoList from the appcontext.
		ErrorInfoList errorList = null;
		AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
		errorList = appContext.getPageManager().getErrorInfoList();

		//return the error info list retrieved from the appcontext.
		return errorList;
	}  
}
