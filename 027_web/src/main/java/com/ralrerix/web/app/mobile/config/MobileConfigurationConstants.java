/*
 * Holds the short XML element and attribute names used in mobile configuration and configuration
 * index documents, plus a few numeric defaults. The SAX handlers compare parsed local names
 * against these strings with equals. The same strings serve as property names when a configuration
 * is turned into a block, so changing a value changes both the XML that is read and the blocks
 * that are written. The interface is package-private and its fields are implicitly static and
 * final, so classes in the package refer to them through the interface name. Several values are
 * shared by more than one constant, which matters wherever a handler matches by name alone.
 */
package com.ralrerix.web.app.mobile.config;

interface MobileConfigurationConstants {

	//---------------------
	// Configuration element
	//---------------------
	public static final String ELT_CONFIGURATION                         = "cnf";
	/**
	 * Read into the configuration's identifier by MobileConfigurationImpl.loadAttributes and
	 * written back as a String block property under the same name.
	 */
	public static final String ATTR_CONFIGURATION_ID                     = "cid";  // attribute of the above
	/**
	 * Also the key of the block's String property that holds the configuration name, so the XML
	 * attribute and the block property share one spelling.
	 */
	public static final String ATTR_NAME                                 = "n";  // attribute of the above
	/**
	 * Parsed as an integer that defaults to 0 when absent, then stored as an Integer block
	 * property.
	 */
	public static final String ATTR_COUNTER                              = "cntr";  // attribute of the above
	/**
	 * Parsed as a boolean that defaults to false; the block gets this property only when the flag
	 * is true, so a missing property stands for false.
	 */
	public static final String ATTR_IS_DEMO_CONFIG                       = "dmo";  // attribute of the above

	//---------------------
	// Links elements
	//---------------------
	public static final String ELT_LINK                              = "lnk";
	public static final String ELT_GENERAL_SETTINGS                  = "gnl";
	public static final String ELT_IPHONE_SETTINGS                   = "ip";
	/**
	 * Has the same value "v" as ATTR_VERSION further down, so a reader keyed by name sees both as
	 * one attribute and one element cannot carry both with different meanings.
	 */
	public static final String ATTR_VALUE                            = "v";
	public static final String ELT_GOOGLE_MAPS_ENABLED               = "gme";
	public static final String ELT_GOOGLE_MAP_KEY_PREMIERE           = "gmpk";
	public static final String ELT_GOOGLE_MAP_KEY                    = "gmk";
	public static final String ELT_GOOGLE_MAP_KEY_URL                = "gmu";
	public static final String ELT_NEVER_PERSIST_CREDENTIALS         = "npc";
	public static final String ELT_APPLICATION_THEME_COLOR           = "atc";
	public static final String ELT_MEMORY_LIMIT                      = "ml";
	public static final String ELT_NETWORK_TIMEOUT                   = "nt";
	public static final String ELT_LOGGING_LEVEL                     = "ll";
	public static final String ELT_MAXIMUM_LOG_SIZE                  = "mls";
	/**
	 * The value "pn" is also used by ATTR_PROJECT_NAME; one is an element name and the other an
	 * attribute name, so they do not collide as long as each is matched only in its own role.
	 */
	public static final String ELT_PUSH_NOTIFICATION                 = "pn";
	public static final String ELT_EMAIL_SCREEN                      = "es";
	public static final String ELT_DISABLE_BUILDIN_PDF_VIEWER        = "dbpv";
	public static final String ELT_ALLOW_OPEN_PDF                    = "eopdf";
	public static final String ELT_FULL_SCREEN                       = "efs";
	public static final String ELT_ALLOW_USERS_TO_ACCESS_SETTINGS    = "uas";
	public static final String ELT_IGNORE_PRIVILEGES_ERROR           = "ipe";
	/**
	 * The DPC group runs through ELT_DPC_REQUIRE_CAPITAL_LETTER; each constant is its own element
	 * name, and none of their values contains "dpc", so they cannot be found in XML by searching
	 * for that prefix.
	 */
	public static final String ELT_DPC_MAX_ATTEMPTS                  = "dmatp";  // Maximum Attempts 
	public static final String ELT_DPC_CHAR_NUM                      = "dcn";  // Character Number
	public static final String ELT_DPC_DELAY                         = "dd";  // Delay
	public static final String ELT_DPC_BACKGROUND_WAITING_TIME       = "dbwt"; // Background Waiting Time
	public static final String ELT_DPC_TEST_MODE                     = "dtm";  // Test Mode
	public static final String ELT_DPC_REQUIRE_AFTER_LOCKING_DEVICE  = "drld"; // Require After Locking Device
	public static final String ELT_DPC_REQUIRE_NUM                   = "drn";  // Require Number
	public static final String ELT_DPC_REQUIRE_SPECIAL_CHAR          = "drsc"; // Require Special Character
	public static final String ELT_DPC_REQUIRE_CAPITAL_LETTER        = "drcl"; // Require Capital Letter

