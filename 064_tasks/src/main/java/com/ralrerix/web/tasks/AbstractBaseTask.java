package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.ClientSideLayouts;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebPrivilegesExpression;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.PostedFile;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.config.TaskMetadataImpl;
import com.ralrerix.web.tasks.config.TaskParameterMetadataImpl;

/**
 * Default base implementation for all tasks.
 * 
 * <p>
 * This class provides default implementations for much of the mechanical and
 * repetitive functions that most Task implementations will need to provide
 * themselves. This class is generally intended to be subclassed by Task
 * developers.
 * </p>
 * 
 * 
 */
public abstract class AbstractBaseTask implements Task {

	/**
	 * Null until setPrivileges is called; this class never reads it itself.
	 */
	protected WebPrivilegesExpression mPrivileges;

	// Common parameters
	/**
	 * Parameter holding the sessionState information.
	 */
	public static final String PARAM_NAME_SESSION_STATE = "sessionState";

	/**
	 * Parameter holding the mstrSessionID.
	 */
	public static final String PARAM_NAME_SESSION_ID = "mstrSessionID";

	/**
	 * Parameter holding the resultFlags.
	 */
	protected static final String PARAM_NAME_RESULT_FLAGS = "resultFlags";

	/**
	 * Parameter name used to indicate how long the system should wait for the
	 * report instance to finish before returning (in milliseconds). If this
	 * value is not provided as a parameter, the preference
	 * {@link #PREFERENCE_DEFAULT_MAX_WAIT_IN_TASK} or 10000 is used.
	 */
	protected static final String PARAM_NAME_MAX_WAIT = "maxWait";

	/**
	 * Parameter name used to indicate the polling interval to use
	 */
	protected static final String PARAM_NAME_POLLING_FREQ = "pollingFrequency";

	/**
	 * Parameter holding the msgID.
	 */
	protected static final String PARAM_NAME_MESSAGE_ID = "msgID";

	/**
	 * Parameter holding the objectID.
	 */
	protected static final String PARAM_NAME_OBJECT_ID = "objectID";

	/**
	 * Parameter holding the execFlags.
	 */
	protected static final String PARAM_NAME_EXEC_FLAGS = "execFlags";

	/**
	 * Parameter holding the state ID.
	 */
	protected static final String PARAM_NAME_STATE_ID = "stateID";

	/**
	 * Used when neither the maxWait parameter nor a parsable defaultMaxWaitInTask preference is
	 * available.
	 */
	protected static final int DEFAULT_MAX_WAIT = 10000;

	/**
	 * Passing this value as maxWait means wait with no limit, as the parameter description states.
	 */
	protected static final int INDEFINITE_MAX_WAIT = -1;

	protected static final int DEFAULT_POLLING_FREQ = 50;

	/**
	 * A Preference that identifies the default maximum amount of time to wait
	 * for certain tasks. Tasks that pay attention to this Preference to set the
	 * value of their maximum wait parameters should identify this Preference in
	 * their TaskParameterMetadata.
	 */
	protected static final String PREFERENCE_DEFAULT_MAX_WAIT_IN_TASK = "defaultMaxWaitInTask";

	/**
	 * Used as the source class name in log records.
	 */
	private static final String CLASS_NAME = AbstractBaseTask.class.getName();

	protected boolean compressOutput = false;

	/**
	 * Indicates that the content written to HTTP output stream is JSON data.
	 * 
	 * @see TaskOutput
	 */
	public static final String CONTENT_TYPE_JSON = "json";
	
	/**
	 * Indicates that the content written to HTTP output stream is JSONP data.
	 * 
	 * @see TaskOutput
	 */
	public static final String CONTENT_TYPE_JSON_P = "jsonp";
	
	/**
	 * Indicates that the content written to HTTP output stream is JSON/D data.
	 * 
	 * @see TaskOutput
	 */
	public static final String CONTENT_TYPE_JSON_D = "jsond";
	
	/**
	 * Indicates that the content written to HTTP output stream is of all type of JSON.
	 * 
	 * @see TaskOutput
	 */
	public static final String[] CONTENT_TYPE_JSON_ALL = new String[] { CONTENT_TYPE_JSON, CONTENT_TYPE_JSON_P , CONTENT_TYPE_JSON_D };

	/**
	 * Indicates that the content written to HTTP output stream is XML data.
	 * 
	 * @see TaskOutput
	 */
	public static final String CONTENT_TYPE_XML = "xml";

