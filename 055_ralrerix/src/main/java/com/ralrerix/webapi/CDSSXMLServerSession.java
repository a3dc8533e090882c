package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.MSTRLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;

class CDSSXMLServerSession implements IDSSXMLServerSession {
    // Member variables.
    private int mPort;
    private String mServerName;
    private boolean mSessionOpen;  
    
    private int mRegularWorkingSetSize;
    private int mSearchWorkingSetSize;
    
    private boolean mCreateNew = true;

    /**
     * Sent as apt and tt when a session is created, when set (not 0, not null).
     */
    private int mApplicationType;
    private String mTrustToken;

    /**
     * The identity the web server authenticated the user with, sent when a session is created:
     * upn the principal's name, gssn the delegated credential's name, ldn the LDAP distinguished
     * name, sk the session key.
     */
    private Principal mUserPrincipal;
    private GSSCredential mGSSCredential;
    private String mLDAPDistinguishedName;
    private String mSessionKey;
    
    /**
     * -1 means the server version is unknown and a handshake is allowed. The handshake code sets
     * it to 2, and it is reset to -1 when a retry fails. A value of 1 makes passwords go
     * unencrypted.
     */
    private int serverVersion = -1;

    // Version string of this Web API.
    public static final String WEBAPI_VERSION = "7.2.596.256" + "J";

    private static final String NT_AUTHENTICATION_BASE = "MBNTVSUP";

    private static boolean mSupportsNTAuth = false;
    
    static {
	    // If the native library is missing, the load error is swallowed and NT authentication
	    // stays unavailable. The class still loads and other modes work.
	    try {
	        System.loadLibrary(NT_AUTHENTICATION_BASE);
	
	        mSupportsNTAuth = true;
	    }
	    catch (UnsatisfiedLinkError e) {
	        // NT authentication is not available.
	    }
    }
    
    // Constructor.
    CDSSXMLServerSession() {
        mPort = 0;
        mServerName = null;
        mSessionOpen = false;
        // These defaults (3 and 1) are what CreateSession sends as rws and sws unless the setters
        // change them first.
        mRegularWorkingSetSize = 3;
        mSearchWorkingSetSize = 1;
    }

    // Modifies a user password.
    public void ChangePassword(String sessionID, String oldPassword,
        String newPassword) throws MSTRWebAPIException {

        MSTRLog.logTrace("IDSSXMLServerSession.ChangePassword",
            "function entered");

        final WebAPIPerfManager perfMgr = new WebAPIPerfManager();
        perfMgr.init("IDSSXMLServerSession.ChangePassword");
        try {
            

            boolean retry = false;
            boolean encryption = CDSSXMLAdmin.mEncryption;
            int clientVersionLow = 0;
            // A client version of high 1 and low 0 is the starting guess for the version
            // handshake. When the admin encryption flag is set, or the server version is 1,
            // passwords go as given and the version fields start at zero.
            int clientVersionHigh = encryption || serverVersion == 1 ? 0 : 1;

            do {
                // Only the starting version (low 0, high at most 1) can encrypt passwords here. If
                // a handshake from an earlier call left this session at a newer version, the call
                // fails before anything is sent.
                if (!encryption && serverVersion != 1
                    && (clientVersionLow > 0 || clientVersionHigh > 1)) {
                    String msg =
                        ErrorMsgLib
                            .getAndFormatString(-2147217356);

                    throw new MSTRWebAPIException(msg,
                        -2147217356);
                }

                // Create the command object.
                CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
                xmlCommand.setPerfManager(perfMgr);

                // Open the XML command.
                xmlCommand.OpenCommand();

                // Open the tag of this node.
                xmlCommand.OpenTag("cpwd");

                // Add the Session ID.
                xmlCommand.SessionID(sessionID);

                // Add the password.
                if (encryption || serverVersion == 1)
                    xmlCommand.Attribute("pwd", oldPassword, true);
                else
                    xmlCommand.Attribute("pwd", WebEncryption.encryptor
                        .encrypt(oldPassword), true);

                // Add the new password.
                if (encryption || serverVersion == 1)
                    xmlCommand.Attribute("npwd", newPassword, true);
                else
                    xmlCommand.Attribute("npwd", WebEncryption.encryptor
                        .encrypt(newPassword), true);

                // Close the XML command.
                xmlCommand.CloseNodeTag();
                xmlCommand.CloseCommand();

                // Create a message.
                int execFlags = clientVersionLow
                    | (clientVersionHigh << 16);
                CDSSMsg msg = CDSSMsg.getInstance();

                // Execute the command.
                xmlCommand.Execute(sessionID, msg, execFlags);

                // Get the job ID.
                int jobID = msg.getJobID();

                // Get the result code.
                int result = msg.getResultCode();

                MSTRLog
                    .logTrace("IDSSXMLServerSession.ChangePassword",
                        "Result Code: " + result);

                // This branch handles the second, renegotiated attempt. Failing it resets
                // serverVersion to -1 so that later calls start the handshake again. Succeeding
                // clears retry, so the while condition ends the loop.
                if (retry) {
                    retry = false;

                    if (result < 0) {
                        serverVersion = -1;
                    }
                } else if (result >= 0) {
                    break;
                }

                // The handshake runs only on the first attempt, only without encryption, only
                // while the version is unknown (-1), and only for this one result code. In that
                // case the job ID carries the server's version instead of a job.
                if (!encryption
                    && serverVersion == -1
                    && result == -2147216959) {
                    // A job ID of zero carries no version to retry with, so the call fails here
                    // rather than looping.
                    if (jobID == 0) {
                        String msgBuffer =
                            ErrorMsgLib
                                .getAndFormatString(-2147205372);
                        throw new MSTRWebAPIException(msgBuffer,
                            -2147205372);
                    }

                    // This mirrors the packing of execFlags: bits 0-7 are the low version and bits
                    // 16-23 are the high version. For example, a job ID of 0x00020003 gives low 3
                    // and high 2.
                    int serverVersionLow = jobID & 0xFF;
                    int serverVersionHigh = (jobID >>> 16) & 0xFF;
                    // The command is retried, once, only when the server's version differs from
                    // the one just sent. If they match, a retry would fail the same way, so the
                    // error is thrown below.
                    if (serverVersionLow != clientVersionLow
                        || serverVersionHigh != clientVersionHigh) {
                        clientVersionLow = serverVersionLow;
                        clientVersionHigh = serverVersionHigh;
                        // serverVersion is kept on the instance, so later calls on this session
                        // start from the negotiated state rather than -1.
                        serverVersion = 2;
                        retry = true;
                    }
                }

                // Any failure that did not lead to a retry is reported. The server's own message
                // is used when one can be unpacked.
                if (!retry && result < 0) {
                    msg.MsgBegin();

                    // If the error message cannot be unpacked, the localized text for the result
                    // code is used instead, so the exception always carries some text.
                    String msString = null;
                    try {
                        msString = msg.UnPackString();
                    } catch (MSTRWebAPIException e) {
                        // Ignore. No message was really returned.
                        msString =
                            ErrorMsgLib.getAndFormatString(result);
                    }

                    MSTRLog.logError(
                        "IDSSXMLServerSession.ChangePassword",
                        "0x" + Integer.toHexString(result) + ": "
                            + msString);

                    throw new MSTRWebAPIException(msString, result);
                }
            } while (retry);
            } finally {
                MSTRLog.logTrace("IDSSXMLServerSession.ChangePassword",
                    "function exited");
                perfMgr.finish();
            }
    }