    // Connectivity settings
    public static final String ELT_CONNECTIVITY_SETTINGS  = "cty";
    public static final String ELT_HOMESCREEN_SETTINGS    = "hsc";
    public static final String ELT_WEB_SERVER_LIST        = "wsl";
    public static final String ELT_WEB_SERVER             = "ws";
    public static final String ELT_PROJECT_LIST			  = "pl";
    public static final String ELT_PROJECT                = "prj";

    public static final String ATTR_OVERWRITE_CREDS        = "ow";  // attribute of prj
    public static final String ATTR_DEFAULT_AUTH_MODE 		   = "dam";
    public static final String ATTR_DEFAULT_WS_LOGIN 		   = "dl";
    public static final String ATTR_DEFAULT_WS_PWD    		   = "dp";
	public static final String ATTR_WS_NAME                    = "nm";
	public static final String ATTR_WS_EXTERNAL_NAME           = "enm";
	public static final String ATTR_WS_USE_EXTERNAL_ADDRESS    = "uea";
	public static final String ATTR_WS_PORT                    = "po";
	/**
	 * Has the same value "pt" as ATTR_PATH, so both names read or write the same attribute of
	 * whatever element carries them.
	 */
	public static final String ATTR_WS_PATH                    = "pt";
	public static final String ATTR_WS_TYPE                    = "ty";
	public static final String ATTR_BASE_URL                   = "bu";
	public static final String ATTR_WS_REQ_TYPE                = "rt";
    public static final String ATTR_SERVER_VERSION             = "sv"; 
	public static final String ATTR_USE_DEFAULT_CREDS          = "udc";
	public static final String ATTR_AUTH_MODE             		= "am";
	public static final String ATTR_LOGIN                      = "lo";
	public static final String ATTR_PWD                        = "ps";
	public static final String ATTR_DEFAULT_PROJ_LOGIN  	   = "dpl";
	public static final String ATTR_DEFAULT_PROJ_PWD    	   = "dpp";
    /**
     * Same value "pn" as ELT_PUSH_NOTIFICATION, used here as an attribute name.
     */
    public static final String ATTR_PROJECT_NAME        	   = "pn"; 
    public static final String ATTR_SERVER_NAME    		   	   = "sn"; 
    public static final String ATTR_SERVER_PORT    		   	   = "sp"; 
    public static final String ATTR_PROJECT_ID       		   = "pid"; 

    public static final String ELT_CUSTOM        = "cst";
	public static final String ATTR_DID          = "did";
	/**
	 * ATTR_TYPE ("tp"), ATTR_OBJECT_TYPE ("t"), ATTR_WS_TYPE ("ty") and ATTR_DEVICE_TYPE ("dt")
	 * are four different attribute names; picking the wrong one reads a different attribute rather
	 * than raising an error.
	 */
	public static final String ATTR_TYPE         = "tp";

    //---------------------
	// Home screen format elements and attributes
	//---------------------
	public static final String ELT_HS_FORMAT_SETTINGS = "fmt";
	public static final String ELT_HS_BUTTONS         = "btns";
	public static final String ELT_FONT               = "fnt";
	public static final String ELT_BACKGROUND         = "bkg";
	public static final String ELT_TITLE_BAR          = "ttl";
	public static final String ELT_BUTTON             = "btn";
	