	/**
	 * Indicates that the content written to HTTP output stream is a flavor of
	 * the XML data extracted as part of iPad rendering service.
	 * 
	 * @see TaskOutput
	 */
	public static final String CONTENT_TYPE_XML_ANF = "xmlanf";

	/**
	 * Indicates that the content written to HTTP output stream is HTML data.
	 * 
	 * @see TaskOutput
	 */
	public static final String CONTENT_TYPE_HTML = "html";

	/**
	 * Indicates that the content written to HTTP output stream is other than
	 * any text-based data.
	 * 
	 * @see TaskOutput
	 */
	public static final String CONTENT_TYPE_BINARY = "binary";

	private String id;

	protected TaskMetadataImpl metadata;

	protected TaskParameterMetadata pollingFreqParam;

	protected TaskParameterMetadata maxWaitParam;

	protected TaskParameterMetadata resultFlagsParam;

	protected TaskParameterMetadata sessionIDParam;

	protected TaskParameterMetadata sessionStateParam;

	protected TaskParameterMetadata msgIDParam;

	protected TaskParameterMetadata objectIDParam;

	protected TaskParameterMetadata execFlagsParam;

	protected TaskParameterMetadata stateIDParam;

	/**
	 * The key used by this {@link Task} to reference the "layouts" object
	 */
	public static final String OTHER_CONTENT_KEY_LAYOUTS = "layouts";

	/**
	 * Creates the task metadata with the given description.
	 * 
	 * @param description
	 *            Description of the task
	 */
	public AbstractBaseTask(String description) {
		// Metadata is created here so every add*Param call made by subclass constructors has a
		// target; adding parameters before this line would fail.
		metadata = new TaskMetadataImpl(description);
	}

	/**
	 * Initializes the object using the container services passed to it. The
	 * default implementation does nothing.
	 * 
	 * @param services
	 *            an interface to container services that can be used by this
	 *            task to interact with the system as a whole.
	 */
	public void init(ContainerServices services) {

	}