    // Checks version of the server.
    public boolean CheckVersion(StringWrapper versionInt,
        StringWrapper projectVersion) throws MSTRWebAPIException {

        MSTRLog.logTrace("IDSSXMLServerSession.CheckVersion", "function entered");

        final WebAPIPerfManager perfMgr = new WebAPIPerfManager();
        perfMgr.init("IDSSXMLServerSession.CheckVersion");
        try {
            boolean bRetVal = false;

            // The caller always receives this API's own version, even when the check below fails.
            if (versionInt != null)
                versionInt.setString(WEBAPI_VERSION);

            // A server name is required because the version request goes straight to the named
            // server and port.
            if (mServerName == null || mServerName.equals("")) {
                MSTRLog.logError("IDSSXMLServerSession.CheckVersion",
                    "0x" + Integer.toHexString(-2147206925) + ": "
                        + ErrorMsgLib.getAndFormatString(-2147206925));

                throw new MSTRWebAPIException(ErrorMsgLib
                    .getAndFormatString(-2147206925),
                    -2147206925);
            }

            // Create messages.
            CDSSMsg msg = CDSSMsg.getInstance();

            // Create the command object.
            CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
            xmlCommand.setPerfManager(perfMgr);
            xmlCommand.setCreateNew(mCreateNew);

            // Get the server version.
            xmlCommand.GetServerVersion(mServerName, mPort, msg);

            // Get the result code.
            int result = msg.getResultCode();

            MSTRLog.logTrace("IDSSXMLServerSession.CheckVersion",
                "CheckVersion result code: " + result);

            // Was the result successful?
            if (result < 0) // No, it was not. Throw the error string.
            {
                // Unpack the error string.
                msg.MsgBegin();

                String msString = null;
                try {
                    msString = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    // Ignore. No message was really returned.
                    msString =
                        ErrorMsgLib.getAndFormatString(result);
                }

                MSTRLog.logError("IDSSXMLServerSession.CheckVersion",
                    "0x" + Integer.toHexString(result) + ": "
                        + msString);

                throw new MSTRWebAPIException(msString, result);
            } else
                // Yes, it was. Read the version of the server.
                msg.MsgBegin();

            // The version string is unpacked only on success. In the failure branch above, the
            // message holds error text instead.
            String msString = msg.UnPackString();

            MSTRLog.logTrace("IDSSXMLServerSession.CheckVersion",
                "Server version result: " + msString);

            if (projectVersion != null) {
                projectVersion.setString(msString);

                // The comparison runs only when both wrappers are given and the client version is
                // non-empty. Otherwise the method returns false even though the server answered.
                if (versionInt != null && versionInt.getString() != null
                    && versionInt.getString().length() > 0) {
                    if (versionInt.getString().endsWith("J")) {
                        if (projectVersion
                            .getString()
                            .equals(
                                versionInt.getString().substring(0, versionInt.getString().length() - 1)))
                            bRetVal = true;

                    } else {
                        if (projectVersion.getString().equals(
                            versionInt.getString()))
                            bRetVal = true;
                    }
                }
            }

            return bRetVal;
        } finally {
            MSTRLog.logTrace("IDSSXMLServerSession.CheckVersion",
                "function exited");
            perfMgr.finish();
        }
    }

    // Closes a valid session.
    public void CloseSession(String sessionID, int sendSessionNameFlag)
        throws MSTRWebAPIException {

        MSTRLog.logTrace("IDSSXMLServerSession.CloseSession", "function entered");

        final WebAPIPerfManager perfMgr = new WebAPIPerfManager();
        perfMgr.init("IDSSXMLServerSession.CloseSession");

        try {

            // Create the command object.
            CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
            xmlCommand.setPerfManager(perfMgr);

            // Open the XML command.
            xmlCommand.OpenCommand();

            // Add the command type.
            xmlCommand.OpenTag("cs");

            // Add the session ID: the session the id names (a master session with its project
            // sessions), not the project session its commands are resolved to.
            String closedSessionID = IDSSXMLSessionIdParser.getPlainSessionId(sessionID);
            xmlCommand.SessionID(closedSessionID);

            // Add the session name flag.
            xmlCommand.Attribute("snf", sendSessionNameFlag);

            // Close the XML command.
            xmlCommand.CloseNodeTag();
            xmlCommand.CloseCommand();

            
            // Create a message.
            CDSSMsg msg = CDSSMsg.getInstance();            

            // Execute the command.
            xmlCommand.Execute(closedSessionID, msg, 0);

            // Get the result code.
            int result = msg.getResultCode();

            MSTRLog.logTrace("IDSSXMLServerSession.CloseSession", "Result Code: "
                + result);

            // Only negative result codes are errors. Zero and positive codes count as success, and
            // nothing further is read.
            if (result >= 0) {
                ACMSessionIdResolver.getInstance().unregister(closedSessionID.substring(0, 32));
            }
            if (result < 0) {
                // If it was not successful, unpack the error string.
                msg.MsgBegin();

                String msString = null;
                try {
                    msString = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    // Ignore. No message was really returned.
                    msString =
                        ErrorMsgLib.getAndFormatString(result);
                }

                MSTRLog.logError("IDSSXMLServerSession.CloseSession",
                    "0x" + Integer.toHexString(result) + ": "
                        + msString);

                throw new MSTRWebAPIException(msString, result);
            }
        } finally {
            MSTRLog
                .logTrace("IDSSXMLServerSession.CloseSession", "function exited");
            perfMgr.finish();
        }
    }

    // Opens a new authenticated session.
    public String CreateSession(String login, String password,
        String newPassword, String project, int locale, String sessionName,
        int authenticationMode, int sendSessionNameFlag)
        throws MSTRWebAPIException {
        return CreateSession(login, password, newPassword, project, locale,
            sessionName, authenticationMode, sendSessionNameFlag, null);
    }

    public String CreateSession(String login, String password,
        String newPassword, String project, int locale, String sessionName,
        int authenticationMode, int sendSessionNameFlag, String extraParams)
        throws MSTRWebAPIException {
        return CreateSession(login, password, newPassword, project, locale,
            sessionName, authenticationMode, sendSessionNameFlag, extraParams,
            null, null);
    }

