package com.ralrerix.web.app;

/*
 * Parameters used to pass information on the HTTP request
 */

public interface EnumWebParameters
{
	public final static String WebParameterPage = "pg";
    public final static String WebParameterLogin = "login";
    public final static String WebParameterLoginUser = "Uid";
    public final static String WebParameterLoginPassword = "Pwd";
    public final static String WebParameterLoginNewPassword = "newPwd";
    public final static String WebParameterLoginCheckPassword = "checkPwd";
    public final static String WebParameterLoginServerName = "Server";
    public final static String WebParameterLoginServerAlias = "ServerAlias";
    public final static String WebParameterLoginProjectName = "Project";
    public final static String WebParameterLoginAuthenticationMode = "ConnMode";
    public final static String WebParameterLoginPort = "Port";
    public final static String WebParameterLoginLocale = "locale";
    public final static String WebParameterLoginSavePassword = "savePwd";
    public final static String WebParameterLoginKey = "key";
    /**
     * This login key is separate from WebParameterSessionFlags ("sf") below. The two are not
     * interchangeable.
     */
    public final static String WebParameterLoginSessionFlags = "sessionFlags";
    public final static String WebParameterLoginLoginMode = "LoginMode";
    public final static String WebParameterLoginFacebookToken = "FbToken";

    public final static String WebParameterFolderViewMode = "folderViewMode";
    public final static String WebParameterXml = "xml";
    public final static String WebParameterDebugUser = "debug";

	// support Stateless calls
    public final static String WebParameterSessionKey = "sessionKey";

    /**
     * These name stored session manager state, not ordinary request fields.
     */
    public static final String WebSessionManagerState = "mstrSmgr";
    public static final String WebUserSessionManagerState = "usrSmgr";
    public final static String WebParameterReuseSession = "ru";

	public final static String WebParameterPortletID = "mstrwid";
    public final static String WebParameterApplicationType = "at";

    public final static String WebParameterDisplayLocaleID = "dslid";
    public final static String WebParameterNumberLocaleID = "nlid";
    public final static String WebParameterMetadataLocaleID = "mdlid";
    public final static String WebParameterWarehouseLocaleID = "whlid";
    public final static String WebParameterRegularWorkingSetSize = "rws";
    public final static String WebParameterSessionFlags = "sf";

    /**
     * Carries the code for a second login step.
     */
    public final static String WebParameterTwoStepVerificationCode = "tsvc";
}
