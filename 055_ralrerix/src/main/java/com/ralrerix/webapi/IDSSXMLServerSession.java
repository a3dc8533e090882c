package com.ralrerix.webapi;

import java.security.Principal;
import java.util.Optional;

import org.ietf.jgss.GSSCredential;

/**
 * This is the interface for the basic interactions between the client and server.
 * The user can use this interface to perform tasks such as connecting or disconnecting from the server/license server.
 */
public interface IDSSXMLServerSession
{
	// Default values of arguments to the ServerSesion methods
	
	static final String  DEFAULT_CreateSession_login          = "";
	/**
	 * Empty login values are defaults, so a caller must supply real credentials where
	 * authentication needs them.
	 */
	static final String  DEFAULT_CreateSession_passwd         = "";
	static final String  DEFAULT_CreateSession_newPasswd      = "";
	static final String  DEFAULT_CreateSession_projectName    = "";
	/**
	 * The locale default is the number 1033.
	 */
	static final int     DEFAULT_CreateSession_locale         = 1033;
	static final String  DEFAULT_CreateSession_clientID       = "Web Server";
	static final int     DEFAULT_CreateSession_authMode        = 1;
	static final int     DEFAULT_CreateSession_sessionFlags    = 0;
					
	static final int     DEFAULT_GetProjects_flags            = 0;
	/**
	 * The close flag default is 65536, which is 0x10000, a single bit.
	 */
	static final int     DEFAULT_CloseSession_sessionFlags    = 65536;
	
	/**
	 * Working set sizes are stored on the session, and the setters can throw.
	 */
	static final int     DEFAULT_putRegularWorkingSetSize_regularWorkingSetSize = 3;
	static final int     DEFAULT_putSearchWorkingSetSize_searchWorkingSetSize   = 1;

	// Methods
	
	void ChangePassword(String login, String passwd, String newPasswd) throws MSTRWebAPIException;
	/**
	 * Both holders are filled by the call; the boolean gives the result of the check.
	 */
	boolean CheckVersion(StringWrapper serverVer, StringWrapper clientVer) throws MSTRWebAPIException;
	void CloseSession(String sessionID, int sessionFlags) throws MSTRWebAPIException;
	/**
	 * The returned string is the session state passed to every service method.
	 */
	String CreateSession(String login, String passwd, String newPasswd, String projectID, int localeID, String clientID, int authMode, int sessionFlags) throws MSTRWebAPIException;
	/**
	 * As above, with extraParams (XML) sent inside the create-session command.
	 */
	String CreateSession(String login, String passwd, String newPasswd, String projectID, int localeID, String clientID, int authMode, int sessionFlags, String extraParams) throws MSTRWebAPIException;
	IDSSXMLDatamartServer   getDatamartServer();
	IDSSXMLDocumentServer   getDocumentServer();
	IDSSXMLElementServer    getElementServer();
	IDSSXMLInbox            getInbox();
	IDSSXMLObjectServer     getObjectServer();
	int                     getPort();
	String GetProjects(int projectFlags) throws MSTRWebAPIException;
	int                     getRegularWorkingSetSize();
	IDSSXMLReportServer     getReportServer();
	IDSSXMLMDXCubeServer    getMDXCubeServer();
	IDSSXMLAppSchemaServer  getAppSchemaServer();
	/**
	 * Creates a project with the primary and supported locales given and returns its id.
	 */
	String createProject(String sessionID, String name, String description, String scriptPath, java.util.Locale primaryLocale, java.util.Locale[] supportedLocales, int flags) throws MSTRWebAPIException;
	int                     getSearchWorkingSetSize();
	String                  getServerName();
	void GetUserInfo(String sessionState, StringWrapper userID, StringWrapper userName, StringWrapper userDesc) throws MSTRWebAPIException;
	IDSSXMLUserPrivilege   GetUserPrivilege(String sessionState) throws MSTRWebAPIException;
	void putPort(int port);
	void putRegularWorkingSetSize(int regularWorkingSetSize) throws MSTRWebAPIException;
	void putSearchWorkingSetSize(int searchWorkingSetSize) throws MSTRWebAPIException;
	void putServerName(String serverName);
	/**
	 * The kind of client application the sessions are created for; sent when a session is created.
	 */
	void putApplicationType(int applicationType);
	/**
	 * The token that identifies this web server to the server as a trusted one; sent when a session
	 * is created.
	 */
	void setTrustToken(String trustToken);
	IDSSXMLScheduleServer   getScheduleServer();
	String GetUserProjects(String sessionState, String userID, int blockBegin, int blockCount) throws MSTRWebAPIException;
	/**
	 * Chooses whether a new connection is opened; it is read back through getCreateNewConnection.
	 */
	void putCreateNewConnection( boolean createNewConnection);		
	boolean getCreateNewConnection();

