package com.ralrerix.web.app.tasks;

import com.ralrerix.web.tasks.TaskParameterMetadata;

/**
 * <p>
 * The task wrapper for a WebBean: a WebComponentTask whose bean type is set in its XML
 * configuration. BeanTaskFactory registers it for every bean task file that uses a WebBean and
 * names no task class of its own; tasks that need more than the configured events and style
 * extend it.
 * </p>
 * <p>
 * The parameters of a bean task come from its configuration file. As each is registered, the
 * common parameters (session state, session ID, message ID, object ID, state ID, polling
 * frequency, maximum wait, result flags and execution flags) are bound by name to the fields
 * that the subclasses read.
 * </p>
 */
public class BeanTask extends WebComponentTask {

    /**
     * Default constructor; the file path and task ID are set by BeanTaskFactory.
     */
    public BeanTask() {
        super();
    }

    /**
     * Registers the parameter and binds it to its common field when its name is one of the common
     * parameters; other parameters are only registered.
     * 
     * @param parameterMetadata
     *                TaskParameterMetadata for a parameter
     */
    protected void registerParameterMetadata(
            TaskParameterMetadata parameterMetadata) {
        super.registerParameterMetadata(parameterMetadata);

        String name = parameterMetadata.getName();
        if (PARAM_NAME_SESSION_STATE.equals(name)) {
            this.sessionStateParam = parameterMetadata;
        } else if (PARAM_NAME_SESSION_ID.equals(name)) {
            this.sessionIDParam = parameterMetadata;
        } else if (PARAM_NAME_MESSAGE_ID.equals(name)) {
            this.msgIDParam = parameterMetadata;
        } else if (PARAM_NAME_OBJECT_ID.equals(name)) {
            this.objectIDParam = parameterMetadata;
        } else if (PARAM_NAME_STATE_ID.equals(name)) {
            this.stateIDParam = parameterMetadata;
        } else if (PARAM_NAME_POLLING_FREQ.equals(name)) {
            this.pollingFreqParam = parameterMetadata;
        } else if (PARAM_NAME_MAX_WAIT.equals(name)) {
            this.maxWaitParam = parameterMetadata;
        } else if (PARAM_NAME_RESULT_FLAGS.equals(name)) {
            this.resultFlagsParam = parameterMetadata;
        } else if (PARAM_NAME_EXEC_FLAGS.equals(name)) {
            this.execFlagsParam = parameterMetadata;
        }
    }
}
