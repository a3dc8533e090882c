/*
 * Ends a user's identity server session at "sso/logout". The request carries the client id as a
 * parameter, the given access token as a bearer Authorization header, and the helper's SSO session
 * as an SSO_SESSION cookie. Both handleResponse forms ignore the reply, so nothing from it is
 * kept.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.web.objects.UsherSessionHelper;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Ends the identity server session of a user through "sso/logout", so the access token of the
 * user no longer works.
 */
public class UsherLogoutRequest extends NetworkRequest implements EnumUsherRequest {

    private final UsherSessionHelper usherSessionHelper;
    private final String accessToken;

    public UsherLogoutRequest(UsherSessionHelper usherSessionHelper, String accessToken) throws TaskException {
        super(getBaseURL(usherSessionHelper), "sso/logout", HANDLE_STRING, true);
        this.usherSessionHelper = usherSessionHelper;
        this.accessToken = accessToken;
    }

    /**
     * The helper is static so the base URL can be read inside the super call, turning a
     * WebObjectsException into the TaskException the constructor declares.
     */
    private static String getBaseURL(UsherSessionHelper usherSessionHelper) throws TaskException {
        try {
            return usherSessionHelper.getUsherBaseURL();
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }
    }

    @Override
    protected void addRequestParameters() throws TaskException {
        try {
            requestParams.put("client_id", usherSessionHelper.getClientId());
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }
    }

    @Override
    protected void addRequestProperties() throws TaskException {
        // A header is left out when its value is null, so the request may carry only the token,
        // only the cookie, or neither.
        if (accessToken != null) {
            requestProps.put("Authorization", "Bearer " + accessToken);
        }
        String ssoSession = usherSessionHelper.getUsherSession();
        if (ssoSession != null) {
            requestProps.put("Cookie", "SSO_SESSION=" + ssoSession);
        }
    }

    @Override
    protected void handleResponse(String input) throws TaskException {
    }

    @Override
    protected void handleResponse(InputStream inputStream, String contentType, Map<String, List<String>> headerFields) throws TaskException {
    }
}