	public static final String ATTR_COLOR = "clr";
	/**
	 * Same value "img" as ELT_IMAGE below; ATTR_CAPTION and ATTR_DESCRIPTION likewise equal
	 * ELT_CAPTION and ELT_DESCRIPTION, so each pair spells an attribute and an element the same
	 * way.
	 */
	public static final String ATTR_IMAGE = "img";
	public static final String ATTR_CAPTION = "cap";
	
    public static final String ATTR_STYLE = "stl"; // attributes of elements above

	//---------------------
	// Home screen button layout elements and attributes
	//---------------------
	public static final String ATTR_ROW_COUNT = "rc";
	/**
	 * Same value "cc" as ELT_CLEAR_CACHES, here used as an attribute rather than an element name.
	 */
	public static final String ATTR_COL_COUNT = "cc";
	public static final String ATTR_DESCRIPTION = "dsc";
	public static final String ELT_ACTION = "act";
	/**
	 * ELT_FOLDER ("fd") is distinct from ELT_ROOT_FOLDER ("rtf"), ELT_PRE_CACHE_FOLDER ("pcf") and
	 * the ATTR_FOLDER_ID attribute ("fid").
	 */
	public static final String ELT_FOLDER = "fd";
	public static final String ELT_ICON   = "icn";

	public static final String ATTR_PATH = "pt";
	
	//---------------------
	// Home screen button action elements and attributes
	//---------------------
	public static final String ATTR_CONFIGURATION_TYPE = "ct";
	/**
	 * Read by the factory to choose the configuration class: a missing attribute yields
	 * DEFAULT_DEVICE_TYPE, and the value 5 selects BlackBerryConfigurationImpl. It is read again
	 * in loadAttributes and written back as an Integer block property.
	 */
	public static final String ATTR_DEVICE_TYPE = "dt";
	public static final String ATTR_SRC = "src";
	public static final String ATTR_TXT = "txt";
	
	//---------------------
    // Preamble elements and attributes
    //---------------------
    public static final String ELT_IMAGE = "img";

    public static final String ELT_OBJECT_INFO   = "oi";
    public static final String ELT_RESULT_SET    = "rs";
    public static final String ELT_CAPTION       = "cap";
    public static final String ELT_DESCRIPTION   = "dsc";
    public static final String ELT_BORDER        = "brd";
    public static final String ELT_FILL          = "fll";

    //---------------------
    // Mobile configuration index elements and attributes
    //---------------------
    public static final String ELT_CONFIGURATION_INDEX = "cnfndx"; //Name of root XML element
	//--index
	public static final String ELT_CONFIGURATION_LIST = "cnfs";
	//--configuration record
	public static final String ELT_BUTTON_LAYOUT = "btnl";
	//--Folder
	public static final String ATTR_SUBTYPE      = "st";
	//--Searchable
	public static final String ATTR_ABBREVIATION = "ab";
	public static final String ATTR_FOLDER_ID   = "fid"; //attribute for ELT_ROOT_FOLDER 
	public static final String ATTR_START_COLOR  = "sclr";
	public static final String ATTR_END_COLOR    = "eclr";
	public static final String ELT_GRADIENT      = "gr";

    public static final String ELT_ROOT_FOLDER   = "rtf";

    public static final String ELT_FOLDER_CACHING                = "fc";
	public static final String ELT_MAX_COLS_IN_GRID              = "mgc";
	public static final String ELT_PRE_LOAD_CACHES               = "plc";
	public static final String ELT_ALLOW_USER_MODIFY_CACHE       = "usc";
	public static final String ELT_ALLOW_USER_MODIFY_LOGGING     = "usl";
	public static final String ELT_ALLOW_USER_ENABLE_DIAGNOSTIC  = "usd";
	public static final String ELT_CLEAR_CACHES                  = "cc";

	public static final String ATTR_OBJECT_TYPE   = "t";
	public static final String ATTR_REPORTS   = "rpt";
	public static final String ATTR_RECENTS   = "rct";
	public static final String ATTR_SETTINGS  = "stg";
	public static final String ATTR_HELP      = "hlp";
	public static final String ATTR_CLOUD     = "cld";

