package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.app.tasks.config.ActualParameterInfo;
import com.ralrerix.web.app.tasks.config.ArgumentInfo;
import com.ralrerix.web.app.tasks.config.BeanInfo;
import com.ralrerix.web.app.tasks.config.BeanTaskConfig;
import com.ralrerix.web.app.tasks.config.EventInfo;
import com.ralrerix.web.beans.AbstractWebComponent;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.BeanNotFoundException;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.RequestPersistable;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskMetadata;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.web.tasks.config.TaskParameterMetadataImpl;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.Transform;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.web.transform.WebTransformException;

/**
 * <p>
 * Represents a task wrapper for a WebComponent.
 * </p>
 * <p>
 * The initialization of the task instance is based on a
 * {@link com.ralrerix.web.app.tasks.config.BeanTaskConfig BeanTaskConfig}
 * object that is read from the configuration file at the task's file path.
 * </p>
 * <p>
 * The task processes requests based on the request keys configuration in the
 * XML.
 * <ul>
 * <li>The event handling properties in the XML define which events in the task
 * should be processed.</li>
 * <li>The transform style property decides whether the bean is transformed
 * to produce the markup returned to the client.</li>
 * </ul>
 * </p>
 */
public class WebComponentTask extends AbstractAppTask {

    public static final String FP_NAME_CONTENT_TYPE = "contentType";

    private static final String CLASS_NAME = WebComponentTask.class.getName();
    private String filePath;
    private BeanInfo beanInfo;
    private EventInfo[] eventInfos;

    private boolean successfullyInitialized = false;
    protected String initializationErrorMessage;

    /**
     * <p>
     * Default constructor to create an instance of the current class.
     * </p>
     * <p>
     * Typically, when this constructor is invoked, the caller should call
     * {@link #setFilePath(String) setFilePath} and
     * {@link #setTaskID(String) setTaskID}.
     * </p>
     */
    public WebComponentTask() {
        // Passes null to the superclass; the file path and task ID come later through setFilePath
        // and setTaskID, and init must run after setFilePath because it reads filePath.
        super(null);
    }

