/*
 * Asks the identity server which user holds an access token. The request is a text-handled GET
 * whose query carries the token and uid_only=true. The user id is read from the JSON reply's "uid"
 * field, or from "sub" when "uid" is empty. The result can be read with getAuthenticatedUserID
 * after executeStringContentType returns.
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

public class UsherAuthenticationRequest extends NetworkRequest implements
		EnumUsherRequest {
	private static final String CLASS_NAME = "com.ralrerix.web.app.utils.usher.UsherAuthenticationRequest";
	private RequestKeys keys;
	private String authenticatedUserID;
	private String userTokenFromUsherApplication;

	public UsherAuthenticationRequest(String url, RequestKeys keys,
			String userTokenFromUsherApplication) {
		super(url, HANDLE_STRING);
		this.keys = keys;
		this.userTokenFromUsherApplication = userTokenFromUsherApplication;
	}	

	@Override
	protected void handleResponse(String input) throws TaskInternalException {
		String methodName = "handleResponse";
		try {
			JSONObject json = new JSONObject(input);
			String authenticatedID = getJsonStringIfExists(json, "uid");
			if (StringUtils.isEmpty(authenticatedID)) {
				authenticatedID = getJsonStringIfExists(json, "sub");
			}			
			setAuthenticatedUserID(authenticatedID);
		} catch (JSONException e) {
			String details = AuthUtils.getExceptionStackTraceAsString(e);
			if (Log.logger.isLoggable(Level.SEVERE)) {
				String message = "Error:  "+details+" while processing "+ input;				
				Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, message);
			}
			throw new TaskInternalException(EnumUsherRequest.GENERIC_ERROR_CODE_FOR_USHER_AUTH, "BAD DATA");				
		}
	}
	/**
	 * Not reached, because the constructor chose HANDLE_STRING.
	 */
	@Override
	protected void handleResponse(InputStream inputStream, String contentType, Map<String, List<String>> headerFields) throws TaskInternalException {
	}

	
	@Override
	protected void addParams() {
		// The token travels in the query string under the name "access_token".
		params.put(USER_AUTHENTICATION_TOKEN_FROM_USHER, this.userTokenFromUsherApplication);
		params.put("uid_only", "true");
	}	

	/**
	 * No header fields, so setupConnection leaves output off.
	 */
	@Override
	protected void addRequestProperties() {
	}

	//start getters/setters
	public String getAuthenticatedUserID() {
		return authenticatedUserID;
	}

	public void setAuthenticatedUserID(String authenticatedUserID) {
		this.authenticatedUserID = authenticatedUserID;
	}

	//end getters/setters
}