	public static final String ELT_VIEW = "vw";

    //---------------------
    // Password expiration
    //---------------------
    public static final String ELT_PASSWORD_EXPIRATION = "pe";
    public static final String ELT_AUTOUPDATE_CONFIG = "uptc";
    /**
     * Written as the Integer block version of both configuration and index blocks, with the value
     * taken from the BlockGenerationContext; it shares "v" with ATTR_VALUE.
     */
    public static final String ATTR_VERSION = "v";

    /**
     * Holds the Web API version string reported by the server session when a configuration or
     * index block is generated.
     */
    public static final String ATTR_BUILD = "bld";

    public static final String ELT_CACHE_VALIDATION_INTERVAL = "cvi";
    public static final String ELT_CACHE_REALTIME_DATA       = "crd";
    public static final String ELT_DISABLE_UNAVAILABLE_LINKS = "dul";
    public static final String ELT_SUBSCRIPTION_CHECK_INTERVAL = "sci";
    
    public static final String ATTR_CONFIDENTIAL = "cd";
    
    public static final String ELT_REAUTH_AFTER_RESUMING_TIME = "rar";
    
    public static final String ELT_ACCEPTABLE_NETWORK_RESPONSE_TIME = "art";
    
    public static final String ELT_USE_CERTIFICATE_SERVER = "ucs";
    public static final String ELT_CERTIFICATE_SERVER = "cs";
    
    public static final String ELT_DATA_WIPE = "dw";
    
    public static final String ATTR_ALLOW_SUBSCRIPTION_FROM_DEVICE = "asd";
    public static final String ATTR_LOGIN_CASE_SENSITIVE = "lcs";
    
    public static final String ELT_SCHEDULE = "sc";
    
    public static final String ELT_DEFAULT_PROJ_CREDENTIAL = "pdc";
    public static final String ELT_PROJ_CREDENTIAL = "pc";
    public static final String ELT_DEFAULT_WS_CREDENTIAL = "wsdc";
    /**
     * ELT_WS_CREDENTIAL and ELT_SUBMIT_WEBSERVER_CREDENTIALS both have the value "wsc", so a
     * handler comparing element names cannot tell them apart and either constant matches the same
     * element.
     */
    public static final String ELT_WS_CREDENTIAL = "wsc";
    public static final String ELT_TRUSTED_CERTIFICATES = "tcs";
    public static final String ELT_CERTIFICATE = "cer";
    
    /**
     * ATTR_ID ("id") is distinct from ATTR_CONFIGURATION_ID ("cid"), ATTR_PROJECT_ID ("pid") and
     * ATTR_FOLDER_ID ("fid"); each is read from its own attribute.
     */
    public static final String ATTR_ID="id";
    public static final String ATTR_URL="url";
    
    // Maximum Canvas To Screen Ratio for iPhone
    public static final String ELT_MAXIMUM_CANVAS_TO_SCREEN_RATIO = "mcs"; 
    
   public static final String ATTR_CHECK_SUBSCRIPTION = "csp";
   public static final String ATTR_INCLUDE_PORT = "ipo";
   public static final String ATTR_PRE_CACHE_CONTENT = "pcc";
   public static final String ELT_PRE_CACHE_FOLDER = "pcf"; 
   
   public static final String ELT_SUPPORT_OBJECT_LIST = "sobs";
   public static final String ELT_SUPPORT_OBJECT = "sob"; 

   public static final String ELT_PROGRESSBAR_SETTINGS   = "pb";
   public static final String ATTR_PROGRESSBAR_ISVISIBLE = "iv";
   public static final String ATTR_PROGRESSBAR_POSITION  = "pos";
   public static final String ATTR_PROGRESSBAR_OPACITY   = "opa";
   
