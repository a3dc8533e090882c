/*
 * Polls the service's sso/wait path for the state of a QR code scan and keeps what the answer
 * reports. A caller builds it in one of two ways: from an UsherSessionHelper, which supplies the
 * base URL, client ID and SSO session, or from a URL plus a browser session ID. In the second case
 * the helper field stays null, and both request hooks branch on that. The parsed status, message,
 * uid and access token are stored in fields that callers read through the getters after the
 * request has run.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.UsherSessionHelper;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class UsherGetScanStatusRequest extends NetworkRequest implements EnumUsherRequest {
    private static final String MESSAGE_FROM_USHER = "message";
    private static final String UID = "uid";
    /**
     * Holds the status as reported by the service, except that "notReady" in any letter case is
     * stored as "invalid".
     */
    private String status;
    private String message;
    private String userName;
    private String usherAccessToken;
    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.usher.UsherGetScanStatusRequest";
    private UsherSessionHelper usherSessionHelper;
    /** The browser session polled for, when there is no session helper. */
    private String browserSessionID;

    public UsherGetScanStatusRequest(UsherSessionHelper usherSessionHelper) throws WebObjectsException {
        // The helper must be non-null, since its base URL is read before the field is assigned.
        super(usherSessionHelper.getUsherBaseURL(), "sso/wait", 100, false);
        this.usherSessionHelper = usherSessionHelper;
    }

    /**
     * Polls the URL for the QR code scan of the browser session, sent as the SSO session cookie.
     */
    public UsherGetScanStatusRequest(String url, RequestKeys keys, String browserSessionID) {
        super(url, HANDLE_STRING);
        this.browserSessionID = browserSessionID;
    }

    @Override
    protected void handleResponse(String result) throws TaskInternalException {
        String methodName = "handleResponse";
        try {
            JSONObject resultAsJSON = new JSONObject(result);
            String status = getJsonStringIfExists(resultAsJSON, "status");
            // The compare ignores case, so "NotReady" and "NOTREADY" both become "invalid". Any
            // other value, such as "ok", is kept as sent.
            if (StringUtils.isEqualIgnoreCase("notReady", status)) {
                status = "invalid";
            }
            String message = getJsonStringIfExists(resultAsJSON, MESSAGE_FROM_USHER);
            String uid = getJsonStringIfExists(resultAsJSON, UID);

            /*
             * Get Access Token from the JSON Response
             */
            String accessToken = getJsonStringIfExists(resultAsJSON, "access_token");
            // The four values are stored only after every lookup has succeeded, so a JSONException
            // leaves the fields from any earlier response unchanged.
            this.setStatus(status);
            this.setMessage(message);
            this.setUserName(uid);
            this.setAccessToken(accessToken);
        } catch (JSONException e) {
            if (Log.logger.isLoggable(Level.SEVERE)) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, e.getMessage(), e);
            }
            // A malformed body is logged at SEVERE and surfaces as a TaskInternalException with
            // code -2000005.
            throw new TaskInternalException(-2000005, " : BAD STATUS CHECK");
        }

    }

    @Override
    protected void addRequestParameters() throws TaskException {
        // Without a helper, none of client_id, session_type or return_token is added.
        if (this.usherSessionHelper == null) {
            // polling for a browser session sends the cookie only
            return;
        }
        try {
            this.requestParams.put("client_id", this.usherSessionHelper.getClientId());
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }
        this.requestParams.put("session_type", "nonblock");
        // These two are added after the try, so they are skipped when getClientId throws.
        this.requestParams.put("return_token", "1");
    }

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

    @Override
    protected void handleResponse(InputStream is, String contentType, Map<String, List<String>> responseProps)
            throws TaskInternalException {
        // do nothing
    }

    @Override
    protected void addRequestProperties() {
        // The SSO_SESSION cookie comes from the helper when there is one, otherwise from the
        // browser session ID given to the constructor.
        final String ssoSession = this.usherSessionHelper != null ? this.usherSessionHelper.getUsherSession() : this.browserSessionID;
        final String CookieProp = "SSO_SESSION=" + ssoSession;
        this.requestProps.put("Cookie", CookieProp);
    }
    
    /**
     * @return the accessToken
     */
    public String getAccessToken() {
        return usherAccessToken;
    }

    /**
     * @return the access token with which the user is looked up later
     */
    public String getTokenForUserLookupLater() {
        // Returns the same field as getAccessToken.
        return usherAccessToken;
    }

    /**
     * @param accessToken the accessToken to set
     */
    public void setAccessToken(String accessToken) {
        this.usherAccessToken = accessToken;
    }

}
