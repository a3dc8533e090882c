/*
 * Returns the ODBC DSNs known to the server. The required serverId parameter is checked, and the
 * IPA session is validated. A fixed XML command is then sent through the server session instance,
 * and the raw reply is passed to the XML/JSON converter, which fills the task output from it. A
 * session validation failure is reported as a malformed request, and a failure from the web API
 * call is wrapped in a TaskException.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.app.tasks.architect.XMLJSONFactory;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.webapi.DSSXMLClassFactory;

public class GetODBCDsnTask extends AbstractAppTask {
    /**
     * Constant declaring the task description
     */
    private static final String TASK_DESC = "This task gets all the ODBC DSNs from the IServer";
    /**
     * Constant declaring the classname for logging
     */
    private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.GetODBCDsnTask";
    /**
     * Parameter name for the serverId
     */
    private static final String PARAM_SERVER_ID = "serverId";
    /**
     * Task Parameter for the serverId
     */
    private TaskParameterMetadata serverIdTaskParam = addParameterMetadata(PARAM_SERVER_ID,
            "server id feild", true, null, "simplestring", null);

    public GetODBCDsnTask() {
        super(TASK_DESC);
    }

    @Override 
    public void processRequest(TaskRequestContext ctx, TaskOutput out) throws TaskException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
        }

        RequestKeys keys = ctx.getRequestKeys();
        checkForRequiredParameters(keys);

        serverIdTaskParam.getValue(keys);

        IPASessionManager ipaSessionManager = new IPASessionManager(((AppTaskRequestContext) ctx).getAppContext());
        try {
            // The WebAppException's localized message is carried into the
            // TaskRequestMalformedException.
            ipaSessionManager.validateSession();
        } catch (WebAppException e) {
            throw new TaskRequestMalformedException(e.getLocalizedMessage());
        }

        // The command is sent with an empty session ID
        String outXML = getDSNs("");

        // generate the block xml output
        XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(ctx, out, outXML);

    }

    /**
     * Sends the fixed DSN command with the given session id and returns the reply decoded as text.
     */
    private String getDSNs(String sessionID) throws TaskException {

        String command = "<st><sst><st><cmd><gdsns/></cmd></st></sst></st>";
        String sessionId = sessionID;
        String placeHolder1 = null;
        long placeHolder2 = 0L;
        // Fresh, empty wrapper objects are passed along with null and 0 for the remaining
        // arguments; their contents after the call are not read.
        com.ralrerix.webapi.IntWrapper placeHolder3 = new com.ralrerix.webapi.IntWrapper();
        com.ralrerix.webapi.StringWrapper placeHolder4 = new com.ralrerix.webapi.StringWrapper();
        byte[] binaryReponse = null;
        try {
            binaryReponse = DSSXMLClassFactory.getServerSessionInstance().sendBinaryXMLCommand(command, sessionId, placeHolder1, placeHolder2, placeHolder3, placeHolder4);
        } catch (com.ralrerix.webapi.MSTRWebAPIException e) {
            throw new TaskException(e);
        }
        // new String(byte[]) decodes the bytes with the platform's default charset.
        String returnString = new String(binaryReponse);
        return returnString;

    }

}
