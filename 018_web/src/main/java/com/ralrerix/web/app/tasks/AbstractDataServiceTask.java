package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.controller.TaskProcessorController;
import com.ralrerix.web.controller.TaskProcessorRequestState;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.Task;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskFactory;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskMetadata;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * This is a convenience Task subclass that automates login, running a main task and logout:
 * 1) the root task invokes a login task, then it invokes the main task with the same arguments
 *    and the session state returned by the login task
 * 2) the output of the main task is returned, after which the logout task is invoked
 * Note: for this to work, the login task has to return the created session state in its first block.
 * Note that this is an abstract Task to be used as a base for a concrete Task class that will contain the behavior
 * for the main task.
 */
public abstract class AbstractDataServiceTask extends BeanTask {
    private static final String INIT_PARAM_TASK_FACTORY_CLASS = "taskFactoryClass";
    private static final String PARAM_ORIGINAL_TASK_ID = "originalTaskId";
    private TaskParameterMetadata taskIdParam;
    private TaskParameterMetadata originalTaskIdParam;
    /**
     * Empty means every sub-task's metadata loaded. Any other value makes every processRequest
     * fail, and only the last failing task name is kept.
     */
    private String configurationError = "";

    /**
     * Creates a new <code>AbstractDataServiceTask</code> object.
     */
    public AbstractDataServiceTask() {
        // These two are registered before any sub-task parameters. A sub-task parameter with the
        // same name then makes addParameterMetadata throw, and the definition registered here is
        // kept.
        taskIdParam = addParameterMetadata("taskId", "The task id parameter", false, null);
        originalTaskIdParam = addParameterMetadata(PARAM_ORIGINAL_TASK_ID, "The original task id parameter", false, null);
    }

    /**
     * @see com.ralrerix.web.tasks.Task#init(com.ralrerix.web.platform.ContainerServices)
     */
    public void init(ContainerServices cs) {
        super.init(cs);
        // Without a factory only taskId and originalTaskId are declared.
        TaskFactory taskFactory = getTaskFactory(cs);
        if (taskFactory == null) {
            // No TaskFactory available at runtime, sub-task parameters cannot be added
            return;
        }

        // Order matters for name clashes: login's definition of a shared parameter wins over the
        // main task's, and the main task's wins over logout's.
        addTaskParameters(taskFactory, getLoginTaskName(), cs);
        addTaskParameters(taskFactory, getMainTaskName(), cs);
        addTaskParameters(taskFactory, getLogoutTaskName(), cs);
    }
    
    /**
     * Adds the parameters of a sub-task to this tasks metadata
     * @param taskFactory the task factory
     * @param taskName name of the new task
     */
    protected void addTaskParameters(TaskFactory taskFactory, String taskName, ContainerServices cs) {
        try {
            // Each sub-task is created and initialized only to read its parameter metadata.
            Task task = taskFactory.newTask(taskName);
            task.init(cs);
            TaskMetadata taskMetadata = task.getMetadata();
            if (taskMetadata != null) {
                for (int i = 0; i < taskMetadata.getParameterCount(); i++) {
                    try {
                        TaskParameterMetadata param = taskMetadata.getParameterMetadata(i);
                        // sessionState is filled from the login result at request time, so callers
                        // are never asked for it.
                        if (!param.getName().equals("sessionState")) {
                            addParameterMetadata(param.getName(), param.getDescription(), param.isRequired(), param.getDefaultValueObject());
                        }
                    } catch (IllegalArgumentException e) {
                        // In this case the parameter already exists and is kept as it is.
                    }
                }
            }

        } catch (TaskException e) {
            // The failure is recorded rather than thrown, so init completes and the error surfaces
            // on the first request.
            configurationError = "Cannot add arguments for task: " + taskName;
        }   
    }
    
    /**
     * Gets the unique identifier for the main task that would generate
     * output for this task.
     * @return the identifier.
     */
    protected abstract String getMainTaskName();

    /**
     * Gets the unique identifier for the login task to be used to perform
     * login operation.
     * @return the identifier.
     */
    protected String getLoginTaskName() {
        return "login";
    }
    
    /**
     * Gets the unique identifier for the logout task to be used to perform
     * logout operation.
     * @return the identifier.
     */
    protected String getLogoutTaskName() {
        return "logout";
    }
    
