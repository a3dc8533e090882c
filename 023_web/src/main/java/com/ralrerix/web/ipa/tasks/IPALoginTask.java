/*
 * Logs the user into topology environments with credentials from the request and reports the
 * environments whose login failed. processRequest reads uid, pwd, the integer authmode and an
 * optional envid, builds SessionProperties from them and calls loginAllEnvironments, timing that
 * call. Afterwards it reads the session manager's map from environment id to exception and writes
 * one IPAEnvironmentLoginMsg block for each entry that holds an exception. The total request time
 * is logged at INFO when it finishes.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.IServerSessionFactory;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Iterator;
import java.util.Map;

/**
 * <code>IPALoginTask</code> logs into the DSSServer
 * 
 */
public class IPALoginTask extends AbstractAppTask 
{

	private static final String TASK_DESC = "This will setup connections with DSSServer and save all of the sessions into web browser";
	protected static final String PARAM_NAME_PASSWORD = "pwd";
	protected static final String PARAM_NAME_LOGIN = "uid";
	protected static final String PARAM_NAME_AUTHMODE = "authmode";
	protected static final String PARAM_NAME_ENVIRONMENT = "envid";
	private static final String CLASSNAME = " com.ralrerix.web.tasks.IPALoginTask";
	private static final String BLK_ENVLOGINMSGS = "IPAEnvironmentLoginMsgs";
	private static final String PROP_ENVLOGIN_MSGS = "envLoginMsgs";
	private static final String BLK_ENVLOGINMSG = "IPAEnvironmentLoginMsg";
	private static final String PROP_ENV_ID = "id";
	private static final String PROP_ENVLOGIN_MSG = "msg";
	/**
	 * The uid, pwd and authmode parameters are required; envid is registered with false and may be
	 * absent.
	 */
	private TaskParameterMetadata mLoginTaskParam;
	private TaskParameterMetadata mPasswordTaskParam;
	private TaskParameterMetadata mAuthmodeTaskParam;
	private TaskParameterMetadata mEnvidTaskParam;

	public IPALoginTask() {
		super(TASK_DESC);
		mLoginTaskParam = addParameterMetadata(PARAM_NAME_LOGIN,
				"The User ID of the RalreRix User to use.", true, "",
				"simplestring", null);
		mPasswordTaskParam = addParameterMetadata(PARAM_NAME_PASSWORD,
				"The password for the specified RalreRix user.", true, "",
				"simplestring", null);
		mAuthmodeTaskParam = addParameterMetadata(PARAM_NAME_AUTHMODE,
				"The authentication mode for the specified RalreRix user.",
				true, "", "int", null);
		mEnvidTaskParam = addParameterMetadata(PARAM_NAME_ENVIRONMENT,
				"The environment ID in the topology.", false, "",
				"simplestring", null);
	}

	public void processRequest(TaskRequestContext parTaskRequestContext,
			TaskOutput parTaskOutput) throws TaskException {
		long lStartTime = System.currentTimeMillis();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
		AppContext lAppContext;
        IPASessionManager lSessionManager;
		RequestKeys lRequestKeys;
		String lEnvId;
		IServerSessionFactory.SessionProperties lLoginInfo;

		
		lRequestKeys = parTaskRequestContext.getRequestKeys();
		checkForRequiredParameters(lRequestKeys);
		String lLogin = mLoginTaskParam.getValue(lRequestKeys);
		String lPassword = mPasswordTaskParam.getValue(lRequestKeys);
		// authmode is registered with type int and read through getIntValue, not as a string.
		int lAuthmode = mAuthmodeTaskParam.getIntValue(lRequestKeys);
		lEnvId = mEnvidTaskParam.getValue(lRequestKeys);
 		lAppContext = ((AppTaskRequestContext) parTaskRequestContext).getAppContext();
        // Built from the request context itself, while the other tasks here build it from the
        // AppContext.
        lSessionManager = new IPASessionManager((AppTaskRequestContext) parTaskRequestContext);

		/* Build the login info from the request parameters. */
		lLoginInfo = new IServerSessionFactory.SessionProperties();
		lLoginInfo.setLogin(lLogin);
		lLoginInfo.setPassword(lPassword);
		lLoginInfo.setAuthMode(lAuthmode);
		// The session flags are passed as a string, not as a number.
		lLoginInfo.setSessionFlagsStr("512");
		// The browser locale id must parse as an integer; otherwise NumberFormatException is
		// thrown here, before any login and outside the try.
		lLoginInfo.setDisplayLocaleID(Integer.parseInt(lAppContext.getBrowserLocaleId()));
		try {
			/* Log in to the environments and record how long it took */
			long exceptTime = System.currentTimeMillis();
			lSessionManager.loginAllEnvironments(lEnvId, lLoginInfo, true);
			long usedTime = System.currentTimeMillis() - exceptTime;
			IPAUtils.getLogger().logp(Level.INFO, "IPALoginTask",
					"lSessionManager.setConnectionToEnvironmentList(lLogin,lPassword);",
					"clouidom login:" + usedTime + " miliseconds");
		} catch (MSTRCheckedException e) {
			// Only MSTRCheckedException is converted, to TaskInternalException with code 1;
			// unchecked exceptions propagate unchanged.
			throw new TaskInternalException(1, e.getLocalizedMessage());
		}

		// Read after the login call, which is expected to have filled it; keys are cast to String
		// and values to WebAppException.
		Map lLoginMsgs = lSessionManager.getEnvsLoginMsgs();
		Block lRootBlock = parTaskRequestContext.getRootBlock(
				BLK_ENVLOGINMSGS, parTaskOutput.getPrimaryContent(true));
		BlockList lMsgList = BlockFactory.getInstance().newBlockList();
		lRootBlock.getProperty(PROP_ENVLOGIN_MSGS).setValue(lMsgList);
		for (Iterator iterator = lLoginMsgs.keySet().iterator(); iterator
				.hasNext();) {
			try {
				String lEnvId2 = (String) iterator.next();
				WebAppException lException = (WebAppException) lLoginMsgs
						.get(lEnvId2);
				// Entries whose exception StringUtils.isEmpty reports as empty produce no block,
				// so only failed environments are listed.
				if (!((StringUtils.isEmpty(lException)))) {
					Block lMsgBlk = BlockFactory.getInstance().newBlock(
							BLK_ENVLOGINMSG);
					// The block is added before its properties are set; if the lookup below
					// throws, the whole task fails anyway.
					lMsgList.add(lMsgBlk);
					// The id written is the one from the wrapper's environment for this key, so
					// the lookup must succeed for every failed environment.
					lMsgBlk.getProperty(PROP_ENV_ID).setValue(
							IPAEnvironmentWrapper.getInstance()
									.getEnvironment(lEnvId2).getId());
					lMsgBlk.getProperty(PROP_ENVLOGIN_MSG).setValue(
							lException.getLocalizedMessage());
				}
			} catch (Exception e) {
				// Any failure aborts the task with code 1, and messages for entries not yet
				// visited are not written.
				throw new TaskInternalException(1, e.getLocalizedMessage());
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");

		// Elapsed time from method entry, logged after the response has been built.
		long lExceptTime = System.currentTimeMillis() - lStartTime;
		IPAUtils.getLogger().logp(Level.INFO, "IPALoginTask",
				"processRequest complete",
				"clouidom login:" + lExceptTime + " miliseconds");
	}
}
