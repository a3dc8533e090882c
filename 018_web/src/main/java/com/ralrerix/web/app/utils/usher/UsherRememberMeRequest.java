/*
 * Posts a request to a service path chosen by the caller and keeps the JSON answer as a string.
 * Parameters carry the helper's client ID, an optional badge ID from the request keys, and a
 * session_type. The Cookie header carries the helper's SSO session and device. The stream handler
 * reads and re-serializes the body, while the String hook stores its text as given.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.UsherSessionHelper;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public class UsherRememberMeRequest extends NetworkRequest implements EnumUsherRequest {
    private UsherSessionHelper usherSessionHelper;
    private String result;
    private RequestKeys keys;

    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.usher.UsherRememberMeRequest";

    public UsherRememberMeRequest(RequestKeys req, UsherSessionHelper usherSessionHelper, String path) throws WebObjectsException {
        // The path comes from the caller, so the same class serves whichever path it is built
        // with.
        super(usherSessionHelper.getUsherBaseURL(), path, 100, false);
        this.keys = req;
        this.usherSessionHelper = usherSessionHelper;
    }

    @Override
    protected void handleResponse(InputStream is, String contentType, Map<String, List<String>> responseProps)
            throws TaskInternalException {
        String methodName = "handleResponse";
        // Lines are re-joined with StringUtils.NEWLINE before parsing, and result then holds the
        // JSON as JSONObject serializes it.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder resultContent = new StringBuilder();
            String lineBuffer;
            while ((lineBuffer = reader.readLine()) != null) {
                resultContent.append(lineBuffer).append(StringUtils.NEWLINE);
            }

            JSONObject jsonObject = new JSONObject(resultContent.toString());
            this.setResult(jsonObject.toString());

        } catch (Exception e) {
            // Reading and parsing failures alike are logged at SEVERE and rethrown with code
            // -2000005.
            if (Log.logger.isLoggable(Level.SEVERE)) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, e.getMessage(), e);
            }
            throw new TaskInternalException(-2000005, "Processing Failed: " + e.getMessage());
        }
    }

    @Override
    protected void addRequestParameters() throws TaskException {
        try {
            this.requestParams.put("client_id", this.usherSessionHelper.getClientId());
            
            // badge_id is sent only when keys is non-null and badgeId is non-empty; otherwise the
            // parameter is left out.
            if (keys != null) {
                String badgeId = keys.getValue("badgeId");
                if (StringUtils.isNotEmpty(badgeId)) {
                    this.requestParams.put("badge_id", badgeId);
                }
            }
            
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }
        // session_type is added after the try, so it is skipped when getClientId throws.
        this.requestParams.put("session_type", "nonblock");
    }

    @Override
    protected void addRequestProperties() {
        final String ssoSession = this.usherSessionHelper.getUsherSession();
        // SSO_SESSION and USHER_SSO_DEVICE share one Cookie header, separated by a semicolon with
        // no space.
        final String CookieProp = "SSO_SESSION"
                + "="
                + ssoSession + ";"
                + "USHER_SSO_DEVICE"
                + "="
                + usherSessionHelper.getUsherDevice();
        this.requestProps.put("Cookie", CookieProp);
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    protected void handleResponse(String result) throws TaskInternalException {
        // Stores the text without parsing it, unlike the stream handler.
        this.result = result;
    }
}
