/*
 * Declares the string names of request parameters and session-state keys that the web layer reads
 * and writes. The interface holds constants only and has no methods.
 */
package com.ralrerix.web.app;

/**
 * Names of web request parameters.
 */
public interface EnumWebParameters {

	/**
	 * Each constant's value, not its Java name, is the key that appears in the request.
	 */
	public static final String WebParameterPage = "pg";

	public static final String WebParameterLogin = "login";
	public static final String WebParameterLoginUser = "Uid";
	public static final String WebParameterLoginP = "Pwd";
	public static final String WebParameterLoginNewP = "newPwd";
	public static final String WebParameterLoginCheckP = "checkPwd";
	public static final String WebParameterLoginServerName = "Server";
	public static final String WebParameterLoginServerAlias = "ServerAlias";
	public static final String WebParameterLoginProjectName = "Project";
	public static final String WebParameterLoginAuthenticationMode = "ConnMode";
	public static final String WebParameterLoginPort = "Port";
	/**
	 * Deprecated, so new code should not read or send "locale". The four locale-ID parameters
	 * below each carry their own key.
	 */
	@Deprecated
	public static final String WebParameterLoginLocale = "locale";
	public static final String WebParameterLoginSaveP = "savePwd";
	public static final String WebParameterLoginKey = "key";
	public static final String WebParameterLoginSessionFlags = "sessionFlags";
	public static final String WebParameterLoginLoginMode = "LoginMode";
	public static final String WebParameterLoginFacebookToken = "FbToken";

	/**
	 * Deprecated like the locale parameter above.
	 */
	@Deprecated
	public static final String WebParameterFolderViewMode = "folderViewMode";

	public static final String WebParameterXml = "xml";
	public static final String WebParameterDebugUser = "debug";
	public static final String WebParameterSessionKey = "sessionKey";

	/**
	 * These two keys are for session-manager state and are not login fields.
	 */
	public static final String WebSessionManagerState = "mstrSmgr";
	public static final String WebUserSessionManagerState = "usrSmgr";
	public static final String WebParameterReuseSession = "ru";

	public static final String WebParameterPortletID = "mstrwid";
	public static final String WebParameterApplicationType = "at";

	/**
	 * Display, number, metadata and warehouse locales each have their own key, so a request can
	 * set them independently.
	 */
	public static final String WebParameterDisplayLocaleID = "dslid";
	public static final String WebParameterNumberLocaleID = "nlid";
	public static final String WebParameterMetadataLocaleID = "mdlid";
	public static final String WebParameterWarehouseLocaleID = "whlid";

	public static final String WebParameterRegularWorkingSetSize = "rws";

	public static final String WebParameterSessionFlags = "sf";

	// Two-Step verification
	public static final String WebParameterTwoStepVerificationCode = "tsvc";
	/**
	 * share, resolveOnly, hiddensections and untrack are spelled out in full, unlike the short
	 * keys above them.
	 */
	public static final String WebParameterShare = "share";
	public static final String WebParameterResolveOnly = "resolveOnly";
	public static final String WebParameterHiddenSections = "hiddensections";
	public static final String WebParameterUntrack = "untrack";

	// ID TOKEN
	public static final String IDENTITY_TOKEN = "idToken";
}
