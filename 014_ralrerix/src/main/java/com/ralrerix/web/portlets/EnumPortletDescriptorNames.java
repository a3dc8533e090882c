/*
 * Holds only public static final int constants that identify the portlet's display strings, one
 * per label, option or message, grouped by the block comments into common, content page, settings
 * page and error message sets. No code reads them here, so the values matter only as stable
 * identifiers. Each int is a compile-time constant that Java inlines into any class that uses it,
 * so changing a value means recompiling those classes. The string IDs rise from 0x80001000 and the
 * error IDs from 0x80044800, with the gaps and outliers noted below.
 */
package com.ralrerix.web.portlets;

/**
 * Name list of Configurable Portlet. It's used to match your own portlet localization individually. 
 * 
 */
public class EnumPortletDescriptorNames
{
	/**
	 * Common Strings
	 */
	public final static int PORTAL_STR_LOGON					= 0x80001000;
	/**
	 * Every ID here has the sign bit set, so as a Java int it is negative: 0x80001001 is
	 * -2147483648 + 4097 = -2147479551, which matters wherever IDs are printed, parsed or sorted
	 * as numbers.
	 */
	public final static int PORTAL_STR_PASSWORD					= 0x80001001;
	public final static int PORTAL_STR_LANG						= 0x80001002;
	public final static int PORTAL_STR_FORMAT					= 0x80001003;
	public final static int PORTAL_STR_SUBMIT					= 0x80001004;
	public final static int PORTAL_STR_RESET					= 0x80001005;
	public final static int PORTAL_STR_DEFAULT					= 0x80001006;
	/**
	 * The twelve language names take consecutive IDs 0x80001007 to 0x80001012, but not in the
	 * order of the locale constants in EnumPortletLocaleID (FRENCH comes fifth there and ninth
	 * here), so no offset arithmetic maps a locale ID to its name ID.
	 */
	public final static int PORTAL_STR_GERMAN					= 0x80001007;
	public final static int PORTAL_STR_SPANISH					= 0x80001008;
	public final static int PORTAL_STR_ENGLISH					= 0x80001009;
	public final static int PORTAL_STR_ENGLISH_UK				= 0x8000100A;
	public final static int PORTAL_STR_ITALIAN					= 0x8000100B;
	public final static int PORTAL_STR_JAPANESE					= 0x8000100C;	
	public final static int PORTAL_STR_PORTUGUESE_BR			= 0x8000100D;
	public final static int PORTAL_STR_CHINESE_S				= 0x8000100E;
	public final static int PORTAL_STR_FRENCH					= 0x8000100F;
	public final static int PORTAL_STR_KOREAN					= 0x80001010;
	public final static int PORTAL_STR_SWEDISH					= 0x80001011;
	public final static int PORTAL_STR_CHINESE_T 				= 0x80001012;
	public final static int PORTAL_STR_CREDENTIALS 				= 0x80001013;
	public final static int PORTAL_STR_CONTENT_PROP				= 0x80001014;
	public final static int PORTAL_STR_DISPLAY_PROP				= 0x80001015;
	public final static int PORTAL_STR_DISPLAY_REPORT			= 0x80001016;
	public final static int PORTAL_STR_DISPLAY_FOLDER			= 0x80001017;
	public final static int PORTAL_STR_DISPLAY_HISTORY			= 0x80001018;
	public final static int PORTAL_STR_DISPLAY_SEARCH			= 0x80001019;
	public final static int PORTAL_STR_DISPLAY_PROJECT			= 0x8000101A;
	public final static int PORTAL_STR_DISPLAY_HTML_DOC			= 0x8000101B;
	public final static int PORTAL_STR_DISPLAY_DOC				= 0x8000101C;
	public final static int PORTAL_STR_HEIGHT					= 0x8000101D;
	public final static int PORTAL_STR_WIDTH					= 0x8000101E;
	public final static int PORTAL_STR_SCROLLING				= 0x8000101F;
	public final static int PORTAL_STR_NAME						= 0x80001020;
	public final static int PORTAL_STR_ID						= 0x80001021;
	public final static int PORTAL_STR_GRID						= 0x80001022;
	public final static int PORTAL_STR_GRAPH					= 0x80001023;
	public final static int PORTAL_STR_GRID_GRAPH				= 0x80001024;
	public final static int PORTAL_STR_YES						= 0x80001025;
	public final static int PORTAL_STR_NO						= 0x80001026;
	public final static int PORTAL_STR_AUTO						= 0x80001027;
	public final static int PORTAL_STR_TITLE 					= 0x80001028;
	public final static int PORTAL_STR_DESC						= 0x80001029;
	public final static int PORTAL_STR_ACCOUNT_INCOMPLETE		= 0x8000102A;
	public final static int PORTAL_STR_PARAM_INCORRECT      	= 0x8000102B;
	public final static int PORTAL_STR_REFRESH                  = 0x8000102C;
	public final static int PORTAL_STR_NUMBER_DATE_FORMAT       = 0x8000102D;
	public final static int PORTAL_STR_PORTLET_TITLE   			= 0x8000102E;
	public final static int PORTAL_STR_LOAD_LAST_SESSION		= 0x8000102F;
	public final static int PORTAL_STR_NEW_WINDOW				= 0x80001030;
	public final static int PORTAL_STR_DISPLAY_PROMPT			= 0x80001031;
	public final static int PORTAL_STR_SELECT_SLAVE             = 0x80001032;
	public final static int PORTAL_STR_RESTORE_BAR				= 0x80001033;
	public final static int PORTAL_STR_CUSTOM_VISUALIZATION     = 0x80001034;
	public final static int PORTAL_STR_AJAX_VISUALIZATION		= 0x80001035;
	public final static int PORTAL_STR_FLASH_VISUALIZATION		= 0x80001036;
	public final static int PORTAL_STR_DISPLAY_SEND_TO			= 0x80001037;
	public final static int PORTAL_STR_SET_MASTER_PROPS			= 0x80001038;	
	public final static int PORTAL_STR_DEFAULT_TARGET	        = 0x80001039;
	public final static int PORTAL_STR_METADATA	                = 0x8000103A;
	public final static int PORTAL_STR_DATA	                    = 0x8000103B;
	public final static int PORTAL_STR_PORTLET_CANNOT_FOUND     = 0x8000103C;
	public final static int PORTAL_STR_PORTLET_DIFF_PROJECT     = 0x8000103D;
	public final static int PORTAL_STR_PORTLET_DESIGN_MODE      = 0x8000103E;	
	/**
	 * PORTAL_STR_NONE closes the common block at 0x8000103F, and the content page block starts at
	 * 0x80001040 with no gap, so a new common string cannot take the next number without
	 * colliding.
	 */
	public final static int PORTAL_STR_NONE	                    = 0x8000103F;
	
	
	/**
	 * Content Page Strings
	 */
	public final static int PORTAL_STR_CONTENT_URL 				= 0x80001040;
	/**
	 * The URL labels after PROMPT, BASE and TASK follow the same order as the display labels
	 * PORTAL_STR_DISPLAY_REPORT to PORTAL_STR_DISPLAY_DOC, from report through HTML document to
	 * document.
	 */
	public final static int PORTAL_STR_PROMPT_URL 				= 0x80001041;
	public final static int PORTAL_STR_BASE_URL					= 0x80001042;
	public final static int PORTAL_STR_TASK_URL					= 0x80001043;
	public final static int PORTAL_STR_REPORT_URL				= 0x80001044;
	public final static int PORTAL_STR_FOLDER_URL				= 0x80001045;
	public final static int PORTAL_STR_HISTORY_URL				= 0x80001046;
	public final static int PORTAL_STR_SEARCH_URL				= 0x80001047;
	public final static int PORTAL_STR_PROJECT_URL				= 0x80001048;
	public final static int PORTAL_STR_HTML_DOCUMENT_URL		= 0x80001049;
	/**
	 * The settings block begins at the very next value, 0x8000104B, so this block has no free
	 * number either.
	 */
	public final static int PORTAL_STR_DOCUMENT_URL				= 0x8000104A;
	
