/*
 * Declares a task that requires the serverId request parameter. The task checks that the required
 * parameters are present, reads serverId, and creates an IPASessionManager over the request's
 * application context. The method writes nothing to the markup output.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class GetIServerSessionStateTask extends AbstractAppTask {
    /**
     * Task parameter for server id.
     */
    public static final String PARAM_NAME_SVRID = "serverId";
    private static final String TASK_DESC = "This Task gets Intelligence Server session based on server id";
    private TaskParameterMetadata serverIdTaskParam;

    public GetIServerSessionStateTask() {
        super(TASK_DESC);
        // The parameter is registered as required, with type simplestring, so
        // checkForRequiredParameters runs against it before its value is read. The returned
        // metadata is kept so that the value can later be read through it rather than by the raw
        // key.
        this.serverIdTaskParam = addParameterMetadata(PARAM_NAME_SVRID, "The Environment to connect to.", true, null, "simplestring", null);
    }

    public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException {
        // The cast assumes the framework passes an AppTaskRequestContext; any other context type
        // fails here with a ClassCastException before the parameters are checked.
        AppTaskRequestContext atrc = (AppTaskRequestContext) context;
        AppContext aptx = atrc.getAppContext();
        RequestKeys rkeys = context.getRequestKeys();
        this.checkForRequiredParameters(rkeys);
        String svrId = (String) this.serverIdTaskParam.getValue(rkeys);
        IPASessionManager sessionMgr = new IPASessionManager(aptx);
    }
}
