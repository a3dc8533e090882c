package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;

/**
 * Default implementation: it accepts every request, supplies no session of its own and leaves URLs
 * to the caller by returning null. Subclasses override only what they need.
 */
public abstract class AbstractExternalSecurity implements ExternalSecurity {
	/**
	 * The session manager of the request being served, handed over by the manager itself each time
	 * it looks up the external security; subclasses read it to reach the user's sessions.
	 */
	protected WebAppSessionManager appSessionManager;

	public void setAppSessionManager(WebAppSessionManager appSessionManager) {
		this.appSessionManager = appSessionManager;
	}

	/**
	 * @see com.ralrerix.web.app.ExternalSecurity#handlesAuthenticationRequest(com.ralrerix.web.beans.RequestKeys,
	 *      com.ralrerix.web.platform.ContainerServices, int)
	 */
	public int handlesAuthenticationRequest(RequestKeys requestKeys, ContainerServices containerServices, int webMode) {
		return 1;
	}

	/**
	 * @see com.ralrerix.web.app.ExternalSecurity#getWebIServerSession(com.ralrerix.web.beans.RequestKeys,
	 *      com.ralrerix.web.platform.ContainerServices)
	 */
	public WebIServerSession getWebIServerSession(
		RequestKeys requestKeys,
		ContainerServices containerServices) {
		return null;
	}

	/**
	 * The provider that sets up sessions for the web login mode. Mode 1 (the identity provider
	 * token login) puts the token of the request's FbToken parameter on the session as its access
	 * token, which the session sends when it connects.
	 *
	 * @throws IllegalArgumentException for a mode no provider serves
	 */
	public WebLoginProvider getWebLoginProvider(int webLoginMode) {
		if (webLoginMode == 1) {
			return (session, requestKeys, containerServices) ->
				session.setAccessToken(requestKeys.getValue(EnumWebParameters.WebParameterLoginFacebookToken));
		}
		throw new IllegalArgumentException("No provider for the web login mode " + webLoginMode + ".");
	}

	public String getCustomLoginURL(String loggedInUser, String projectId, int logMethod, String locale) {
		return null;
	}

	/**
	 * @see com.ralrerix.web.app.ExternalSecurity#isRequestAuthorized(com.ralrerix.web.beans.RequestKeys,
	 *      com.ralrerix.web.platform.ContainerServices,
	 *      com.ralrerix.web.objects.WebIServerSession)
	 */
	public boolean isRequestAuthorized(
		RequestKeys requestKeys,
		ContainerServices containerServices,
		WebIServerSession iServerSession) {
		return true;
	}

	/**
	 * @see com.ralrerix.web.app.ExternalSecurity#processMSTRLoginForm(com.ralrerix.web.beans.RequestKeys,
	 *      com.ralrerix.web.platform.ContainerServices,
	 *      com.ralrerix.web.app.LoginForm, int)
	 */
	public boolean processMSTRLoginForm(
		RequestKeys requestKeys,
		ContainerServices containerServices,
		LoginForm loginForm,
		int webMode) {
		// The login form is always marked as processed, and the method reports success.
		loginForm.setFormStatus(true);

		return true;
	}

	/**
	 * @see com.ralrerix.web.app.ExternalSecurity#getFailureURL(int,
	 *      com.ralrerix.web.platform.ContainerServices)
	 */
	public String getFailureURL(int errorCode, ContainerServices containerServices) {
		return null;
	}

	/**
	 * @see com.ralrerix.web.app.ExternalSecurity#closeSessionOnLogout(com.ralrerix.web.beans.RequestKeys,
	 *      com.ralrerix.web.platform.ContainerServices,
	 *      com.ralrerix.web.objects.WebIServerSession)
	 */
	public boolean closeSessionOnLogout(
		RequestKeys requestKeys,
		ContainerServices containerServices,
		WebIServerSession iServerSession) {
		return true;
	}

	/**
	 * @see com.ralrerix.web.app.ExternalSecurity#canReconnectSession(
	 *      com.ralrerix.web.platform.ContainerServices,
	 *      com.ralrerix.web.objects.WebIServerSession, int)
	 */
	public boolean canReconnectSession(
		ContainerServices containerServices,
		WebIServerSession iServerSession,
		int errorCode) {
		return true;
	}

	protected String getServer(RequestKeys requestKeys) {
		String strServer = requestKeys.getValue("Server");

		if (StringUtils.isEmpty(strServer)) {
			// When "Server" is absent, the first field of the combined "mstrWeb" value is used.
			// Project is field 1 and port is field 2.
			return getValueFromCombinedKey(requestKeys.getValue("mstrWeb"), 0);
		}

		return strServer;
	}

	protected String getProject(RequestKeys requestKeys) {
		String strProj = requestKeys.getValue("Project");

		if (StringUtils.isEmpty(strProj)) {
			return getValueFromCombinedKey(requestKeys.getValue("mstrWeb"), 1);
		}

		return strProj;
	}

	protected int getPort(RequestKeys requestKeys) {
		String strPort = requestKeys.getValue("Port");

		int nPort = 0;

		// An empty "Port" falls back to the combined key. A value that cannot be parsed, or is
		// absent in both places, yields port 0.
		if (StringUtils.isEmpty(strPort)) {
			strPort = getValueFromCombinedKey(requestKeys.getValue("mstrWeb"), 2);
		}

		if (StringUtils.isNotEmpty(strPort)) {
			try {
				nPort = Integer.parseInt(strPort);
			} catch (Exception ex) {
				nPort = 0;
			}
		}

		return nPort;
	}

	/**
	 * Reads the first token of key, tokenizes it again, skips offset entries and returns the next
	 * one. An empty key or empty first token returns "".
	 */
	private String getValueFromCombinedKey(String key, int offset) {
		String value = "";

		if (StringUtils.isNotEmpty(key)) {
			FlatStateTokenizer fst = new FlatStateTokenizer(key);
			java.lang.String strpart = fst.nextStr();

			if (StringUtils.isNotEmpty(strpart)) {
				fst = new FlatStateTokenizer(strpart);

				for (int i = 0; i < offset; i++) {
					fst.nextStr();
				}

				value = fst.nextStr();
			}
		}

		return value;
	}

}