	/**
	 * Settings Page Strings
	 */
	public final static int PORTAL_STR_SERVER					= 0x8000104B;
	public final static int PORTAL_STR_SSO_APPLICATION_NAME		= 0x8000104C;
	public final static int PORTAL_STR_ISERVER					= 0x8000104D;
	public final static int PORTAL_STR_ISERVER_PORT				= 0x8000104E;
	public final static int PORTAL_STR_AUTHMODE					= 0x8000104F;
	public final static int PORTAL_STR_STANDARD					= 0x80001050;
	/**
	 * This value is 0x80041051, outside the 0x800010xx run of its neighbours, and no constant in
	 * this class holds 0x80001051. Any resource keyed by this constant must use this exact value
	 * rather than one counted along the run.
	 */
	public final static int PORTAL_STR_NT						= 0x80041051;
	public final static int PORTAL_STR_GUEST					= 0x80001052;
	public final static int PORTAL_STR_LDAP						= 0x80001053;
	public final static int PORTAL_STR_DATABASE					= 0x80001054;
	public final static int PORTAL_STR_TRUSTED					= 0x80001055;
	public final static int PORTAL_STR_INTEGRATED				= 0x80001056;
	public final static int PORTAL_STR_SHOW_LOCALES				= 0x80001057;
	/**
	 * Like PORTAL_STR_NT, this sits at 0x80041058 instead of in the 0x800010xx run, and no
	 * constant in this class holds 0x80001058.
	 */
	public final static int PORTAL_STR_PROJECT					= 0x80041058;
	public final static int PORTAL_STR_REGULAR_WORKING_SET_SIZE = 0x80001059;
	public final static int PORTAL_STR_CANCEL_PENDING_REQUESTS	= 0x8000105A;
	public final static int PORTAL_STR_REMOVE_JOBS_IN_HISTORY_LIST	= 0x8000105B;
	public final static int PORTAL_STR_READONLY	= 0x8000105C;
	public final static int PORTAL_STR_PLUGINS = 0x8000105D;
	public final static int PORTAL_STR_CREDENTIAL_MAPPER_ASSEMBLY = 0x8000105E;
	public final static int PORTAL_STR_CREDENTIAL_MAPPER_CLASS = 0x8000105F;
	public final static int PORTAL_STR_URL_PARAMETER_MAPPER_ASSEMBLY = 0x80001060;
	public final static int PORTAL_STR_URL_PARAMETER_MAPPER_CLASS = 0x80001061;
	