	/**
	 * This object is about to be destroyed. It should do whatever is necessary
	 * to release any resources it is holding onto.
	 */
	public void destroy() {

	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public TaskRequestContext newRequestContext() {
		return new BaseTaskRequestContext();
	}

	public TaskMetadata getMetadata() {
		return metadata;
	}

	/**
	 * Returns whether compress output. It is false by default.
	 *
	 * @return the compressOutput boolean
	 */
	public boolean getCompressOutput() {
		return compressOutput;
	}

	/**
	 * Sets whether compress the output
	 *
	 * @param compressOutput
	 *            the compress output to set
	 */
	public void setCompressOutput(boolean compressOutput) {
		this.compressOutput = compressOutput;
	}

	/*
	 * Default implementation does nothing; subclasses that write markup
	 * override this method.
	 */
	public void processRequest(TaskRequestContext context, MarkupOutput output)
			throws TaskException {
	}

	/**
	 * Bridges the TaskOutput entry point to the MarkupOutput one, asking the output to create its
	 * primary content if it has none.
	 */
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {
		processRequest(context, output.getPrimaryContent(true));
	}

	/**
	 * Add a task parameter metadata, which contains the information about name,
	 * description, necessary or not, default value of a parameter and and so on.
	 * 
	 * @param name
	 *            Name of the parameter
	 * @param description
	 *            Description of the parameter
	 * @param isRequired
	 *            Whether the parameter is required or not
	 * @param defaultValue
	 *            The default value of the parameter
	 * @return TaskParameterMetadata object which contains the metadata of the
	 *         parameter
	 */
	protected TaskParameterMetadata addParameterMetadata(String name,
			String description, boolean isRequired, Object defaultValue) {
		return addParameterMetadata(name, description, isRequired, defaultValue,
				null, null);
	}

	/**
	 * Add a task parameter metadata, which contains the information about name,
	 * description, necessary or not, default value and so on of a parameter.
	 * 
	 * @param name
	 *            Name of the parameter
	 * @param description
	 *            Description of the parameter
	 * @param isRequired
	 *            Whether the parameter is required or not
	 * @param defaultValue
	 *            The default value of the parameter
	 * @param type
	 *            Type of the parameter value
	 * @param format
	 *            Format of the parameter value
	 * @return TaskParameterMetadata object which contains the metadata of the
	 *         parameter
	 */
	protected TaskParameterMetadata addParameterMetadata(String name,
			String description, boolean isRequired, Object defaultValue,
			String type, String format) {
		return metadata.addParameterMetadata(name, description, isRequired,
				defaultValue, type, format);
	}

	/**
	 * @deprecated
	 * @see #addParameterMetadata(String, String, boolean, Object)
	 */
	@Deprecated
	protected void addParameterMetadata(TaskParameterMetadataImpl impl) {
		metadata.addParameterMetadata(impl);
	}

	/**
	 * Sets the description from subclasses.
	 * 
	 * @see TaskMetadata#getDescription()
	 */
	protected void setDescription(String description) {
		metadata.setDescription(description);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	protected void setMetadata(com.ralrerix.web.tasks.config.TaskMetadataImpl metadata) {
		this.metadata = metadata;
	}

	/**
	 * Throws on the first request that lacks any parameter registered as required; the message
	 * lists all missing names.
	 */
	protected void checkForRequiredParameters(RequestKeys keys)
			throws TaskRequestMalformedException {
		if (!metadata.allRequiredParametersPresent(keys)) {
			throw new TaskRequestMalformedException("The following "
					+ "required parameters are missing from task '" + getID()
					+ "': " + metadata.getMissingParameters(keys)); //$NON-NLS-1$
		}
	}

	/**
	 * The default is stored as a string, for example 50 becomes "50", typed "int".
	 */
	protected void addPollingFrequencyParam(boolean isRequired, int frequency) {
		pollingFreqParam = addParameterMetadata(PARAM_NAME_POLLING_FREQ,
				"The polling frequency to use (in milliseconds) " + //$NON-NLS-1$
						"between calls to retrieve XML results.", //$NON-NLS-1$
				isRequired, Integer.toString(frequency), "int", null);
	}

	protected void addPollingFrequencyParam(boolean isRequired) {
		addPollingFrequencyParam(isRequired, DEFAULT_POLLING_FREQ);
	}

	protected void addMaxWaitParam(boolean isRequired, int maxWait) {
		maxWaitParam = addParameterMetadata(
				PARAM_NAME_MAX_WAIT,
				"The maximum time to wait (in milliseconds) " + //$NON-NLS-1$
						"for the retrieval of the result XML. To wait indefinitely, "
						+ "specify a value of -1.", //$NON-NLS-1$
				isRequired, Integer.toString(maxWait), "int", null);
	}

	/**
	 * Order of precedence: a parsable system preference overrides DEFAULT_MAX_WAIT. An empty or
	 * null preference keeps 10000; a non-numeric one such as "abc" is logged and also keeps 10000.
	 */
	protected void addMaxWaitParam(boolean isRequired) {
		int maxWait = DEFAULT_MAX_WAIT;

		// Returns null when the preferences cannot be read, which the empty check below treats
		// like an unset value.
		String sysDefaultPreferenceValue = getSysDefaultPreferenceValue(PREFERENCE_DEFAULT_MAX_WAIT_IN_TASK);
		if (StringUtils.isNotEmpty(sysDefaultPreferenceValue)) {
			try {
				maxWait = Integer.parseInt(sysDefaultPreferenceValue);
			} catch (NumberFormatException e) {
				Log.logger
						.logp(Level.SEVERE,
								CLASS_NAME,
								"addMaxWaitParam", "Preference for max wait '" + PREFERENCE_DEFAULT_MAX_WAIT_IN_TASK + "' is not a number: " + sysDefaultPreferenceValue, e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		addMaxWaitParam(isRequired, maxWait);
	}

	/**
	 * Returns null instead of throwing when preferences are unavailable, so callers must handle
	 * null.
	 */
	protected String getSysDefaultPreferenceValue(String key) {
		try {
			return PreferencesMgr.getInstance().getSysDefaultPreferences().getValue(key);
		} catch (PreferencesException e) {
			// nothing more we can do
			return null;
		}
	}

	protected void addResultFlagsParam(boolean isRequired, String defaultValue) {
		resultFlagsParam = addParameterMetadata(
				PARAM_NAME_RESULT_FLAGS,
				"The results flag to be supplied when retrieving data for the Report Writer Document from the "
						+ "Intelligence Server. See EnumDSSXMLDocResultFlags for details.", isRequired,
				defaultValue, "int", null);
	}

	protected void addSessionIDParam(boolean isRequired, String defaultValue) {
		sessionIDParam = addParameterMetadata(PARAM_NAME_SESSION_ID,
				"The previously established session ID to use for this invocation.", isRequired,
				defaultValue);
	}

	protected void addSessionStateParam(boolean isRequired, String defaultValue) {
		sessionStateParam = addParameterMetadata(PARAM_NAME_SESSION_STATE,
				"The previously established session state to be used to invoke this task.",
				isRequired, defaultValue, "simplestring", null);
	}

	protected void addMessageIDParam(boolean isRequired, String defaultValue) {
		msgIDParam = addParameterMetadata(PARAM_NAME_MESSAGE_ID,
				"The message ID that corresponds to the previously executed Report or Report Services Document.",
				isRequired, defaultValue, "guid", null);
	}

	protected void addObjectIDParam(boolean isRequired, String defaultValue) {
		objectIDParam = addParameterMetadata(
				PARAM_NAME_OBJECT_ID,
				"The object ID that corresponds to the Report Writer Document. This value is "
						+ "required if a message ID is not provided. If a message ID is provided this parameter is "
						+ "ignored.", isRequired, defaultValue, "simplestring", null); //$NON-NLS-1$
	}

	protected void addExecFlagsParam(boolean isRequired, String defaultValue) {
		execFlagsParam = addParameterMetadata(
				PARAM_NAME_EXEC_FLAGS,
				"The execution flag to be supplied when executing the Report Writer Document from the "
						+ "Intelligence Server. See EnumDSSXMLDocExecutionFlags for details. This is only used if the "
						+ "object has not been executed (i.e. the message ID is not provided)", isRequired,
				defaultValue, "int", null); //$NON-NLS-1$
	}

	protected void addStateIDParam(boolean isRequired, String defaultValue) {
		stateIDParam = addParameterMetadata(PARAM_NAME_STATE_ID,
				"The numeric identifier that refers to a specific " + "state of a given Message.", isRequired,
				defaultValue, "int", null);
	}

	/**
	 * Looks for JUIL (JavaScript UI Layout statements) in the first Block of
	 * the {@link MarkupOutput primary content} in the {@link TaskOutput} and
	 * collects them into the other content of the output under the key
	 * {@link AbstractBaseTask#OTHER_CONTENT_KEY_LAYOUTS}. Nothing is done if
	 * there is no primary content or it has no blocks.
	 * 
	 * @param output
	 *            the task output
	 * @see AbstractBaseTask#OTHER_CONTENT_KEY_LAYOUTS
	 */
	protected void addJuilLayouts(TaskOutput output) {
		// Passing false avoids creating primary content just to inspect it.
		MarkupOutput primaryContent = output.getPrimaryContent(false);
		if (primaryContent == null) {
			return;
		}

		if (primaryContent.getBlockCount() < 1) {
			return;
		}

		// Only the first block is scanned; layout statements in later blocks are ignored.
		Block block = primaryContent.getBlock(0);
		// The layouts entry is created in other content if absent, so it exists after this call
		// even when no statements are found.
		ClientSideLayouts
				.getLayoutStatementsFromBlock(output.getOtherContent(
						OTHER_CONTENT_KEY_LAYOUTS, true), block);
	}
	
    public void setPrivileges(WebPrivilegesExpression privileges)
    {
      mPrivileges = privileges;
    }

    public WebPrivilegesExpression getPrivileges()
    {
      return mPrivileges;
    }
    
    /**
     * Return the PostedFile st to this Task in the TaskRequestContext
     * @param request
     * @param fileParamName
     * @return PostedFile found for the name given in the request
     * @throws TaskRequestMalformedException if the specified parameter was not posted to the request
     */
    protected PostedFile retrieveUploadedFile(final TaskRequestContext request, final String fileParamName)
    throws TaskRequestMalformedException
    {
        // The uploaded file is looked up through the container by its request parameter name.
        ContainerServices containerServices = request.getContainerServices();
        PostedFile postedFile = containerServices.getPostedFile(fileParamName);
        if (postedFile == null)
		{
			throw new TaskRequestMalformedException(
			  "There was no file uploaded for this Task invocation.");
		}
        return postedFile;
    }

    /**
     * Checks if the content type of the Task request is one of the passed in values.<br>
     * NOTE: If it does not match, a TaskRequestMalformedException will be thrown!
     *
     * @param request the Task Request
     * @param values the supported content types
     * @throws TaskRequestMalformedException if the content type given in the request is not supported
     */
	protected void validateContentType(final TaskRequestContext request,
			String[] values) throws TaskRequestMalformedException {
		// Matching is exact and case-sensitive; a null content type never matches, and an empty
		// values array always throws.
		String contentType = request.getContentType();
		// The returned MIME type is discarded; only the content type takes part in the check.
		request.getMimeType();
		for(String val : values) {
			if(val.equals(contentType)) {
				return;
			}
		}
		
        throw new TaskRequestMalformedException("Content Type '" + contentType + "' is not supported by this Task");        
	}
	
}
