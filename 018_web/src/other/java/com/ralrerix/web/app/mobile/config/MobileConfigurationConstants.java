/*
 * Declares the short element and attribute names used in the mobile configuration XML and as Block
 * property keys, plus a few integer defaults. Fields in an interface are implicitly public, static
 * and final, so each value is a compile-time constant. Several names map to the same string, so a
 * lookup by string alone cannot tell them apart. The parent element, or whether the name is an
 * element or an attribute, has to decide.
 */
package com.ralrerix.web.app.mobile.config;

/**
 * The interface has package access, so only classes in this package can refer to these names.
 */
interface MobileConfigurationConstants {	
	/**
	 * The standalone parse handler matches this name at depth 1, and getBlockRepresentation writes
	 * it as the block's elementName annotation.
	 */
	static String ELT_CONFIGURATION = "cnf";
	/**
	 * Read with no fallback value and used as the sole key for equality and hashing of
	 * configuration info.
	 */
	static String ATTR_CONFIGURATION_ID = "cid";
	static String ATTR_NAME = "n";
	static String ATTR_COUNTER = "cntr";
	static String ATTR_IS_DEMO_CONFIG = "dmo";
	
	/**
	 * Children with this name are passed to the link properties holder.
	 */
	static String ELT_LINK = "lnk";
	
	static String ELT_GENERAL_SETTINGS = "gnl";
	static String ELT_IPHONE_SETTINGS = "ip";
	/**
	 * Has the same value "v" as ATTR_VERSION.
	 */
	static String ATTR_VALUE = "v";
	static String ELT_GOOGLE_MAPS_ENABLED = "gme";
	static String ELT_GOOGLE_MAP_KEY_PREMIERE = "gmpk";
	static String ELT_GOOGLE_MAP_KEY = "gmk";
	static String ELT_GOOGLE_MAP_KEY_URL = "gmu";	
	
	static String ELT_NEVER_PERSIST_CRED = "npc";
	static String ELT_APPLICATION_THEME_COLOR = "atc";
	static String ELT_MEMORY_LIMIT = "ml";
	static String ELT_NETWORK_TIMEOUT = "nt";
	static String ELT_LOGGING_LEVEL = "ll";
	static String ELT_MAXIMUM_LOG_SIZE = "mls";
	static String ELT_PUSH_NOTIFICATION = "pn";
	static String ELT_EMAIL_SCREEN = "es";
	static String ELT_ENABLE_EMAILING_PRINTING_SAVING = "eps";
	static String ELT_ENABLE_ANNOTATING = "ea";
	static String ELT_DISABLE_BUILDIN_PDF_VIEWER = "dbpv";
	static String ELT_ALLOW_OPEN_PDF = "eopdf";
	static String ELT_FULL_SCREEN = "efs";
	static String ELT_ALLOW_USERS_TO_ACCESS_SETTINGS = "uas";
	static String ELT_IGNORE_PRIVILEGES_ERROR = "ipe";
	static String ELT_DPC_MAX_ATTEMPTS = "dmatp";
	static String ELT_DPC_CHAR_NUM = "dcn";
	static String ELT_DPC_DELAY = "dd";
	static String ELT_ANDROID_P_EXPIRATION = "dx";
	static String ELT_ANDROID_P_EXPIRATION_DURATION = "dxd";
	static String ELT_DPC_ENABLE_BACKGROUND_WAITING = "dbw";
	static String ELT_DPC_BACKGROUND_WAITING_TIME = "dbwt";
	static String ELT_DPC_TEST_MODE = "dtm";
	static String ELT_DPC_REQUIRE_AFTER_LOCKING_DEVICE = "drld";
	static String ELT_DPC_REQUIRE_NUM = "drn";
	static String ELT_DPC_REQUIRE_SPECIAL_CHAR = "drsc";
	static String ELT_DPC_REQUIRE_CAPITAL_LETTER = "drcl";
	static String ELT_DPC_TIMEOUT = "dpct";
	static String ELT_DPC_AUTHENTICATE_USING_IOS_P = "daip";
	
	static String ELT_CONNECTIVITY_SETTINGS = "cty";
	static String ELT_HOMESCREEN_SETTINGS = "hsc";
	
