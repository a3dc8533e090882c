/*
 * Default values for server connection settings, login modes, session and HTML options,
 * diagnostics and statistics. All are held as strings, including numeric defaults such as pool
 * sizes and timeouts.
 */
package com.ralrerix.web.admin.beans;

public interface EnumDefaultServerProperties {
	
	/**
	 * Equals the number of string defaults below, 27, so adding or removing one means changing
	 * this count with it.
	 */
	public static final int DEFAULT_PROPERTY_COUNT = 27;

	public static final String DEFAULT_PROPERTY_CONNECTMODE = "manual";
	
	/**
	 * The initial pool of 5 is below the maximum pool of 50.
	 */
	public static final String DEFAULT_PROPERTY_INI_POOL = "5";
	
	public static final String DEFAULT_PROPERTY_KEEP_ALIVE = "false";
	
	public static final String DEFAULT_PROPERTY_LOAD_BALANCE_FACTOR = "1";
	
	public static final String DEFAULT_PROPERTY_MAX_POOL = "50";
	
	public static final String DEFAULT_PROPERTY_PORT = "0";
	
	public static final String DEFAULT_PROPERTY_REQUEST_TIMEOUT = "40";
	
	public static final String DEFAULT_PROPERTY_BUSY_TIMEOUT = "10";
	
	public static final String DEFAULT_PROPERTY_DEFAULT_LOGIN_MODE = "1";
	
	public static final String DEFAULT_PROPERTY_ENABLED_LOGIN_MODE = "59";
	
	public static final String DEFAULT_PROPERTY_PROJECT_LIST_LOGIN_REQUIRED = "0";
	
	public static final String DEFAULT_PROPERTY_USE_ENCRYPTION = "";
	
	public static final String DEFAULT_PROPERTY_USE_COOKIES = "4";
	
	public static final String DEFAULT_PROPERTY_USE_SESSION_COOKIE = "";
	
	public static final String DEFAULT_PROPERTY_ALLOW_HTML_ON_PRINT_HEADER="1";

	public static final String DEFAULT_PROPERTY_INCLUDE_SESSION_URL = "1";
	
	public static final String DEFAULT_PROPERTY_ALLOW_SEAMLESS_LOGIN = "1";
	
	public static final String DEFAULT_PROPERTY_DIAGNOSTIC_FILE_LOCATION = "";
	
	/**
	 * "0" is the text form of DiagnosticsBean.DIAGNOSTICS_TYPE_DEFAULT.
	 */
	public static final String DEFAULT_PROPERTY_DIAGNOSTIC_TYPE = "0";
	
	public static final String DEFAULT_PROPERTY_ALLOW_CHANGE_PASSWORD = "1";
	
	public static final String DEFAULT_PROPERTY_IFRAME = "false";
	 
	public static final String DEFAULT_PROPERTY_VIEW_LOGGING_LEVEL = "1";

	public static final String DEFAULT_PROPERTY_DIAGNOSTIC_COUNT = "100";

	public static final String DEFAULT_PROPERTY_DIAGNOSTIC_LIMIT = "10000000";

	public static final String DEFAULT_PROPERTY_RECORD_LOGGING_LEVEL = "SEVERE";			
	
	/**
	 * String.valueOf(8) gives "8", but it is not a constant expression. Unlike the other fields,
	 * it is set when the interface initialises and is not inlined into callers.
	 */
	public static final String DEFAULT_PROPERTY_STATISTICS_MODE = String.valueOf(8);
	
	public static final String DEFAULT_PROPERTY_STATISTICS_FILE = "";	
}