    /**
     * As above, with more attributes of the crs command (name and value pairs, see
     * CDSSXMLCommand.Attributes); the successful answer goes into answer[0] when given.
     */
    private String CreateSession(String login, String password,
        String newPassword, String project, int locale, String sessionName,
        int authenticationMode, int sendSessionNameFlag, String extraParams,
        Object[] moreAttributes, CDSSMsg[] answer)
        throws MSTRWebAPIException {

        MSTRLog.logTrace("IDSSXMLServerSession.CreateSession", "function entered");

        final WebAPIPerfManager perfMgr = new WebAPIPerfManager();
        perfMgr.init("IDSSXMLServerSession.CreateSession");

        try {
            // Unlike the other server-name checks, this one uses fixed English text instead of the
            // localized message.
            if (null == mServerName || mServerName.length() == 0) {
                MSTRLog.logError("IDSSXMLServerSession.CreateSession",
                    "0x" + Integer.toHexString(-2147206925) + ": Server Name not Specified");
                throw new MSTRWebAPIException(
                    "Server Name not specified.",
                    -2147206925);
            }

            // Create result for storing the result of the method.
            String result = "";

            // Authentication mode 2 is NT authentication.
            boolean bNTAuth =
                (authenticationMode == 2);
            String sid = "";
            if ( bNTAuth == true ) {
                sid = getWindowsNTSID();
            }

            // This uses the same version handshake as ChangePassword: one retry at most, driven by
            // the job ID of the first failed attempt.
            boolean retry = false;
            boolean encryption = CDSSXMLAdmin.mEncryption;
            int clientVersionLow = 0;
            int clientVersionHigh =
                encryption || serverVersion == 1 ? 0 : 1;

            do {

                // Create the command object.
                CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
                xmlCommand.setPerfManager(perfMgr);
                xmlCommand.setCreateNew(mCreateNew);

                // Open the XML command.
                xmlCommand.OpenCommand();

                // Add the command type.
                xmlCommand.OpenTag("crs");

                // Add login.
                if (null != login)
                    xmlCommand.Attribute("ln", login, true);
                else
                    xmlCommand.Attribute("ln", "", false);

                // Add the password.
                String pwd = "";
                // A null password is sent as an empty string, which is still encrypted when
                // encryption applies.
                if (null != password)
                    pwd = password;

                if (encryption || serverVersion == 1)
                    xmlCommand.Attribute("pwd", pwd, true);
                else
                    xmlCommand.Attribute("pwd", WebEncryption.encryptor
                        .encrypt(pwd), true);

                // Add the new password.
                String newPwd = "";
                if (null != newPassword)
                    newPwd = newPassword;

                if (encryption || serverVersion == 1)
                    xmlCommand.Attribute("npwd", newPwd, true);
                else
                    xmlCommand.Attribute("npwd", WebEncryption.encryptor
                        .encrypt(newPwd), true);

                // Set the Project string.
                if (null != project)
                    xmlCommand.Attribute("pn", project, true);
                else
                    xmlCommand.Attribute("pn", "", false);

                // Set the Locale ID.
                xmlCommand.Attribute("lcl", locale);

                // Set the Session name. 
                if (null != sessionName)
                    xmlCommand.Attribute("clid", sessionName + " Implementation: JAVA", true);
                else
                    xmlCommand.Attribute("clid", "", true);

                // Set the NT auth flag if needed. 
                if (bNTAuth == true)
                    xmlCommand.Attribute("usid", sid, false);

                // Set the Authentication Mode. 
                if (encryption || serverVersion == 1)
                    xmlCommand.Attribute("amd", authenticationMode);
                else
                    xmlCommand.Attribute("amd", authenticationMode);

                // Set the Send Session Name Flag. 
                xmlCommand.Attribute("snf", sendSessionNameFlag);

                // Set the Regular Working Set. 
                xmlCommand.Attribute("rws", mRegularWorkingSetSize);

                // Set the Search Working Set. 
                xmlCommand.Attribute("sws", mSearchWorkingSetSize);

                if (mApplicationType != 0)
                    xmlCommand.Attribute("apt", mApplicationType);

                if (null != mTrustToken)
                    xmlCommand.Attribute("tt", mTrustToken, true);

                // The identity the web server authenticated the user with, when set.
                xmlCommand.Attributes(new Object[] {
                    "upn", mUserPrincipal == null ? null : mUserPrincipal.getName(),
                    "gssn", GetCredentialName(),
                    "ldn", mLDAPDistinguishedName,
                    "sk", mSessionKey });
                xmlCommand.Attributes(moreAttributes);

                // Close the XML command, with the extra parameters inside it when given.
                if (null != extraParams && extraParams.length() > 0) {
                    xmlCommand.CloseTag();
                    xmlCommand.Node(extraParams);
                    xmlCommand.CloseNode("crs");
                } else
                    xmlCommand.CloseNodeTag();
                xmlCommand.CloseCommand();

                // Allocate the message object.
                int execFlags = clientVersionLow
                    | (clientVersionHigh << 16);
                CDSSMsg msg = CDSSMsg.getInstance();

                // Execute the command.
                result =
                    xmlCommand.CreateSession(mServerName, mPort, msg,
                        execFlags, locale);

                // Get the job ID.
                int jobID = msg.getJobID();

                // Get the result code.
                int resultCode = msg.getResultCode();

                MSTRLog.logTrace("IDSSXMLServerSession.CreateSession",
                    "Result Code: " + resultCode);

                if (retry) {
                    retry = false;

                    if (resultCode < 0) {
                        serverVersion = -1;
                    } else if (answer != null) {
                        answer[0] = msg;
                    }
                } else {
                    if (resultCode >= 0) {
                        // This flag is set only on a first-attempt success. The working set
                        // setters check it.
                        mSessionOpen = true;
                        if (answer != null)
                            answer[0] = msg;
                        break;
                    }

                    if (!encryption
                        && serverVersion == -1
                        && resultCode == -2147216959) {
                        if (jobID == 0) {
                            String msgBuffer =
                                ErrorMsgLib
                                    .getAndFormatString(-2147205372);
                            throw new MSTRWebAPIException(msgBuffer,
                                -2147205372);
                        }

                        int serverVersionLow = jobID & 0xFF;
                        int serverVersionHigh = (jobID >>> 16) & 0xFF;
                        if (serverVersionLow != clientVersionLow
                            || serverVersionHigh != clientVersionHigh) {
                            clientVersionLow = serverVersionLow;
                            clientVersionHigh = serverVersionHigh;
                            serverVersion = 2;
                            retry = true;
                        }
                    }
                }

                if (!retry && resultCode < 0) {
                    msg.MsgBegin();

                    String msString = null;
                    try {
                        msString = msg.UnPackString();
                    } catch (MSTRWebAPIException e) {
                        // Ignore. No message was really returned.
                        msString =
                            ErrorMsgLib.getAndFormatString(resultCode);
                    }

                    MSTRLog.logError("IDSSXMLServerSession.CreateSession",
                        "0x" + Integer.toHexString(resultCode) + ": "
                            + msString);

                    throw new MSTRWebAPIException(msString, resultCode);
                }
            } while (retry);

            // After a successful retry the loop ends with the result of that retry.
            return result;
        } finally {
            MSTRLog.logTrace("IDSSXMLServerSessionCreateSession",
                "function exited");

            perfMgr.finish();
        }
    }

    /**
     * Creates a master session: the login without a project (crs), with nn the nickname, cv and
     * chn the client's version and host when sendClientInfo, at the access token, lmid the last
     * message id, pid the project asked for, lxml the regional settings and lo 1 when only the
     * settings are to be resolved; the answer's string, when there is one, is the resolved
     * settings, put into xmlLocaleSetting, and the id takes their number locale when none was asked.
     */
    public IDSSXMLSessionId.IMasterSessionId CreateMasterSession(String clientVersion,
        String clientHost, boolean sendClientInfo, String login, String nickname,
        String password, String newPassword, StringWrapper xmlLocaleSetting,
        boolean localesOnly, int locale, String clientID, int authenticationMode,
        int sessionFlags, String extraParams, String accessToken, String lastMessageID,
        Optional<String> projectID) throws MSTRWebAPIException {
        CDSSMsg[] answer = new CDSSMsg[1];
        String sessionInfo = CreateSession(login, password, newPassword, "",
            locale < 0 ? 0 : locale, clientID, authenticationMode, sessionFlags,
            extraParams, new Object[] {
                "nn", nickname,
                "cv", sendClientInfo ? clientVersion : null,
                "chn", sendClientInfo ? clientHost : null,
                "at", accessToken,
                "lmid", lastMessageID,
                "pid", projectID == null ? null : projectID.orElse(null),
                "lxml", xmlLocaleSetting == null ? null : xmlLocaleSetting.getString(),
                "lo", localesOnly ? Boolean.TRUE : null }, answer);
        int numberLocale = ReadLocaleSetting(answer[0], xmlLocaleSetting);

        IDSSXMLSessionIdParser parser = IDSSXMLSessionIdParser.parse(sessionInfo);
        if (numberLocale != 0 && locale <= 0)
            parser.addLocale(numberLocale);
        parser.addPort(mPort);
        parser.addType(IDSSXMLSessionId.TYPE.MASTER_SESSION_ID);
        parser.addMessageId(answer[0].getMessageID());
        if (answer[0].getResultCode() != 0)
            parser.addRetVal(answer[0].getResultCode());
        IDSSXMLSessionId.IMasterSessionId master =
            (IDSSXMLSessionId.IMasterSessionId) IDSSXMLSessionId.Factory.CreateSessionId(parser);
        ACMSessionIdResolver.getInstance().registerMasterSession(master);
        return master;
    }

    /** Puts the answer's settings into xmlLocaleSetting; answers their number locale (reg_num), else 0. */
    private static int ReadLocaleSetting(CDSSMsg answer, StringWrapper xmlLocaleSetting)
        throws MSTRWebAPIException {
        if (answer != null && xmlLocaleSetting != null && answer.isThereData()) {
            answer.MsgBegin();
            String setting = answer.UnPackString();
            xmlLocaleSetting.setString(setting);
            Matcher number = Pattern.compile("<reg_num\\s[^>]*lcl_id=\"(\\d+)\"").matcher(setting);
            return number.find() ? Integer.parseInt(number.group(1)) : 0;
        }
        return 0;
    }

