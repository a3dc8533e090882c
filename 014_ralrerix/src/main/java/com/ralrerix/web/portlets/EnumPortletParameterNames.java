package com.ralrerix.web.portlets;

/**
 * Name list of Configurable Portlet. It's used to match your own portlet localization individually. 
 * 
 */
@SuppressWarnings("nls")
public interface EnumPortletParameterNames 
{
	/**
	 * Init Parameters
	 */
	public static final String PORTLET_SETTING_BEAN = "PORTLET_SETTING_BEAN";
	public static final String RESOURCE_BUNDLE = "RESOURCE_BUNDLE";
	
	/**
	 * Names of portlet parameters that used to set the access information of
	 * RalreRix intelligence server and project.
	 * Server machine name.
	 */
	public static final String ISERVER = "RalreRix Intelligence Server";
	
	/**
	 * Server machine port.
	 */
	public static final String PORT = "RalreRix Intelligence Server Port";
	
	/**
	 * Project name.
	 */
	public static final String PROJECT = "RalreRix Project";
	
	/**
	 * Authentication type.
	 */
	public static final String AUTHMODE = "RalreRix Authentication Mode";
	
	/**
	 * These keys contain spaces and mixed case and are matched exactly as written. Changing the
	 * text changes which stored value is found.
	 */
	public static final String REGULAR_WORKING_SET_SIZE = "Regular Working Set Size";
	public static final String CANCEL_PENDING_REQUESTS = "Cancel pending requests upon logout";
	public static final String REMOVE_JOBS_IN_HISTORY_LIST = "Remove jobs in History List upon logout";	
	/**
	 * This is the value used for the working set size when none is stored. Unlike its neighbours
	 * it is a number, not a parameter name.
	 */
	public static final int DEFAULT_REGULAR_WORKING_SET_SIZE = 1;
	public static final String SHOW_LOCALES = "Let User Select Locales";
	public static final String CREDENTIAL_MAPPER = "Credential Mapper Class Name";
	public static final String URL_PARAMETER_MAPPER = "URL Parameter Mapper Class Name";

	/**
	 * Names of portlet parameters that used to set the home page of
	 *  RalreRix web portal and the default url for page navigation.
	 *  RalreRix portal URL.
	 */
	public static final String BASEURL = "RalreRix Base URL";
	/**
	 * Each content URL parameter pairs with a content type below. A type's URL setting is read
	 * under its own key.
	 */
	public static final String TASK_URL = "RalreRix Task URL";
	public static final String REPORT_URL = "RalreRix Report URL";
	public static final String FOLDER_URL = "RalreRix Folder URL";
	public static final String HISTORY_URL = "RalreRix History List URL";
	public static final String SEARCH_URL = "RalreRix Search Page URL";
	public static final String PROJECT_URL = "RalreRix Project Page URL";
	public static final String HTML_DOCUMENT_URL = "RalreRix HTML Document URL";
	public static final String DOCUMENT_URL = "RalreRix Document URL";
	public static final String PROMPT_URL = "RalreRix Prompt URL";

