/*
 * Connects or disconnects the web server's cluster admin to an Intelligence Server named by
 * request parameters. processRequest checks the required server, port and action parameters, then
 * calls the static connectServer or disConnectServer, turning any WebException into a
 * TaskException that carries its localized message. connectServer fills an empty port and the pool
 * size from system default preferences and upper-cases the server name before calling
 * WebClusterAdmin.connect, and disConnectServer upper-cases the name the same way. Helpers also
 * build a parameter map and locate a per-server token file under a configured folder.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.beans.AdminServersHelper;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebServerAdminTask extends AbstractAppTask
{
    /**
     * Locale id that processRequest passes to connectServer, where it only picks the language of
     * the connection-failure message.
     */
    private static final int LOCALE_ID = 1033;

    private static final String TASK_DESC = "This will connect/disconnect RalreRix web server to Intelligence server) and setup/delete trust relationship with Intelligence server.";

    protected static final String PARAM_NAME_SERVER = "server";

    protected static final String PARAM_NAME_PORT = "port";

    protected static final String PARAM_NAME_ACTION = "action";

    protected static final String PARAM_NAME_U = "username";

    protected static final String PARAM_NAME_P = "password";

    protected static final String PARAM_NAME_AUTHMODE = "authmode";

    protected static final String PARAM_NAME_WEBAPP = "webapp";

    private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.WebServerAdminTask";

    /**
     * Registered at construction as required with an empty default; processRequest runs
     * checkForRequiredParameters against these registrations before reading the values.
     */
    private TaskParameterMetadata serverTaskParam = addParameterMetadata(PARAM_NAME_SERVER, "The machine name (or IP) of the RalreRix Intelligence Server.", true, "");

    private TaskParameterMetadata portTaskParam = addParameterMetadata(PARAM_NAME_PORT, "The RalreRix Intelligence Server Port number", true, "");

    /**
     * Only CONNECT and DISCONNECT, compared ignoring case, lead to any work in processRequest; any
     * other value falls through, and the task returns without writing to the output.
     */
    private TaskParameterMetadata actionTaskParam = addParameterMetadata(PARAM_NAME_ACTION,
	    "The admin task. 1. CONNECT(connect RalreRix web server to Intelligence server), 2. DISCONNECT(disconnect RalreRix web server to Intelligence server), 3. SETUP_TR(setup trust relationship with Intelligence server), 4. DEL_TR(delete trust relationship with Intelligence server).",
	    true, "");

    public final static String ACTION_CONNECT = "CONNECT";
    public final static String ACTION_DISCONNECT = "DISCONNECT";

    /**
     * Keys used by getParas; their strings are the same as the PARAM_NAME_ constants registered as
     * parameter metadata above.
     */
    public final static String TASK_PARA_SERVER = "server";
    public final static String TASK_PARA_PORT = "port";
    public final static String TASK_PARA_ACTION = "action";
    public final static String TASK_PARA_U = "username";
    public final static String TASK_PARA_P = "password";
    public final static String TASK_PARA_AUTHMODE = "authmode";
    public final static String TASK_PARA_WEBAPP = "webapp";

    public static final String TASK_ID = "webServerAdmin";
    public static final String ROOT_NAME = "servers";
    public static final String NODE_NAME = "server";
    public static final String SERVER_ID = "id";
    public static final String SERVER_NAME = "name";
    public static final String SERVER_PORT = "port";
    public static final String SERVER_CONNECTED = "connected";
    public static final String SERVER_TOKEN = "tr";
    public static final String SERVER_ERR_MSG = "errorMsg";

    public WebServerAdminTask()
    {
	super(TASK_DESC);
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output)
	    throws TaskException
    {

	if (Log.logger.isLoggable(Level.FINE))
	{
	    Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
	}

	RequestKeys allRequestKeys = context.getRequestKeys();

	// Checked before any value is read, against the parameters registered as required above.
	this.checkForRequiredParameters(allRequestKeys);

	String _server = serverTaskParam.getValue(allRequestKeys);
	String _port = portTaskParam.getValue(allRequestKeys);
	String _action = actionTaskParam.getValue(allRequestKeys);

	// Matching ignores case, so "connect" and "Connect" both select the connect branch.
	if (StringUtils.isEqualIgnoreCase(ACTION_CONNECT, _action))
	{
	    try
	    {
		WebServerAdminTask.connectServer(_server, _port, WebServerAdminTask.LOCALE_ID);
	    }
	    catch (WebException e)
	    {
		// Only the localized message is kept; the WebException is not attached as a cause of the
		// TaskException.
		throw new TaskException(e.getLocalizedMessage());
	    }
	}
	else if (StringUtils.isEqualIgnoreCase(ACTION_DISCONNECT, _action))
	{
	    try
	    {
		WebServerAdminTask.disConnectServer(_server);
	    }
	    catch (WebException e)
	    {
		throw new TaskException(e.getLocalizedMessage());
	    }
	}

	if (Log.logger.isLoggable(Level.FINE))
	{
	    Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
	}

    }

    /**
     * Preference, port and pool-size errors are logged and rethrown as WebAppException, while a
     * failed connect is rethrown without logging, using a message in the locale derived from
     * localeID.
     */
    public static void connectServer(String iServerName,
	    String sPortNumberFromClient, int localeID) throws WebException
    {
	if (Log.logger.isLoggable(Level.FINEST))
	{
	    Log.logger.entering(CLASSNAME, "internalConnectServer",
		    new Object[] { iServerName });
	}
	int max_pool = 0;

	try
	{
	    int nLCID = 0;
	    int flags = 0;
	    Preferences prefs = null;
	    String nMaxPool = null;

	    try
	    {
		// System default preferences supply both the fallback port and the pool size, so a failure
		// here ends the call before the server name is checked.
		prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
	    }
	    catch (PreferencesException e)
	    {
		WebException webException = new WebAppException(
			"Exception caught when retrieving preferences: "
				+ e.getLocalizedMessage(), e);
		Log.logger.logp(Level.WARNING, CLASSNAME,
			"internalConnectServer", "("
				+ webException.getErrorCode() + ") "
				+ webException.getMessage(), e);
		throw webException;
	    }

	    AdminServersHelper.checkIServerName(iServerName);

	    // Locale.ENGLISH keeps the upper-casing independent of the default locale, and
	    // disConnectServer applies the same conversion, so both pass the same form of the name to
	    // the cluster admin.
	    iServerName = iServerName.toUpperCase(Locale.ENGLISH);

	    // We now have to get the port number, as a number. If the string
	    // was
	    // empty upstairs, we need to replace it with the default port
	    // number.
	    int nPortNumber = 0;
	    try
	    {
		// Example: an empty port such as "" is replaced by the "port" preference, say "34952",
		// which parses to 34952; a client value of "abc" or a null string makes parseInt throw
		// NumberFormatException, reported as an invalid port number.
		if (StringUtils.isEmpty(sPortNumberFromClient))
		{
		    sPortNumberFromClient = prefs.getValue("port");
		}
		nPortNumber = Integer.parseInt(sPortNumberFromClient);
	    }
	    catch (NumberFormatException e)
	    {
		@SuppressWarnings("null")
		WebException webException = new WebAppException(
			"Invalid port number: " + sPortNumberFromClient, e);
		Log.logger.logp(Level.SEVERE, CLASSNAME,
			"internalConnectServer", "("
				+ webException.getErrorCode() + ") "
				+ webException.getMessage(), e);
		throw webException;
	    }

	    try
	    {
		// The pool size has no client override; a non-numeric or null preference value fails the
		// whole connect.
		nMaxPool = prefs.getValue("max_pool");
		max_pool = Integer.parseInt(nMaxPool);
	    }
	    catch (NumberFormatException e)
	    {
		@SuppressWarnings("null")
		WebException webException = new WebAppException(
			"Invalid max. pool size: " + nMaxPool, e);
		Log.logger.logp(Level.SEVERE, CLASSNAME,
			"internalConnectServer", "("
				+ webException.getErrorCode() + ") "
				+ webException.getMessage(), e);
		throw webException;
	    }

	    // --------------------------------------------------------|
	    // Connect to servers. |
	    // --------------------------------------------------------|
	    WebClusterAdmin clusterAdmin = WebObjectsFactory.getInstance()
		    .getClusterAdmin();

	    try
	    {
		// flags stays 0, so connect always receives no flags along with the parsed port and pool
		// size.
		clusterAdmin.connect(iServerName, nPortNumber, flags, max_pool);
	    }
	    catch (WebObjectsException e)
	    {
		WebException webException = null;

		// The server name prefixes a message looked up by id in the locale derived from localeID;
		// the WebObjectsException is not chained.
		java.util.Locale locale = ErrorMsgLib
			.convertLCIDToJavaLocale(localeID);
		// message id for "could not connect"
		webException = new WebAppException(iServerName
			+ ": "
			+ ErrorMsgLib.getAndFormatString(locale,
				-2147207419));
		throw webException;
	    }
	}
	finally
	{
	    // The finally block runs on success and on every thrown exception, so the FINEST exit
	    // trace follows each entry trace.
	    if (Log.logger.isLoggable(Level.FINEST))
	    {
		Log.logger.exiting(CLASSNAME,
			"connectServerWithoutUpdateProperties");
	    }
	}
    }

    /**
     * Synchronized on the class, so concurrent disconnect calls run one at a time; a null name
     * throws NullPointerException at toUpperCase before the cluster admin is reached.
     */
    public static synchronized void disConnectServer(String iServerName)
	    throws WebException
    {
	if (Log.logger.isLoggable(Level.FINEST))
	{
	    Log.logger.entering(CLASSNAME, "disConnectServer",
		    new Object[] { iServerName });
	}
	try
	{
	    WebObjectsFactory.getInstance().getClusterAdmin().disconnect(
		    iServerName.toUpperCase(Locale.ENGLISH));
	}
	finally
	{
	    if (Log.logger.isLoggable(Level.FINEST))
	    {
		Log.logger.exiting(CLASSNAME, "disConnectServer");
	    }
	}

    }

    /**
     * Builds a map of all seven task parameters under their TASK_PARA_ names; null arguments are
     * stored as null values, which HashMap allows.
     */
    protected static Map<String, String> getParas(String server, String port,
	    String action, String username, String password, String authmode,
	    String webapp)
    {
	Map<String, String> res = new HashMap<String, String>();

	res.put(TASK_PARA_SERVER, server);
	res.put(TASK_PARA_PORT, port);
	res.put(TASK_PARA_ACTION, action);
	res.put(TASK_PARA_U, username);
	res.put(TASK_PARA_P, password);
	res.put(TASK_PARA_AUTHMODE, authmode);
	res.put(TASK_PARA_WEBAPP, webapp);

	return res;
    }

    /**
     * True only when the file from getTokenFile is present on disk; the token's content is not
     * read.
     */
    public boolean isTokenExists(AppContext ac, String dssServerName)
    {
	File source = getTokenFile(ac, dssServerName);

	if (source.exists())
	{
	    return true;
	}

	return false;
    }

    public File getTokenFile(AppContext ac, String dssServerName)
    {
	// The configured location is joined by plain concatenation, so it must end with a path
	// separator: with "conf/" and server "SRV1" the path becomes "conf/SRV1.token" before
	// getRealPath maps it to a file system path.
	String filePath = (String) ac.getConfigParameter("serverConfigFilesDefaultLocation");

	filePath += dssServerName + ".token";
	filePath = ac.getRealPath(filePath);

	File source = new File(filePath);

	return source;
    }
}
