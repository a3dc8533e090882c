/*
 * Reads or updates the URL white list project setting. The optional sv value, the session and its
 * factory are passed to DISetURLWhiteListHandler.process inside a HandlerCall, and the string the
 * handler returns is appended unchanged to the task's primary content instead of being wrapped in
 * a Block.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DISetURLWhiteListHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DISetURLWhiteListTask extends DIAbstractAppTask {

    private static final String TASK_DESC = "task to manipulate DI URL white list project setting";
    private static final String PARAM_SETTING_VALUE = "sv";

    protected TaskParameterMetadata settingValueTaskParam;

    public DISetURLWhiteListTask(String taskDesc) {
        super(taskDesc);
        addSessionStateParam(false, null);
        // sv is optional, so checkForRequiredParameters enforces nothing for it. Whether the
        // setting is written or only read depends on the value the handler receives.
        settingValueTaskParam = addParameterMetadata(
                PARAM_SETTING_VALUE,
                "Setting value. If this parameter is provided, task will set the current setting"
                + " with this value, otherwise this task will return the current setting value.",
                false,
                null,
                "string",
                null);
    }

    public DISetURLWhiteListTask() {
        this(TASK_DESC);
    }

    @Override
    public void processRequest(TaskRequestContext requestContext, TaskOutput taskOutput) throws TaskException {
        final RequestKeys requestKeys = requestContext.getRequestKeys();

        checkForRequiredParameters(requestKeys);

        final String value = settingValueTaskParam.getValue(requestKeys);

        // Use 'sessionState' to get a valid instance of a WebObjectsFactory
        final WebIServerSession wiss = requestContext.getWebIServerSession("sessionState", null);
        final WebObjectsFactory factory = wiss.getFactory();

        // TASK EXECUTION STARTS
        String result = (String) HandlerTaskUtils.execute(new HandlerCall<String>() {

            @Override
            public String execute() throws HandlerException, TaskException {
                // Unlike the other handlers in this package, which get only the factory, this one
                // also receives the session.
                return DISetURLWhiteListHandler.process(factory, wiss, value);
            }
        });
        // The handler's string becomes the response body as it is, with no root block set.
        taskOutput.getPrimaryContent(true).append(result);
    }
}
