/*
 * Constants shared by the request classes: negative codes passed to TaskInternalException on
 * failures, the names used for query parameters and JSON fields, and the two response handling
 * modes.
 */
package com.ralrerix.web.app.utils.usher;

public interface EnumUsherRequest {
	public static final int GENERIC_ERROR_CODE_FOR_USHER_AUTH = -2000005;
	public static final int INVALID_RESPONSE_FROM_USHER = -2000006;
	public static final int BAD_CONFIG = -2000007;
	public static final int INVALID_TOKEN = -20000078;
	public static final String USER_AUTHENTICATION_TOKEN_FROM_USHER = "access_token";
	public static final String CUSTOMER_USHER_APP_ID = "uvs_access_token";	
	public static final String SESSION_ID = "session_id";
	public static final String TIME_TO_LIVE = "ttl";
	public static final String ORG_ID = "orgid";
	
	/**
	 * NetworkRequest passes the open stream only for HANDLE_INPUT_STREAM; any other value,
	 * including HANDLE_STRING, reads the body as text.
	 */
	public static final int HANDLE_STRING = 100;
	public static final int HANDLE_INPUT_STREAM = 200;
}