	static String ELT_WEB_SERVER_LIST = "wsl";
	static String ELT_WEB_SERVER = "ws";
	static String ELT_PROJECT_LIST = "pl";
	static String ELT_PROJECT = "prj";
	static String ELT_FORBID_USE_PREVIOUS_P = "drp";
	/**
	 * Same literal the credential base class reads with XMLHelper, defaulting to false.
	 */
	static String ATTR_OVERWRITE_CREDS = "ow";
	static String ATTR_DEFAULT_AUTH_MODE = "dam";
	static String ATTR_DEFAULT_WS_LOGIN = "dl";
	static String ATTR_DEFAULT_WS_P = "dp";
	
	static String ATTR_WS_NAME = "nm";
	static String ATTR_WS_EXTERNAL_NAME = "enm";
	static String ATTR_WS_USE_EXTERNAL_ADDRESS = "uea";
	static String ATTR_WS_PORT = "po";
	/**
	 * Has the same value "pt" as ATTR_PATH.
	 */
	static String ATTR_WS_PATH = "pt";
	static String ATTR_WS_TYPE = "ty";
	/**
	 * Same literal the web server entry holder reads and writes for its base URL.
	 */
	static String ATTR_BASE_URL = "bu";
	static String ATTR_WS_REQ_TYPE = "rt";
	static String ATTR_SERVER_VERSION = "sv";
	
	static String ATTR_USE_DEFAULT_CREDS = "udc";
	/**
	 * The credential and web server holders use these three literals directly, and a missing auth
	 * mode falls back to each holder's own default.
	 */
	static String ATTR_AUTH_MODE = "am";
	static String ATTR_LOGIN = "lo";
	static String ATTR_P = "ps";
	
	static String ATTR_DEFAULT_PROJ_LOGIN = "dpl";
	static String ATTR_DEFAULT_PROJ_P = "dpp";
	/**
	 * Has the same value "pn" as ELT_PUSH_NOTIFICATION.
	 */
	static String ATTR_PROJECT_NAME = "pn";
	static String ATTR_SERVER_NAME = "sn";
	static String ATTR_SERVER_PORT = "sp";
	static String ATTR_PROJECT_ID = "pid";
	
	static String ELT_CUSTOM = "cst";
	static String ATTR_DID = "did";
	static String ATTR_TYPE = "tp";
	static String ELT_HS_FORMAT_SETTINGS = "fmt";
	static String ELT_HS_BUTTONS = "btns";
	static String ELT_FONT = "fnt";
	static String ELT_BACKGROUND = "bkg";
	static String ELT_TITLE_BAR = "ttl";
	static String ELT_BUTTON = "btn";
	
	static String ATTR_COLOR = "clr";
	/**
	 * Has the same value "img" as ELT_IMAGE.
	 */
	static String ATTR_IMAGE = "img";
	
	/**
	 * Has the same value "cap" as ELT_CAPTION.
	 */
	static String ATTR_CAPTION = "cap";
	static String ATTR_STYLE = "stl";
	
	static String ATTR_ROW_COUNT = "rc";
	/**
	 * Has the same value "cc" as ELT_CLEAR_CACHES.
	 */
	static String ATTR_COL_COUNT = "cc";
	
	/**
	 * Has the same value "dsc" as ELT_DESCRIPTION.
	 */
	static String ATTR_DESCRIPTION = "dsc";
	static String ATTR_AVAILABLE_VIEW_MEDIA = "avm";
	
	static String ELT_ACTION = "act";	
	static String ELT_FOLDER = "fd";
	static String ELT_ICON = "icn";		
	static String ATTR_PATH = "pt";
	static String ATTR_CONFIGURATION_TYPE = "ct";
	/**
	 * Read as an integer, falling back to DEFAULT_DEVICE_TYPE when absent.
	 */
	static String ATTR_DEVICE_TYPE = "dt";
	static String ATTR_SRC = "src";
	static String ATTR_TXT = "txt";
	static String ELT_IMAGE = "img";
	static String ELT_OBJECT_INFO = "oi";
	static String ELT_OBJECT_INFO_LIST = "ois";
	static String ELT_RESULT_SET = "rs";
	