	/**	User parameter names */
	public static final String SHARED_USER_PARAMETER = "Shared User Parameter";
	public static final String PERSONAL_USER_PARAMETER = "Personal User Parameter";
	public static final String PERSONAL_USER_PARAMETER_TEMPLATE = "Personal User Parameter Template";
	
	
	/**
	 * Names and default values of portlet parameters that holds the logon information. 
	 */
	public static final String UID = "UID";
	public static final String PWD = "PWD";

	
	/**
	 * Names and default value of portlet parameters that holds the language used to 
	 * display information.
	 */
	public final static String DISPLAY_LOCALE = "DisplayLocale";
	public final static String DATA_LOCALE = "DataLocale";
	public final static String METADATA_LOCALE = "MetadataLocale";
	public final static String WAREHOUSE_DATA_LOCALE = "WarehouseDataLocale";

	
	/**
	 * Names and default value of portlet parameters that setup what to display in the
	 * portlet.
	 * Type of RalreRix object to show.
	 */
	public static final String TYPE = "RalreRix Content Type";
	/**
	 * Each content type has a name parameter and a matching name type parameter. When adding a
	 * type, add both keys.
	 */
	public static final String REPORT_NAME_TYPE = "RalreRix Report Name Type";
	public static final String REPORT_NAME = "RalreRix Report Name";
	public static final String PROMPTED_REPORT_NAME_TYPE = "RalreRix Prompted Report Name Type";
	public static final String PROMPTED_REPORT_NAME = "RalreRix Prompted Report Name";
	public static final String FOLDER_NAME_TYPE = "RalreRix Folder Name Type";
	public static final String FOLDER_NAME = "RalreRix Folder Name";
	public static final String HTML_DOCUMENT_NAME_TYPE = "RalreRix HTML Document Name Type";
	public static final String HTML_DOCUMENT_NAME = "RalreRix HTML Document Name";
	public static final String DOCUMENT_NAME_TYPE = "RalreRix Document Name Type";
	public static final String DOCUMENT_NAME = "RalreRix Document Name";
	public static final String REPORT_VIEW_MODE = "RalreRix Report View Mode";
	public static final String REPORT_VISUALIZATION = "RalreRix Report Visualization";
	public static final String DOCUMENT_VIEW_MODE = "RalreRix Document View Mode";

	
	/**
	 * Names and default values of portlet parameters that used to set the display
	 * information of the portlet.
	 * Portlet window width
	 */
	public static final String WIDTH = "Width";
	public static final String HEIGHT = "Height";
	public static final String SCROLLING = "Scrolling";
	public static final String PORTLET_TITLE = "Portlet Title";
	public static final String SHOW_SENDTO_MENU = "Show SendTo Menu";	
	public static final String TARGET_PORTLET = "Target Portlet";
	public static final String ENABLE_ALL_FOR_SENDAS_FILTER = "Enable All for Send as Filter";
	
	/**
	 * reserved portlet action parameter names
	 */
	public static final String RETURN_URI = "RETURN_URI";
	
	/**
	 * reserved portlet action parameter name for the portlet error message
	 */
	public static final String PORTLET_MESSAGE = "PORTLET_MESSAGE";
	
	/**
	 * Name of the portlet request attribute that holds the content source.
	 */
	public final static String SRC = "SRC";
	
	/**
	 * Minized/Maximized session attributes.
	 */
	public static final String MAX_SESSION_STATE = "MAX_SESSION_STATE";
	public static final String MIN_SESSION_STATE = "MIN_SESSION_STATE";
    
	public final static String FAKE_PASSWORD = "";
	
	/**
	 * These are the client ID and namespace keys. NAMESPACE_KEY is short and lowercase, unlike the
	 * descriptive names above.
	 */
	public final static String CLIENT_ID = "CLIENT_ID";
	public final static String NAMESPACE_KEY = "mstrwid";
	
	/**
	 * This is the hidden form field name. Its value is one of the three HIDDEN_ACTION constants
	 * below, which select which form was submitted.
	 */
	public static final String HIDDEN_ACTION = "form_action";
    public static final String HIDDEN_ACTION_CREDENTIAL = "credential";
    public static final String HIDDEN_ACTION_USERSETTING = "usersetting";
    public static final String HIDDEN_ACTION_ADMINSETTING = "adminsetting";

    public static final String SESSION_URL = "SessionURL";
        
	/**
	 * These environment keys are separate from the server and base URL keys above, so both sets
	 * can be stored side by side.
	 */
	public static final String IPA_ENV = "RalreRix Environment";
	public static final String IPA_BASEURL = "RalreRix CloudOM Base URL";
	public static final String ENV_NAME_TYPE = "RalreRix Environment Name Type";	
}
