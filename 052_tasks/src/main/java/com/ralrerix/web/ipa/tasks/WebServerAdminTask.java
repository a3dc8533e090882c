/*
 * Carries out one of four admin actions against an Intelligence server, chosen by the action
 * parameter. CONNECT and DISCONNECT go straight to IPAAdminServersHelper with the server name,
 * plus the port for CONNECT. SETUP_TR and DEL_TR first build session properties from the
 * credentials, then open a server session. SETUP_TR asks the session for a new trust token and
 * writes it to a per-server ".token" file. DEL_TR reads that file back, deletes the token on the
 * server and then removes the file. The token file path is built the same way for writing, reading
 * and the existence check. The task writes no primary content.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.ipa.GetSessionState;
import com.ralrerix.web.ipa.IPAAdminServersHelper;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class WebServerAdminTask extends AbstractAppTask {
    private static final String TASK_DESC = "This will connect/disconnect RalreRix web server to Intelligence server) and setup/delete trust relationship with Intelligence server.";

    protected static final String PARAM_NAME_SERVER = "server";

    protected static final String PARAM_NAME_PORT = "port";

    protected static final String PARAM_NAME_ACTION = "action";

    protected static final String PARAM_NAME_USERNAME = "username";

    protected static final String PARAM_NAME_PASSWORD = "password";

    protected static final String PARAM_NAME_AUTHMODE = "authmode";

    protected static final String PARAM_NAME_WEBAPP = "webapp";

    private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.WebServerAdminTask";

    private TaskParameterMetadata serverTaskParam = addParameterMetadata("server", "The machine name (or IP) of the RalreRix Intelligence Server.", true, "");

    private TaskParameterMetadata portTaskParam = addParameterMetadata("port", "The RalreRix Intelligence Server Port number", true, "");

    /**
     * The action value is compared case-insensitively against the four ACTION_ constants below.
     */
    private TaskParameterMetadata actionTaskParam = addParameterMetadata("action", "The admin task. 1. CONNECT(connect RalreRix web server to Intelligence server), 2. DISCONNECT(disconnect RalreRix web server to Intelligence server), 3. SETUP_TR(setup trust relationship with Intelligence server), 4. DEL_TR(delete trust relationship with Intelligence server).", true, "");

    private TaskParameterMetadata usernameTaskParam = addParameterMetadata("username", "The User ID of the RalreRix User to use.", false, "");

    private TaskParameterMetadata passwordTaskParam = addParameterMetadata("password", "The password for the specified RalreRix user.", false, "");

    /**
     * Only SETUP_TR and DEL_TR read authmode, and it must parse as an integer there.
     */
    private TaskParameterMetadata authmodeTaskParam = addParameterMetadata("authmode", "The authMode property which determines the type of credentials used upon creating a session to the Intelligence Server. See EnumDSSXMLAuthModes for details.", false, "");

    private TaskParameterMetadata webappTaskParam = addParameterMetadata("webapp", "Web server application.", false, "");

    public static final String ACTION_CONNECT = "CONNECT";

    public static final String ACTION_DISCONNECT = "DISCONNECT";

    public static final String ACTION_SETUP_TR = "SETUP_TR";

    public static final String ACTION_DELETE_TR = "DEL_TR";

    public static final String TASK_PARA_SERVER = "server";

    public static final String TASK_PARA_PORT = "port";

    public static final String TASK_PARA_ACTION = "action";

    public static final String TASK_PARA_USERNAME = "username";

    public static final String TASK_PARA_PASSWORD = "password";

    public static final String TASK_PARA_AUTHMODE = "authmode";

    public static final String TASK_PARA_WEBAPP = "webapp";

    public static final String TASK_ID = "webServerAdmin";

    public static final String ROOT_NAME = "servers";

    public static final String NODE_NAME = "server";

    public static final String SERVER_ID = "id";

    public static final String SERVER_NAME = "name";

    public static final String SERVER_PORT = "port";

    public static final String SERVER_CONNECTED = "connected";

    public static final String SERVER_TOKEN = "tr";

    public static final String SERVER_ERR_MSG = "errorMsg";

    public WebServerAdminTask() {
        super(TASK_DESC);
    }

    /**
     * Process the user's request.
     * 
     * @param taskRequestContext Task request context.
     * @param taskOutput Contains the result of the task.
     * @throws TaskException Thrown whenever an error occurs.
     */
    public void processRequest(TaskRequestContext taskRequestContext, TaskOutput taskOutput) throws TaskException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
        }
        RequestKeys requestKeys = taskRequestContext.getRequestKeys();
        // Runs before any branch, so a request the base class finds incomplete is rejected before
        // any server is contacted.
        checkForRequiredParameters(requestKeys);
        AppTaskRequestContext appTaskRequestContext = (AppTaskRequestContext) taskRequestContext;
        AppContext appContext = appTaskRequestContext.getAppContext();

        String strServer = this.serverTaskParam.getValue(requestKeys);
        String strPort = this.portTaskParam.getValue(requestKeys);
        String strAction = this.actionTaskParam.getValue(requestKeys);
        String strUserName = this.usernameTaskParam.getValue(requestKeys);
        String strUserPwd = this.passwordTaskParam.getValue(requestKeys);
        String strAuthMode = this.authmodeTaskParam.getValue(requestKeys);
        String strWebapp = this.webappTaskParam.getValue(requestKeys);

        // The branches are tried in order, and the comparison ignores case, so "connect" also
        // matches. An action that matches none of the four falls through and does nothing.
        if (StringUtils.isEqualIgnoreCase(ACTION_CONNECT, strAction)) {
            try {
                IPAAdminServersHelper.connectServer(strServer, strPort);
            } catch (WebException e) {
                throw new TaskException(e.getLocalizedMessage());
            }
        } else if (StringUtils.isEqualIgnoreCase(ACTION_DISCONNECT, strAction)) {
            try {
                IPAAdminServersHelper.disConnectServer(strServer);
            } catch (WebException e) {
                throw new TaskException(e.getLocalizedMessage());
            }
        } else if (StringUtils.isEqualIgnoreCase(ACTION_SETUP_TR, strAction)) {
            try {
                GetSessionState.SessionStateProperties p;
                // The session properties are built outside the helper methods so both
                // trust-relationship branches parse port and authmode the same way. A
                // NumberFormatException from parsing is not a WebException, so it passes this
                // catch unchanged.
                p = getSessionStateProperties(strServer, strPort, strUserName, strUserPwd, strAuthMode);
                processCreateTrustedRelationship(appContext, p, strWebapp);
            } catch (WebException e) {
                throw new TaskException(e.getLocalizedMessage());
            }
        } else if (StringUtils.isEqualIgnoreCase(ACTION_DELETE_TR, strAction)) {
            try {
                GetSessionState.SessionStateProperties p;
                p = getSessionStateProperties(strServer, strPort, strUserName, strUserPwd, strAuthMode);
                processDeleteTrustedRelationship(appContext, p, strWebapp);
            } catch (WebException e) {
                throw new TaskException(e.getLocalizedMessage());
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
        }
    }

    /**
     * The keys are the same names registered with addParameterMetadata, one entry per argument, so
     * the map mirrors this task's full parameter set. Null arguments are stored as null values,
     * which HashMap accepts.
     */
    protected static Map<String, String> getParas(String server, String port, String action, String userName, String userPwd, String authMode, String webApp) {
        Map ht = new HashMap();
        ht.put("server", server);
        ht.put("port", port);
        ht.put("action", action);
        ht.put("username", userName);
        ht.put("password", userPwd);
        ht.put("authmode", authMode);
        ht.put("webapp", webApp);
        return ht;
    }

    private GetSessionState.SessionStateProperties getSessionStateProperties(String strServer, String strPort, String strUserName, String strUserPwd, String strAuthMode) {
        GetSessionState.SessionStateProperties p = new GetSessionState.SessionStateProperties();
        p.setLogin(strUserName);
        p.setPassword(strUserPwd);
        // With the "" default, a missing authmode makes Integer.parseInt throw
        // NumberFormatException; port is parsed the same way.
        p.setAuthMode(Integer.parseInt(strAuthMode));
        p.setServer(strServer);
        p.setPort(Integer.parseInt(strPort));

        return p;
    }

    /**
     * Opens a session with the given credentials, asks it for a new trust token named by the
     * webapp parameter, and stores the token on disk for later deletion. A null token writes no
     * file.
     */
    private void processCreateTrustedRelationship(AppContext appContext, GetSessionState.SessionStateProperties properties, String tokenName) throws WebException {

        WebIServerSession webSession = null;
        FileOutputStream outputStream = null;

        try {
            webSession = GetSessionState.getWebIServerSession(properties, appContext.getContainerServices());
            String token = webSession.generateNewTrustToken(tokenName);

            if (token != null) {
                String tokenFileName = appContext.getConfigParameter("serverConfigFilesDefaultLocation");
                // The configured location and server name are joined with no separator added, so
                // the location must end with one. For example, "WEB-INF/xml/" and server "host1"
                // give "WEB-INF/xml/host1.token", resolved through getRealPath. getTokenFile
                // builds the same path.
                tokenFileName = appContext.getRealPath(tokenFileName + webSession.getServerName() + ".token");
                // An existing file for the same server is overwritten, so only the latest token is
                // kept.
                outputStream = new FileOutputStream(tokenFileName);
                // The token is written in Java's "UnicodeLittle" encoding, little-endian UTF-16
                // with a byte-order mark. processDeleteTrustedRelationship reads it back with the
                // same encoding.
                outputStream.write(token.getBytes("UnicodeLittle"));
                outputStream.flush();
                outputStream.close();
            }

        } catch (WebObjectsException e) {
            throw new WebException(e);
        } catch (IOException e) {
            throw new WebException(e);
        }

        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Reverses processCreateTrustedRelationship: it reads the stored token, deletes it on the
     * server under the same token name, then removes the file. With no token file, nothing is
     * deleted on the server, and no error is raised.
     */
    private void processDeleteTrustedRelationship(AppContext appContext, GetSessionState.SessionStateProperties properties, String tokenName) throws WebException {

        WebIServerSession webSession = null;
        BufferedReader tokenReader = null;

        try {
            webSession = GetSessionState.getWebIServerSession(properties, appContext.getContainerServices());

            String token = null;
            // The path comes from the server name reported by the session, not from the server
            // parameter, matching how the file was named when it was created.
            File tokenFile = getTokenFile(appContext, webSession.getServerName());

            if (tokenFile.exists()) {
                tokenReader = new BufferedReader(new InputStreamReader(new FileInputStream(tokenFile), "UnicodeLittle"));
                // Only the first line is read; the create step writes the token without a line
                // break.
                token = tokenReader.readLine();

                // The server-side delete happens before the file is removed. If it throws, the
                // file stays and the delete can be retried.
                webSession.deleteTrustToken(token, tokenName);
                tokenReader.close();
                // Setting the reader to null keeps the finally block from closing it a second
                // time.
                tokenReader = null;

                // A failed file delete is only logged, so the task still succeeds after the server
                // token has been removed.
                if (!tokenFile.delete()) {
                    Log.logger.log(Level.WARNING, "Delete File " + tokenFile.getName() + " Failed");
                }
            }

        } catch (FileNotFoundException e) {
            throw new WebException(e);
        } catch (IOException e) {
            throw new WebException(e);
        } catch (WebObjectsException e) {
            throw new WebException(e);
        }

        finally {
            if (tokenReader != null) {
                try {
                    tokenReader.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Checks only that the file is present; its content is not read.
     */
    public boolean isTokenExists(AppContext appContext, String serverName) {
        File tokenFile = getTokenFile(appContext, serverName);

        return tokenFile.exists();
    }

    /**
     * This is the single path rule shared with the create and delete steps, so changing it moves
     * where tokens are both stored and found.
     */
    public File getTokenFile(AppContext appContext, String serverName) {
        String tokenFileName = appContext.getConfigParameter("serverConfigFilesDefaultLocation");
        tokenFileName = appContext.getRealPath(tokenFileName + serverName + ".token");
        return new File(tokenFileName);
    }
}
