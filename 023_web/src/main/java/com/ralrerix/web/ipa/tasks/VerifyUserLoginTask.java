/*
 * Verifies a user's credentials against every Intelligence Server named in "serverNames". The port
 * string is parsed, and the SystemStub resolves each whitespace-separated address to a node. A
 * remote executor is then created for that node with the given username, password, auth mode and
 * port. Each executor is registered with a Cleaner under "release", and the finally block cleans
 * them up whether the loop completes or fails part way. An empty username, or any
 * DiagnosticException or IPAException, ends the request with a TaskException. On success nothing
 * is written to the output.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mautils.utilities.cleaner.Cleaner;
import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.ipa.IPAException;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.ArrayList;
import java.util.List;

public class VerifyUserLoginTask extends AbstractAppTask
{
	private static final String TASK_DESC = "This will verify login details";

	protected static final String PARAM_NAME_USERNAME = "username";

	protected static final String PARAM_NAME_PASSWORD = "password";

	protected static final String PARAM_NAME_AUTHMODE = "authMode";

	protected static final String PARAM_NAME_SERVERNAMES = "serverNames";

	protected static final String PARAM_NAME_PORT = "port";

	private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.VerifyUserLoginTask";

	private TaskParameterMetadata mUsernameTaskParam;

	private TaskParameterMetadata mPasswordTaskParam;

	private TaskParameterMetadata mAuthModeTaskParam;

	private TaskParameterMetadata mIServerNamesTaskParam;

	private TaskParameterMetadata mPortTaskParam;

	public VerifyUserLoginTask()
	{
		super(TASK_DESC);

		mUsernameTaskParam = addParameterMetadata(PARAM_NAME_USERNAME, "JSon List of IServerNames", true, "", "simplestring", null);
		mPasswordTaskParam = addParameterMetadata(PARAM_NAME_PASSWORD, "JSon List of IServerNames", true, "", "simplestring", null);
		// Registered with the int type so that getIntValue can read it.
		mAuthModeTaskParam = addParameterMetadata(PARAM_NAME_AUTHMODE, "JSon List of IServerNames", true, "", "int", null);
		mIServerNamesTaskParam = addParameterMetadata(PARAM_NAME_SERVERNAMES, "JSon List of IServerNames", true, "", "simplestring", null);
		mPortTaskParam = addParameterMetadata(PARAM_NAME_PORT, "Port number string", true, "", "simplestring", null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrerix.web.app.tasks.AbstractAppTask#processRequest(com.ralrerix.web.tasks.TaskRequestContext,
	 * com.ralrerix.web.tasks.TaskOutput)
	 */
	@Override
	public void processRequest(TaskRequestContext info, TaskOutput output) throws TaskException
	{
		if( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, CLASSNAME, "handleRequest", "ENTRY");

		RequestKeys requestKeys = info.getRequestKeys();
		checkForRequiredParameters(requestKeys);
		
		// The cast assumes the context is an AppTaskRequestContext. The session supplies both the
		// stub and the locale for each executor.
		IPASessionManager sessionManager = new IPASessionManager(((AppTaskRequestContext) info).getAppContext());
		
		// Retrive the parameters
		String userName = mUsernameTaskParam.getValue(requestKeys);
		String password = mPasswordTaskParam.getValue(requestKeys);
		int authMode = mAuthModeTaskParam.getIntValue(requestKeys);
		String iServersStrValue = mIServerNamesTaskParam.getValue(requestKeys);
		String mPortStr = mPortTaskParam.getValue(requestKeys);
		// Created before the try block so that the finally block can always clean up any executors
		// already added.
		Cleaner mcdCleaner = new Cleaner();
		try
		{
			// A non-numeric port throws NumberFormatException, which neither catch block handles.
			// The finally block still runs.
			int port = Integer.parseInt(mPortStr);
			SystemStub mSystemStub = MHAAdmin.getInstance().getSystemStub(sessionManager);

			// Null only for a null or empty username. The password is not checked here.
			LoginInfo mLoginInfo = extractLoginFromString(userName, password, authMode);
			if( mLoginInfo == null )
			{
				throw new TaskException("Incorrect Login Information Provided");
			}
			// An empty list skips the loop, so the request succeeds without contacting any server.
			List<String> ipaServersList = extractIServersFromString(iServersStrValue);
			String mNodeName;
			for( String IPAServerAddress : ipaServersList )
			{
				// Get the node name
				mNodeName = mSystemStub.ResolveNodeFromAddress(IPAServerAddress);
				// Verify Login and add the executor to the cleaner
				mcdCleaner.Add(MHAAdmin.createRemoteExecutor(mLoginInfo.mUsername, mLoginInfo.mPassword, mNodeName, port,
						mLoginInfo.mAuthMode, sessionManager.getLocale(), false), "release");
			}
		}
		catch( DiagnosticException e )
		{
			throw new TaskException(e.getMessage());
		}
		catch( IPAException e )
		{
			throw new TaskException(e.getMessage());
		} finally {
			// Cleans every executor registered so far, on success and on every exception path.
			mcdCleaner.Clean();
		}
	}

	// Helper functions
	private List<String> extractIServersFromString(String ipaServersStr)
	{
		List<String> ipaServersList = new ArrayList<String>();
		// Null or empty input gives an empty list. Otherwise each whitespace-separated token
		// becomes one address.
		if( ipaServersStr != null && ! ipaServersStr.isEmpty() )
		{
			for( String serverDetailStr : ipaServersStr.split("\\s+") ) // Splitting the servers by white space
			{
				ipaServersList.add(serverDetailStr);
			}
		}
		return ipaServersList;
	}

	private LoginInfo extractLoginFromString(String userName, String password, int authMode)
	{
		LoginInfo mLoginInfo = null;
		// A null or empty username makes the method return null, which processRequest rejects.
		if( userName != null && ! userName.isEmpty() )
		{
			mLoginInfo = new LoginInfo(userName, password, authMode);
		}
		return mLoginInfo;
	}

	// Helper Classes
	private class LoginInfo
	{
		String mUsername;

		String mPassword;

		int mAuthMode;

		public LoginInfo(String mUname, String mPaswd, int mAuth)
		{
			mUsername = mUname;
			mPassword = mPaswd;
			mAuthMode = mAuth;
		}
	}
}
