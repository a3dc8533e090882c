/*
 * Base class for one HTTP call to the identity server. A subclass fills the shared maps through
 * hooks that executeStringContentType calls in a fixed order: query parameters, then header
 * fields. That method then builds the URL, opens and logs the connection with header values
 * masked, sends an optional body and reads the status. On 200 the reply goes to the subclass's
 * handleResponse, as text or as a stream. Any other status is turned into a TaskInternalException
 * by handleErrorCodes. The maps are never cleared, so a second call keeps the entries from the
 * first.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

public abstract class NetworkRequest implements EnumUsherRequest {
	private String baseUrl;
	/**
	 * Query parameters that buildWebQuery encodes into the URL, filled by addParams and
	 * addRequestParameters.
	 */
	protected Map<String, String> params;
	/** The query parameters; the same map as params. */
	protected Map<String, String> requestParams;
	/**
	 * Header fields that setupConnection sets on the connection; their values are masked wherever
	 * they are logged.
	 */
	protected Map<String, String> requestProps;
	/** The header fields of the last response, set before the response is handled. */
	protected Map<String, List<String>> responseHeaderFields;
	/** Whether executeStringContentType() posts, writing the body given by addBody. */
	private boolean usePostMethod;

	/**
	 * Requests made through this constructor use GET unless executeStringContentType(true) is
	 * called.
	 */
	public NetworkRequest(String baseUrl, int handleType) {
		this.baseUrl = baseUrl;
		this.params = new HashMap<>();
		// Both names point at one map, so a subclass writing to either ends up in the same query.
		this.requestParams = this.params;
		this.requestProps = new HashMap<>();
		this.handleType = handleType;
	}

	public NetworkRequest(String url, int handleType, boolean usePostMethod) {
		this(url, handleType);
		this.usePostMethod = usePostMethod;
	}

	/**
	 * The base and path are joined by makePath before the URL is stored.
	 */
	public NetworkRequest(String baseUrl, String path, int handleType, boolean usePostMethod) {
		this(makePath(baseUrl, path), handleType, usePostMethod);
	}
	public static final String FORMAT_XML = "xml";
	public static final String FORMAT_JSON = "json";
	private static final String CLASS_NAME = "com.ralrerix.web.app.utils.usher.NetworkRequest";
	/**
	 * First of the hooks run on each execution; a key it puts can be replaced by
	 * addRequestParameters, which runs next.
	 */
	protected void addParams() {
	}

	/**
	 * Puts the query parameters in requestParams; none by default.
	 */
	protected void addRequestParameters() throws TaskException {
	}

	/**
	 * Runs after both parameter hooks and puts header fields in requestProps.
	 */
	protected abstract void addRequestProperties() throws TaskException;	
	
	/**
	 * Receives the whole body, read line by line and joined with the line breaks dropped.
	 */
	protected abstract void handleResponse(String input) throws TaskException;	
	/**
	 * Receives the open body stream and owns it, since executeStringContentType does not close it.
	 */
	protected abstract void handleResponse(InputStream inputStream, String contentType, Map<String, List<String>> headerFields) throws TaskException;

	/**
	 * Writes the body of a posted request; nothing by default.
	 */
	protected void addBody(OutputStream requestBody) throws TaskException {
	}
	private String responseFromRequest;
	private int handleType;

	/**
	 * Returns "" when the key is absent or getString fails; a failure is logged. Example:
	 * {"a":"x"} gives "x" for "a" and "" for "b".
	 */
	protected String getJsonStringIfExists(JSONObject json, String key) {
		String val = "";
		if (json.has(key)) {
			try {
				val = json.getString(key);
			}
			catch (JSONException e)
			{
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getJsonStringIfExists", "value not found for key:"+key+", error:"+e.getMessage());
			}
		}
		return val;
	}
	
	public String executeStringContentType() throws TaskException {
		return executeStringContentType(usePostMethod);
	}
	
	/**
	 * The argument picks the method for this call only. An empty base URL fails before any hook
	 * runs.
	 */
	public String executeStringContentType(boolean usePostMethod) throws TaskException {
		String methodName = "execute";
		if (StringUtils.isEmpty(this.baseUrl)) {
			throw new TaskInternalException(new MSTRCheckedException("base URL is not set"));			
		} 
		// Hook order matters: both parameter hooks must finish before buildWebQuery reads params,
		// and requestProps must be complete before setupConnection copies it.
		addParams();
		addRequestParameters();
		addRequestProperties();
		
		String response = "";
		
		try {
			URL url = buildWebQuery(params);
			HttpURLConnection connection = setupConnection(url, usePostMethod);
			// For a URLConnection this text names the URL. It is used in the logs and is also the
			// return value.
			String data = connection.toString();
			if (Log.logger.isLoggable(Level.INFO)) {
				String commandAboutToExec = "about to execute " + data;
				if (!requestProps.isEmpty()) {
					StringBuffer reqPropsAsString = new StringBuffer();
					for (Map.Entry<String, String> entry : requestProps.entrySet()) {
						String key = entry.getKey();
						// request property values may carry session tokens, so they are masked
						reqPropsAsString.append(key).append("=").append("****").append("\n");
					}
					commandAboutToExec += " with request parameters of  " + reqPropsAsString.toString();
				}
				Log.logger.logp(Level.INFO, CLASS_NAME, methodName, commandAboutToExec );
			}
			// The body is written after connecting and closed before getResponseCode, which reads
			// the reply.
			connection.connect();
			if (usePostMethod) {
				OutputStream requestBody = connection.getOutputStream();
				addBody(requestBody);
				requestBody.close();
			}
			int responseCode = connection.getResponseCode();		
			// Recorded for every status before any handling, so a subclass can read cookies while
			// handling the body.
			responseHeaderFields = connection.getHeaderFields();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				StringBuilder sb = new StringBuilder();
				InputStream stream = connection.getInputStream();

				switch (handleType) {
					case HANDLE_INPUT_STREAM:
						handleResponse(stream, connection.getContentType(), connection.getHeaderFields());
						break;
					default:
						// Decodes with the platform default charset. readLine drops line ends, so
						// "a\nb" reaches handleResponse as "ab".
						BufferedReader in = new BufferedReader(new InputStreamReader(stream));
						String line;
						while ((line = in.readLine()) != null) {
							sb.append(line);
						}
						in.close();
						String responseFromService = sb.toString();
						if (Log.logger.isLoggable(Level.INFO)) {
							Log.logger.logp(Level.INFO, CLASS_NAME, methodName, "RESPONSE: " + responseFromService);
						}
						handleResponse(responseFromService);
						break;
				}
				
			} else {// anything other than OK
				// Every status except 200 lands here, including other 2xx codes such as 201. The
				// error text combines both response streams.
				StringBuilder errStream = getErrorDetails(connection);
				String responseMessage = connection.getResponseMessage();
				String errStreamContent = errStream.toString();
				String message = "(response code other than ok) query of " + data + " resulted in" + " response code "
						+ responseCode + " responsemessage of " + responseMessage + " and streams of " + errStreamContent;
				Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, message);
				// handleErrorCodes always throws, so the return below is reached only after a 200
				// reply.
				handleErrorCodes(responseCode, errStreamContent);
			}
			// Returns the connection text, not the reply; the reply has already gone to
			// handleResponse.
			return data;
		} catch (UnknownHostException e) {
			String details = AuthUtils.getExceptionStackTraceAsString(e);
			String message = "Error - UNKNOWN host:";
			TaskInternalException taskInternalException = new TaskInternalException(BAD_CONFIG, e.getMessage());			
			Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, message + details);
			throw taskInternalException;
		} catch (SSLHandshakeException e) {
			String details = AuthUtils.getExceptionStackTraceAsString(e);
			String message = "Error - SSL:";
			TaskInternalException taskInternalException = new TaskInternalException(BAD_CONFIG, e.getMessage());
			Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, message + details);
			throw taskInternalException;			
		} catch (IOException e) {
			String details = AuthUtils.getExceptionStackTraceAsString(e);
			TaskInternalException taskInternalException = new TaskInternalException(new MSTRCheckedException(e.getMessage()));
			Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "Error:" + details);
			throw taskInternalException;
		}
	}

	/**
	 * Logs the status and always throws. 404 gives BAD_CONFIG, 601 and 611 give INVALID_TOKEN, and
	 * any other code gives GENERIC_ERROR_CODE_FOR_USHER_AUTH with the reply text. Example: 500
	 * with body "x" gives "Failed with response code of: 500 response : x".
	 */
	public static void handleErrorCodes(int responseCode, String responseMessage)
			throws TaskInternalException {
		String methodName = "handleErrorCodes";
		String message = "Failed with response code of: " + responseCode;
		if (Log.logger.isLoggable(Level.SEVERE)) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, message);
		}
		switch (responseCode) {
			case 404:
				throw new TaskInternalException(BAD_CONFIG, message + " (page not found)");
			case 601:				
			case 611:				
				throw new TaskInternalException(INVALID_TOKEN, message + " (Usher doesn't like this token)");	
			default:
				throw new TaskInternalException(GENERIC_ERROR_CODE_FOR_USHER_AUTH, message + " response : " + responseMessage);	
		}
	}
	
	/**
	 * Only prepares the connection and does not connect. Header fields must be set here because
	 * they can no longer be changed once the connection is connected.
	 */
	private HttpURLConnection setupConnection(URL url, boolean usePostMethod)
			throws IOException {
		String methodName = "setupConnection";
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setAllowUserInteraction(false);
		if (usePostMethod) {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
		}
		// Output is enabled whenever header fields exist, even for GET; no body is written unless
		// posting.
		if (requestProps.isEmpty() == false) {
			connection.setDoOutput(true);
			for (Map.Entry<String, String> entry : requestProps.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				connection.setRequestProperty(key, value);
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "adding request property with key of " + key + " and a masked value");
					}
			}
		}
		return connection;
	}

	/**
	 * Example: {uid_only=true, k=a b} with base "b/" gives "b/?uid_only=true&k=a+b". The order of
	 * the pairs follows HashMap iteration and is not fixed. An empty map leaves the base URL
	 * unchanged.
	 */
	protected URL buildWebQuery(Map<String, String> queryParams) throws UnsupportedEncodingException,
			MalformedURLException {
		String methodName = "buildWebQuery";
		String completeUrl = "";
		if (queryParams.isEmpty() == false) {
			StringBuilder sb = new StringBuilder();

			sb.append("?");
			for (Map.Entry<String, String> entry : queryParams.entrySet()) {
				String k = URLEncoder.encode(entry.getKey(), "UTF-8");
				String v = URLEncoder.encode(entry.getValue(), "UTF-8");
				sb.append(k).append("=").append(v).append("&");
			}

			String keyValuePair = sb.toString();
			// Drops the trailing "&" left by the loop.
			completeUrl = keyValuePair.substring(0, sb.length() - 1);
		}
		
		// The base URL is used as given, so it must not already carry a query.
		String query = this.baseUrl + completeUrl;		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, methodName,
					"about to make network request with url of\n"+query);
		}
		return new URL(query);
	}
	/**
	 * Joins a base URL and a path with one "/" between them.
	 */
	public static String makePath(String baseUrl, String path) {
		// An empty base returns the path unchanged, and an empty path returns the base.
		if (StringUtils.isEmpty(baseUrl)) {
			return path;
		}
		if (StringUtils.isEmpty(path)) {
			return baseUrl;
		}
		boolean baseEndsWithSlash = baseUrl.endsWith("/");
		boolean pathStartsWithSlash = path.startsWith("/");
		// Example: "a/" and "/b" give "a/b", "a" and "b" give "a/b", and "a/" and "b" give "a/b".
		if (baseEndsWithSlash && pathStartsWithSlash) {
			return baseUrl + path.substring(1);
		}
		return (baseEndsWithSlash || pathStartsWithSlash) ? baseUrl + path : baseUrl + "/" + path;
	}

	/**
	 * @return The SSO session cookie set by the response, or null
	 */
	public static String getCookieFromResponseHeader(Map<String, List<String>> headerFields) {
		return getCookieFromResponseHeader(headerFields, "SSO_SESSION");
	}

	/**
	 * @return The value of the cookie of the name set by the response, or null
	 */
	public static String getCookieFromResponseHeader(Map<String, List<String>> headerFields, String cookieName) {
		// The header name is matched without regard to case. Null keys are skipped because
		// HttpURLConnection files the status line under a null key. The first matching cookie
		// wins. Example: "SSO_SESSION=abc; Path=/" gives "abc". A pair with no name before "="
		// never matches.
		if (headerFields == null || cookieName == null) {
			return null;
		}
		for (Map.Entry<String, List<String>> header : headerFields.entrySet()) {
			if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie") || header.getValue() == null) {
				continue;
			}
			for (String cookie : header.getValue()) {
				int end = cookie.indexOf(';');
				String pair = end >= 0 ? cookie.substring(0, end) : cookie;
				int equals = pair.indexOf('=');
				if (equals > 0 && pair.substring(0, equals).trim().equals(cookieName)) {
					return pair.substring(equals + 1).trim();
				}
			}
		}
		return null;
	}

	public String getResponseFromRequest() {
		return responseFromRequest;
	}

	public void setResponseFromRequest(String info) {
		this.responseFromRequest = info;
	}

	/**
	 * Appends the normal stream's text and then the error stream's text, each with line ends
	 * dropped. A failure on either stream, such as the normal stream throwing on an error status
	 * or getErrorStream returning null, is ignored. The result can therefore be empty.
	 */
	private StringBuilder getErrorDetails(HttpURLConnection connection) {
		StringBuilder errStream = new StringBuilder();
		BufferedReader readerErr = null;
		InputStream errorStream = null;
		String line;
		try {
			errorStream = connection.getInputStream();
			InputStreamReader isr = new InputStreamReader(errorStream);
			readerErr = new BufferedReader(isr);
			line = readerErr.readLine();
			while (line != null) {
				errStream.append(line);
				line = readerErr.readLine();
			}
			readerErr.close();
		} catch (Exception e) {
		}
		
		try {
			errorStream = connection.getErrorStream();
			InputStreamReader isr = new InputStreamReader(errorStream);
			readerErr = new BufferedReader(isr);
			line = readerErr.readLine();
			while (line != null) {
				errStream.append(line);
				line = readerErr.readLine();
			}
			readerErr.close();
		} catch (Exception e) {
		}

		return errStream;
	}	
}
