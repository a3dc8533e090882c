package com.ralrerix.web.app;

/**
 * Interface to hold the names of the parameters that can be sent on the request URL.
 */
public interface EnumWebParameters {

    /** the parameter for the page to load */
    static final String WebParameterPage = "pg";

    //# parameters and constants needed for login

    /** flag to instruct the engine to show the login page */
    static final String WebParameterLogin = "login";

    /** the user name */
    static final String WebParameterLoginUser = "Uid";

    /** the password */
    static final String WebParameterLoginPassword = "Pwd";

    /** the new required password */
    static final String WebParameterLoginNewPassword = "newPwd";

    /** the confirm new password */
    static final String WebParameterLoginCheckPassword = "checkPwd";

    /** The server name */
    static final String WebParameterLoginServerName = "Server";

    /** The project name */
    static final String WebParameterLoginProjectName = "Project";

    /** The authentication mode */
    static final String WebParameterLoginAuthenticationMode = "ConnMode";

    /** The port */
    static final String WebParameterLoginPort = "Port";

    /** The locale */
    static final String WebParameterLoginLocale = "locale";

    /** string "true" or "false" to indicate if password is to be saved */
    static final String WebParameterLoginSavePassword = "savePwd";

    /** The iSession key to logon with */
    static final String WebParameterLoginKey = "key";

    /**
     * The session flags used when opening a session.
     */
    static final String WebParameterLoginSessionFlags = "sessionFlags";

    /*
     * Used to indicate which view mode the browse page
     * will use when first coming into the page.
     */
    static final String WebParameterFolderViewMode = "folderViewMode";


    /**
     * This parameter asks for the XML to be returned instead of the rendered page.
     */
    static final String WebParameterXml = "xml";

    /**
     * This parameter indicates if this thread should be running
     * in debugging mode.
     */
    static final String WebParameterDebugUser = "debug";

    /**
     * Used to obtain the iSession you're expecting
     * to deploy or reuse.
     */
    static final String WebParameterSessionKey = "sessionKey";

    /**
     * State contained in the iSessionManager and stored in an
     * HttpSession.
     */
    static final String WebSessionManagerState = "mstrSmgr";

    /**
     * State contained in the HttpSession object that defines properties for re-using
     * and starting new RalreRix sessions.
     */
    static final String WebUserSessionManagerState = "usrSmgr";



    /** This will not re-use an existing server session, it will connect without one. */
    static final String WebParameterReuseSession = "ru";






	/** This parameter stores the 'id' attribute of the dhtml UI; this 'id' is sent with
	 * html requests from the container to the engine.
	 */
	public static final String WebParameterPortletID = "mstrwid";




    /**
     * This is a parameter for the request path which passes the application type.
     */
    static final String WebParameterApplicationType = "at";

    /**
     * The locale Id for the user's
     * request when inside the UI. This is the locale used
     * for the display
     */
    static final String WebParameterDisplayLocaleID = "dslid";


    /**
     * The locale Id for the user's
     * request when inside the UI. This is the locale used
     * for the numerical formating.
     */
    static final String WebParameterNumberLocaleID = "nlid";

    /**
     * The locale Id for the user's
     * request when inside the UI. This is the locale used
     * for the metadata. For example, form names and column names
     */
    static final String WebParameterMetadataLocaleID = "mdlid";

    /**
     * The locale Id for the user's
     * request when inside the UI. This is the locale used
     * for the data warehouse and the SQL passes.
     */
    static final String WebParameterWarehouseLocaleID = "whlid";

    /**
     * This contains the Regular Working Set Size to be passed along.
     */
    static final String WebParameterRegularWorkingSetSize = "rws";

    /**
     * Session flags used to control banner states.
     */
    static final String WebParameterSessionFlags = "sf";
}
