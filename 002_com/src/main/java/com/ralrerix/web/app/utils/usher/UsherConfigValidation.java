/*
 * Checks Usher connection settings by contacting the configured server, and throws
 * UsherConnectionException with a numeric code at the first check that fails. The public
 * validateUsherConfig overloads run the checks in order: server URL first, then app id, then, in
 * the four-argument form, org id and token. Because each failure throws, a later check runs only
 * when the earlier ones passed. Every failure goes through logAndThrowTaskException, which logs at
 * SEVERE before throwing. The app id check stores the session cookie from the server's reply in
 * the session field, and treats a missing cookie as a failure.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.tasks.TaskException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class UsherConfigValidation
{
    /**
     * Written only by the app id request's response handlers; if it is still null after that
     * request, the app id check fails.
     */
    private String session;
    private final String invalidConfigMsg;
    private final String invalidServerURL;
    private final String insecureConnectionMsg;

    
    
    /**
     * Looks up the three localized failure messages once from the context's message bundle; they
     * become the messages of the thrown exceptions.
     */
    public UsherConfigValidation(AppContext env)
    {
        this.invalidConfigMsg = env.getMessages().getString("mstrWeb.14175");
        this.invalidServerURL = env.getMessages().getString("mstrWeb.14176");
        this.insecureConnectionMsg = env.getMessages().getString("mstrWeb.14174");
    }

    public void validateUsherConfig(String serverURL,String orgId,String appId,String token) throws UsherConnectionException {
        validateServerURL(serverURL);
        validateAppId(serverURL, appId);
        validateOrgIDAndToken(serverURL, orgId, token);
    }

    /**
     * Shorter form that skips the org id and token check, so only the URL and app id must be
     * valid.
     */
    public void validateUsherConfig(String serverURL,String appId) throws UsherConnectionException {

        validateServerURL(serverURL);
        validateAppId(serverURL, appId);
    }

    /**
     * Attaches e as the cause when present and logs e's message, or the plain message when e is
     * null; it always throws, so no caller code after a call to it ever runs.
     */
    private void logAndThrowTaskException(int code,String message, String method, Exception e) throws UsherConnectionException {
        UsherConnectionException usherConnectionException = new UsherConnectionException(code,message);

        if (e != null) {
            usherConnectionException.initCause(e);
        }
        Log.logger.logp(Level.SEVERE, this.getClass().getCanonicalName(), method,
                e == null ? message : e.getMessage(), e);
        throw usherConnectionException;

    }
    
    private void validateServerURL(String serverURL) throws UsherConnectionException {
        String method = "validateServerURL";
        if (StringUtils.isEmpty(serverURL)) {
            logAndThrowTaskException(1,this.invalidServerURL, method, null);
        }
        // Opens a live connection and reads its status, so the URL passes only if the server
        // answers over https with HTTP 200.
        try {
            URL url = new URL(serverURL);
            URLConnection connection = url.openConnection();
            HttpURLConnection httpConnection = null;
            //Validating for https in the URL
            if (!"https".equalsIgnoreCase(url.getProtocol())) {
                logAndThrowTaskException(1,insecureConnectionMsg, method, null);
            }
            // A non-HTTP connection throws here, so httpConnection is never null when its response
            // code is read below.
            if (connection instanceof HttpURLConnection) {
                httpConnection = (HttpURLConnection) connection;
            } else {
                logAndThrowTaskException(1,invalidServerURL, method, null);
            }
            //Validating for server URL
            if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                logAndThrowTaskException(1,invalidServerURL, method, null);
            }

        } catch (MalformedURLException malformedURLException) {
            logAndThrowTaskException(1,invalidServerURL, method, malformedURLException);
        } catch (IOException ioException) {
            logAndThrowTaskException(1,invalidServerURL, method, ioException);
        } catch (RuntimeException taskInternalException) {
            logAndThrowTaskException(1,invalidServerURL, method, taskInternalException);
        }
    }

	private void validateAppId(String serviceURL, String appID) throws UsherConnectionException {

        String method = "validateAppId";
        if (StringUtils.isEmpty(appID)) {
            logAndThrowTaskException(2,invalidConfigMsg, method, null);
        }
        String appId = null;
        try {
            // The app id is URL-encoded because it is placed in the query string of the
            // create_session path.
            appId = URLEncoder.encode(appID, "UTF-8");
            String url = NetworkRequest.makePath(serviceURL, "sso/create_session?type=nonblock&client_id=" + appId);
            // Sends a test session_data parameter; both response handlers copy the session cookie
            // from the response headers into the outer session field.
            NetworkRequest request = new NetworkRequest(url, HttpServletResponse.SC_CONTINUE,
                    true) {
                @Override
                protected void addRequestParameters() throws TaskException {
                    this.requestParams.put("session_data", "{\"description\":\"test-session\"}");
		}

                @Override
                protected void addRequestProperties() throws TaskException {
                }

                @Override
                protected void handleResponse(String resultString) throws TaskException {
                    if (this.responseHeaderFields != null) {
                          UsherConfigValidation.this.session = NetworkRequest.getCookieFromResponseHeader(this.responseHeaderFields);
                    }
                }

                @Override
                protected void handleResponse(InputStream inputStream, String responseContentType,
                        Map<String, List<String>> responseHeaderFields) throws TaskException {
                    if (this.responseHeaderFields != null) {
                          UsherConfigValidation.this.session = NetworkRequest.getCookieFromResponseHeader(this.responseHeaderFields);
                    }
                }
            };
            request.executeStringContentType();
            // No cookie in the reply means the server did not accept this app id.
            if(session == null) {
            	logAndThrowTaskException(2,invalidConfigMsg, method, null);
            }
        } catch (UnsupportedEncodingException e) {
            logAndThrowTaskException(2,invalidConfigMsg, method, null);
        } catch (TaskException e) {
        	logAndThrowTaskException(2,invalidConfigMsg, method, e);
        }
    }

    /**
     * Code 4 marks an org id problem, 8 a token problem, and 12, the sum of both, a failed
     * badgeconfig request.
     */
    private void validateOrgIDAndToken(String serviceURL, String orgID, String token) throws UsherConnectionException {
        String method = "validateOrgIDAndToken";
        if (StringUtils.isEmpty(orgID)) {
            logAndThrowTaskException(4,invalidConfigMsg, method, null);

        }
        if (StringUtils.isEmpty(token)) {
            logAndThrowTaskException(8,invalidConfigMsg, method, null);
        }
        
        try {
			String orgParam = orgID;
			try {
				orgParam = URLEncoder.encode(orgID, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				logAndThrowTaskException(4,e1.getMessage(), method, e1);
			}
            NetworkRequest req = null;
            try {
                String tokenParam = URLEncoder.encode(token, "UTF-8");
                // Calls org/<encoded org id>/badgeconfig with the encoded token as a Bearer
                // Authorization header; both handlers ignore the reply, so only a TaskException
                // from the request fails this check.
                String url = NetworkRequest.makePath(serviceURL, "org/" + orgParam + "/badgeconfig");
                req = new NetworkRequest(url, HttpServletResponse.SC_CONTINUE, false) {
                    @Override
                    protected void addRequestParameters() throws TaskException {

                    }

                    @Override
                    protected void addRequestProperties() throws TaskException {
                        this.requestProps.put("Authorization", ("Bearer " + tokenParam));
                    }

                    @Override
                    protected void handleResponse(String resultString) throws TaskException {

                    }

                    @Override
                    protected void handleResponse(InputStream inputStream, String responseContentType,
                            Map<String, List<String>> responseHeaderFields) throws TaskException {
                        
                    }
                };
            } catch (UnsupportedEncodingException e) {
            	logAndThrowTaskException(8,invalidConfigMsg, method, e);
            }
            if(req != null) {            	
            	req.executeStringContentType();
            }
        } catch (TaskException e) {
			logAndThrowTaskException(12,invalidConfigMsg, method, e);
        }
    }
   
}
