/*
 * Sends task requests to a web server over HTTP or HTTPS and parses the reply as an XML document.
 * A public call first builds the servlet or ASP URL from an IPAServer's settings. The private call
 * then builds a form-encoded body, and postData opens the connection, writes the body, reads the
 * reply and disconnects. The reply is parsed with external entities and external DTD loading
 * turned off. Admin tasks also send Basic authorization; low-level failures become
 * MSTRCheckedException, which the public entry points rewrap as WebException.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.ipa.utils.IPAServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;


public class IPAURLConnections {
	private final static String CLASS_NAME = "com.ralrerix.web.ipa.IPAURLConnections";
	public static final String HTTP = "http://", HTTPS = "https://";
	private static final String ADMIN_TASK_JSP = "/servlet/taskAdmin", ADMIN_TASK_ASP = "/asp/taskAdmin.aspx", TASK_JSP = "/servlet/taskProc",
			TASK_ASP = "/asp/taskProc.aspx";
	public static final String URL_TASK_ENV_AND_CONTENT_TYPE =
			"&taskEnv=xml&" + "taskContentType=xml&";
	public static final String TASK_EXECUTION_SUCCESS = "200";
	public static final String // RESPONSE section
			TASK_RESPONSE = "taskResponse", TASK_RESPONSE_STATUS_CODE = "statusCode", TASK_RESPONSE_ERROR_CODE = "taskErrorCode",
			TASK_RESPONSE_ERROR_MSG = "errorMsg", TASK_TASK_RESPONSE_CONTENTS = "contents";
	public static final String // top level
			BLK_TASK_RESPONSES = "IPATaskResponses", PRO_TASK_RESPONSES_LIST = "responses", PRO_TASK_HTTPURLCONN_ERROR = "HttpURLConnError",
			// Response
			BLK_TASK_RESPONSE = "IPATaskResponse";
	private final static String UTF8 = "UTF-8";

	/**
	 * Posts an empty body to the non-admin task URL. It returns normally only when a connection
	 * opens and a reply can be read; any failure, including a bad server setting, surfaces as
	 * WebException.
	 */
	public static void validateWebServer(IPAServer server) throws WebException {
		String url = getNonAdminTaskURL(server);
		try {
			openHttpURLConnection(url);
			postData(openHttpURLConnection(url), url);
		} catch (Exception e) {
			throw new WebException(e);
		}
	}

	/**
	 * URL errors from getURL pass out unchanged as WebException, while request and parse errors
	 * arrive as MSTRCheckedException and are wrapped. A null result means the reply was not
	 * well-formed XML.
	 */
	public static Document callTask(final IPAServer server, final String psUserId, final String psPwd, String psTaskId, final Map<String, String> psTaskParamsMap)
			throws WebException {
		String webServerURL = null;
		webServerURL = getAdminTaskURL(server);
		try {
			return callTask(webServerURL, psUserId, psPwd, psTaskId, psTaskParamsMap);
		} catch (MSTRCheckedException e) {
			throw new WebException(e);
		}
	}

	public static Document callNonAdminTask(final IPAServer server, String psTaskId, final Map<String, String> psTaskParamsMap) throws WebException {
		String webServerURL = null;
		webServerURL = getNonAdminTaskURL(server);

		try {
			return callNonAdminTask(webServerURL, psTaskId, psTaskParamsMap);
		} catch (MSTRCheckedException e) {
			throw new WebException(e);
		}
	}

	/**
	 * The task id is appended unencoded, each parameter key and value is URL-encoded, and pairs
	 * with null values are left out. Example: task id ping with a = x y gives
	 * taskId=ping&taskEnv=xml&a=x+y. Pair order follows the map's iteration order.
	 */
	public static Document callNonAdminTask(String webServerURL, String psTaskId, final Map<String, String> psTaskParamsMap) throws MSTRCheckedException {
		String psPostData = "taskId=" + psTaskId + "&taskEnv=xml";
		for (final String key : psTaskParamsMap.keySet()) {
			final String value = psTaskParamsMap.get(key);
			if (value != null) {
				String uid = encode(key);
				String pwd = encode(value);
				String prefix = "&";
				psPostData += prefix + uid + "=" + pwd;
			}
		}
		Document document = null;
		try {
			String postData = postData(openHttpURLConnection(webServerURL), webServerURL, psPostData);

			// Reply lines were joined with carriage returns by postData and are turned back into
			// UTF-8 bytes here for the parser.
			InputStream in = new ByteArrayInputStream(postData.getBytes(UTF8));
			final DocumentBuilderFactory b = DocumentBuilderFactory.newInstance();
			// These settings keep the parser from loading external entities or an external DTD
			// while reading the reply.
			b.setFeature("http://xml.org/sax/features/external-general-entities", false);
			b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			b.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			b.setExpandEntityReferences(false);
			final DocumentBuilder db = b.newDocumentBuilder();
			document = db.parse(in);
		} catch (MSTRCheckedException e) {
			// Already built by postData, so it is passed on without the SEVERE log that other
			// failures get below.
			throw e;
		} catch (SAXParseException ex) {
			// response is not well-formed XML; a null document is returned
		} catch (final Exception e) {
			final MSTRCheckedException wie = new MSTRCheckedException(e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "callTask", "exception", wie);
			throw wie;
		}
		return document;
	}

	private static String getAdminTaskURL(IPAServer server) throws WebException {
		return getURL(server, true);
	}

	private static String getNonAdminTaskURL(IPAServer server) throws WebException {
		return getURL(server, false);
	}

	private static String getURL(IPAServer server, boolean isAdminTask) throws WebException {
		String webServerURL = HTTP;
		if (!Boolean.valueOf(server.getHttp())) {
			webServerURL = HTTPS;
		}
		if (StringUtils.isNotEmpty(server.getName())) {
			webServerURL += encode(server.getName());
		}

		if (StringUtils.isEmpty(server.getPortNum())) {
			throw new WebException();
		}
		webServerURL += (":" + encode(server.getPortNum()) + "/");

		if (StringUtils.isEmpty(server.getApp())) {
			throw new WebException();
		}

		if (isAdminTask) {
			String task = ADMIN_TASK_ASP;
			if (!Boolean.valueOf(server.getASP())) {
				task = ADMIN_TASK_JSP;
			}
			webServerURL += encode(server.getApp()) + task;
		} else {
			String task = TASK_ASP;
			if (!Boolean.valueOf(server.getASP())) {
				task = TASK_JSP;
			}
			webServerURL += encode(server.getApp()) + task;
		}

		return webServerURL;
	}

	/**
	 * Same body and parsing as callNonAdminTask, but the request goes through the postData
	 * overload that adds Basic credentials.
	 */
	private static Document callTask(String webServerURL, final String psUserId, final String psPwd, String psTaskId, final Map<String, String> psTaskParamsMap)
			throws MSTRCheckedException {
		String psPostData = "taskId=" + psTaskId + "&taskEnv=xml";
		for (final String key : psTaskParamsMap.keySet()) {
			final String value = psTaskParamsMap.get(key);
			if (value != null) {
				String uid = encode(key);
				String pwd = encode(value);
				String prefix = "&";
				psPostData += prefix + uid + "=" + pwd;
			}
		}
		Document document = null;
		try {
			final String inStream = postData(webServerURL, psUserId, psPwd, psPostData);

			final InputStream in = new ByteArrayInputStream(inStream.getBytes(UTF8));
			final DocumentBuilderFactory b = DocumentBuilderFactory.newInstance();
			b.setFeature("http://xml.org/sax/features/external-general-entities", false);
			b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			b.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			b.setExpandEntityReferences(false);
			final DocumentBuilder db = b.newDocumentBuilder();
			document = db.parse(in);
		} catch (MSTRCheckedException e) {
			throw e;
		} catch (SAXParseException ex) {
			// response is not well-formed XML; a null document is returned
		} catch (final Exception e) {
			final MSTRCheckedException wie = new MSTRCheckedException(e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "callTask", "exception", wie);
			throw wie;
		}
		return document;
	}

	/**
	 * The rebuilt URL keeps only protocol, host, port and path, so a query or fragment would be
	 * dropped. If the internal handler class cannot be loaded or created, this is logged at INFO
	 * and the URL with the default handler is used.
	 */
	private static HttpURLConnection openHttpURLConnection(String webServerURL) throws Exception {
		HttpURLConnection rs = null;
		URL url = new URL(webServerURL);

		// prefer the JDK's internal protocol handlers
		try {
			if ("https".equalsIgnoreCase(webServerURL.substring(0, 5))) {
				//Internal Handler
				url = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getPath(), (URLStreamHandler) (Class.forName("sun.net.www.protocol.https.Handler").newInstance()));
			} else{
				//Internal Handler
				url = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getPath(), (URLStreamHandler) (Class.forName("sun.net.www.protocol.http.Handler").newInstance()));

			}

		} catch (Exception e) {
			// fall back to the default handler
			Log.logger.logp(Level.INFO, CLASS_NAME, "postData", "Cannot use 'sun.net.www.protocol.http.Handler'.");
		}
		rs = (HttpURLConnection) url.openConnection();
		return rs;
	}

	/**
	 * Credentials are sent as user:password in Base64 using the platform default charset; user u
	 * and password p give Basic dTpw. The header has to be set here, before postData writes the
	 * body and starts the request.
	 */
	private static String postData(String webServerURL, final String psUserId, final String psPwd, final String psPostData) throws MSTRCheckedException {
		HttpURLConnection rs = null;
		try {

			rs = openHttpURLConnection(webServerURL);
			final String userpassword = psUserId + ":" + psPwd;
			final String encodedAuthorization = java.util.Base64.getEncoder().encodeToString(userpassword.getBytes());
			rs.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
		} catch (Exception e) {
			throw new MSTRCheckedException(e);
		}

		return postData(rs, webServerURL, psPostData);

	}

	private static String postData(HttpURLConnection webServerURL, String url) throws MSTRCheckedException {
		return postData(webServerURL, url, "");
	}

	/**
	 * Output must be enabled before getOutputStream, and the body is written before the reply is
	 * read. writeBytes keeps only the low byte of each char, so the body should be ASCII, which
	 * URL-encoded text is. Each reply line gets a trailing carriage return, so a reply of <a>,
	 * newline, </a> becomes <a>\r</a>\r. The connection is disconnected on success and on every
	 * failure.
	 */
	private static String postData(HttpURLConnection webServerURL, String url, String psPostData) throws MSTRCheckedException {
		try {
			String oneLine = "";
			webServerURL.setInstanceFollowRedirects(true);
			webServerURL.setRequestMethod("POST");
			webServerURL.setUseCaches(false);
			webServerURL.setDoInput(true);
			webServerURL.setDoOutput(true);

			final DataOutputStream out = new DataOutputStream(webServerURL.getOutputStream());

			out.writeBytes(psPostData);
			out.flush();

			out.close();
			final StringBuffer content = new StringBuffer(512);

			final BufferedReader reader = new BufferedReader(new InputStreamReader(webServerURL.getInputStream(), UTF8));
			while ((oneLine = reader.readLine()) != null) {

				content.append(oneLine + "\r");
			}

			return content.toString();
		} catch (UnknownHostException e) {
			throw new MSTRCheckedException(e.getLocalizedMessage() + " is unknown.");
		} catch (SSLHandshakeException e) {
			// The handshake's cause, when present, supplies the message text.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			throw new MSTRCheckedException("SSL Handshake exception: " + cause.getLocalizedMessage());
		} catch (Exception e) {
			throw new MSTRCheckedException(e);
		} finally {
			if (webServerURL != null) {
				webServerURL.disconnect();
			}
		}
	}

	/**
	 * Java platforms are required to support UTF-8, so the branch returning the input as is does
	 * not occur in practice.
	 */
	public static String encode(final String psString) {
		try {
			return URLEncoder.encode(psString, UTF8);
		} catch (final UnsupportedEncodingException e) {
			return psString;
		}
	}
}
