package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.usher.AuthUtils;
import com.ralrerix.web.app.utils.usher.EnumUsherRequest;
import com.ralrerix.web.app.utils.usher.UsherAuthenticationRequest;
import com.ralrerix.web.app.utils.usher.UsherGetScanStatusRequest;
import com.ralrerix.web.app.utils.usher.UsherPropertiesBuilder;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/*
 *  Authenticates a user through Usher, either with an access token or by polling
 *  for a QR code scan, and creates an IServer session with trusted authentication.
 */
public class UsherAuthenticationTask extends MobileAppLoginTask implements EnumUsherRequest {


    private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.UsherAuthenticationTask";

    //input
    private static final String PARAM_NAME_POLL_ONLY = "pollOnly";

    //input
    private static final String PARAM_NAME_USHER_APP_INSTALLATION_STATUS = "u";



    private static final String APP_IS_INSTALLED = "1";
    private static final String APP_IS_NOT_INSTALLED = "0";


    /**
     * holds pollOnly param.
     * pollOnly - if set to true, will only poll - won't attempt to make a session
     */
    protected TaskParameterMetadata pollActionParam;


    /**
     * holds usherInstallStatusParam
     * used to determine whether usher app is installed on device or not
     */
    protected TaskParameterMetadata usherInstallStatusParam;




    private String checkTheLogsMsg;


    public UsherAuthenticationTask() {

        super();

        int isOptional = 1;
        // isOptional == 0 is false, so this parameter is not required and defaults to "false".
        pollActionParam = super.addParameterMetadata(PARAM_NAME_POLL_ONLY, "if set to true, will only poll - won't attempt to make a session ", isOptional == 0, "false");



        //used to flag whether usher app is installed on device or not
        usherInstallStatusParam = super.addParameterMetadata(PARAM_NAME_USHER_APP_INSTALLATION_STATUS,
                "specifies whether or not usher app is installed on device ", isOptional == 0, "0");


    }

    public void processRequest(TaskRequestContext request, TaskOutput output) throws TaskException {
        String msg = "";
        String methodName = "processRequest";
        RequestKeys keys = request.getRequestKeys();
        String accessToken = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            String logMsg = AuthUtils.getKeysForLogging(keys);
            Log.logger.logp(Level.FINE, CLASS_NAME, methodName, logMsg);
        }

        accessToken = getUserToken(keys);
        String pollOnly = pollActionParam.getValue(keys);

        String usherInstallStatus = usherInstallStatusParam.getValue(keys);
        boolean usherInstalled = true;
        // Only the exact value "1" counts as installed. Any other value, including empty, means
        // not installed.
        usherInstalled = StringUtils.isEqual(usherInstallStatus, APP_IS_INSTALLED);


        if (StringUtils.isEmpty(pollOnly)) {
            pollOnly = "false";
        }

        // Boolean.valueOf is true only for "true" in any case. Anything else, such as "yes", is
        // treated as false.
        boolean pollOnlyBool = Boolean.valueOf(pollOnly).booleanValue();


        //get any needed resources
        AppContext appContext = ((AppTaskRequestContext)request).getAppContext();
        Messages messages = appContext.getMessages();
        checkTheLogsMsg = getDescriptor(messages, 640) + " " + getDescriptor(messages, 751);

        String userLogin = "";
        String tokenForLookupForQREnabled = "";