   public static final String ELT_REALTIME_UPDATES        = "rtu";
   public static final String ELT_MIN_FLASH_FREE_MEMORY   = "mff";
   public static final String ELT_TCP_CONNECTION_MODE     = "tcp";
   public static final String ELT_TLS_CONNECTION_MODE     = "tls";
   /**
    * Distinct from ELT_NETWORK_TIMEOUT ("nt"); the two are separate elements.
    */
   public static final String ELT_NET_REQ_TIMEOUT         = "nrt";
   public static final String ELT_PUSH_LISTEN_PORT        = "plp";
   /**
    * Equal to ELT_WS_CREDENTIAL, so a test against either name gives the same result.
    */
   public static final String ELT_SUBMIT_WEBSERVER_CREDENTIALS        = "wsc";

   // iPhone only for Global Setting tag 
   public static final String ELT_MAX_REPORT_SIZE         = "rsl";
   public static final String ELT_STOP_ON_LOW_MEMORY      = "slm";
   
   // iPhone only for Global Setting tag
   public static final String ELT_ROWS_PER_PAGE           = "rpc";
   public static final String ELT_MAX_ROWS_IN_MEMORY     = "mrl";
   public static final String ELT_STATUS_HISTORY             = "ctk";
   public static final String ELT_TASK_QUEUE_SIZE        = "tqs";
   public static final String ELT_SEQMENT_SIZE             = "chs";  
   public static final String ELT_MAX_REQ_SIZE           = "mds";
   public static final String ELT_DATA_REQ_TIME          = "tgt";
   public static final String ELT_DATA_RATE_SMOOTH       = "scf";
   public static final String ELT_SERVER_POLL_FREQUENCY  = "apf";
   public static final String ELT_RESULTSET_EXE_LIMIT    = "rsel";
    
   // iPhone only for GLobal Setting tag
   public static final String ELT_DISABLE_VERSION_CHECK  = "svc";
   public static final String ELT_CONSERVATIVE_REQ_TIME  = "cmt";
   public static final String ELT_WAIT_BETWEEN_REQ       = "cmw";
   public static final String ELT_DEVICE_IDLE_TIME_LIMIT = "cmi";
   
   /**
    * Separate from ELT_ALLOW_USERS_TO_ACCESS_SETTINGS ("uas") and from the ELT_ALLOW_USER_MODIFY_
    * names ("usc", "usl").
    */
   public static final String ELT_ALLOW_USER_MODIFY_SETTING = "ums";  

   public static final String ELT_SHOW_LEARN_MORE_LINK = "slml"; 
   public static final String ELT_LEARN_MORE_LINK = "lml"; 
   
   //iPhone only
   public static final String ELT_USE_IPHONE5_FULL_SCREEN = "uifs";
   
   public static final String ELT_MONITOR_NETWORK_STATUS = "mns"; 
   
   public static final String ELT_SHOW_CACHED_LOGIN = "scl";
   
   // Background Synchronization Settings
   public static final String ELT_BACKGROUND_SYNC_SETTINGS = "bss";
   public static final String ELT_BSS_ENABLED = "ebs";
   public static final String ELT_BSS_UPDATE_INTERVAL = "ui";
   public static final String ELT_BSS_TIME_OF_DAY = "tod";
   public static final String ELT_BSS_WIFI_ONLY = "wo";
   public static final String ELT_BSS_CHARGING_ONLY = "co";
   
   // iPhone Only
   public static final String ELT_EXTERNAL_APP_OPEN_KEYNOTE = "eaok";
   
   public static final String ELT_ALLOW_LOGOUT = "aul";
   public static final String ELT_CLEAR_CACHE_ON_LOGOUT = "ccl";
   public static final String ELT_HARDWARE_ACCELERATED = "hwa";

	/**
	 * Color defaults are plain int RGB values: every channel at 0xff gives white, and every
	 * channel at 0 gives black.
	 */
	public static final int COLOR_WHITE = 0xffffff;
	public static final int COLOR_BLACK = 0x000000;

	//--------------------------------------------------------------------
	// CURRENT block version to use in config blocks
	//--------------------------------------------------------------------
	public static final int CURRENT_BLOCK_VERSION = 1;

	/**
	 * Device type assumed when a configuration element has no "dt" attribute; since it is not 5,
	 * such a configuration is built as a NonBlackBerryConfigurationImpl with type 1.
	 */
	public static final int DEFAULT_DEVICE_TYPE = 1;
}