	public final static int PORTAL_STR_USER_PARAMETERS = 0x80001062;
	public final static int PORTAL_STR_SHARED_USER_PARAMETER = 0x80001063;
	public final static int PORTAL_STR_PERSONAL_URL_PARAMETER = 0x80001064;
	public final static int PORTAL_STR_PERSONAL_USER_PARAMETER_TEMPLATE = 0x80001065;
	public final static int PORTAL_STR_UPDATE_PREFERENCES_SUCCESSFULLY = 0x80001066;
	public final static int PORTAL_STR_UPDATE_PREFERENCES_ERROR = 0x80001067;
	
	public final static int PORTAL_STR_SHARED_USER_PARAMETER_HINT = 0x80001068;
	public final static int PORTAL_STR_PERSONAL_USER_PARAMETER_TEMPLATE_HINT = 0x80001069;
	/**
	 * 0x8000106A is skipped: the hint above takes 0x80001069 and this takes 0x8000106B, and no
	 * constant here holds 0x8000106A.
	 */
	public final static int PORTAL_STR_SSO_NAMESPACE = 0x8000106B;
	public final static int PORTAL_STR_ACTION_PREFERENCES = 0x8000106C;
	public final static int PORTAL_STR_SSO_NAMESPACE_HELP = 0x8000106D;
	public final static int PORTAL_STR_TITLE_SETTINGS = 0x8000106E;
	public final static int PORTAL_STR_TITLE_PREFERENCES = 0x8000106F;
	public final static int PORTAL_STR_TITLE_MASTER_SETTINGS = 0x80001070;
    public final static int PORTAL_STR_TITLE_MASTER_PREFERENCES = 0x80001071;
    public final static int PORTAL_STR_DEFAULT_PREFERENCES = 0x80001072;
    public final static int PORTAL_STR_SET_MASTER_MODULE_PROPS = 0x80001073;
    public final static int PORTAL_STR_DEFAULT_TARGET_MODULE = 0x80001074;
    /**
     * Jumps from 0x80001074 to 0x800010BC, leaving 0x80001075 to 0x800010BB unassigned in this
     * class.
     */
    public final static int PORTAL_STR_ENABLE_ALL_FOR_SEND_AS_FILTER = 0x800010BC;
	
