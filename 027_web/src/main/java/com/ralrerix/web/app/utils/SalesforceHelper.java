/*
 * Completes an OAuth authorization-code login against Salesforce and stores the resulting session
 * on a web object source. requestAndSetToken reads the client settings from the system default
 * preferences and trades the code for tokens through getResponse. It then calls getResponse again
 * on the returned identity URL, carrying the new access token, to fetch the user's display name
 * and locale. getResponse POSTs to a URL, requires HTTP 200 and parses the XML reply with a SAX
 * handler into a flat map from element local name to text. Every checked failure reaches the
 * caller as a WebException.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class SalesforceHelper {
	
	public static final String SourceID = "https://www.salesforce.com";
    
    /**
     * Names of the system default preferences read in requestAndSetToken.
     */
    public static final String PreferenceNameClientID = "sfClientID";
    public static final String PreferenceNameClientSecret = "sfClientSecret";
    public static final String PreferenceNameRedirectURI = "sfRedirectURL";
    
    public static final String RequestTokenServerURL = "https://login.salesforce.com/services/oauth2/token";
    public static final String RequestParamNameAuthorizationCode = "code";
    public static final String RequestParamNameClientID = "client_id";
    public static final String RequestParamNameClientSecret = "client_secret";
    public static final String RequestParamNameRedirectURI = "redirect_uri";
    /**
     * Already joined name=value pairs that are appended to query strings as they stand.
     */
    public static final String RequestParamCodeGrantType = "grant_type=authorization_code";
    public static final String RequestParamXMLResponseFormat = "format=xml";
    public static final String RequestHeaderNameAuthorizationToken = "Authorization";
    public static final String ResponsePropNameIdentityURL = "id";
    public static final String ResponsePropNameRefreshToken = "refresh_token";
    public static final String ResponsePropNameAccessToken = "access_token";
    public static final String ResponsePropNameInstanceURL = "instance_url";
    public static final String ResponsePropNameDisplayName = "display_name";
    public static final String ResponsePropNameLocale = "locale";
    
    /**
     * Keys of the token map handed to the source; the values come from the token response and the
     * preferences.
     */
    public static final String TokenNameAccessToken = "SESSION_ID";
    public static final String TokenNameInstanceURL = "SERVER_URL";
    public static final String TokenNameRefreshToken = "REFRESH_TOKEN";
    public static final String TokenNameClientID = "CLIENT_ID";
    public static final String TokenNameClientSecret = "CLIENT_SECRET";
	
	/**
	 * The three preferences must be set, because their values go straight into URLEncoder.encode.
	 */
	public static void requestAndSetToken(String authorizationCode, WebObjectSource source) throws WebException {
		try {
			Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
            String clientID = prefs.getValue(PreferenceNameClientID);
            String clientSecret = prefs.getValue(PreferenceNameClientSecret);		
            String redirectURI = prefs.getValue(PreferenceNameRedirectURI);
            
            // All parameters travel in the query string of a POST. format=xml makes the reply
            // parseable by the SAX handler, and each value is URL-encoded, e.g. "a b/c" becomes
            // "a+b%2Fc".
            Map<String, String> properties = getResponse(
					RequestTokenServerURL + "?" + 
					RequestParamXMLResponseFormat + "&" +
					RequestParamCodeGrantType + "&" +
					RequestParamNameAuthorizationCode + "=" + URLEncoder.encode(authorizationCode, "UTF-8") + "&" +
					RequestParamNameClientID + "=" + URLEncoder.encode(clientID, "UTF-8") + "&" +
					RequestParamNameClientSecret + "=" + URLEncoder.encode(clientSecret, "UTF-8") + "&" +
					RequestParamNameRedirectURI + "=" + URLEncoder.encode(redirectURI, "UTF-8") 
                    , null);
            // A property missing from the reply gives null here, since the handler stores only
            // non-empty element text.
            String refreshToken = properties.get(ResponsePropNameRefreshToken);
            String identityURL = properties.get(ResponsePropNameIdentityURL);
            String accessToken = properties.get(ResponsePropNameAccessToken);
            String instanceURL = properties.get(ResponsePropNameInstanceURL);
            
            Map<String, String> headers = new HashMap<String, String>();
            // The second request authenticates with the access token just received, sent with the
            // "OAuth " prefix.
            headers.put(RequestHeaderNameAuthorizationToken, "OAuth " + accessToken);   
            
            // The properties variable is reused; the values needed from the first reply were
            // already copied out above.
            properties = getResponse(identityURL + "?" + RequestParamXMLResponseFormat, headers);
            String displayName = properties.get(ResponsePropNameDisplayName);
            String locale = properties.get(ResponsePropNameLocale);

            // Joins the tokens from the first reply with the client ID and secret read from the
            // preferences.
            Map<String, String> token = new HashMap<String, String>();  
            token.put(TokenNameAccessToken, accessToken);
            token.put(TokenNameInstanceURL, instanceURL);
            token.put(TokenNameRefreshToken, refreshToken);
            token.put(TokenNameClientID, clientID);
            token.put(TokenNameClientSecret, clientSecret);

            source.getAndSetExternalSourceSessionInfo(
            		6, 
            		SalesforceHelper.SourceID, 
            		337,
	                displayName,
	                locale,
	                token);
		} catch (PreferencesException pException) {
            throw new WebException(pException);
		} catch (UnsupportedEncodingException uException) {
			throw new WebException(uException);
		} catch (WebException wException) {
            // A WebException thrown by getResponse is wrapped in another one, so callers see one
            // more level of cause.
            throw new WebException(wException);
		} catch (WebObjectsException wException) {
            throw new WebException(wException);
		}
	}
	
	private static Map<String, String> getResponse(String serverURL, Map<String, String> requestHeaders) throws WebException {
		try {
            URL url = new URL(serverURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Output is enabled but no body is written; everything the server needs is in the URL.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The token request passes null headers, and only the identity request sets any.
            if (requestHeaders != null) {
	            for (String headerName : requestHeaders.keySet()) {
	            	connection.setRequestProperty(headerName, requestHeaders.get(headerName));
	            }
            }
            // getResponseCode sends the request; any status other than 200, redirects included,
            // fails with the code in the message and the body unread.
            int status = connection.getResponseCode();
            if (status != 200) {
            	throw new WebException("Authentication Failed with response code: " + status);
            }
            // The reply is decoded with the platform default charset.
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                String tempString = null;
                StringBuilder responseString = new StringBuilder(1024);
                // readLine strips line breaks, so lines are joined with nothing between them and
                // line breaks inside element text are lost.
                while ((tempString = responseReader.readLine()) != null) {
                	responseString.append(tempString);
                }
                Map<String, String> properties = new HashMap<String, String>();
                SAXSupport.getInstance().parse(responseString.toString(), new SalesforceTokenAndUserInfoHandler(properties));
                return properties;
            } catch (XMLSupportRuntimeException re) {
                throw new WebException(re);
            } catch (SAXException se) {
                throw new WebException(se);
			} finally {
				// Closed on every path once the reader is open, parse failures included.
				responseReader.close();
			}
		} catch (IOException exception) {
			// Covers a malformed URL and connection, read and close failures.
			throw new WebException(exception);
		}
		
	}
	
    /**
     * Flattens the reply: element nesting is ignored and only local names are kept as keys.
     */
    private static class SalesforceTokenAndUserInfoHandler extends AbstractHandler {
    	private Map<String, String> _properties;
    	
    	protected SalesforceTokenAndUserInfoHandler(Map<String, String> properties) {
    		_properties = properties;
    	}
    	
        /**
         * Runs at every closing tag; elements with empty text, such as containers, are skipped,
         * and a repeated element name keeps its last value.
         */
        protected void doEndElement(String uri, String localName, String qualifiedName) throws Exception {
        	String text = getText();
        	if (StringUtils.isNotEmpty(text))
        	{
        		_properties.put(localName, text);
        	}
    	}
    }
}