	static String ELT_CAPTION = "cap";
	static String ELT_DESCRIPTION = "dsc";
	
	static String ELT_BORDER = "brd";
	static String ELT_FILL = "fll";
	
	static String ELT_CONFIGURATION_INDEX = "cnfndx";
	static String ELT_CONFIGURATION_LIST = "cnfs";
	static String ELT_BUTTON_LAYOUT = "btnl";
	static String ATTR_SUBTYPE = "st";
	static String ATTR_ABBREVIATION = "ab";
	static String ATTR_FOLDER_ID = "fid";
	static String ATTR_PARENT_SERVER_URL = "psu";
	static String ATTR_START_COLOR = "sclr";
	static String ATTR_END_COLOR = "eclr";
	static String ELT_GRADIENT = "gr";
	static String ELT_ROOT_FOLDER = "rtf";
	
	static String ELT_FOLDER_CACHING = "fc";
	static String ELT_MAX_COLS_IN_GRID = "mgc";
	static String ELT_PRE_LOAD_CACHES = "plc";
	static String ELT_ALLOW_USER_MODIFY_CACHE = "usc";
	static String ELT_ALLOW_USER_MODIFY_LOGGING = "usl";
	static String ELT_ALLOW_USER_ENABLE_DIAGNOSTIC = "usd";
	static String ELT_CLEAR_CACHES = "cc";
	
	static String ATTR_OBJECT_TYPE = "t";
	static String ATTR_REPORTS = "rpt";
	static String ATTR_RECENTS = "rct";
	static String ATTR_SETTINGS = "stg";
	static String ATTR_HELP = "hlp";
	static String ATTR_CLOUD = "cld";	
	static String ELT_VIEW = "vw";
	
	static String ELT_P_EXPIRATION = "pe";
	/**
	 * Read as an attribute of cnf with fallback -1, and written to the block with type Integer.
	 */
	static String ELT_AUTOUPDATE_CONFIG = "uptc";
	static String ATTR_VERSION = "v";
	static String ATTR_BUILD = "bld";
	
	static String ELT_CACHE_VALIDATION_INTERVAL = "cvi";
	static String ELT_CACHE_REALTIME_DATA = "crd";
	static String ELT_DISABLE_UNAVAILABLE_LINKS = "dul";
	static String ELT_SUBSCRIPTION_CHECK_INTERVAL = "sci";
	static String ELT_ACCEPTABLE_NETWORK_RESPONSE_TIME = "art";
	static String ELT_USE_CERTIFICATE_SERVER = "ucs";
	/**
	 * Read as an attribute of cnf with fallback "", and written to the block as a String.
	 */
	static String ELT_CERTIFICATE_SERVER = "cs";
	static String ELT_DATA_WIPE = "dw";
	static String ATTR_ALLOW_SUBSCRIPTION_FROM_DEVICE = "asd";
	static String ELT_SCHEDULE = "sc";
	
	static String ELT_DEFAULT_PROJ_CRED = "pdc";
	static String ELT_PROJ_CRED = "pc";
	static String ELT_DEFAULT_WS_CRED = "wsdc";
	/**
	 * Has the same value "wsc" as ELT_SUBMIT_WEBSERVER_CRED.
	 */
	static String ELT_WS_CRED = "wsc";
	
	/**
	 * Children with this name go to the trusted certificates holder, and the block stores them
	 * with type List.
	 */
	static String ELT_TRUSTED_CERTIFICATES = "tcs";
	static String ELT_CERTIFICATE = "cer";
	static String ATTR_ID = "id";
	static String ATTR_URL = "url";
	static String ELT_MAXIMUM_CANVAS_TO_SCREEN_RATIO = "mcs";
	
	static String ATTR_CHECK_SUBSCRIPTION = "csp";
	static String ATTR_INCLUDE_PORT = "ipo";	
	static String ATTR_PRE_CACHE_CONTENT = "pcc";
	static String ATTR_ENABLE_LIGHT_WEIGHT_RECONCILE = "el";
	static String ELT_PRE_CACHE_FOLDER = "pcf";
	
	static String ELT_SUPPORT_OBJECT_LIST = "sobs";
	static String ELT_SUPPORT_OBJECT = "sob";
	