	/**
	 * Creates a master session, the login without a project; the id carries the port and the
	 * server's message id and return value when it gives them.
	 */
	IDSSXMLSessionId.IMasterSessionId CreateMasterSession(String clientVersion, String clientHost, boolean sendClientInfo, String login, String nickname, String passwd, String newPasswd, StringWrapper xmlLocaleSetting, boolean localesOnly, int localeID, String clientID, int authMode, int sessionFlags, String extraParams, String accessToken, String lastMessageID, Optional<String> projectID) throws MSTRWebAPIException;
	/**
	 * Opens a session for a project (id or name) on a master session and registers it with
	 * ACMSessionIdResolver, so that the master session id with the project id resolves to it.
	 */
	IDSSXMLSessionId CreateProjectSession(IDSSXMLSessionId.IMasterSessionId masterSessionId, String project, Optional<StringWrapper> xmlLocaleSetting) throws MSTRWebAPIException;
	IDSSXMLSessionId.IMasterSessionId duplicateMasterSession(IDSSXMLSessionId.IMasterSessionId masterSessionId, Optional<Integer> maxAge) throws MSTRWebAPIException;
	/**
	 * CreateSession with the regional settings as XML, replaced by the resolved settings; with
	 * localesOnly only the settings are resolved and null is returned.
	 */
	String CreateSessionEx(String login, String passwd, String newPasswd, String projectID, StringWrapper xmlLocaleSetting, boolean localesOnly, String clientID, int authMode, int sessionFlags) throws MSTRWebAPIException;
	String CreateSessionEx(String nickname, String login, String passwd, String newPasswd, String projectID, StringWrapper xmlLocaleSetting, boolean localesOnly, String clientID, int authMode, int sessionFlags, String extraParams, String accessToken) throws MSTRWebAPIException;
	void setUserPrincipal(Principal userPrincipal);
	void setGSSCredential(GSSCredential credential);
	void setLDAPDistinguishedName(String distinguishedName);
	void setSessionKey(String sessionKey);
	String GetWebAPIVersion();
	/**
	 * Sends an XML command the caller built whole and returns the answer's string.
	 */
	String sendXMLCommand(String xmlCommand, String sessionID, IntWrapper status, StringWrapper info) throws MSTRWebAPIException;
	String sendXMLCommand(String xmlCommand, String sessionID, Object binaryData, long binaryLength, IntWrapper status, StringWrapper info) throws MSTRWebAPIException;
	String sendXMLCommand(String xmlCommand, String sessionID, Object binaryData, long binaryLength, int requestType, IntWrapper status, StringWrapper info) throws MSTRWebAPIException;
	byte[] sendBinaryXMLCommand(String xmlCommand, String sessionID, Object binaryData, long binaryLength, IntWrapper status, StringWrapper info) throws MSTRWebAPIException;
	IDSSXMLServerAdmin getServerAdmin();
	IDSSXMLConfigServer getConfigServer();
	IDSSXMLSubscriptionServer getSubscriptionServer();
	IDSSXMLClusterAdmin getClusterAdmin();
	IDSSXMLPerfCounterServer getPerfCounterServer(String sessionID, String nodeName) throws MSTRWebAPIException;
	IDSSXMLOneTierServer getOneTieeServer();
	IDSSXMLUserProjectPrivilege GetUserAllPrivilege(String sessionID, String projectID, boolean allProjects) throws MSTRWebAPIException;

	/**
	 * Whether a command whose node does not answer may be sent to another node of the cluster.
	 * Commands go to the node of their session, so neither asks for more than that.
	 */
	enum FAILOVER {
		ATTEMPT_FAILOVER, DO_NOT_ATTEMPT_FAILOVER
	}

	String sendXMLCommand(String xmlCommand, String sessionID, Object binaryData, long binaryLength, IntWrapper status, StringWrapper info, FAILOVER failover) throws MSTRWebAPIException;
	String sendXMLCommand(String xmlCommand, String sessionID, Object binaryData, long binaryLength, int requestType, IntWrapper status, StringWrapper info, FAILOVER failover) throws MSTRWebAPIException;
	/**
	 * The privileges of the user as an XML document.
	 */
	String GetUserPrivilegeXML(String sessionID) throws MSTRWebAPIException;
	/**
	 * Registers this web server as a trusted one, with the secret given; returns the trust token.
	 */
	String RegisterTrustedWebServer(String sessionID, String secret) throws MSTRWebAPIException;
	void removeTrustedWebServer(String sessionID, String trustID, String secret, boolean removeTree) throws MSTRWebAPIException;
	void modifySession(String sessionID, int sessionFlags, int regularWorkingSetSize, int searchWorkingSetSize) throws MSTRWebAPIException;
	/**
	 * The licensing information as XML; licenseType gets the type of the server's license.
	 */
	String GetLicensingInfo(String sessionID, int flags, IntWrapper licenseType) throws MSTRWebAPIException;
	void deleteProject(String sessionID, String projectID) throws MSTRWebAPIException;
	String GetProjectLocales(String sessionID, String projectID) throws MSTRWebAPIException;
	String GetUserProjectsInCluster(String sessionID, int projectFlags, String localeXML) throws MSTRWebAPIException;
	/**
	 * The members below need no session; they are asked of any node of the server's cluster.
	 */
	String GetProjectsInCluster(int projectFlags) throws MSTRWebAPIException;
	String GetProjectsInCluster(String localeXML, int projectFlags) throws MSTRWebAPIException;
	String GetUserProjectsInCluster(String login, String passwd, int authMode, int projectFlags, String localeXML) throws MSTRWebAPIException;
	String GetProjectLocales(String projectID) throws MSTRWebAPIException;
	String GetServerLocales() throws MSTRWebAPIException;
	String GetServerSettings() throws MSTRWebAPIException;
}
