/*
 * Sends a request to the samlsso/send_notification path and keeps the service's JSON answer as a
 * string. Request parameters carry the helper's client ID and a session_type. The Cookie header
 * carries the helper's SSO session and device. The stream handler reads the body and stores it
 * re-serialized, while the String hook stores its text as given.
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

public class UsherNotifyMeRequest extends NetworkRequest implements EnumUsherRequest {

    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.usher.UsherNotifyMeRequest";
    private UsherSessionHelper usherSessionHelper;
    private String result;


    public UsherNotifyMeRequest(RequestKeys req, UsherSessionHelper usherSessionHelper) throws WebObjectsException {
        super(usherSessionHelper.getUsherBaseURL(), "samlsso/send_notification", 100, false);
        this.usherSessionHelper = usherSessionHelper;
    }

    @Override
    protected void handleResponse(InputStream is, String contentType, Map<String, List<String>> responseProps)
            throws TaskInternalException {
        String methodName = "handleResponse";
        // Lines are re-joined with StringUtils.NEWLINE, then parsed and re-serialized, so result
        // holds the JSON as JSONObject writes it rather than the raw text.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder resultContent = new StringBuilder();
            String lineBuffer;
            while ( (lineBuffer = reader.readLine()) != null) {
                resultContent.append(lineBuffer).append(StringUtils.NEWLINE);
            }

            JSONObject jsonObject = new JSONObject(resultContent.toString());

            setResult(jsonObject.toString());

        } catch (Exception e) {
            // Any failure, reading or parsing alike, is logged at SEVERE and rethrown as a
            // TaskInternalException with code -2000005 carrying the cause's message.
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
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }
        // Added after the try, so it is skipped when getClientId throws.
        this.requestParams.put("session_type", "nonblock");
    }
    
    @Override
    protected void addRequestProperties() {
        final String ssoSession = this.usherSessionHelper.getUsherSession();
        // Both cookies go in one Cookie header, separated by a semicolon with no space:
        // SSO_SESSION=<session>;USHER_SSO_DEVICE=<device>.
        final String CookieProp = "SSO_SESSION"
                + "="
                + ssoSession + ";"
                + "USHER_SSO_DEVICE"
                + "="
                + this.usherSessionHelper.getUsherDevice();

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
        // Stores the text unparsed, unlike the stream handler.
        this.result = result;
    }

}