	static String ELT_PROGRESSBAR_SETTINGS = "pb";
	static String ATTR_PROGRESSBAR_ISVISIBLE = "iv";
	static String ATTR_PROGRESSBAR_POSITION = "pos";
	static String ATTR_PROGRESSBAR_OPACITY = "opa";
	static String ELT_REALTIME_UPDATES = "rtu";
	
	static String ELT_MIN_FLASH_FREE_MEMORY = "mff";

	static String ELT_TCP_CONNECTION_MODE = "tcp";
	static String ELT_TLS_CONNECTION_MODE = "tls";
	
	static String ELT_NET_REQ_TIMEOUT = "nrt";
	static String ELT_PUSH_LISTEN_PORT = "plp";
	
	static String ELT_SUBMIT_WEBSERVER_CRED = "wsc";
	static String ELT_MAX_REPORT_SIZE = "rsl";
	static String ELT_STOP_ON_LOW_MEMORY = "slm";
	static String ELT_ROWS_PER_PAGE = "rpc";
	static String ELT_MAX_ROWS_IN_MEMORY = "mrl";
	
	static String ELT_STATUS_HISTORY = "ctk";
	static String ELT_TASK_QUEUE_SIZE = "tqs";
	static String ELT_SEQMENT_SIZE = "chs";
	static String ELT_MAX_REQ_SIZE = "mds";
	static String ELT_DATA_REQ_TIME = "tgt";
	static String ELT_DATA_RATE_SMOOTH = "scf";
	static String ELT_SERVER_POLL_FREQUENCY = "apf";
	static String ELT_RESULTSET_EXE_LIMIT = "rsel";
	static String ELT_DISABLE_VERSION_CHECK = "svc";
	static String ELT_CONSERVATIVE_REQ_TIME = "cmt";
	static String ELT_WAIT_BETWEEN_REQ = "cmw";
	static String ELT_DEVICE_IDLE_TIME_LIMIT = "cmi";
	
	static String ELT_ALLOW_USER_MODIFY_SETTING = "ums";
	static String ELT_SHOW_LEARN_MORE_LINK = "slml";
	static String ELT_LEARN_MORE_LINK = "lml";
	static String ELT_MONITOR_NETWORK_STATUS = "mns";
	static String ELT_SHOW_CACHED_LOGIN = "scl";
	
	static String ELT_BACKGROUND_SYNC_SETTINGS = "bss";
	static String ELT_BSS_ENABLED = "ebs";
	static String ELT_BSS_UPDATE_INTERVAL = "ui";
	static String ELT_BSS_TIME_OF_DAY = "tod";
	static String ELT_BSS_WIFI_ONLY = "wo";
	static String ELT_BSS_CHARGING_ONLY = "co";
	
	static String ELT_EXTERNAL_APP_OPEN_KEYNOTE = "eaok";
	static String ELT_ALLOW_LOGOUT = "aul";
	static String ELT_CLEAR_CACHE_ON_LOGOUT = "ccl";
	static String ELT_BACKGROUND_DOWNLOAD_MODE = "bgd";
	static String ELT_ACCENT_COLOR = "ac";
	
	static String ELT_HARDWARE_ACCELERATED = "hwa";
	static String ELT_LIGHT_WEIGHT_RECONCILE = "lwr";
	static String ELT_DISPLAY_MY_REPORTS = "dmr";
	static String ELT_SHOW_AUTHENTICATION_ERROR_DURING_RECONCILE = "sae";
	static String ELT_ANDROID_VISUALIZATION_WEB_SERVER = "viws";
	
	/**
	 * The 24-bit RGB value has red, green and blue each at 255 and no alpha byte, so the top 8
	 * bits stay zero. COLOR_BLACK sets every channel to 0.
	 */
	static int  COLOR_WHITE = 0xFFFFFF;
	static int COLOR_BLACK = 0;
	static int CURRENT_BLOCK_VERSION = 1;
	/**
	 * Matches the initial _deviceType in the configuration info class, so an object that was never
	 * parsed and one parsed without "dt" report the same device type.
	 */
	static int DEFAULT_DEVICE_TYPE = 1;
}