        // The installed app always authenticates by token. Without one there is nothing to look
        // the user up with, so the request fails early.
        if ((usherInstalled) && (StringUtils.isEmpty(accessToken))) {
            if (Log.logger.isLoggable(Level.SEVERE)) {
                msg = "Usher App installed on device and token was not provided. Must provide token.";
                Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, msg);
            }
            //usher is installed on the device but no token was sent, so there is nothing to verify the user against
            throw new TaskInternalException(-2000005, checkTheLogsMsg);

        }


        String status = "";


        Block loginTaskDataRootBlock = request.getRootBlock("LoginTaskData", output.getPrimaryContent(true));

        // No token means the QR flow. The remote scan status is polled instead of verifying a
        // token.
        if (StringUtils.isEmpty(accessToken)) {

            //the token for a later user lookup is kept in the container session under the session id
            String qrLoginAttrKey = request.getContainerServices().getSessionID();

            String usherPollForQRcodeUrl =
                    UsherPropertiesBuilder.getBaseUsherConnectorURL()  + UsherPropertiesBuilder.getUsherPollForQRScanUrlSuffix();

            tokenForLookupForQREnabled = (String)request.getContainerServices().getSessionAttribute(qrLoginAttrKey);

            //poll to determine if the user has scanned the QR code or not
            UsherGetScanStatusRequest usherGetStatusCall = new  UsherGetScanStatusRequest(
                    usherPollForQRcodeUrl , keys , tokenForLookupForQREnabled);
            usherGetStatusCall.executeStringContentType();

            //get json obj and extract relevant info
            status = usherGetStatusCall.getStatus();
            msg = usherGetStatusCall.getMessage();
            tokenForLookupForQREnabled = usherGetStatusCall.getTokenForUserLookupLater();

            if (Log.logger.isLoggable(Level.INFO)) {
                Log.logger.logp(Level.INFO, CLASS_NAME, methodName, "token for lookup later received: " + StringUtils.isNotEmpty(tokenForLookupForQREnabled));
            }

            userLogin = usherGetStatusCall.getUserName();

            if (StringUtils.isEmpty(status)) {
                // An empty status from the poll is reported as "taskFailed" so the client always
                // receives a status value.
                status = "taskFailed";
            }

            //when only polling, remember the found user in the session
            if ((pollOnlyBool) && (StringUtils.isNotEmpty(userLogin))) {
                // Only a poll stores the user in the session. A full login goes on to create the
                // session itself.
                request.getContainerServices().setSessionAttribute("usherLogin", userLogin);
            }

        } else {

            // status stays empty on the token path. buildSessionResponseOutput overwrites it with
            // "success" once a session is built.
            userLogin = this.getUserIdFromToken(accessToken, keys, usherInstalled);
        }

        //push status into the expected location
        loginTaskDataRootBlock.setOrCreateProperty("status", "String", status);

        //push message into the published parameter block
        if (StringUtils.isNotEmpty(msg)) {
            loginTaskDataRootBlock.setOrCreateProperty("message", "String", msg);
        }





        // A session is attempted only when a user was resolved and this is not a poll-only call.
        if (StringUtils.isNotEmpty(userLogin) && (!pollOnlyBool)) {
            //a session is only created for a full login, never while polling
            WebIServerSession currentSession = WebObjectsFactory.getInstance().getIServerSession();

            String token = "";
            String password = "";
            // With savePasswd 1 and an empty password, authentication relies on the trust token
            // set in configureWebIServerSession.
            int savePasswd = 1;

            checkForRequiredParameters(keys);

            String server = this.serverTaskParam.getValue(keys);
            server = fixNulls(server);

            String project = this.projectTaskParam.getValue(keys);
            project = fixNulls(project);

            try {
                // The project name may arrive URL-encoded, so it is decoded before use.
                project = WebURLDecoder.decode(project, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                // we don't need to handle the exception here since we already know that "UTF-8" is
                // a valid encoding.
            }

            int port = this.portTaskParam.getIntValue(keys);
            checkAuthParameters(server, port, project, userLogin, password, savePasswd);

            if (Log.logger.isLoggable(Level.FINE)) {
                msg = "server=" + server + "  project=" + project + "  login=" + userLogin;
                // Only the password length is logged, never its value.
                msg = msg + "  port=" + port + " password with a length of " + password.length();
                Log.logger.logp(Level.FINE, CLASS_NAME, methodName, msg);
            }

            configureWebIServerSession(request, currentSession, server, port, project, userLogin, token, savePasswd);

            // If the configured server does not allow this authentication mode, an error is thrown
            // instead of a session being created.
            if (isAuthModeEnabled(request, currentSession)) {
                checkSession(request, currentSession);
                buildSessionResponseOutput(output, request, currentSession, tokenForLookupForQREnabled);

            } else {
                Locale locale = null;

                // The error text is localized from the factory session's locale when one exists.
                // Otherwise the locale stays null.
                if (WebObjectsFactory.getInstance() != null && WebObjectsFactory.getInstance().getIServerSession() != null) {
                    locale = WebObjectsFactory.getInstance().getIServerSession().getLocale();
                }

                String errMsg = ErrorMsgLib.getAndFormatString(locale, -2147216965);
                throw new TaskException(errMsg);
            }
        }
    }

    private String fixNulls(String val) {
        if (val == null) {
            val = "";
        }
        return val;
    }


    private void buildSessionResponseOutput(TaskOutput output, TaskRequestContext request
            , WebIServerSession currentSession, String tokenForUserLookup) throws TaskException {

        String methodName = "buildSessionResponseOutput";

        Block loginTaskDataRootBlock = request.getRootBlock("LoginTaskData", output.getPrimaryContent(true));


        boolean loadDetails = true;

        try {

            WebObjectInfo userInfo = currentSession.getUserInfo(loadDetails);
            String userGuid = userInfo.getID();
            String userDisplayName = userInfo.getDisplayName();

            if (Log.logger.isLoggable(Level.FINE)) {
                String msg = "userGuid: " + userGuid + " userDisplayName: " + userDisplayName;
                Log.logger.logp(Level.FINE, CLASS_NAME, methodName, msg);
            }

            //we set token as the usher api expects
            loginTaskDataRootBlock.setOrCreateProperty("access_token", "String", tokenForUserLookup);
            //user details for the view and the client
            loginTaskDataRootBlock.setOrCreateProperty("userGuid", "String", userGuid);
            loginTaskDataRootBlock.setOrCreateProperty("userDisplayName", "String", userDisplayName);
            //mark the login as successful
            loginTaskDataRootBlock.setOrCreateProperty("status", "String", "success");

        } catch (WebObjectsException e) {
            throw new TaskInternalException(e);
        }
        configure(loginTaskDataRootBlock, request, currentSession);
    }




    /**
     * Configure a WebIServerSession object for the specified credentials
     *
     * @param requestContext the task request context
     * @param currentSession Session
     * @param serverName name of IServer (project source or machine name)
     * @param serverPort port of IServer
     * @param projectName name of project (optional, web will use default for user)
     * @param login user's login
     * @param password user's password
     * @param saveAsDefault not used, 1 is always passed on
     * @throws TaskException
     */
    @Override
    protected void configureWebIServerSession(TaskRequestContext requestContext
            , WebIServerSession currentSession, String serverName, int serverPort
            , String projectName, String login, String password, int saveAsDefault) throws TaskException {


        String methodName = "configureWebIServerSession";
        RequestKeys keys = requestContext.getRequestKeys();

        if (Log.logger.isLoggable(Level.FINE)) {
            String logMsg = AuthUtils.getKeysForLogging(keys);
            Log.logger.logp(Level.FINE, CLASS_NAME, methodName, logMsg);
        }


        // The saveAsDefault argument is ignored and 1 is always passed.
        super.configureWebIServerSession(requestContext , currentSession, serverName, serverPort, projectName, login, password, 1);

        currentSession.setLogin(login);

        // trusted authentication
        currentSession.setAuthMode(64);

        // Set trust token for session based on saved token file
        String trustTokenPath = getTokenPath(currentSession, ((AppTaskRequestContext) requestContext).getAppContext());
        // An unreadable token file yields null, and the session is still configured with it.
        currentSession.setTrustToken(getTrustToken(trustTokenPath));

        if (Log.logger.isLoggable(Level.FINE)) {
            String msg = currentSession.saveState(2);
            Log.logger.logp(Level.FINE, CLASS_NAME, methodName, " session state: " + msg);
        }

        String sessId;

        try {
            // Reading the session ID is what actually creates the session. A failure here is a
            // login failure.
            sessId = currentSession.getSessionID();

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "sessId: " + sessId);
            }

        } catch (WebObjectsException e) {
            // the log must not include the password
            String exStack = AuthUtils.getExceptionStackTraceAsString(e);
            String errMsg = "session creation failed for userloginid of " + login
                    + " details: " + exStack;

            if (Log.logger.isLoggable(Level.SEVERE)) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, errMsg);
            }

            throw new TaskInternalException(-2000005, e.getMessage());
        }
    }



    private String getTokenPath(WebIServerSession currentSession, AppContext appContext) {
        String configPath = appContext.getConfigParameter("serverConfigFilesDefaultLocation");
        // The token file is named after the server, for example "<configPath>MyServer.token",
        // under the configured config folder.
        configPath = appContext.getRealPath(configPath + currentSession.getServerName() + ".token");
        return configPath;
    }

    /**
     * Looks up the user id for the given Usher token, using the app lookup URL
     * or the QR lookup URL.
     *
     * @param token the Usher token
     * @param keys the request keys
     * @param usherTokenIsForUBFApp true if the token comes from the installed Usher app
     * @return the authenticated user id
     */
    protected String getUserIdFromToken(String token, RequestKeys keys, boolean usherTokenIsForUBFApp) throws TaskException {

        String methodName = "getUserIdFromToken";
        String username = "";
        String post = "";
        String urlToHit = "";
        // Tokens from the installed app and tokens from a QR scan are resolved through different
        // lookup URLs.
        if (usherTokenIsForUBFApp) {
            urlToHit = UsherPropertiesBuilder.getUsherTokenFromAppLookupURL();
        } else {
            urlToHit = UsherPropertiesBuilder.getBaseUsherConnectorURL() + UsherPropertiesBuilder.getUsherTokenFromQRLookupParam();
        }

        UsherAuthenticationRequest authenticateCall = new  UsherAuthenticationRequest(urlToHit, keys, token);
        authenticateCall.executeStringContentType();
        username = authenticateCall.getAuthenticatedUserID();
        return username;
    }

    /**
     * Reads the access token from the request
     *
     * @param keys
     * @throws TaskInternalException
     */
    protected String getUserToken(RequestKeys keys) throws TaskInternalException {
        String methodName = "getUserToken";
        String token = AuthUtils.getValueFromRequest("access_token", keys);
        return token;
    }

    /**
     * Reads the trust token for trusted authentication from a file
     * @param fileName - the name of the token file
     * @return the token, or null if it can't be read
     */
    private static String getTrustToken(String fileName) {
        int fl;
        FileInputStream fis = null;
        String token = null;

        try {

            if (fileName == null) {
                return null;
            }

            File file = new File(fileName);
            // The cast limits the file to int range. A file over 2 GB would give a wrong size.
            fl = (int) file.length();
            fis = new FileInputStream(file);
            byte[] bytes = new byte[fl];
            for (int offset = 0; offset < fl;) {
                // read may return fewer bytes than asked. A return of -1 before fl bytes would
                // make offset go back and loop without end.
                offset += fis.read(bytes, offset, fl - offset);
            }

            // the token file is read as little-endian Unicode
            token = new String(bytes, "UnicodeLittle");

        } catch (IOException e) {
            // NOP, just use the null rather then logging error info to webserver log
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                // there's really nothing reasonable we can do if we can't close this object.
            }
        }

        return token;
    }




    private String getDescriptor(Messages messages, int errCode) {
        return messages.getString("mstrWeb." + errCode);
    }

}