    /**
     * Opens a session for one project on a master session (cps, pn the project's id or name);
     * the answer carries the new session's id and the project's id. The project session is
     * registered so that the master session id with the project resolves to it.
     */
    public IDSSXMLSessionId CreateProjectSession(IDSSXMLSessionId.IMasterSessionId master,
        String project, Optional<StringWrapper> xmlLocaleSetting) throws MSTRWebAPIException {
        StringWrapper localeSetting = xmlLocaleSetting == null ? null : xmlLocaleSetting.orElse(null);
        CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLServerSession.CreateProjectSession",
            "cps", master.getAugmentedSessionId(), new Object[] {
                "pn", project,
                "lxml", localeSetting == null ? null : localeSetting.getString() }, null);
        String projectID = project;
        if (msg.isThereData()) {
            msg.MsgBegin();
            projectID = msg.UnPackString();
        }
        IDSSXMLSessionIdParser parser = IDSSXMLSessionIdParser.builder(msg.getSessionID(),
            master.getIServerNodeName(), master.getPort(), IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID);
        parser.addLocale(master.hasLocale() ? master.getLocale() : 0);
        parser.addProjectId(projectID);
        IDSSXMLSessionId projectSession = IDSSXMLSessionId.Factory.CreateSessionId(parser);
        ACMSessionIdResolver.getInstance().registerProjectSession(master, projectID, projectSession);
        if (!projectID.equals(project))
            ACMSessionIdResolver.getInstance().registerProjectSession(master, project, projectSession);
        return projectSession;
    }

    /**
     * A new master session of the same user (dms, ma the longest age in seconds it may reach).
     */
    public IDSSXMLSessionId.IMasterSessionId duplicateMasterSession(
        IDSSXMLSessionId.IMasterSessionId master, Optional<Integer> maxAge)
        throws MSTRWebAPIException {
        CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLServerSession.duplicateMasterSession",
            "dms", master.getAugmentedSessionId(),
            new Object[] { "ma", maxAge == null ? null : maxAge.orElse(null) }, null);
        IDSSXMLSessionIdParser parser = IDSSXMLSessionIdParser.builder(msg.getSessionID(),
            master.getIServerNodeName(), master.getPort(), IDSSXMLSessionId.TYPE.MASTER_SESSION_ID);
        parser.addLocale(master.hasLocale() ? master.getLocale() : 0);
        IDSSXMLSessionId.IMasterSessionId duplicate =
            (IDSSXMLSessionId.IMasterSessionId) IDSSXMLSessionId.Factory.CreateSessionId(parser);
        ACMSessionIdResolver.getInstance().registerMasterSession(duplicate);
        return duplicate;
    }

    public String CreateSessionEx(String login, String password, String newPassword,
        String project, StringWrapper xmlLocaleSetting, boolean localesOnly, String clientID,
        int authenticationMode, int sessionFlags) throws MSTRWebAPIException {
        return CreateSessionEx(null, login, password, newPassword, project, xmlLocaleSetting,
            localesOnly, clientID, authenticationMode, sessionFlags, null, null);
    }

    /**
     * A session created with the regional settings of xmlLocaleSetting (lxml), which the answer's
     * string, when there is one, replaces with the resolved settings. With localesOnly (lo) only
     * the settings are resolved and no session is kept: null is returned.
     */
    public String CreateSessionEx(String nickname, String login, String password,
        String newPassword, String project, StringWrapper xmlLocaleSetting, boolean localesOnly,
        String clientID, int authenticationMode, int sessionFlags, String extraParams,
        String accessToken) throws MSTRWebAPIException {
        CDSSMsg[] answer = new CDSSMsg[1];
        String sessionInfo = CreateSession(login, password, newPassword, project, 0, clientID,
            authenticationMode, sessionFlags, extraParams, new Object[] {
                "nn", nickname,
                "at", accessToken,
                "lxml", xmlLocaleSetting == null ? null : xmlLocaleSetting.getString(),
                "lo", localesOnly ? Boolean.TRUE : null }, answer);
        ReadLocaleSetting(answer[0], xmlLocaleSetting);
        return localesOnly ? null : sessionInfo;
    }

    public void setUserPrincipal(Principal userPrincipal) {
        mUserPrincipal = userPrincipal;
    }

    public void setGSSCredential(GSSCredential credential) {
        mGSSCredential = credential;
    }

    private String GetCredentialName() {
        try {
            return mGSSCredential == null ? null : mGSSCredential.getName().toString();
        } catch (GSSException e) {
            return null;
        }
    }

    public void setLDAPDistinguishedName(String distinguishedName) {
        mLDAPDistinguishedName = distinguishedName;
    }

    public void setSessionKey(String sessionKey) {
        mSessionKey = sessionKey;
    }

    public String GetWebAPIVersion() {
        return WEBAPI_VERSION;
    }

    /**
     * Sends an XML command built by the caller (the whole st/sst/st/cmd document) in the session's
     * name and returns the answer's string; status gets the result code, info the answer's
     * message id.
     */
    public String sendXMLCommand(String xmlCommand, String sessionID, IntWrapper status,
        StringWrapper info) throws MSTRWebAPIException {
        return sendXMLCommand(xmlCommand, sessionID, null, 0L, 92, status, info);
    }

    public String sendXMLCommand(String xmlCommand, String sessionID, Object binaryData,
        long binaryLength, IntWrapper status, StringWrapper info) throws MSTRWebAPIException {
        return sendXMLCommand(xmlCommand, sessionID, binaryData, binaryLength, 92, status, info);
    }

    /**
     * As above, with binary data sent after the command (an InputStream read up to binaryLength
     * bytes, or a String sent as UTF-8) and the request type of the message (92 an XML command,
     * 132 one wrapped in SOAP).
     */
    public String sendXMLCommand(String xmlCommand, String sessionID, Object binaryData,
        long binaryLength, int requestType, IntWrapper status, StringWrapper info)
        throws MSTRWebAPIException {
        CDSSMsg msg = SendCommand("IDSSXMLServerSession.sendXMLCommand", xmlCommand, sessionID,
            binaryData, binaryLength, requestType, status, info);
        if (!msg.isThereData())
            return "";
        msg.MsgBegin();
        return msg.UnPackString();
    }

    /**
     * As sendXMLCommand, for commands whose answer is a binary block; status gets its length and
     * info the string that follows it, when there is one.
     */
    public byte[] sendBinaryXMLCommand(String xmlCommand, String sessionID, Object binaryData,
        long binaryLength, IntWrapper status, StringWrapper info) throws MSTRWebAPIException {
        CDSSMsg msg = SendCommand("IDSSXMLServerSession.sendBinaryXMLCommand", xmlCommand,
            sessionID, binaryData, binaryLength, 92, null, null);
        if (!msg.isThereData())
            return new byte[0];
        msg.MsgBegin();
        byte[] data = msg.UnPackBinary(status);
        if (info != null && msg.isThereData())
            info.setString(msg.UnPackString());
        return data;
    }

    private CDSSMsg SendCommand(String method, String xmlCommand, String sessionID,
        Object binaryData, long binaryLength, int requestType, IntWrapper status,
        StringWrapper info) throws MSTRWebAPIException {
        MSTRLog.logTrace(method, "function entered");
        final WebAPIPerfManager perfMgr = new WebAPIPerfManager();
        perfMgr.init(method);
        try {
            CDSSXMLCommand command = new CDSSXMLCommand();
            command.setPerfManager(perfMgr);
            command.mCommand.append(xmlCommand);
            command.mRequestType = requestType;
            command.mBinaryData = ReadBinary(binaryData, binaryLength);

            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionID, msg, 0);

            int result = msg.getResultCode();
            if (status != null)
                status.setInt(result);
            if (info != null)
                info.setString(msg.getMessageID());
            if (result < 0) {
                msg.MsgBegin();
                String msString = null;
                try {
                    msString = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    // Ignore. No message was really returned.
                    msString = ErrorMsgLib.getAndFormatString(result);
                }
                MSTRLog.logError(method, "0x" + Integer.toHexString(result) + ": " + msString);
                throw new MSTRWebAPIException(msString, result);
            }
            return msg;
        } finally {
            MSTRLog.logTrace(method, "function exited");
            perfMgr.finish();
        }
    }

    /**
     * Has the bytes of the stream (size bytes, or all when size is not positive) sent after the
     * command.
     */
    static void attachBinaryToCommand(CDSSXMLCommand command, InputStream stream, long size)
        throws MSTRWebAPIException {
        command.mBinaryData = ReadBinary(stream, size);
    }

    static byte[] ReadBinary(Object binaryData, long binaryLength)
        throws MSTRWebAPIException {
        if (binaryData == null)
            return null;
        if (binaryData instanceof String)
            return ((String) binaryData).getBytes(StandardCharsets.UTF_8);
        if (binaryData instanceof byte[])
            return (byte[]) binaryData;
        try {
            InputStream in = (InputStream) binaryData;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            long left = binaryLength <= 0 ? Long.MAX_VALUE : binaryLength;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                bytes.write(buffer, 0, n);
                left -= n;
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new MSTRWebAPIException(e);
        }
    }

    public String sendXMLCommand(String xmlCommand, String sessionID, Object binaryData,
        long binaryLength, IntWrapper status, StringWrapper info, FAILOVER failover)
        throws MSTRWebAPIException {
        return sendXMLCommand(xmlCommand, sessionID, binaryData, binaryLength, 92, status, info);
    }

    public String sendXMLCommand(String xmlCommand, String sessionID, Object binaryData,
        long binaryLength, int requestType, IntWrapper status, StringWrapper info, FAILOVER failover)
        throws MSTRWebAPIException {
        return sendXMLCommand(xmlCommand, sessionID, binaryData, binaryLength, requestType, status, info);
    }

    public String GetUserPrivilegeXML(String sessionID) throws MSTRWebAPIException {
        return CDSSXMLCommand.ExecuteCommand("IDSSXMLServerSession.GetUserPrivilegeXML", "gupx",
            sessionID, null, null);
    }

    public String RegisterTrustedWebServer(String sessionID, String secret)
        throws MSTRWebAPIException {
        return CDSSXMLCommand.ExecuteCommand("IDSSXMLServerSession.RegisterTrustedWebServer",
            "rtws", sessionID, new Object[] { "sec", secret }, null);
    }

    public void removeTrustedWebServer(String sessionID, String trustID, String secret,
        boolean removeTree) throws MSTRWebAPIException {
        CDSSXMLCommand.ExecuteCommand("IDSSXMLServerSession.removeTrustedWebServer", "dtws",
            sessionID, new Object[] { "id", trustID, "sec", secret, "rt", removeTree }, null);
    }

    public void modifySession(String sessionID, int sessionFlags, int regularWorkingSetSize,
        int searchWorkingSetSize) throws MSTRWebAPIException {
        CDSSXMLCommand.ExecuteCommand("IDSSXMLServerSession.modifySession", "ms", sessionID,
            new Object[] { "snf", sessionFlags, "rws", regularWorkingSetSize,
                "sws", searchWorkingSetSize }, null);
    }

    public String GetLicensingInfo(String sessionID, int flags, IntWrapper licenseType)
        throws MSTRWebAPIException {
        CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLServerSession.GetLicensingInfo",
            "gli", sessionID, new Object[] { "flg", flags }, null);
        if (licenseType != null)
            licenseType.setInt(msg.getResultCode());
        if (!msg.isThereData())
            return "";
        msg.MsgBegin();
        return msg.UnPackString();
    }

    public void deleteProject(String sessionID, String projectID) throws MSTRWebAPIException {
        CDSSXMLCommand.ExecuteCommand("IDSSXMLServerSession.deleteProject", "dp", sessionID,
            new Object[] { "pid", projectID }, null);
    }

    public String GetProjectLocales(String sessionID, String projectID)
        throws MSTRWebAPIException {
        return CDSSXMLCommand.ExecuteCommand("IDSSXMLServerSession.GetProjectLocales", "gpl",
            sessionID, new Object[] { "pid", projectID }, null);
    }

    public String GetUserProjectsInCluster(String sessionID, int projectFlags, String localeXML)
        throws MSTRWebAPIException {
        return CDSSXMLCommand.ExecuteCommand("IDSSXMLServerSession.GetUserProjectsInCluster",
            "gups", sessionID, new Object[] { "os", projectFlags }, localeXML);
    }

    public String GetProjectsInCluster(int projectFlags) throws MSTRWebAPIException {
        return GetProjectsInCluster(null, projectFlags);
    }

    public String GetProjectsInCluster(String localeXML, int projectFlags)
        throws MSTRWebAPIException {
        return ExecuteWithoutSession("IDSSXMLServerSession.GetProjectsInCluster", "gps",
            new Object[] { "os", projectFlags }, localeXML);
    }

    public String GetUserProjectsInCluster(String login, String password, int authMode,
        int projectFlags, String localeXML) throws MSTRWebAPIException {
        String pwd = password == null ? "" : password;
        boolean encryption = CDSSXMLAdmin.mEncryption;
        return ExecuteWithoutSession("IDSSXMLServerSession.GetUserProjectsInCluster", "gups",
            new Object[] { "ln", login == null ? "" : login,
                "pwd", encryption ? pwd : WebEncryption.encryptor.encrypt(pwd),
                "amd", authMode, "os", projectFlags }, localeXML,
            encryption ? 0 : 1 << 16);
    }

    public String GetProjectLocales(String projectID) throws MSTRWebAPIException {
        return ExecuteWithoutSession("IDSSXMLServerSession.GetProjectLocales", "gpl",
            new Object[] { "pid", projectID }, null);
    }

    public String GetServerLocales() throws MSTRWebAPIException {
        return ExecuteWithoutSession("IDSSXMLServerSession.GetServerLocales", "gsl", null, null);
    }

    public String GetServerSettings() throws MSTRWebAPIException {
        return ExecuteWithoutSession("IDSSXMLServerSession.GetServerSettings", "gss", null, null);
    }

    private String ExecuteWithoutSession(String method, String tag, Object[] attributes,
        String body) throws MSTRWebAPIException {
        return ExecuteWithoutSession(method, tag, attributes, body, 0);
    }

    /**
     * Sends a command that needs no session to a node of the server's cluster (as GetProjects
     * does) and returns the answer's string; jobID carries the client's encryption version.
     */
    private String ExecuteWithoutSession(String method, String tag, Object[] attributes,
        String body, int jobID) throws MSTRWebAPIException {
        MSTRLog.logTrace(method, "function entered");
        final WebAPIPerfManager perfMgr = new WebAPIPerfManager();
        perfMgr.init(method);
        try {
            if (null == mServerName || mServerName.length() == 0) {
                throw new MSTRWebAPIException(
                    ErrorMsgLib.getAndFormatString(-2147206925), -2147206925);
            }
            CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
            xmlCommand.setPerfManager(perfMgr);
            xmlCommand.setCreateNew(mCreateNew);
            xmlCommand.OpenCommand();
            xmlCommand.OpenTag(tag);
            xmlCommand.Attributes(attributes);
            if (body != null && body.length() > 0) {
                xmlCommand.CloseTag();
                xmlCommand.Node(body);
                xmlCommand.CloseNode(tag);
            } else {
                xmlCommand.CloseNodeTag();
            }
            xmlCommand.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            xmlCommand.GetProjects(mServerName, mPort, msg, jobID);
            int result = msg.getResultCode();
            msg.MsgBegin();
            if (result < 0) {
                String msString = null;
                try {
                    msString = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    // Ignore. No message was really returned.
                    msString = ErrorMsgLib.getAndFormatString(result);
                }
                MSTRLog.logError(method, "0x" + Integer.toHexString(result) + ": " + msString);
                throw new MSTRWebAPIException(msString, result);
            }
            return msg.isThereData() ? msg.UnPackString() : "";
        } finally {
            MSTRLog.logTrace(method, "function exited");
            perfMgr.finish();
        }
    }

    public IDSSXMLServerAdmin getServerAdmin() {
        return new CDSSXMLServerAdmin();
    }

    public IDSSXMLConfigServer getConfigServer() {
        return new CDSSXMLConfigServer();
    }

    public IDSSXMLSubscriptionServer getSubscriptionServer() {
        return new CDSSXMLSubscriptionServer();
    }

    public IDSSXMLClusterAdmin getClusterAdmin() {
        return new CDSSXMLClusterAdmin();
    }

    public IDSSXMLPerfCounterServer getPerfCounterServer(String sessionID, String nodeName) {
        return new CDSSXMLPerfCounterServer(sessionID, nodeName);
    }

    public IDSSXMLOneTierServer getOneTieeServer() {
        return new CDSSXMLOneTierServer();
    }

    /**
     * The privileges of the user in one project, or in every project when projectID is null
     * (gaup); the answer holds the number of projects and, for each, its id and its privilege
     * mask laid out as the gup answer's.
     */
    public IDSSXMLUserProjectPrivilege GetUserAllPrivilege(String sessionID, String projectID,
        boolean allProjects) throws MSTRWebAPIException {
        CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLServerSession.GetUserAllPrivilege",
            "gaup", sessionID, new Object[] { "pid", projectID, "all", allProjects }, null);
        CDSSUserProjectPrivilege privileges = new CDSSUserProjectPrivilege();
        msg.MsgBegin();
        int projects = msg.UnPackInt();
        for (int p = 0; p < projects; p++) {
            String id = msg.UnPackString();
            int size = msg.UnPackInt();
            if (size <= 0 || size >= 10) {
                String msgBuffer = ErrorMsgLib.getAndFormatString(-2147206794);
                throw new MSTRWebAPIException(msgBuffer, -2147206794);
            }
            byte[] mask = new byte[size * 4];
            for (int i = 0; i < size * 4; i += 4) {
                int value = msg.UnPackInt();
                mask[i] = (byte) value;
                mask[i + 1] = (byte) (value >>> 8);
                mask[i + 2] = (byte) (value >>> 16);
                mask[i + 3] = (byte) (value >>> 24);
            }
            CDSSUserPrivilege privilege = new CDSSUserPrivilege();
            privilege.SetPrivilegeMask(mask, size * 4);
            privileges.put(id, privilege);
        }
        return privileges;
    }

    // Returns an object reference for the datamart management interface.
    public IDSSXMLDatamartServer getDatamartServer() {
        return new CDSSXMLDatamartServer();
    }

    // Returns an object reference for the document management interface.
    public IDSSXMLDocumentServer getDocumentServer() {
        return new CDSSXMLDocumentServer();
    }

    // Returns an object reference for the element management interface.
    public IDSSXMLElementServer getElementServer() {
        return new CDSSXMLElementServer();
    }

    // Returns an object reference for the inbox management interface.
    public IDSSXMLInbox getInbox() {
        return new CDSSXMLInbox();
    }

    // Returns an object reference for the Object management interface.
    public IDSSXMLObjectServer getObjectServer() {
        return new CDSSXMLObjectServer();
    }

    // Returns an object reference for the MDX cube browsing interface.
    public IDSSXMLMDXCubeServer getMDXCubeServer() {
        return new CDSSXMLMDXCubeServer();
    }

    // Returns an object reference for the application schema interface.
    public IDSSXMLAppSchemaServer getAppSchemaServer() {
        return new CDSSXMLAppSchemaServer();
    }

    /**
     * Sends "crp" (a tag named here; the tree shows none) with the project's name, description,
     * script path, flags and primary locale, the supported locales inside it as lc elements; the
     * answer's first packed string is the new project's id.
     */
    public String createProject(String sessionID, String name, String description, String scriptPath, java.util.Locale primaryLocale,
            java.util.Locale[] supportedLocales, int flags) throws MSTRWebAPIException {
        CDSSXMLCommand locales = new CDSSXMLCommand();
        for (int i = 0; supportedLocales != null && i < supportedLocales.length; i++) {
            locales.OpenTag("lc");
            locales.Attributes(new Object[] { "n", supportedLocales[i] == null ? null : supportedLocales[i].toLanguageTag() });
            locales.CloseNodeTag();
        }
        return CDSSXMLCommand.ExecuteCommand("IDSSXMLServerSession.createProject", "crp", sessionID, new Object[] { "n", name, "desc",
                description, "sp", scriptPath, "fg", flags, "plc", primaryLocale == null ? null : primaryLocale.toLanguageTag() },
                locales.mCommand.toString());
    }

    // Returns the current port number.
    public int getPort() {
        return mPort;
    }

    // Returns all projects defined on the server.
    public String GetProjects(int objectType) throws MSTRWebAPIException {

        MSTRLog.logTrace("IDSSXMLServerSession.GetProjects", "function entered");

        final WebAPIPerfManager perfMgr = new WebAPIPerfManager();
        perfMgr.init("IDSSXMLServerSession.GetProjects");

        try {
            if (null == mServerName || mServerName.length() == 0) {
                MSTRLog.logError("IDSSXMLServerSession.GetProjects",
                    "0x" + Integer.toHexString(-2147206925)
                        + ErrorMsgLib
                            .getAndFormatString(-2147206925));

                throw new MSTRWebAPIException(ErrorMsgLib
                    .getAndFormatString(-2147206925),
                    -2147206925);
            }

            // Create result for storing the result of the method.
            String result = null;

            // Create the command object.
            CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
            xmlCommand.setPerfManager(perfMgr);
            xmlCommand.setCreateNew(mCreateNew);

            // Open the XML command.
            xmlCommand.OpenCommand();

            // Add the command type.
            xmlCommand.OpenTag("gps");

            // Add the object type.
            xmlCommand.Attribute("os", objectType);

            // Close the XML command.
            xmlCommand.CloseNodeTag();
            xmlCommand.CloseCommand();

            // Allocate the message object.
            CDSSMsg msg = CDSSMsg.getInstance();

            // Execute the command.
            xmlCommand.GetProjects(mServerName, mPort, msg, 0);

            // Get the result code.
            int resultCode = msg.getResultCode();

            MSTRLog.logTrace("IDSSXMLServerSession.GetProjects", "Result Code: "
                + resultCode);

            if (resultCode >= 0) {
                // Unpack the return string.
                msg.MsgBegin();

                result = msg.UnPackString();
            } else {
                // Unpack the error string.
                msg.MsgBegin();

                String msString = null;
                try {
                    msString = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    // Ignore. No message was really returned.
                    msString =
                        ErrorMsgLib.getAndFormatString(resultCode);
                }

                MSTRLog.logError("IDSSXMLServerSession.GetProjects",
                    "0x" + Integer.toHexString(resultCode) + ": " + msString);

                throw new MSTRWebAPIException(msString, resultCode);
            }

            return result;
        } finally {
            MSTRLog
                .logTrace("IDSSXMLServerSession.GetProjects", "function exited");
            perfMgr.finish();
        }
    }

    // Returns the working set size.
    public int getRegularWorkingSetSize() {
        return mRegularWorkingSetSize;
    }

    // Returns an object reference for the report management interface.
    public IDSSXMLReportServer getReportServer() {
        return new CDSSXMLReportServer();
    }

    // Returns an object reference for the schedule management interface.
    public IDSSXMLScheduleServer getScheduleServer() {
        return new CDSSXMLScheduleServer();
    }

    // Returns the working set size.
    public int getSearchWorkingSetSize() {
        return mSearchWorkingSetSize;
    }

    // Returns the current DNS host name.
    public String getServerName() {
        return mServerName;
    }

    // Gets user information.
    public void GetUserInfo(String sessionID, StringWrapper userID,
        StringWrapper userName, StringWrapper userDesc)
        throws MSTRWebAPIException {

        MSTRLog.logTrace("IDSSXMLServerSession.GetUserInfo", "function entered");

        final WebAPIPerfManager perfMgr = new WebAPIPerfManager();
        perfMgr.init("IDSSXMLServerSession.GetUserInfo");

        try {
            // All three wrappers must be given. userDesc is checked here, but only the id and the
            // name are unpacked from the reply below.
            if (userID == null || userName == null || userDesc == null) {
                MSTRLog
                    .logError("IDSSXMLServerSession.GetUserInfo",
                        "Null wrapper object passed to GetUserInfo function.");

                throw new MSTRWebAPIException(
                    "Null wrapper object passed to GetUserInfo function.");
            }

            // Create the command object.
            CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
            xmlCommand.setPerfManager(perfMgr);
           
            // Open the XML command.
            xmlCommand.OpenCommand();

            // Add the command type.
            xmlCommand.OpenTag("gui");

            // Add the Session ID.
            xmlCommand.SessionID(sessionID);

            // Close the XML command.
            xmlCommand.CloseNodeTag();
            xmlCommand.CloseCommand();

            // Get the XML string.
            xmlCommand.GetXMLCommand();

            // Create a message.
            CDSSMsg msg = CDSSMsg.getInstance();

            // Execute the command.
            xmlCommand.Execute(sessionID, msg, 0);

            // Get the result code.
            int result = msg.getResultCode();
            
            MSTRLog.logTrace("IDSSXMLServerSession.GetUserInfo",
                "Result Code: " + result);

            // Was the result successful?
            if (result >= 0) // Yes, it was. Return  result.
            {
                // Unpack the return string.
                msg.MsgBegin();

                // The reply holds the user's id and then its name, in that order.
                userID.setString(msg.UnPackString());

                userName.setString(msg.UnPackString());
            } else // No, it was not. Return an error.
            {
                // Unpack the error string.
                msg.MsgBegin();

                String msString = null;
                try {
                    msString = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    // Ignore. No message was really returned.
                    msString =
                        ErrorMsgLib.getAndFormatString(result);
                }

                MSTRLog.logError("IDSSXMLServerSession.GetUserInfo",
                    "0x" + Integer.toHexString(result) + ": "
                        + msString);

                throw new MSTRWebAPIException(msString, result);
            }
        } finally {
            MSTRLog
                .logTrace("IDSSXMLServerSession.GetUserInfo", "function exited");
            perfMgr.finish();
        }
    }

    // Returns information that specifies what actions a user
    // can take or what objects a user can see.
    public IDSSXMLUserPrivilege GetUserPrivilege(String sessionID)
        throws MSTRWebAPIException {

        MSTRLog.logTrace("IDSSXMLServerSession.GetUserPrivilege",
            "function entered");

        final WebAPIPerfManager perfMgr = new WebAPIPerfManager();
        perfMgr.init("IDSSXMLServerSession.GetUserPrivilege");

        try {
            
            // Create the command object.
            CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
            xmlCommand.setPerfManager(perfMgr);
          

            // Open the XML command.
            xmlCommand.OpenCommand();

            // Add the command type.
            xmlCommand.OpenTag("gup");

            // Add the session ID.
            xmlCommand.SessionID(sessionID);

            // Close the XML command.
            xmlCommand.CloseNodeTag();
            xmlCommand.CloseCommand();

            // Get the XML string.
            xmlCommand.GetXMLCommand();

            // Create a message.
            CDSSMsg msg = CDSSMsg.getInstance();

            // Execute the command.
            xmlCommand.Execute(sessionID, msg, 0);

            // Get the result code.
            int result = msg.getResultCode();

            MSTRLog.logTrace("IDSSXMLServerSession.GetUserPrivilege",
                "Result Code: " + result);

            // Was the result successful?
            if (result >= 0) // Yes, it was.  
            {
                // Unpack privilege information.
                msg.MsgBegin();

                // Find out how many DWORDS the privilages take up.
                int size = msg.UnPackInt();

                // If the size sent back is invalid, the datastream is corrupted.
                if (size <= 0 || size >= 10) {
                    String msgBuffer =
                        ErrorMsgLib
                            .getAndFormatString(-2147206794);

                    MSTRLog.logError("IDSSXMLServerSession.GetUserPrivilege",
                        "0x" + Integer.toHexString(-2147206794) + ": "
                            + msgBuffer);

                    throw new MSTRWebAPIException(msgBuffer,
                        -2147206794);
                }

                // Initialize a temporary byte array to store the bit mask.
                byte[] tempPrivilegeMask = new byte[size * 4];

                int i = 0;

                // Store each DWORD in little endian byte order.
                while (i < size * 4) {
                    int sizeValue = msg.UnPackInt();

                    tempPrivilegeMask[i + 0] = (byte) sizeValue;
                    tempPrivilegeMask[i + 1] = (byte) (sizeValue >>> 8);
                    tempPrivilegeMask[i + 2] = (byte) (sizeValue >>> 16);
                    tempPrivilegeMask[i + 3] = (byte) (sizeValue >>> 24);

                    i += 4;
                }

                // Create a new CDSSUserPrivilege object.
                CDSSUserPrivilege priv = new CDSSUserPrivilege();

                // Pass the bit mask to the Privilege object.
                priv.SetPrivilegeMask(tempPrivilegeMask, size * 4);

                return priv;
            }
            else // No, it was not. Return an error.
            {
                // Unpack the error string.
                msg.MsgBegin();

                String msString = null;
                try {
                    msString = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    // Ignore. No message was really returned.
                    msString =
                        ErrorMsgLib.getAndFormatString(result);
                }

                MSTRLog.logError("IDSSXMLServerSession.GetUserPrivilege",
                    "0x" + Integer.toHexString(result) + ": "
                        + msString);

                throw new MSTRWebAPIException(msString, result);
            }

        } finally {
            MSTRLog.logTrace("IDSSXMLServerSession.GetUserPrivilege",
                "function exited");
            perfMgr.finish();
        }
    }

    // Returns the projects defined on the server that a user can access.
    public String GetUserProjects(String login, String password,
        int authenticationMode, int gupFlags) throws MSTRWebAPIException {

        MSTRLog.logTrace("IDSSXMLServerSession.GetUserProjects", "function entered");

        final WebAPIPerfManager perfMgr = new WebAPIPerfManager();

        perfMgr.init("IDSSXMLServerSession.GetUserProjects");

        try {
            if (mServerName == null || mServerName.length() == 0) {
                MSTRLog.logError("IDSSXMLServerSession.GetUserProjects",
                    "0x" + Integer.toHexString(-2147206925)
                        + ": Server Name not Specified");

                throw new MSTRWebAPIException(
                    "Server Name not specified.",
                    -2147206925);
            }

            // Authentication mode 2 is NT authentication.
            boolean bNTAuth =
                (authenticationMode == 2);
            String sid = "";
            if ( bNTAuth == true ) {
                sid = getWindowsNTSID();
            }

            boolean retry = false;
            boolean encryption = CDSSXMLAdmin.mEncryption;
            int clientVersionLow = 0;
            int clientVersionHigh =
                encryption || serverVersion == 1 ? 0 : 1;

            do {

                // Create the command object.
                CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
                xmlCommand.setPerfManager(perfMgr);
                xmlCommand.setCreateNew(mCreateNew);

                // Open the XML command.
                xmlCommand.OpenCommand();
                // Add the command type.
                xmlCommand.OpenTag("gups");

                // Add login.
                if (null != login)
                    xmlCommand.Attribute("ln", login, true);
                else
                    xmlCommand.Attribute("ln", "", false);

                // Add the password.
                String pwd = "";
                if (null != password)
                    pwd = password;

                // Unlike CreateSession, the version guard here sits inside the password step. It
                // is checked on each attempt, so a retry at a newer version fails before it is
                // sent.
                if (encryption)
                    xmlCommand.Attribute("pwd", pwd, true);
                else if (serverVersion == 1)
                    xmlCommand.Attribute("pwd", pwd, true);
                else {
                    if (clientVersionLow > 0 || clientVersionHigh > 1) {
                        String msg =
                            ErrorMsgLib
                                .getAndFormatString(-2147217356);

                        throw new MSTRWebAPIException(msg,
                            -2147217356);
                    }

                    xmlCommand
                        .Attribute("pwd", WebEncryption.encryptor
                            .encrypt(pwd), true);
                }

                // Set the NT auth flag if needed. 
                if (bNTAuth == true)
                    xmlCommand.Attribute("usid", sid, false);

                // Set the Authentication Mode. 
                if (encryption)
                    xmlCommand.Attribute("amd", authenticationMode);
                else if (serverVersion == 1)
                    xmlCommand.Attribute("amd", authenticationMode);
                else {
                    xmlCommand.Attribute("amd", authenticationMode);
                }

                // Set the object flags. 
                xmlCommand.Attribute("os", gupFlags);

                // Close the XML command.
                xmlCommand.CloseNodeTag();
                xmlCommand.CloseCommand();

                // Allocate the message object.
                int execFlags = clientVersionLow
                    | (clientVersionHigh << 16);
                CDSSMsg msg = CDSSMsg.getInstance();

                // Execute the command.
                xmlCommand.GetProjects(mServerName, mPort, msg, execFlags);

                // Get the result code.
                int resultCode = msg.getResultCode();

                MSTRLog.logTrace("IDSSXMLServerSession.GetUserProjects",
                    "Result Code: " + resultCode);

                // On a retry, either the result is returned, or serverVersion resets to -1 and the
                // error is reported below.
                if (retry) {
                    retry = false;

                    if (resultCode >= 0) {
                        // Unpack the return string.
                        msg.MsgBegin();

                        String msString = msg.UnPackString();

                        MSTRLog.logTrace(
                            "IDSSXMLServerSession.GetUserProjects",
                            "XML Result: " + msString);

                        return msString;
                    }

                    serverVersion = -1;
                } else {
                    if (resultCode >= 0) {
                        // Unpack the return string.
                        msg.MsgBegin();

                        String msString = msg.UnPackString();

                        MSTRLog.logTrace(
                            "IDSSXMLServerSession.GetUserProjects",
                            "XML Result: " + msString);

                        return msString;
                    }

                    if (!encryption
                        && serverVersion == -1
                        && resultCode == -2147216959) {
                        // The server reports its supported version in the job ID.
                        int jobID = msg.getJobID();

                        if (jobID == 0) {
                            String msgBuffer =
                                ErrorMsgLib
                                    .getAndFormatString(-2147205372);
                            throw new MSTRWebAPIException(msgBuffer,
                                -2147205372);
                        }

                        int serverVersionLow = jobID & 0xFF;
                        int serverVersionHigh = (jobID >>> 16) & 0xFF;

                        if (serverVersionLow != clientVersionLow
                            || serverVersionHigh != clientVersionHigh) {
                            clientVersionLow = serverVersionLow;
                            clientVersionHigh = serverVersionHigh;
                            serverVersion = 2;
                            retry = true;
                        }
                    }
                }

                if (!retry && resultCode < 0) {
                    msg.MsgBegin();

                    String msString = null;
                    try {
                        msString = msg.UnPackString();
                    } catch (MSTRWebAPIException e) {
                        // Ignore. No message was really returned.
                        msString =
                            ErrorMsgLib.getAndFormatString(resultCode);
                    }

                    MSTRLog.logError("IDSSXMLServerSession.GetUserProjects",
                        "0x" + Integer.toHexString(resultCode) + ": "
                            + msString);

                    throw new MSTRWebAPIException(msString, resultCode);
                }
            } while (retry);

            return null;

        } finally {
            MSTRLog.logTrace("IDSSXMLServerSession.GetUserProjects", "function exited");
            perfMgr.finish();
        }
    }

    // Returns the NT SID associated with the impersonated user.
    private String getWindowsNTSID() throws MSTRWebAPIException {
        // mSupportsNTAuth is true only when the native library loaded in the static block. Without
        // it, no SID can be collected.
        if (!mSupportsNTAuth) {
            MSTRLog
                .logError("CDSSXMLServerSession::getWindowsNTSID",
                    "Unable to find DLL which supports NT authentication.");

            // raiseNTAuthException always throws. The "1", "2" and "3" arguments tell apart a
            // missing library, a missing entry point, and any other failure.
            raiseNTAuthException("1");
        }

        try {
            return hexify(collectThreadSID());
        } catch (UnsatisfiedLinkError e) {
            MSTRLog
                .logError("CDSSXMLServerSession::getWindowsNTSID",
                    "Unable to find entry point in DLL which supports NT authentication.");

            raiseNTAuthException("2");
        } catch (Exception e) {
            MSTRLog.logError("CDSSXMLServerSession::getWindowsNTSID",
                e.toString());

            raiseNTAuthException("3");
        }

        // Each path above either returns or throws through raiseNTAuthException.
        return "";
    }

    /**
     * The output is two uppercase hex digits per byte, so its length is twice the input length. An
     * empty array gives an empty string.
     */
    private static String hexify(byte[] buffer) {
        StringBuffer buf = new StringBuffer(2 * buffer.length);

        for (int i = 0; i < buffer.length; i++) {
            buf.append(hexify(buffer[i]));
        }

        return buf.toString();
    }

    private final static char[] digits = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    static String hexify(byte v) {
        // Masking with 0xff keeps the byte as 0-255, so negative bytes cannot index outside the
        // digits table. For example, the byte -1 becomes "FF" and 10 becomes "0A".
        int high = ((v & 0xff) / 16);
        int low = ((v & 0xff) % 16);
        char[] val = new char[2];
        val[0] = digits[high];
        val[1] = digits[low];
        return new String(val, 0, 2);
    }

    /**
     * This is provided by the library loaded in the static block. If that library lacks the entry
     * point, an UnsatisfiedLinkError is thrown here.
     */
    private native byte[] collectThreadSID();

    // Sets the current port number
    public void putPort(int port) {
        mPort = port;
    }

    // Sets the working set size.
    public void putRegularWorkingSetSize(int newSize)
        throws MSTRWebAPIException {

        // The size can change only before CreateSession has succeeded on this instance, because it
        // is sent only when the session is created.
        if (!mSessionOpen)
            mRegularWorkingSetSize = newSize;
        else {
            String msg =
                ErrorMsgLib
                    .getAndFormatString(-2147205484);

            MSTRLog.logError("IDSSXMLServerSession.putRegularWorkingSetSize",
                "0x" + Integer.toHexString(-2147205484) + ": " + msg);

            throw new MSTRWebAPIException(msg,
                -2147205484);
        }
    }

    // Sets the working set size.
    public void putSearchWorkingSetSize(int newSize)
        throws MSTRWebAPIException {

        if (!mSessionOpen)
            mSearchWorkingSetSize = newSize;
        else {
            String msg =
                ErrorMsgLib
                    .getAndFormatString(-2147205484);

            MSTRLog.logError("IDSSXMLServerSession.putSearchWorkingSetSize",
                "0x" + Integer.toHexString(-2147205484) + ": " + msg);

            throw new MSTRWebAPIException(msg,
                -2147205484);
        }
    }

    // Sets the current DNS host name.
    public void putApplicationType(int applicationType) {
        mApplicationType = applicationType;
    }

    public void setTrustToken(String trustToken) {
        mTrustToken = trustToken;
    }

    public void putServerName(String serverName) {
        mServerName = serverName;
    }

    // Sends a request string to a server.
    IDSSXMLServerResponse SendRequestToServer(String sessionID, String request)
        throws MSTRWebAPIException {

        MSTRLog
            .logTrace("IDSSXMLServerSession.SendRequestToServer",
                "function entered");

        final WebAPIPerfManager perfMgr = new WebAPIPerfManager();
        perfMgr.init("IDSSXMLServerSession.SendRequestToServer");

        try {
            // A session ID must be longer than 32 characters. The first 32 characters go into
            // session_id, and the full ID is passed to the helpers that read the server name and
            // locale.
            if (sessionID == null || sessionID.length() <= 32) {
              String[] args = new String[1];
              args[0] = sessionID;

              String msg = ErrorMsgLib.getAndFormatString(-2147206924, args);

              MSTRLog.logError("IDSSXMLServerSession.SendRequestToServer", msg);

              throw new MSTRWebAPIException(msg, -2147206924);
            }

            // Create result for storing the result of the method.
            CDSSXMLServerResponse result = null;

            // Create the command object.
            CDSSXMLCommand wrapper = new CDSSXMLCommand();
            wrapper.setPerfManager(perfMgr);

            // Allocate the message object.
            CDSSMsg msg = CDSSMsg.getInstance();

            // The header is built in a fixed order: envelope, then session with its ID, server
            // name and locale, and then the body that wraps the caller's request text.
            wrapper.Node("<?xml version = \"1.0\"?>");
            wrapper.OpenTag("soap-env:envelope");
            wrapper.Attribute("xmlns",
                "uuid:55A7A3A1-C094-11d4-BE82-00C04F22327C", false);
            wrapper.Attribute("xmlns:soap-env",
                "http://schemas.xmlsoap.org/soap/envelop/", false);
            wrapper.CloseTag();

            wrapper.OpenTag("soap-env:header");
            wrapper.CloseTag();
            wrapper.OpenTag("session");
            wrapper.CloseTag();

            wrapper.OpenTag("session_id");
            wrapper.CloseTag();
            // This cannot go out of range, because the check above guarantees more than 32
            // characters.
            wrapper.Node(sessionID.substring(0, 32));
            wrapper.CloseNode("session_id");

            wrapper.OpenTag("server_name");
            wrapper.CloseTag();
            wrapper.Node(CDSSXMLCommand.getServerNameFromSID(sessionID));
            wrapper.CloseNode("server_name");

            wrapper.OpenTag("locale");
            wrapper.CloseTag();
            wrapper.Node(CDSSXMLCommand.getLocaleFromSID(sessionID) + "");
            wrapper.CloseNode("locale");

            wrapper.CloseNode("session");
            wrapper.CloseNode("soap-env:header");

            wrapper.OpenTag("soap-env:body");
            wrapper.CloseTag();

            // Add the request.
            wrapper.Node(request);

            wrapper.CloseNode("soap-env:body");
            wrapper.CloseNode("soap-env:envelope");

          
            // Execute the command.
            wrapper.SendMsgToServer(sessionID, msg, 0);


            // Get the result code.
            int resultCode = msg.getResultCode();

            MSTRLog.logTrace("IDSSXMLServerSession.SendRequestToServer",
                "Result Code: " + resultCode);

            if (resultCode >= 0) {
                // Set the status code.
                result = new CDSSXMLServerResponse();
                result.setStatus(resultCode);

                // Unpack the return string.
                msg.MsgBegin();

                result.setXML(msg.UnPackString());
            } else {
                // Unpack the error string.
                msg.MsgBegin();

                String msString = null;
                try {
                    // When no error text can be unpacked, an empty message is used here, not the
                    // localized text for the code that the other methods use.
                    msString = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    // Ignore. No message was really returned.
                    msString = "";
                }

                MSTRLog.logError("IDSSXMLServerSession.SendRequestToServer",
                    "0x" + Integer.toHexString(resultCode) + ": "
                        + msString);

                throw new MSTRWebAPIException(msString, resultCode);
            }

            return result;
        } finally {
            MSTRLog.logTrace("IDSSXMLServerSession.SendRequestToServer",
                "function exited");
            perfMgr.finish();
        }
    }

    private void raiseNTAuthException(String msg) throws MSTRWebAPIException {
        String msgBuffer = null;
        // Every NT authentication failure uses this single code. The argument passed in only fills
        // in the formatted message.
        int errCode = -2147205087;

        String[] args = new String[1];
        args[0] = msg;

        msgBuffer = ErrorMsgLib.getAndFormatString(errCode, args);
        throw new MSTRWebAPIException(msgBuffer, errCode);
    }

	/**
	 * The flag is passed to each command that connects by server name and port (CheckVersion,
	 * CreateSession, GetProjects and GetUserProjects), and it defaults to true.
	 */
	public void putCreateNewConnection(boolean mCreateNew) {
		this.mCreateNew = mCreateNew;
	}

	public boolean getCreateNewConnection() {
		return mCreateNew;
	}
}
