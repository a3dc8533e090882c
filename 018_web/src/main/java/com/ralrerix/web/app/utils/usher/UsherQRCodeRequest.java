/*
 * Asks the service's sso/create_registration_session path for a registration session and turns the
 * answer into a result string. The request's shape depends on whether the current task is
 * "usherQR". For that task the answer is cut down to a small token map. Otherwise, image,
 * scan-count and expiry parameters are sent and the JSON is kept whole. The response handler
 * stores the device and session cookies from the reply on the shared UsherSessionHelper, so later
 * requests built from the same helper can send them back. Once a device is known, requests also
 * send it as a cookie, together with a User-Agent derived from the servlet path and browser name.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.UsherSessionHelper;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsherQRCodeRequest extends NetworkRequest implements EnumUsherRequest {
    private String status;
    private String message;
    private String userName;
    private RequestKeys keys;
    private String result;
    private String contentType;
    private byte[] resultArray;

    private UsherSessionHelper usherSessionHelper;
    /**
     * Supplies the browser name and servlet path for the User-Agent.
     */
    private AppContext appContext;

    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.usher.UsherQRCodeRequest";

    private static final String EXPIRATION_TIME_IN_SECONDS = "expiration_time";

    private static final String NUM_TIMES_QR_CODE_CAN_BE_SCANNED = "multi_use";

    public UsherQRCodeRequest(RequestKeys req, UsherSessionHelper usherSessionHelper, AppContext appContext)
            throws WebObjectsException {
        super(usherSessionHelper.getUsherBaseURL(), "sso/create_registration_session", 200, true);
        this.keys = req;
        this.usherSessionHelper = usherSessionHelper;
        this.appContext = appContext;
    }

    @Override
    protected void handleResponse(InputStream is, String contentType, Map<String, List<String>> responseProps)
            throws TaskInternalException {
        String methodName = "handleResponse";
        // The content type is kept even if reading or parsing then fails.
        this.contentType = contentType;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder resultContent = new StringBuilder();
            String lineBuffer;
            while ((lineBuffer = reader.readLine()) != null) {
                resultContent.append(lineBuffer).append(StringUtils.NEWLINE);
            }

            // The device cookie is stored on the helper before the body is parsed, so it is
            // updated even when the JSON turns out malformed.
            String usherDevice = NetworkRequest.getCookieFromResponseHeader(responseProps, "USHER_SSO_DEVICE");
            usherSessionHelper.setUsherDevice(usherDevice);

            JSONObject jsonObject = new JSONObject(resultContent.toString());

            Map<String, String> response = new HashMap<String, String>();
            // For the token task the reply is rebuilt from only clientID, code, pnEnabled,
            // resourceCode and deviceId. Every key but clientID is added only when present.
            if (requestQRCodeToken(keys)) {
                response.put("clientID", this.usherSessionHelper.getClientId());
                if (jsonObject.has("code")) {
                    response.put("code", jsonObject.getString("code"));
                }
                if (jsonObject.has("pnEnabled")) {
                    // pnEnabled is turned into the string "true" or "false" because the map holds
                    // strings.
                    StringBuilder builder = new StringBuilder("");
                    builder.append(jsonObject.getBoolean("pnEnabled"));
                    response.put("pnEnabled", builder.toString());
                }
                if (jsonObject.has("resourceCode")) {
                    response.put("resourceCode", jsonObject.getString("resourceCode"));
                }
                if (StringUtils.isNotEmpty(usherDevice)) {
                    response.put("deviceId", usherDevice);
                }
                // The rebuilt map replaces the parsed reply, so no other fields of the service's
                // answer reach the result.
                jsonObject = new JSONObject(response);
            }
            this.setResult(jsonObject.toString());

            // The session cookie is stored only after the result is set, so a failure before this
            // leaves the helper's session as it was.
            String usherSession = NetworkRequest.getCookieFromResponseHeader(responseProps, "SSO_SESSION");
            usherSessionHelper.setUsherSession(usherSession);

        } catch (MSTRCheckedException e) {
            // An MSTRCheckedException is rethrown without the SEVERE log entry that other
            // exceptions get. Both paths use code -2000005.
            throw new TaskInternalException(-2000005, "Processing Failed: " + e.getMessage());
        } catch (Exception e) {
            if (Log.logger.isLoggable(Level.SEVERE)) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, e.getMessage(), e);
            }
            throw new TaskInternalException(-2000005, "Processing Failed: " + e.getMessage());
        }
    }

    @Override
    protected void handleResponse(String result) throws TaskInternalException {
        // Do Nothing
    }

    @Override
    protected void addRequestParameters() throws TaskException {
        this.requestParams.put("type", "nonblock");
        try {
            this.requestParams.put("client_id", this.usherSessionHelper.getClientId());
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }
        // The token task sends only type, client_id and session_data.
        if(!requestQRCodeToken(keys)){
            this.requestParams.put(NUM_TIMES_QR_CODE_CAN_BE_SCANNED, UsherPropertiesBuilder.getUsherNumQRScanParam());
            this.requestParams.put("return_image", "1");
            // The configured lifetime must parse as an int. Otherwise Integer.parseInt throws
            // NumberFormatException, which this method doesn't catch.
            int QRcodeLifeParam = Integer.parseInt(UsherPropertiesBuilder.getUsherQRCodeLifeParam());
            // adding 60 seconds to the QR code lifetime
            int QRExpirationTimeParam = QRcodeLifeParam + 60;
            // the QR code expiration time should not be more than 24 hrs
            final int MAX_EXPIRATION_TIME = 86400;
            // Example: a lifetime of 300 gives 360, while 86400 gives 86460, which is capped to
            // 86400.
            if(QRExpirationTimeParam > MAX_EXPIRATION_TIME){
                QRExpirationTimeParam = MAX_EXPIRATION_TIME;
            }
            this.requestParams.put(EXPIRATION_TIME_IN_SECONDS, String.valueOf(QRExpirationTimeParam));
        }
        
        // session_data is a fixed JSON string sent with both request variants.
        final String sessionData = "{\"description\": \"create session\"}";
        this.requestParams.put("session_data", sessionData);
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

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public byte[] getResultArray() {
        return resultArray;
    }

    public void setResultArray(byte[] resultArray) {
        this.resultArray = resultArray;
    }

    public String getContentType() {
        return contentType;
    }

    public static boolean requestQRCodeToken(RequestKeys keys) {
        // Comparing from the literal side means a null task gives false rather than an exception.
        return "usherQR".equals(AuthUtils.getTask(keys));
    }

    @Override
    protected void addRequestProperties() {
        // Until a device is known, neither the Cookie nor the User-Agent header is set, so the
        // first request goes out without both.
        if (usherSessionHelper.getUsherDevice() != null) {
            final String CookieProp = "USHER_SSO_DEVICE" + "="
                    + usherSessionHelper.getUsherDevice();
            this.requestProps.put("Cookie", CookieProp);
            this.requestProps.put("User-Agent", this.getUserAgent());
        }
    }

    /**
     * Format is "RalreRix Web:<sha256 of servlet path>:<browser name>".
     */
    protected String getUserAgent() {
        String browserName = appContext.getBrowserSettings().getBrowserName();
        String webServerName = appContext.getServletPath();

        // Example: any servlet path becomes 64 lowercase hex characters between "RalreRix Web:"
        // and ":<browser name>".
        return "RalreRix Web"
                + ":"
                + SHA256(webServerName)
                + ":" + browserName;
    }

    /**
     * Returns the lowercase hex SHA-256 of the UTF-8 bytes of text, or text itself unhashed if the
     * digest or the encoding isn't available.
     */
    private String SHA256(String text) {
        try {
            byte[] textByteArr = text.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] textHash = md.digest(textByteArr);
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < textHash.length; i++) {
                // OR-ing 0x100 forces three hex digits, so substring(1,3) keeps two with any
                // leading zero. For example, byte 0x0A gives "10a" and then "0a", and 32 bytes
                // make 64 characters.
                sb.append(Integer.toHexString((textHash[i] & 0xFF) | 0x100).substring(1, 3));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return text;
        }

    }

}