    /**
     * Not supported by this task; use {@link #processRequest(TaskRequestContext, TaskOutput)} instead.
     *
     * @param context provides access to the incoming request context and user data
     * @param output the output of the task processing
     *
     * @exception TaskException always, as this method is not supported
     *
     * @see Task
     */
    public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException {
        throw new TaskConfigurationException("This method is deprecated and not supported anymore.");
    }
    
    /**
     * @see Task#processRequest(TaskRequestContext, TaskOutput)
     */
    public void processRequest(final TaskRequestContext context, final TaskOutput output) throws TaskException{
        RequestKeys requestKeys = context.getRequestKeys();
        ContainerServices cs = context.getContainerServices();
        
        // IMPORTANT: report errors in TaskInternalException !! and set the statusCode !!
        final int returnCode = 0;
        String sessionState = "";
        TaskException mainTaskException = null;
        MarkupOutput mainTaskResult = null;
        // remember the requested task id before the sub-tasks overwrite it
        String mainTaskId = taskIdParam.getValue(requestKeys);
        // invokeTask overwrites taskId, so the requested ID is kept under originalTaskId. An
        // existing value is left alone, so a nested call keeps the outermost ID.
        if (originalTaskIdParam.getValue(requestKeys) == null){
            requestKeys.add(PARAM_ORIGINAL_TASK_ID, mainTaskId);
        }
// check if configuration is ok or not
        if (StringUtils.isNotEmpty(configurationError)){
        	// Configuration errors are reported before any login is attempted.
        	throw new TaskInternalException(returnCode, "Error while initializing task: "+configurationError);
        }
// login
        MarkupOutput loginResult = invokeTask(getLoginTaskName(), requestKeys, cs);
        // The session state must be the `sessionState` property of the login output's first block.
        // Anything else leaves it empty and fails as a login error.
        if(loginResult != null && loginResult.getBlock(0) != null && loginResult.getBlock(0).getProperty("sessionState") != null){
            sessionState = loginResult.getBlock(0).getProperty("sessionState").getValue().toString();
        }
        if (StringUtils.isEmpty(sessionState)){
        	throw new TaskInternalException(returnCode, "Error on login");
        }
// main task
        replaceParam(requestKeys,"sessionState", sessionState);
        // The main task's exception is held rather than thrown so that logout always runs after a
        // successful login.
        try {
            mainTaskResult = invokeTask(getMainTaskName(), requestKeys, cs);
        } catch (TaskException e) {
            mainTaskException = e;
        }

// logout
        try {
            // Logout failures are swallowed so they never replace the main task's result or
            // exception.
            invokeTask(getLogoutTaskName(), requestKeys, cs);
        } catch (TaskException e) {
            // ignored
        }

        // The main task's exception is rethrown only after logout has run.
        if(mainTaskException!=null){
            throw(mainTaskException);
        }
        MarkupOutput body = output.getPrimaryContent(true);
        body.append(mainTaskResult);
    }

    /**
     * Removing first leaves the key with exactly one value, the new one.
     */
    private void replaceParam(RequestKeys requestKeys, String paramName, String newParamValue) {
        requestKeys.remove(paramName);
        requestKeys.add(paramName, newParamValue);
    }

    /**
     * Overwrites taskId in the shared keys, so each call changes what later steps see. A status
     * code other than 200 becomes a TaskInternalException carrying the sub-task's error code and
     * message.
     */
    protected MarkupOutput invokeTask(String taskName, RequestKeys keys, ContainerServices cs)
            throws TaskException {

        // set the new taskId
        replaceParam(keys,"taskId", taskName);

        TaskProcessorController controller = (TaskProcessorController) ObjectRegistry.getInstance().lookup("com.ralrerix.web.controller.AppController.TaskProcessor");
        TaskProcessorRequestState rs = (TaskProcessorRequestState) controller.newRequestState();
        rs.setRequestKeys(keys);
        rs.setContainerServices(cs);
        controller.processRequest(rs);

        if (rs.getProcessRequestStatusCode() != 200){
            throw new TaskInternalException(rs.getProcessRequestTaskErrorCode().intValue(), rs.getProcessRequestErrorMessage());
        }

        return rs.getGeneratedContent().getPrimaryContent(true);
    }

    /**
     * Returns null when no TaskProcessor controller is registered; init then skips the sub-task
     * parameters.
     */
    protected TaskFactory getTaskFactory(ContainerServices cs) {
        TaskProcessorController controller = (TaskProcessorController) ObjectRegistry.getInstance().lookup("com.ralrerix.web.controller.AppController.TaskProcessor");
        if (controller != null){
            return controller.getTaskFactory();
        }
        return null;
    }
}
