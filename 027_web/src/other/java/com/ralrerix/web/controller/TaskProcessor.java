package com.ralrerix.web.controller;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.Task;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskFactory;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskNotRequestedException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.web.tasks.TaskUnauthorizedException;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements the task model.
 * <p />
 * Task architecture is an effort to organize the class hierarchy in to individual units that execute
 * an operation. These tasks, units of work, are invoked by specifying the task ID to perform, along
 * with any additional parameters that encapsulate the information necessary to perform this operation.
 */
public class TaskProcessor {

    /** Used to specify the task id when invoking the applications controller. */
    public static final String PARAM_NAME_TASK_ID = "taskId";

    /** Init-param naming the class to create for processing tasks. */
    private static final String INIT_PARAM_TASK_FACTORY_CLASS = "taskFactoryClass";

    /** The task factory. */
    private TaskFactory factory;

    /** Internal cache. */
    private Map<String, Task> taskInstanceCache;

    /** Reason why we cannot initialize. */
    private String configurationError;

    /** Flag to denote that we have been initialized. */
    private boolean initialized;

    /**
     * Defines the categories of invokers for tasks.
     */
    public enum TaskInvoker {
        /**
         * Can only invoke tasks not defined as admin.
         */
        USER,
        /**
         * Can invoke any task.
         */
        ADMIN
    }

    /**
     * Default constructor.
     */
    public TaskProcessor() {
        initialized = false;
        factory = null;
        taskInstanceCache = null;
    }

    /**
     * Initializes the architecture:
     * <ul>
     * <li>The class named by the <code>taskFactoryClass</code> init-param is instantiated and used
     * as the task factory.
     * </ul>
     * @param cSvcs The container services associated with the container that is running the
     * application. Should not be null.
     */
    public void initializeApp(ContainerServices cSvcs) {
        // The cache and the initialized flag are set even if the factory cannot be created; in
        // that case factory stays null and the reason is left in configurationError.
        taskInstanceCache = new Hashtable<String, Task>();
        initializeTaskFactory(cSvcs);
        initialized = true;
    }