    /**
     * <p>
     * Initializes the task.
     * </p>
     * <p>
     * The implementation performs the following configuration steps:
     * <ul>
     * <li>Obtains the <code>BeanTaskConfig</code> object for the task's file
     * path from the configuration files cache.</li>
     * <li>Registers the parameter metadata from
     * <code>BeanTaskConfig.getMetadata</code></li>
     * <li>Obtains the event information from
     * <code>BeanTaskConfig.getEventInfoArray</code>.</li>
     * <li>Obtains the properties of the bean from
     * <code>BeanTaskConfig.getBeanInfo</code> for initializing a WebComponent
     * object each time a new request comes in for consumption by the task.</li>
     * </ul>
     * </p>
     * 
     * @param services
     *                <code>ContainerServices</code> instance; not used by
     *                this implementation.
     */
    public void init(ContainerServices services) {
        try {
            // The configuration is read through the shared configuration files cache keyed by file
            // path, so tasks with the same file path get their BeanTaskConfig from the same cache
            // entry.
            BeanTaskConfig config = (BeanTaskConfig) ConfigurationFilesCache
                    .getConfiguration(this.filePath, BeanTaskConfig.class);

            // register parameter metadata
            registerTaskMetadata(config.getMetadata());

            // retrieve event task information
            this.eventInfos = config.getEventInfoArray();

            // retrieve the bean info for bean creation
            this.beanInfo = config.getBeanInfo();

            // This flag is set only after metadata, event infos and bean info are all in place;
            // processRequest refuses every request while it is false, so a partial init never
            // serves requests.
            setSuccessfullyInitialized(true);

        } catch (CacheException e) {
            // A CacheException is logged and not rethrown; the task stays registered but unusable,
            // and the stored message is reported on each later request instead.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "init",
                    "Failed to parse Bean Task XML: " + e.getMessage(), e);
            // This message is appended to the TaskConfigurationException thrown by processRequest,
            // so callers see why the task is unusable without reading the log.
            this.initializationErrorMessage = "Failed to parse the bean task definition file for task '"
                    + getID() + "'.";
        }
    }

    /**
     * <p>
     * Obtain a new <code>TaskRequestContext</code> for this object. The
     * request context is used to process an incoming request.
     * </p>
     * 
     * @return a new BeanTaskRequestContext instance.
     */
    public TaskRequestContext newRequestContext() {
        return new BeanTaskRequestContext();
    }

    /**
     * <p>
     * Processes the actual task request, based on the given request context and
     * writes output to the given task output object.
     * </p>
     * <p>
     * The processing steps are as follows.
     * <ul>
     * <li>Verify that task was properly initialized.</li>
     * <li>Validate whether the request parameters were supplied.</li>
     * <li>Configure and retrieve request keys to be processed by the bean.</li>
     * <li>Create the bean object to be used for data retrieval.</li>
     * <li>Check the privileges.</li>
     * <li>Process the request with the bean.</li>
     * <li>Collect the data in the bean.</li>
     * <li>Serialize the bean to the task output.</li>
     * </ul>
     * </p>
     * 
     * @param context
     *                Instance of BeanTaskRequestContext
     * @param output
     *                Output for task to write to
     */
    public void processRequest(TaskRequestContext context, TaskOutput output)
            throws TaskException {
        // Guards against use after a failed or skipped init; without it eventInfos and beanInfo
        // would be null and later steps would fail with a NullPointerException.
        if (!isSuccessfullyInitialized()) {
            throw new TaskConfigurationException("Task '" + getID()
                    + "' was not successfully initialized: "
                    + this.initializationErrorMessage);
        }
        // The cast holds because newRequestContext always returns a BeanTaskRequestContext; a
        // context from another source fails here with ClassCastException.
        BeanTaskRequestContext brContext = (BeanTaskRequestContext) context;

        // check parameters
        checkForRequiredParameters(context.getRequestKeys());

        // prepare the keys
        prepareRequestKeys(brContext);

        // prepare the bean
        prepareBean(brContext);

        // check privileges for processing
        brContext.checkPrivileges();

        // handle the event for this bean
        handleEvent(brContext);

        // collect the data
        collectData(brContext);

        // serialize results to output
        serializeResult(brContext, output);
    }

    /**
     * <p>
     * destroy the current task
     * </p>
     * <p>
     * The implementation of this method is empty.
     * </p>
     */
    public void destroy() {
        // nothing to clean-up
    }

    /**
     * <p>
     * Sets the task id for the current task.
     * </p>
     * 
     * @param taskID
     *                Task ID to set for the current task instance.
     */
    public void setTaskID(String taskID) {
        setID(taskID);
    }

    /**
     * <p>
     * Registers the <code>TaskMetadata</code> for the current instance of the
     * task.
     * </p>
     * <p>
     * In this implementation, the following are registered.
     * <ul>
     * <li>Registers the description of the task.</li>
     * <li>Registers each metadata of the parameter.</li>
     * </ul>
     * </p>
     * 
     * @param taskMetadata
     *                TaskMetadata for the current task instance
     */
    protected void registerTaskMetadata(TaskMetadata taskMetadata) {
        // Copies the configured description and each parameter into this task's own metadata,
        // which later drives required-parameter checks and session detection.
        this.metadata.setDescription(taskMetadata.getDescription());
        for (int i = 0; i < taskMetadata.getParameterCount(); i++) {
            // Each parameter metadata is cast to TaskParameterMetadataImpl because
            // addParameterMetadata takes the implementation type; other implementations fail here.
            registerParameterMetadata((TaskParameterMetadataImpl) taskMetadata
                    .getParameterMetadata(i));
        }
    }

    /**
     * <p>
     * Registers the <code>TaskParameterMetadata</code> for the given
     * parameter.
     * </p>
     * 
     * @param parameterMetadata
     *                TaskParameterMetadata for a parameter
     */
    protected void registerParameterMetadata(
            TaskParameterMetadata parameterMetadata) {
        this.metadata
                .addParameterMetadata((TaskParameterMetadataImpl) parameterMetadata);
    }

    /**
     * <p>
     * Retrieves both the parameter and event key requirements that are
     * configured for the current task.
     * </p>
     * 
     * @param context
     *                The BeanTaskRequestContext for the current task request
     *                processing
     */
    protected void prepareRequestKeys(BeanTaskRequestContext context) {
        // Parameter keys are read before event keys so that parameter values are already resolved
        // when event arguments are resolved from the same request keys.
        prepareParameterRequestKeys(context.getRequestKeys());
        prepareEventRequestKeys(context.getRequestKeys());
    }

    /**
     * <p>
     * Retrieves the value for all the parameters associated with the given
     * request keys.
     * </p>
     * 
     * @param requestKeys
     *                Request keys to use in retrieving the parameter metadata
     */
    protected void prepareParameterRequestKeys(RequestKeys requestKeys) {
        // getValue is called only for its effect on the request keys and the metadata; the
        // returned value is discarded.
        for (int i = 0; i < this.metadata.getParameterCount(); i++) {
            TaskParameterMetadata parameterMetadata = this.metadata
                    .getParameterMetadata(i);
            // read param's value
            parameterMetadata.getValue(requestKeys);
        }
    }

    /**
     * <p>
     * Configures the request keys for handling events for this task.
     * </p>
     * 
     * @param requestKeys
     */
    protected void prepareEventRequestKeys(RequestKeys requestKeys) {
        prepareEventRequestKeys(requestKeys, this.eventInfos);
    }

    /**
     * <p>
     * Configures the request keys for handling events for the given event info
     * array.
     * </p>
     * <p>
     * The following outlines how the keys are built.
     * <ul>
     * <li>If there is a single event in the event info, add the event to the
     * {@link GenericWebEvent#URL_EVENT_NAME URL_EVENT_NAME} key.</li>
     * <li>If the info has more than 1 event, then add the orders of the events
     * to the keys through calling
     * {@link #prepareEventOrderRequestKeys(com.ralrerix.web.beans.RequestKeys, com.ralrerix.web.app.tasks.config.EventInfo[]) prepareEventOrderRequestKeys}.</li>
     * <li>Finally, any argument keys specified in the event information are
     * configured by calling
     * {@link #prepareArgumentRequestKeys(com.ralrerix.web.beans.RequestKeys, com.ralrerix.web.app.tasks.config.EventInfo[]) prepareArgumentRequestKeys}.</li>
     * </ul>
     * </p>
     * 
     * @param requestKeys
     * @param eventInfos
     */
    protected void prepareEventRequestKeys(RequestKeys requestKeys,
            EventInfo[] eventInfos) {
        // A single event goes into URL_EVENT_NAME with no order key; an empty array adds no event
        // at all, yet argument keys are still prepared below.
        if (eventInfos.length == 1) {
            requestKeys.add(GenericWebEvent.URL_EVENT_NAME,
                    eventInfos[0].getEventID());
        } else if (eventInfos.length > 1) {
            // With two or more events, the order key is needed so the bean handles them in
            // configured sequence instead of request-key order.
            prepareEventOrderRequestKeys(requestKeys, eventInfos);
        }
        // Runs for any number of events, including zero, so configured arguments reach the request
        // keys even when no event is posted.
        prepareArgumentRequestKeys(requestKeys, eventInfos);
    }

    /**
     * <p>
     * Wrapper to prepare the event order keys.
     * </p>
     * 
     * @param requestKeys
     */
    protected void prepareEventOrderRequestKeys(RequestKeys requestKeys) {
        prepareEventOrderRequestKeys(requestKeys, this.eventInfos);
    }

    /**
     * <p>
     * Prepares request keys to process all the events in the correct order,
     * using the given <code>EventInfo</code> information.
     * </p>
     * <p>
     * The method goes through each event information element and adds the event
     * ID to the <code>URL_EVENT_NAME</code> key, and an associated '1' for the
     * actual event ID. The order of processing is based on adding the events in
     * an ordered sequence specified by
     * {@link GenericWebEvent#URL_EVENT_ORDER_NAME}.
     * </p>
     * 
     * @param requestKeys
     *                The RequestKeys instance for processing the given event
     *                info
     * @param eventInfos
     *                The event information for a given task
     */
    protected void prepareEventOrderRequestKeys(RequestKeys requestKeys,
            EventInfo[] eventInfos) {
        // Builds a comma-separated list of event IDs in array order; for events "a", "b" and "c"
        // the order key gets "a,b,c".
        StringBuilder orderString = new StringBuilder();
        for (int i = 0; i < eventInfos.length; i++) {
            String eventID = eventInfos[i].getEventID();
            requestKeys.add(GenericWebEvent.URL_EVENT_NAME, eventID);
            // Each event ID is also added as its own key with value "1", alongside its entry under
            // URL_EVENT_NAME.
            requestKeys.add(eventID, "1");

            // The comma goes before every ID except the first, so the list has no leading or
            // trailing separator.
            if (i > 0) {
                orderString.append(",");
            }
            orderString.append(eventID);
        }
        requestKeys.add(GenericWebEvent.URL_EVENT_ORDER_NAME,
                orderString.toString());
    }

    /**
     * <p>
     * Prepares the argument keys based on the event information in the current
     * task.
     * </p>
     * 
     * @param requestKeys
     */
    protected void prepareArgumentRequestKeys(RequestKeys requestKeys) {
        prepareArgumentRequestKeys(requestKeys, this.eventInfos);
    }

    /**
     * <p>
     * Retrieves arguments from the request and stores them to the request keys
     * to be processed by the bean handler.
     * </p>
     * <p>
     * The method goes through all the argument information in each event
     * information object, and resolves the values of the arguments for the
     * current request from the <code>requestKeys</code>. If a value is
     * resolved, it replaces the first value of an existing key, or is added as
     * a new key otherwise.
     * </p>
     * 
     * @param requestKeys
     *                Request keys for processing the current request
     * @param eventInfos
     *                array of EventInfo for the configured task
     */
    protected void prepareArgumentRequestKeys(RequestKeys requestKeys,
            EventInfo[] eventInfos) {
        for (int i = 0; i < eventInfos.length; i++) {
            EventInfo eventInfo = eventInfos[i];
            for (int j = 0; j < eventInfo.getArgumentInfos().size(); j++) {
                String argValue;
                ArgumentInfo argInfo = (ArgumentInfo) eventInfo
                        .getArgumentInfos().get(j);
                String argKey = argInfo.getName();
                // A null resolved value leaves the request keys untouched, so an argument that
                // cannot be resolved never erases a value the client already sent.
                argValue = argInfo.resolveValue(requestKeys);
                if (argValue != null) {
                    // override if key is already configured or add if not
                    if (requestKeys.getValue(argKey) != null) {
                        requestKeys.setValue(argKey, argValue, 0);
                    } else {
                        requestKeys.add(argKey, argValue);
                    }
                }
            }
        }
    }

    /**
     * <p>
     * Prepares the bean, through creating the bean, setting its name, session
     * and context, and restoring the state of the bean from the request keys.
     * </p>
     * 
     * @param brContext
     *                The BeanTaskRequestContext for the current task instance
     * @throws TaskException
     *                 If the task missed obtaining the bean for processing
     */
    protected void prepareBean(BeanTaskRequestContext brContext)
            throws TaskException {
        // create bean
        brContext.setWebComponent(createWebBean(brContext));

        // set the properties
        setBeanProperties(brContext);

        // retrieve bean state
        restoreBeanState(brContext);
    }

    /**
     * <p>
     * Lets the bean handle the request keys; any failure is reported as a
     * malformed request.
     * </p>
     */
    protected void handleEvent(BeanTaskRequestContext brContext)
            throws TaskException {
        try {
            // Runs after prepareBean and the privilege check, so the bean has its name, session,
            // context and restored state before it handles any event.
            brContext.getWebComponent().handleRequest(
                    brContext.getRequestKeys());
        } catch (Exception e) {
            // Every exception, including runtime ones, becomes a TaskRequestMalformedException;
            // only the message is kept and the original exception is not chained.
            throw new TaskRequestMalformedException("The task '" + getID()
                    + "' could not be completed due to "
                    + "an event handling error: " + e.getMessage());
        }
    }

    /**
     * <p>
     * Collects the data for the bean using the current context.
     * </p>
     * <p>
     * Based on the output requirements for the task, the bean performs either
     * a <code>minimal data collection</code>, when no content is generated,
     * or a <code>full data collection</code> for producing a full markup at
     * the end of processing.
     * </p>
     * 
     * @param brContext
     *                The BeanTaskRequestContext for the current task instance
     * @throws TaskException
     *                 if the task contained malformed input and failed to
     *                 retrieve the bean for data collection.
     */
    protected void collectData(BeanTaskRequestContext brContext)
            throws TaskException {
        try {
            // determine if full or minimal data
            WebComponent bean = brContext.getWebComponent();
            // The content decision must match serializeResult: when no style resolves, nothing is
            // serialized, so only minimal data is collected.
            if (generatesContent(brContext)) {
                bean.collectData();
            } else {
                bean.collectMinimalData();
            }
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is treated as bad client input, while WebBeanException is
            // treated as a server-side failure and wrapped with its cause.
            throw new TaskRequestMalformedException(
                    "Unable to collect data for task: " + e.getMessage());
        } catch (WebBeanException e) {
            throw new TaskInternalException(e);
        }
    }

    /**
     * <p>
     * Determines whether the task generates content based on the current
     * request.
     * </p>
     * <p>
     * A task always generates content if it is not transformable; otherwise it
     * generates content only if a style name is resolved for the current
     * request.
     * </p>
     * 
     * @param brContext
     *                The BeanTaskRequestContext for the current task instance
     * @return true if content is to be generated.
     * @throws TaskException
     *                 if the request keys are malformed.
     */
    protected boolean generatesContent(BeanTaskRequestContext brContext)
            throws TaskException {
        // A bean that is not transformable always produces output through generateOutput, so it
        // always needs full data.
        if (!brContext.isTransformable()) {
            return true;
        }
        RequestKeys requestKeys = brContext.getRequestKeys();
        // The style is resolved from the request keys here and again in addTransform; both calls
        // must agree or data collection and serialization disagree.
        return getBeanInfo().resolveStyleName(requestKeys) != null;
    }

    /**
     * <p>
     * Serializes the results of the current request to the provided task
     * output.
     * </p>
     * <p>
     * If the bean is transformable, then the method adds the transform to the
     * bean and overrides specific actual parameter values for the style. After
     * that, the bean is transformed and the result end up in the task output.
     * <br>
     * If the bean is not transformable, then the generated output is returned
     * to the task output.
     * </p>
     * 
     * @param brContext
     *                Context for the current request
     * @param output
     *                Output to write to for the task
     * @throws TaskException
     *                 if the context is malformed
     */
    protected void serializeResult(BeanTaskRequestContext brContext,
            TaskOutput output) throws TaskException {
        if (brContext.isTransformable()) {
            TransformInstance transformInstance = addTransform(brContext);
            // When no style resolves, nothing is written to the output and the request ends with
            // empty content rather than an error.
            if (transformInstance == null) {
                return; // no transform added
            }

            // Actual parameters are applied after the transform is added, because the formal
            // parameters belong to that transform instance.
            overrideActualParameters(brContext, transformInstance);
            transformBean(brContext, output);
        } else {
            MarkupOutput markupOutput = brContext.getWebComponent()
                    .generateOutput();
            // The argument true is passed to getPrimaryContent before appending the markup; the
            // transform path in transformBean does the same.
            output.getPrimaryContent(true).append(markupOutput);
        }
    }

    /**
     * <p>
     * Adds the transformation style to the bean of the given request context.
     * </p>
     * 
     * @param brContext
     *                The BeanTaskRequestContext for the current task instance
     * @return The TransformInstance of the added Transform to use in the
     *         serialization process of the task.
     *         <p>
     *         The method can return <code>null</code> if no style name is
     *         resolved for the request keys.
     *         </p>
     * @throws TaskConfigurationException
     *                 if the configured style is invalid or if the style
     *                 can't be added.
     * @throws TaskRequestMalformedException
     */
    protected TransformInstance addTransform(BeanTaskRequestContext brContext)
            throws TaskConfigurationException, TaskRequestMalformedException {
        Transformable transformable = (Transformable) brContext
                .getWebComponent();
        String styleName = getStyleName(brContext);
        // Returns null instead of throwing so that serializeResult can treat a missing style as no
        // output.
        if (styleName == null) {
            // no style resolved, nothing to transform
            return null;
        }

        try {
            return transformable.addTransformByStyle(styleName);
        } catch (IllegalArgumentException e) {
            // A style source of 1 sends the error to configuration, so the exception tells apart a
            // style set in the task definition from one the request supplied.
            if (this.beanInfo.getStyleSource() == 1) {
                throw new TaskConfigurationException(
                        "The style was not properly configured for this task: "
                                + e.getMessage());
            } else {
                throw new TaskRequestMalformedException(
                        "The style was not properly specified for this task: "
                                + e.getMessage());
            }
        } catch (WebTransformException e) {
            // A WebTransformException is always reported as a configuration error, whatever the
            // style source.
            throw new TaskConfigurationException("Unable to add style '"
                    + styleName + "': " + e.getMessage());
        }
    }

    /**
     * <p>
     * Resolves the name of the style to transform the bean with, from the
     * request keys and the style configured for the bean.
     * </p>
     * 
     * @param brContext
     *                The BeanTaskRequestContext for the current task instance
     * @return the style name, or <code>null</code> if none is resolved.
     * @throws TaskRequestMalformedException
     *                 if the request does not name a usable style.
     */
    protected String getStyleName(BeanTaskRequestContext brContext)
            throws TaskRequestMalformedException {
        return getBeanInfo().resolveStyleName(brContext.getRequestKeys());
    }

    /**
     * <p>
     * Override the actual parameters from the XML configuration that are
     * defined under the given style.
     * </p>
     * <p>
     * The values of the actual parameters defined for the bean in the XML are
     * assigned to the formal parameter of the transform of the given bean based
     * on the evaluation method that is defined in the xml.
     * </p>
     * <p>
     * After setting the actual parameters, this method retrieves and sets the
     * contentType parameter directly from the request keys.
     * </p>
     * 
     * @param brContext
     *                Context for the current task instance
     * @param transformInstance
     *                The TransformInstance for the transformed bean in the
     *                request.
     */
    protected void overrideActualParameters(
            BeanTaskRequestContext brContext,
            TransformInstance transformInstance)
            throws TaskRequestMalformedException {

        FormalParameters formalParams = transformInstance.getTransform()
                .getFormalParams();
        // A transform without formal parameters skips both the configured actual parameters and
        // the content type override.
        if (formalParams == null) {
            // transform does not declare formal parameters
            return;
        }

        // loop through all actual parameters for the bean
        for (int i = 0; i < getBeanInfo().getActualParameterInfos().size(); i++) {

            // Actual parameters with no matching formal parameter are skipped silently, so extra
            // configuration entries are harmless.
            ActualParameterInfo actualParam = (ActualParameterInfo) getBeanInfo()
                    .getActualParameterInfos().get(i);

            // is there a matching formal parameter?
            if (formalParams.containsFormalParameter(actualParam.getName())) {
                // resolve actual parameter and apply if non-null
                FormalParameter formalParam = formalParams
                        .getFormalParameter(actualParam.getName());
                Object actualParamValue = actualParam.resolveValue(
                        formalParam.getType(), brContext);
                // A null resolved value keeps the transform's existing default instead of clearing
                // it.
                if (actualParamValue != null) {
                    formalParam.setValue(actualParamValue);
                }
            }
        }

        // specifically handle content type since it does not have to be
        // declared in the actual param list
        try {
            // The value comes from the "taskContentType" request key but is written to the formal
            // parameter named "contentType", the same name as FP_NAME_CONTENT_TYPE.
            String contentType = brContext.getRequestKeys().getValue(
                    "taskContentType");
            if (contentType != null) {
                // An IllegalArgumentException from this lookup is swallowed below, so a transform
                // without a contentType parameter ignores the request value.
                formalParams.getFormalParameter("contentType")
                        .setValue(contentType);
            }
        } catch (IllegalArgumentException ignore) {
            // might not have a content-type
        }
    }

    /**
     * <p>
     * Transforms the bean of the request context using the given output.
     * </p>
     * 
     * @param brContext
     *                Context for the current task instance
     * @param output
     *                Output for the task to write to
     */
    protected void transformBean(BeanTaskRequestContext brContext,
            TaskOutput output) throws TaskConfigurationException {
        Transformable transformable = (Transformable) brContext
                .getWebComponent();
        try {
            // Must run after addTransform; without an added transform, transform throws
            // TransformDoesNotExistException, reported here as a configuration error.
            MarkupOutput markupOutput = transformable.transform();
            output.getPrimaryContent(true).append(markupOutput);
        } catch (TransformDoesNotExistException e) {
            throw new TaskConfigurationException(
                    "Unable to transform the bean: " + e.getMessage());
        }
    }

    /**
     * <p>
     * Creates a WebComponent object to use for processing the current request.
     * </p>
     * <p>
     * If the bean type is specified in the bean info, the bean is created from
     * the <code>BeanFactory</code>; otherwise an untyped component is created.
     * </p>
     * 
     * @param brContext
     *                Context for the current task instance
     * @return A WebComponent for the current context and task
     */
    protected WebComponent createWebBean(BeanTaskRequestContext brContext)
            throws TaskConfigurationException {
        String beanType = getBeanInfo().getBeanTypeStr();
        WebComponent webBean;
        // A null or empty bean type falls back to an untyped component, which only produces markup
        // through a transform.
        if (!StringUtils.isEmpty(beanType)) {
            try {
                webBean = BeanFactory.getInstance().newBean(beanType);
            } catch (BeanNotFoundException e) {
                throw new TaskConfigurationException(
                        "Unable to create an instance of a WebBean using type of '"
                                + beanType + "': " + e.getMessage());
            } catch (MSTRUncheckedException e) {
                throw new TaskConfigurationException(
                        "Unable to create an instance of a WebBean using type of '"
                                + beanType + "': " + e.getMessage());
            }
        } else {
            webBean = createUntypedWebComponent(brContext);
        }

        // Registers the new bean as a child of the servlet component under the bean's current
        // name, which is set before setBeanName can rename it.
        ServletWebComponent swc = brContext.getWebServletComponent();
        if (swc != null) {
            swc.addChild(webBean.getName(), webBean);
        }
        return webBean;
    }

    /**
     * <p>
     * This method creates an instance of <code>UntypedWebComponent</code> in
     * case the <code>beanType</code> field in the task configuration is
     * missing. The bean is an empty shell that returns <code>-1</code> when
     * queried for its type. The bean is ready to be transformed so the
     * transform must take care of creating the desired markup.
     * </p>
     * 
     * @param brContext
     *                Context for the current task instance
     * @return a <code>WebComponent</code> instance of
     *         <code>UntypedWebComponent</code>.
     * @throws TaskConfigurationException
     */
    protected WebComponent createUntypedWebComponent(
            BeanTaskRequestContext brContext) throws TaskConfigurationException {
        return new UntypedWebComponent();
    }

    /**
     * <p>
     * Set the properties of the bean from the task configuration. These
     * properties include the name, the session information and the context
     * of the bean.
     * </p>
     * 
     * @param brContext
     *                Context for the current task instance
     */
    protected void setBeanProperties(BeanTaskRequestContext brContext)
            throws TaskException {
        // The name is set first, then the session, then the context; setBeanSession can throw, in
        // which case the context is not set.
        setBeanName(brContext);
        setBeanSession(brContext);
        setBeanContext(brContext);
    }

    /**
     * <p>
     * Retrieve the state of the bean through <code>RequestPersistable</code>
     * bean and the Request keys.
     * </p>
     * 
     * @param brContext
     *                BeanTaskRequestContext for the current task instance
     */
    protected void restoreBeanState(BeanTaskRequestContext brContext) {
        // Only beans that implement RequestPersistable restore state; the cast below relies on
        // this check.
        if (brContext.isRequestPersistable()) {
            RequestPersistable requestPersistable = (RequestPersistable) brContext
                    .getWebComponent();
            requestPersistable
                    .restoreStateFromRequest(brContext.getRequestKeys());
        }
    }

    /**
     * <p>
     * Set the name of the bean to the given bean info if it is configured, and
     * left unchanged by default.
     * </p>
     * 
     * @param brContext
     *                BeanTaskRequestContext for the current task instance
     */
    protected void setBeanName(BeanTaskRequestContext brContext) {
        String beanName = this.beanInfo.getBeanName();
        // A null configured name leaves the bean's default name unchanged.
        if (beanName != null) {
            brContext.getWebComponent().setName(beanName);
        }
    }

    /**
     * <p>
     * Set the session information on the bean if it is a WebBean.
     * </p>
     * <p>
     * Fails if no session can be obtained while the task requires one.
     * </p>
     * 
     * @param brContext
     *                BeanTaskRequestContext for the current task instance
     */
    protected void setBeanSession(BeanTaskRequestContext brContext)
            throws TaskException {
        WebIServerSession session = brContext.getWebIServerSession(
                "sessionState",
                null);

        // A missing session is an error only when the task declares the "sessionState" parameter;
        // otherwise a null session is allowed and passed on to WebBeans.
        if ((session == null) && requiresIServerSession()) {
            throw new TaskRequestMalformedException(
                    "Unable to retrieve information to create a "
                            + "WebIServerSession object.");
        }

        // Non-WebBean components never receive session info, even when a session was found.
        if (brContext.isWebBean()) {
            brContext.getWebBean().setSessionInfo(session);
        }
    }

    /**
     * <p>
     * Determines whether this task requires a WebIServerSession based on the
     * presence of a metadata for the session parameter in the task.
     * </p>
     * 
     * @return true if the session parameter is found in the task metadata.
     */
    protected boolean requiresIServerSession() {
        // The session requirement follows only from the registered metadata, so adding or removing
        // the "sessionState" parameter in the configuration changes it.
        return getMetadata().hasParameterMetadata(
                "sessionState");
    }

    /**
     * <p>
     * Set the <code>AppContext</code> instance to the wrapped WebComponent.
     * </p>
     * 
     * @param brContext
     *                BeanTaskRequestContext for the current task instance
     */
    protected void setBeanContext(BeanTaskRequestContext brContext) {
        brContext.getWebComponent().setBeanContext(brContext.getAppContext());
    }

    // internal getters and setters

    /**
     * <p>
     * Accesses the bean properties of the current task instance.
     * </p>
     * 
     * @return BeanInfo of the current task instance, usually configured from
     *         the BeanTaskConfig object.
     */
    protected BeanInfo getBeanInfo() {
        return this.beanInfo;
    }

    /**
     * <p>
     * Sets the bean properties of the current task instance.
     * </p>
     * 
     * @param beanInfo
     */
    protected void setBeanInfo(BeanInfo beanInfo) {
        this.beanInfo = beanInfo;
    }

    /**
     * <p>
     * Indicates whether the call to {@link #init(ContainerServices) init} was
     * successful in configuring the current task instance.
     * </p>
     * 
     * @return true if the call to {@link #init(ContainerServices) init} set up
     *         the bean successfully, and false otherwise.
     */
    protected boolean isSuccessfullyInitialized() {
        return this.successfullyInitialized;
    }

    /**
     * <p>
     * Sets whether the task was successfully initialized.
     * </p>
     * 
     * @param successfullyInitialized
     *                true if task was initialized successfully.
     */
    protected void setSuccessfullyInitialized(boolean successfullyInitialized) {
        this.successfullyInitialized = successfullyInitialized;
    }

    /**
     * <p>
     * Gets the file path for the current task.
     * </p>
     * 
     * @return the file path of this object instance
     */
    String getFilePath() {
        return filePath;
    }

    /**
     * <p>
     * Sets the file path for the current task.
     * </p>
     * 
     * @param filePath
     *                the file path to set for the current task instance
     */
    void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Shell component used when no bean type is configured; it accepts any transform and its
     * output exists only through transform.
     */
    private static class UntypedWebComponent extends AbstractWebComponent
            implements WebComponent, Transformable {

        private static final String CLASS_NAME = WebComponentTask.class
                .getName() + "$UntypedWebComponent"; //$NON-NLS-1$

        protected boolean isTransformSuitable(Transform t) {
            // Accepts every transform, so any configured style can be added to the untyped
            // component.
            return true;
        }

        public MarkupOutput generateOutput() {
            try {
                // generateOutput delegates to transform, so without an added transform it logs a
                // warning and returns null instead of throwing.
                return transform();
            } catch (TransformDoesNotExistException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "generateOutput", //$NON-NLS-1$
                        e.getMessage());
                return null;
            }
        }

        public int getXMLStatus() {
            // Returns a fixed status of 3 and a fixed type of -1 below, since the shell holds no
            // data of its own.
            return 3;
        }

        public int getType() {
            return -1;
        }

    }

}
