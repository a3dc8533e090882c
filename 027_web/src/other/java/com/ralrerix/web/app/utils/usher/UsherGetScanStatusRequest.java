/*
 * Polls the identity server for the state of a QR scan. The request is a text-handled GET with no
 * query parameters that sends the stored browser session id as the SSO_SESSION cookie. The JSON
 * reply fills status, message, user name and a token for a later user lookup, and a "notReady"
 * status is stored as "invalid". These fields are meant to be read through the getters after
 * executeStringContentType returns.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.tasks.TaskInternalException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class UsherGetScanStatusRequest extends NetworkRequest implements EnumUsherRequest {

	private static final String MESSAGE_FROM_USHER = "message";
	private static final String UID = "uid";
	private static final String CLASS_NAME = "com.ralrerix.web.app.utils.usher.UsherGetScanStatusRequest";
	private String status;
	private String message;
	private String userName;
	private String tokenForUsherPoll;
	private String tokenForUserLookupLater;
	private RequestKeys keys;

	/**
	 * The browser session id becomes the cookie value sent on every poll.
	 */
	public UsherGetScanStatusRequest(String url, RequestKeys keys, String browserSessionID) {
		super(url, HANDLE_STRING);
		this.keys = keys;
		this.tokenForUsherPoll = browserSessionID;
	}

	@Override
	protected void handleResponse(String input) throws TaskInternalException {
		String methodName = "handleResponse";
		try {
			JSONObject json = new JSONObject(input);
			String status = getJsonStringIfExists(json, "status");
			if (StringUtils.isEqualIgnoreCase("notReady", status)) {
				status = "invalid";
			}
			String messageFromUsher = getJsonStringIfExists(json, MESSAGE_FROM_USHER);
			String uid = getJsonStringIfExists(json, UID);
			// The token is read from the same "access_token" key that UsherAuthenticationRequest
			// sends, so it can be passed on to that request.
			String userTokenForUsherLookupLater = getJsonStringIfExists(json, USER_AUTHENTICATION_TOKEN_FROM_USHER);
			setStatus(status);
			setMessage(messageFromUsher);
			setUserName(uid);
			setTokenForUserLookupLater(userTokenForUsherLookupLater);
		} catch (JSONException e) {
			String details = AuthUtils.getExceptionStackTraceAsString(e);
			if (Log.logger.isLoggable(Level.SEVERE)) {
				String message = "Error:  " + details + " while processing " + input;
				Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, message);
			}
			// Text that is not JSON is logged and becomes GENERIC_ERROR_CODE_FOR_USHER_AUTH.
			throw new TaskInternalException(GENERIC_ERROR_CODE_FOR_USHER_AUTH, " : BAD STATUS CHECK");
		}
	}

	/**
	 * Not reached, because the constructor chose HANDLE_STRING.
	 */
	@Override
	protected void handleResponse(InputStream inputStream, String contentType, Map<String, List<String>> headerFields) throws TaskInternalException {
	}

	/**
	 * With params left empty, buildWebQuery uses the base URL alone.
	 */
	@Override
	protected void addParams() {
		//get status polls with cookie and no params
	}

	// start getters/setters
	public String getStatus() {
		return status;
	}

	protected void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	protected void setMessage(String message) {
		this.message = message;
	}

	public String getUserName() {
		return userName;
	}

	protected void setUserName(String userName) {
		this.userName = userName;
	}

	protected String getBrowserSessionID() {
		return tokenForUsherPoll;
	}

	protected void setBrowserSessionID(String browserSessionID) {
		this.tokenForUsherPoll = browserSessionID;
	}

	@Override
	protected void addRequestProperties() {
		String methodName = "addRequestProperties";

		String cookieValue = "SSO_SESSION=" + this.tokenForUsherPoll;
		String key = "Cookie";
		this.requestProps.put(key, cookieValue);
		if (Log.logger.isLoggable(Level.INFO)) {
			String message = "adding key of " + key + " with a masked value to request properties";
			Log.logger.logp(Level.INFO, CLASS_NAME, methodName, message);
		}
	}

	public String getTokenForUserLookupLater() {
		return tokenForUserLookupLater;
	}

	/**
	 * Public, unlike the other setters, so callers can overwrite the token read from the reply.
	 */
	public void setTokenForUserLookupLater(String tokenForUserLookupLater) {
		this.tokenForUserLookupLater = tokenForUserLookupLater;
	}
}