    /**
     * Given a request structure this method will determine which task should be handling the request.
     * If the processor has not been initialized yet, the class named by <code>taskFactoryClass</code>
     * is dynamically instantiated and cast to the {@link com.ralrerix.web.tasks.TaskFactory} interface.
     * @param prs The request state that describes the request that we want to process.
     * @return true if the task processed the request; false if a task error occurred, in which case
     * the error details are set on the request state.
     */
    public boolean processRequest(TaskProcessorRequestState prs) {
        // Initialization runs lazily on the first request when initializeApp was not called by the
        // container.
        if (!initialized) {
            initializeApp(prs.getContainerServices());
        }

        try {
            /** Determine which task to create. */
            final RequestKeys reqKeys = prs.getRequestKeys();
            String taskId = locateTaskId(reqKeys);

            /** Double encode the task id and store it back when it changed. */
            if (!StringUtils.isEmpty(taskId)) {
                try {
                    // The stored request value is replaced only when double encoding changes it,
                    // so later lookups of taskId see the same encoded form used for authorization
                    // and caching.
                    String doubleEncoded = WebURLEncoder.doubleEncode(taskId, "UTF-8");
                    if (!StringUtils.isEqual(taskId, doubleEncoded)) {
                        taskId = doubleEncoded;
                        reqKeys.setValue(PARAM_NAME_TASK_ID, taskId, 0);
                    }
                } catch (UnsupportedEncodingException uee) {
                    // An unsupported encoding is only logged; processing continues with the id as
                    // it was.
                    Log.logger.logp(Level.WARNING, "TaskProcessor", "processRequest", uee.getMessage());
                }
            }

            // Authorization is checked before a task is created, so a USER invoker never triggers
            // init of an admin task.
            checkAuthorization(taskId, prs.getTaskInvoker());

            final Task task = getTaskInstance(taskId, prs.getContainerServices());

            final TaskOutput output = new TaskOutputImpl();

            final TaskRequestContext context = task.newRequestContext();

            context.setPrivileges(task.getPrivileges());

            // A content type is taken only when exactly one value is given; zero or several values
            // leave the context default.
            if (reqKeys.getValueCount("taskContentType") == 1) {
                context.setContentType(reqKeys.getValue("taskContentType"));
            }

            context.setContainerServices(prs.getContainerServices());
            context.setRequestKeys(reqKeys);

            try {
                // Any runtime failure inside the task is rethrown as a TaskInternalException,
                // which the outer catch turns into an error state and a false return.
                task.processRequest(context, output);

                // Only use the primary content as the handler screen in the event that the
                // handler screen has not been set during the task's request processing.

                if (output.getResponseIsComplete()) {
                    // Propagate the generated content, if any, but only if the handler screen has yet
                    // to have been properly defined.

                    if (prs.getGeneratedContent() == null) {
                        // Output replaces generated content only when none was set, so content
                        // already assigned during processing takes precedence.
                        prs.setGeneratedContent(output);
                    }

                    // Tell task processor to fast track.
                    prs.setRequestIsComplete(true);
                } else {
                    /** We are merely continuing the request processing. Propagate the content. */
                    prs.setGeneratedContent(output);
                    /** Ensure that the content has its content-type set. */
                    final MarkupOutput primaryContent = output.getPrimaryContent(false);
                    if (primaryContent != null && StringUtils.isEmpty(primaryContent.getContentType())) {
                        // Primary content with no content type falls back to the context MIME
                        // type; outputs never created are left null.
                        primaryContent.setContentType(context.getMimeType());
                    }
                }
                return true;
            } catch (final NullPointerException npe) {
                // Only the top stack frame is named in the message, so the class and method that
                // threw show up in the error without the full trace.
                final StackTraceElement[] traces = npe.getStackTrace();
                String message = "Task encountered a null pointer exception";

                if (traces.length > 0) {
                    message += ": " + traces[0].getClassName() + "." + traces[0].getMethodName();
                }
                throw new TaskInternalException(0, message);
            } catch (final MSTRUncheckedException mstre) {
                throw new TaskInternalException(mstre.getErrorCode(), mstre.getMessage());
            } catch (final RuntimeException re) {
                throw new TaskInternalException(0, re.getMessage());
            }
        } catch (final TaskException te) {
            prs.setProcessRequestErrorMessage(te.getMessage());
            // A status code of 0 means none was given and is reported as 500.
            prs.setProcessRequestStatusCode((te.getStatusCode() == 0) ? 500 : te.getStatusCode());
            prs.setProcessRequestTaskErrorCode(te.getTaskErrorCode());
            return false;
        }
    }

    /**
     * Terminate this app.
     */
    public void terminateApp() {
        // Skips shutdown when never initialized, which also protects against a null cache.
        if (!initialized) {
            return;
        }

        // Each cached task is destroyed exactly once here; the cache itself is not cleared, so a
        // later initializeApp replaces it with a new one.
        final Iterator<Task> iter = taskInstanceCache.values().iterator();
        while (iter.hasNext()) {
            final Task task = iter.next();

            task.destroy();
        }

        if (factory != null) {
            factory.destroy();
        }

        configurationError = "";
        initialized = false;
    }

    /**
     * Obtain the root task factory.
     * @return the root task factory.
     */
    public TaskFactory getRootFactory() {
        return factory;
    }

    /**
     * Get the configuration error associated with this task processor.
     * @return The configuration error.
     */
    public String getConfigurationError() {
        return configurationError;
    }

    /**
     * Returns the task associated with a task ID. If an existing instance of the task already exists
     * within our internal cache it is returned instead of creating a new one.
     * @param taskId The task id.
     * @param cServ The container services.
     * @exception TaskException when the <code>taskId</code> has not been registered or when the task
     * has not been initialized.
     * @return The task instance.
     */
    protected Task getTaskInstance(String taskId, ContainerServices cServ) throws TaskException {
        Task task = null;

        // Tasks are cached per id and shared across requests, so one instance serves every later
        // request for that id.
        if (taskInstanceCache.containsKey(taskId)) {
            task = taskInstanceCache.get(taskId);
        } else {
            // When the factory knows about this task then it will properly create and initialize it.

            task = factory.newTask(taskId);

            // Initialize the task ONLY if we have to create it. Not when we are going through
            // the process of re-using it.

            task.init(cServ);

            // The task is cached only after init returns; if init throws, the next request creates
            // and initializes a new instance.
            taskInstanceCache.put(taskId, task);
        }

        return task;
    }