	/**
	 * Error Messages
	 */
	public final static int PORTAL_E_CANNOT_BE_EMPTY			  = 0x80044800;
	/**
	 * Error IDs use their own 0x800448xx range apart from the 0x800010xx strings, starting at
	 * 0x80044800 and rising by one through 0x80044811.
	 */
	public final static int PORTAL_E_CANNOT_CONNECT				  = 0x80044801;
	public final static int PORTAL_E_CANNOT_DISPLAY				  = 0x80044802;
	public final static int PORTAL_E_IFRAME_UNSUPPORTED			  = 0x80044803;
	public final static int PORTAL_E_CANNOT_ACCESS				  = 0x80044804;
	public final static int PORTAL_E_INVALID_AUTHMODE			  = 0x80044805;
	public final static int PORTAL_E_CANNOT_INIT_BRIDGE			  = 0x80044806;
	public final static int PORTAL_E_LOGON_CANNOT_BE_EMPTY        = 0x80044807;
	public final static int PORTAL_E_PASSWORD_CANNOT_BE_EMPTY     = 0x80044808;
	public final static int PORTAL_E_REPORT_CANNOT_BE_EMPTY      = 0x80044809;    
    public final static int PORTAL_E_FOLDER_CANNOT_BE_EMPTY      = 0x8004480A;
    public final static int PORTAL_E_DOCUMENT_CANNOT_BE_EMPTY      = 0x8004480B;
    public final static int PORTAL_E_HTMLDOC_CANNOT_BE_EMPTY      = 0x8004480C;    
    public final static int PORTAL_E_TITLE          		      = 0x8004480D;
    public final static int PORTAL_E_BASE_URL_CANNOT_BE_EMPTY     = 0x8004480E;
    public final static int PORTAL_E_TASK_URL_CANNOT_BE_EMPTY     = 0x8004480F;
	public final static int PORTAL_E_ISERVER_CANNOT_BE_EMPTY      = 0x80044810;
    public final static int PORTAL_E_ISERVER_PORT_CANNOT_BE_EMPTY = 0x80044811;
    /**
     * The sequence resumes at 0x80044844 instead of 0x80044812, so 0x80044812 to 0x80044843 are
     * unassigned in this class.
     */
    public final static int PORTAL_E_PROJECT_CANNOT_BE_EMPTY      = 0x80044844;
    public final static int PORTAL_E_ISERVER_PORT                 = 0x80044845;
	/**
	 * At 0x80044846 this is the highest error ID in the class, and no value above it in the
	 * 0x800448xx range is taken here.
	 */
	public final static int PORTAL_E_REGULAR_WORKING_SET_SIZE     = 0x80044846;

}
