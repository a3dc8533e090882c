/*
 * Parses a token service's JSON reply into an access token and its lifetime, and reports whether
 * that token can still be used. The constructor parses the reply before it records the request
 * time, so a reply that fails to parse never produces an object.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.architect.json.JSONTokener;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.tasks.TaskException;

final public class ESRIWebToken {
	private String  _token = "";
	private long    tokenExpiresInSeconds = 0;
	private long    tokenRequestedTimeInSeconds = -1;
	private final String PROPERTY_TOKEN      = "access_token";
	private final String PROPERTY_EXPIRES_IN = "expires_in";
	private final String PROPERTY_ERROR      = "error";
	
	// for the Logger
	private static final String CLASS_NAME = "ESRIWebToken";
	
	/**
	 * The request time is set one hour before construction, so isValid treats the token as
	 * expiring 3600 seconds early. For example, with expires_in 7200 the token is valid only
	 * during the first 3600 seconds after construction.
	 */
	ESRIWebToken(String tokenString) throws TaskException {
		parseESRITokenJSON(tokenString);		
		tokenRequestedTimeInSeconds = System.currentTimeMillis() / 1000;
		tokenRequestedTimeInSeconds = tokenRequestedTimeInSeconds - 3600;
	}
	public String getToken() {
		return this._token;
	}

	/**
	 * A request time of -1, the field's initial value, counts as invalid. Otherwise the token is
	 * valid while the seconds elapsed since the shifted request time do not exceed expires_in, and
	 * the boundary second itself still counts.
	 */
	boolean isValid() {
		if (tokenRequestedTimeInSeconds == -1) return false;
		long currentTimeInSeconds = System.currentTimeMillis() / 1000;
		if (currentTimeInSeconds > tokenRequestedTimeInSeconds && (currentTimeInSeconds - tokenRequestedTimeInSeconds) <= tokenExpiresInSeconds) return true;
		else return false;
	}
	private void parseESRITokenJSON(String tokenString) throws TaskException {
		// A reply with an error field is rejected as a TaskException. Malformed JSON, or a missing
		// access_token or expires_in, raises a JSONException, which is also rethrown as a
		// TaskException.
		try {
			JSONObject tokenJSON = new JSONObject(new JSONTokener(tokenString));
			// we should handle the errors
			if(tokenJSON.has(PROPERTY_ERROR)) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "parseESRITokenJSON","Token Generation error" + " - tokenString : " + tokenString);
				throw new TaskException("Error retrieving token using the given AppID and AppSecret. Please verify if the AppID and AppSecret are valid. tokenString: "  + tokenString);
			}
			_token                = tokenJSON.getString(PROPERTY_TOKEN);
			tokenExpiresInSeconds = tokenJSON.getLong(PROPERTY_EXPIRES_IN);
			return;
		}
		catch(JSONException ex) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "parseESRITokenJSON","JSONException" + " - tokenString : " + tokenString, ex);
			throw new TaskException(ex.getMessage() + "JSONException" + " - tokenString : " + tokenString);
		}
	}


}