    /**
     * Retrieves request attribute, <code>taskId</code>. This is the internal name of the task class.
     * It specifies the taskId of the task that is responsible for creating the result.
     * @param requestKeys The source of all the task parameters: the request map.
     * @return the task id requested.
     * @exception TaskException when <code>taskId</code> is empty or missing, or given more than once.
     */
    protected String locateTaskId(RequestKeys requestKeys) throws TaskException {
        // Several taskId values are rejected with all of them listed, for example 'a', 'b'.
        if (requestKeys.getValueCount(PARAM_NAME_TASK_ID) > 1) {
            final StringBuffer valueBuffer = new StringBuffer();

            valueBuffer.append("More than than one task was specified: ");
            boolean first = true;
            for (int i = 0; i < requestKeys.getValueCount(PARAM_NAME_TASK_ID); i++) {
                if (first) {
                    first = false;
                } else {
                    valueBuffer.append(", ");
                }
                valueBuffer.append("'").append(requestKeys.getValue(PARAM_NAME_TASK_ID, i)).append("'");
            }

            throw new TaskRequestMalformedException(valueBuffer.toString());
        }

        // A value that is blank after trimming counts as missing; the untrimmed value is returned.
        if (requestKeys.getValueCount(PARAM_NAME_TASK_ID) != 0 && !requestKeys.getValue(PARAM_NAME_TASK_ID).trim().equals("")) {
            return requestKeys.getValue(PARAM_NAME_TASK_ID);
        }

        StringBuffer missingMessage = new StringBuffer();

        missingMessage.append("We could not locate a task from the supplied request. ");
        missingMessage.append("Please specify a value for the '").append(PARAM_NAME_TASK_ID).append("' parameter. ");

        throw new TaskNotRequestedException(missingMessage.toString());
    }

    /**
     * Obtains the factory class that will instantiate tasks for this request. If no factory class is
     * configured or it cannot be instantiated, the configuration error is recorded instead.
     * @param cServ The container services to use looking up the factory class.
     */
    protected void initializeTaskFactory(ContainerServices cServ) {
        String taskFactoryClassName = cServ.getInitParameter(INIT_PARAM_TASK_FACTORY_CLASS);
        // A missing or empty init-param leaves factory null and records why instead of throwing.
        if (taskFactoryClassName == null || taskFactoryClassName.equals("")) {
            configurationError = "Missing init-param for '" + INIT_PARAM_TASK_FACTORY_CLASS + "'";
            return;
        }

        try {
            final Class cls = Class.forName(taskFactoryClassName);
            final Object o = cls.newInstance();
            final TaskFactory factoryInstance = (TaskFactory) o;

            // The factory field is assigned only after init succeeds, so a partly initialized
            // factory is never kept.
            factoryInstance.init(cServ);

            factory = factoryInstance;
        } catch (final ClassNotFoundException e) {
            configurationError = "Unable to create instance of class '" + taskFactoryClassName + "' (specified by init-param '" + INIT_PARAM_TASK_FACTORY_CLASS + "'): " + e.getMessage();
        } catch (final InstantiationException e) {
            configurationError = "Unable to create instance of class '" + taskFactoryClassName + "' (specified by init-param '" + INIT_PARAM_TASK_FACTORY_CLASS + "'): " + e.getMessage();
        } catch (final IllegalAccessException e) {
            configurationError = "Unable to create instance of class '" + taskFactoryClassName + "' (specified by init-param '" + INIT_PARAM_TASK_FACTORY_CLASS + "'): " + e.getMessage();
        }
    }

    /**
     * Checks whether the task associated with a task ID is allowed to be invoked by the specified
     * {@link TaskInvoker}.
     * @param taskId The task id.
     * @param invoker The task invoker.
     * @throws TaskUnauthorizedException if the task is not to be invoked by the specified Invoker
     */
    private void checkAuthorization(String taskId, TaskInvoker invoker) throws TaskUnauthorizedException {
        // ADMIN invokers skip this check and may run any registered task.
        if (invoker == TaskInvoker.USER) {
            /**
             * Don't invoke any task that's admin task. If task invoker type is USER, can only invoke
             * non-admin tasks.
             */
            if (factory.getRegisteredTaskIDList(TaskFactory.TaskCategory.ADMIN).contains(taskId)) {
                throw new TaskUnauthorizedException("Not authorized to access task: " + taskId);
            }
        }
    }
}
