/*
 * A network request that reads a response body and keeps it either as Base64 text or as raw bytes,
 * together with a session identifier taken from a Set-Cookie response header. handleResponse reads
 * the whole stream first, then chooses the form from the taskContentType value in the request keys
 * given to the constructor. It then scans the response headers for the first Set-Cookie and keeps
 * that cookie's value. Callers read getResult when they asked for json, and getResultArray
 * otherwise.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.tasks.TaskInternalException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

public class UsherQRCodeRequest extends NetworkRequest implements EnumUsherRequest {
    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.usher.UsherQRCodeRequest";
    private String status;
    private String message;
    private String userName;
    private RequestKeys keys;
    private String contentType;
    private String result;
    private byte[] resultArray;
    private String usherSessionIdentifier;

    public UsherQRCodeRequest(String url, RequestKeys keys) {
        super(url, 200);
        this.keys = keys;
    }

    protected void addParams() {
    }

    protected void handleResponse(InputStream stream, String encoding, Map<String, List<String>> headers) throws TaskInternalException {
        String methodName = "handleResponse";
        // The format comes from the incoming request keys, not from the response's own headers.
        // Any value other than exactly json keeps the raw bytes.
        String contentType = AuthUtils.getValueFromRequest("taskContentType", this.keys);
        try {
            // Copies the body in reads of up to 1024 bytes until read returns -1. Each write uses
            // the count actually read, so a short final read adds no stale buffer bytes.
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
            int data;
            while ((data = stream.read(buffer)) != -1) {
                os.write(buffer, 0, data);
            }
            os.close();

            // For example, a three-byte body 01 02 03 is stored as the string AQID when json is
            // asked for, or as those three bytes otherwise.
            if (StringUtils.isEqual("json", contentType)) {
                // base 64 encode the byte array to give to mobile client
                String base64Encoded = DatatypeConverter.printBase64Binary(os.toByteArray());
                this.setResult(base64Encoded);
            } else {
                this.setResultArray(os.toByteArray());
            }
            Iterator<Map.Entry<String, List<String>>> it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<String>> pair = (Map.Entry<String, List<String>>) it.next();
                if ("Set-Cookie".equalsIgnoreCase(pair.getKey())) {
                    // Only the header's first value is used. Attributes after the first semicolon
                    // are cut off, and the rest is split on '='. For example, name=abc; Path=/
                    // becomes name=abc and yields abc. A value holding a second '=' splits into
                    // three parts and leaves the identifier unset.
                    String cookie = (String) (pair.getValue().get(0));
                    int index = cookie.indexOf(";");
                    if (index > -1) {
                        cookie = cookie.substring(0, index);
                    }
                    String[] cookieParsed = cookie.split("=");
                    if (cookieParsed.length == 2) {
                        usherSessionIdentifier = cookieParsed[1];
                    }
                    if (Log.logger.isLoggable(Level.INFO)) {
                        Log.logger.logp(Level.INFO, CLASS_NAME, methodName,"qrcode session id: " + this.getUsherSessionIdentifier());
                    }
                    // Stops at the first Set-Cookie header, even when that header yielded no
                    // identifier.
                    break;
                }
            }
        } catch (IOException e) {
            // A read failure is logged with its full stack trace and rethrown as a
            // TaskInternalException. In that case neither result field is set.
            String stacktrace = AuthUtils.getExceptionStackTraceAsString(e);
            if (Log.logger.isLoggable(Level.SEVERE)) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, stacktrace);
            }
            throw new TaskInternalException(-2000005, "Processing Failed");
        }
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

    protected void handleResponse(String responseString) throws TaskInternalException {

    }

    public String getContentType() {
        return contentType;
    }

    protected void addRequestProperties() {
    }

    /**
     * Returns an empty string, which is also stored, when no identifier was found, so the log line
     * and callers get a string rather than null.
     */
    public String getUsherSessionIdentifier() {
        if (this.usherSessionIdentifier == null) {
            this.usherSessionIdentifier = "";
        }
        return usherSessionIdentifier;
    }

    private void setUsherSessionIdentifier(String usherSessionIdentifier) {
        this.usherSessionIdentifier = usherSessionIdentifier;
    }
}
