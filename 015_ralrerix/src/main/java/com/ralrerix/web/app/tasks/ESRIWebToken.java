package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.architect.json.JSONTokener;
import com.ralrerix.web.tasks.TaskException;

/**
 * Helper class that parses the token JSON string returned by the ESRI Web
 * server and keeps the token with its expiry information.
 */
final class ESRIWebToken {
	private String _token = "";
	private long tokenExpiresInSeconds = 0;
	// This variable is set to 1 hr less than the actual value to avoid timing
	// issues of getting a invalid token.
	private long tokenRequestedTimeInSeconds = -1;

	/**
	 * Below constants are specific to ESRI Service Map JSON Strings
	 */
	private final String PROPERTY_TOKEN = "access_token";
	private final String PROPERTY_EXPIRES_IN = "expires_in";
	private final String PROPERTY_ERROR = "error";
	private static final String CLASS_NAME = "ESRIWebToken";

	ESRIWebToken(String tokenString) throws TaskException {
		parseESRITokenJSON(tokenString);
		tokenRequestedTimeInSeconds = System.currentTimeMillis() / 1000;
		// Setting 1 hr less than the actual value (see notes in above fields)
		tokenRequestedTimeInSeconds = tokenRequestedTimeInSeconds - 3600;
	}

	String getToken() {
		return _token;
	}

	/**
	 * checks if the token is still valid
	 */

	boolean isValid() {
		if (tokenRequestedTimeInSeconds == -1) { // value not initialized
			// hence invalid
			return false;
		}
		long currentTimeInSeconds = System.currentTimeMillis() / 1000;

		if (currentTimeInSeconds <= tokenRequestedTimeInSeconds) {
			// Not Possible, hence tokenExpired (this tackles any issue with
			// m/cs clock issue)
			return false;

		}
		long timeElapsedinSeconds = currentTimeInSeconds - tokenRequestedTimeInSeconds;
		if (timeElapsedinSeconds > this.tokenExpiresInSeconds) {
			return false;
		}
		return true;
	}

	/**
	 * Parses the token JSON string and stores the token and its expiry
	 * 
	 * @param tokenstring
	 */
	private void parseESRITokenJSON(String tokenstring) throws TaskException {
		try {
			JSONObject jSON = new JSONObject(new JSONTokener(tokenstring));
			if (jSON.has(PROPERTY_ERROR)) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "parseESRITokenJSON", "Token Generation error - tokenString not logged");
				throw new TaskException("Error retrieving token using the given AppID and AppSecret. Please verify if the AppID and AppSecret are valid. tokenString: "
						+ tokenstring);
			}
			this._token = jSON.getString(this.PROPERTY_TOKEN);
			this.tokenExpiresInSeconds = jSON.getLong(this.PROPERTY_EXPIRES_IN);
		} catch (JSONException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "parseESRITokenJSON", "JSONException - tokenString not logged", e);
			throw new TaskException(e.getMessage() + "JSONException - tokenString : " + tokenstring);
		}

	}

}
