/*
 * Adapts one servlet request, response, session, context and config to the platform's
 * container-services API, so callers can read headers, parameters, cookies, session and
 * application attributes and write responses without touching the servlet types. The objects are
 * injected through the setters, normally with setRequest first, and most accessors log SEVERE and
 * return null or do nothing when the object they need is absent. Cookie, form/query, session and
 * server-variable views, plus any multipart body, are built lazily on first use and cached on the
 * instance for its lifetime. Namespaced session attributes are stored as one session string
 * holding an LRUHashList keyed by EncryptionUtil.sha256Hex of the namespace value. Static state is
 * shared by all instances: the inherited slash-prepending setting, which getResource may flip, and
 * one-time warning flags.
 */
package com.ralrerix.web.platform;

import com.ralrerix.utils.EncryptionUtil;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.HttpUtils;
import com.ralrerix.utils.LRUHashList;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.SessionLogRecord;
import com.ralrerix.utils.log.SessionLogger;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.filter.CookieProcessorFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ietf.jgss.GSSCredential;

/**
 * Holds per-request state: the cached collections and the multipart body are only filled when
 * null, and nothing in this class resets them. An instance reused through a second setRequest call
 * therefore keeps serving the views it built from the earlier request.
 */
public class HttpServletContainerServices extends AbstractConfigurableContainerServices {
	// Container-specific implementations
	private HttpServletResponse _response = null;
	/**
	 * Set by setRequest. Most request-based methods check it and log, but getMethod,
	 * isSessionlessRequest, isRequestSecure and invalidateHttpSession dereference it directly and
	 * need it set.
	 */
	private HttpServletRequest _request = null;
	/**
	 * Not derived from the request: the caller supplies it through setSession, and
	 * invalidateHttpSession replaces it with the newly created session.
	 */
	private HttpSession _session = null;
	private ServletContext _servletContext = null;
	private ServletConfig _servletConfig = null;
	/**
	 * Only stored and returned; nothing in this class applies it to the request or response.
	 * Starts at 0.
	 */
	private int _codePage;
	/**
	 * Backs isJavaURLSessionSupported; stored only, defaulting to true.
	 */
	private boolean _cookielessSupported = true;

	/**
	 * Parsed multipart body, built once by getMultipartRequest and kept even if parsing stopped
	 * part way.
	 */
	private MultipartRequest _multipartRequest = null;
	/**
	 * True when setRequest saw a content type starting with multipart/form-data; routes
	 * getFormAndQueryStrings to the multipart parser.
	 */
	private boolean _multipartFlag;

	/**
	 * Separate caches for the two cookie views, because getCookies keeps different cookies
	 * depending on whether namespacing is in use.
	 */
	private HashList _nonNamespacedCookies;
	private HashList _namespacedCookies;
	/**
	 * Lazily built views. The namespace passed on the first call fixes their contents, and later
	 * calls with another namespace get the same cached object.
	 */
	private CookieStrings _cookieStrings = null;
	private QueryStrings _queryStrings = null;
	private SessionStrings _sessionStrings = null;
	private ServerVariables _serverVariables = null;
	/**
	 * Last status passed to setStatusCode. It starts at 200 without touching the response, and
	 * sendError does not update it.
	 */
	private int _statusCode = HttpServletResponse.SC_OK;
	/**
	 * False makes getOutputStream return null without asking the response.
	 */
	private boolean _hasOutputStream = true;

	private static final String CLASS_NAME = "com.ralrerix.web.app.platform.HttpServletContainerServices";
	private static final String MISSING_REQ_OBJ_MSG = "Missing Request object";
	private static final String MISSING_SESS_OBJ_MSG = "Missing Session object";
	private static final String NUM_HEADERS_EXCEED_MSG = "Number of headers exceed 100, truncating.";

	// lock used when _prependSlashToResource gets adjusted automatically
	private static int[] _prependSlashToResourceAutoAdjustedSync = new int[0];
	/**
	 * Set after the first missing-contextPath warning so later calls skip it; being static, it
	 * covers all instances.
	 */
	private static boolean contextPathWarningReported = false;
	/**
	 * Volatile one-shot flag: the first HttpOnly reflection failure is logged at SEVERE, and later
	 * ones are silent.
	 */
	private static volatile boolean httpOnlyMethodFailedLogged = false;

	/**
	 * Defaults to a services object that can hand out the response output stream.
	 */
	public HttpServletContainerServices() {
		this(true);
	}

	/**
	 * Pass false when the response stream must not be exposed; getOutputStream then returns null
	 * and hasOutputStream reports false.
	 */
	public HttpServletContainerServices(boolean hasOutputStream) {
		super();
		_hasOutputStream = hasOutputStream;
	}

	/**
	 * Unlike most accessors here, returns null silently when no request has been set.
	 */
	@Override
	public String getRemoteAddress() {
		String remoteAddress = null;
		if (_request != null) {
			remoteAddress = _request.getRemoteAddr();
		}
		return remoteAddress;
	}

	/**
	 * Null when no servlet context is set; otherwise whatever the container maps the path to,
	 * which may itself be null.
	 */
	@Override
	public String getRealPath(String relativePath) {
		String realPath = null;
		if (_servletContext != null) {
			realPath = _servletContext.getRealPath(relativePath);
		}
		return realPath;
	}

	/**
	 * Returns an {@link InputStream} for a resource of the web application
	 * represented by the servlet context
	 * 
	 * <p>
	 * A leading slash is prepended to the path if it is missing and the
	 * <code>prependSlashToResource</code> setting asks for it.
	 * 
	 * @param path
	 *            A relative path as defined by <code>ServletContext</code> API
	 * @return The input stream or <code>null</code> if the resource wasn't found
	 */
	@Override
	public InputStream getResourceAsStream(String path) {
		InputStream stream = null;
		if (_servletContext == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getResourceAsStream", "Missing ServletContext object");
		} else {
			// A one-element stream over the adjusted path. A null stream from the container is
			// filtered out and becomes null again, so the result equals a direct call. With the
			// prepend setting on, "img/a.png" is looked up as "/img/a.png".
			stream = Stream.of(adjustPath(path)).map(_servletContext::getResourceAsStream).filter(Objects::nonNull)
					.findFirst().orElse(null);
		}

		return stream;
	}

	/**
	 * Returns the raw, undecoded query string, or null when none was sent or no request is set.
	 */
	@Override
	public String getQueryString() {
		String queryString = null;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getQueryString");

		if (_request == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getQueryString", MISSING_REQ_OBJ_MSG);
		} else {
			queryString = _request.getQueryString();
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getQueryString", queryString);

		return queryString;
	}

	@Override
	public String getHeaderValue(String headerKey) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getHeaderValue", new Object[] { headerKey });

		String headerValue = null;

		if (_request == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getHeaderValue", MISSING_REQ_OBJ_MSG);
		} else {
			headerValue = _request.getHeader(headerKey);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getHeaderValue", headerValue);

		return headerValue;
	}

	@Override
	public Object getRequestAttribute(String attributeName) {
		Object attrValue = null;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getRequestAttribute", new Object[] { attributeName });

		if (_request == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getRequestAttribute", MISSING_REQ_OBJ_MSG);
		} else {
			attrValue = _request.getAttribute(attributeName);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getRequestAttribute", attrValue);

		return attrValue;
	}

	@Override
	public void setRequestAttribute(String attributeName, Object attributeValue) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setRequestAttribute", new Object[] { attributeName, attributeValue });

		if (_request == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "setRequestAttribute", MISSING_REQ_OBJ_MSG);
		} else {
			_request.setAttribute(attributeName, attributeValue);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setRequestAttribute");
	}

	/**
	 * Stores under the base class's default session namespace.
	 */
	@Override
	public void setSessionAttribute(String attributeName, Object attributeValue) {
		setSessionAttribute(attributeName, attributeValue, getSessionNamespace());
	}

	@Override
	public void setSessionAttribute(String attributeName, Object attributeValue, ContainerServicesNamespace namespace) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setSessionAttribute",
					new Object[] { attributeName, attributeValue, namespace });

		if (_session == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "setSessionAttribute", MISSING_SESS_OBJ_MSG);
		} else if (useNamespace(namespace)) {
			LRUHashList namespaceList = new LRUHashList(getSessionNamespaceCapacity());
			// Load, put and store form a read-modify-write of the serialized list. Locking on the
			// session object keeps callers that use the same session object from overwriting each
			// other's entries. getSessionAttribute reads the list without this lock.
			synchronized (_session) {
				namespaceList.load((String) _session.getAttribute(getNamespacePrefix() + attributeName));
				namespaceList.put(getNamespaceValueDigest(namespace), attributeValue);
				_session.setAttribute(getNamespacePrefix() + attributeName, namespaceList.toString());
			}
		} else {
			// Without namespacing, the value is stored as the object itself and is not serialized
			// to a string.
			_session.setAttribute(attributeName, attributeValue);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setSessionAttribute");
	}

	@Override
	public ContainerStringCollection getCookieStrings(ContainerServicesNamespace namespace) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getCookieStrings");

		if (_request == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getCookieStrings", MISSING_REQ_OBJ_MSG);
		} else if (_cookieStrings == null) {
			_cookieStrings = new CookieStrings(namespace);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getCookieStrings", _cookieStrings);

		return _cookieStrings;
	}

	@Override
	public ContainerStringCollection getCookieStrings() {
		return getCookieStrings(getCookieNamespace());
	}

	@Override
	public ContainerStringCollection getFormAndQueryStrings() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getFormAndQueryStrings");

		ContainerStringCollection collection = null;

		if (_multipartFlag) {
			collection = getMultipartRequest().getFormAndQueryStrings();
		} else {
			if (_request == null) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getFormAndQueryStrings", MISSING_REQ_OBJ_MSG);
			} else if (_queryStrings == null) {
				_queryStrings = new QueryStrings();
			}

			collection = _queryStrings;
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getFormAndQueryStrings", collection);

		return collection;
	}

	@Override
	public ContainerStringCollection getSessionStrings(ContainerServicesNamespace namespace) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getSessionStrings");

		if (_session == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSessionStrings", MISSING_SESS_OBJ_MSG);
		} else if (_sessionStrings == null) {
			_sessionStrings = new SessionStrings(namespace);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getSessionStrings", _sessionStrings);

		return _sessionStrings;
	}

	@Override
	public ContainerStringCollection getSessionStrings() {
		return getSessionStrings(getSessionNamespace());
	}

	@Override
	public void addCookieToResponse(GenericCookie cookie) {
		if (_response != null && cookie != null) {
			CookieWrapper cookieWrapper = (CookieWrapper) cookie;
			Cookie oneCookie = new Cookie(cookieWrapper.getNativeName(), cookieWrapper.getNativeValue());
			oneCookie.setMaxAge(cookieWrapper.getMaxAge());
			oneCookie.setPath(cookieWrapper.getPath());
			oneCookie.setSecure(cookieWrapper.isSecure());
			// HttpOnly goes through reflection so that a Cookie class without a setHttpOnly method
			// still works; see setHttpOnlyPropIntoCookie.
			setHttpOnlyPropIntoCookie(oneCookie, cookieWrapper.isHttpOnly());

			HttpUtils.addCookie(_response, oneCookie);
		} else {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "addCookieToResponse", "Missing Response or Cookie object");
		}
	}

	@Deprecated
	private MultipartRequest getMultipartRequest() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getMultipartRequest");

		if (_multipartRequest == null) {
			try {
				_multipartRequest = new MultipartRequest();
				_multipartRequest.setTotal(_request.getContentLength());
				_multipartRequest.copyParameters(new QueryStrings());
				_multipartRequest.parseRequest(_request.getHeader("content-type"), _request.getInputStream());
			} catch (IOException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getMultipartRequest", e.toString());
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getMultipartRequest", _multipartRequest);

		return _multipartRequest;
	}

	@Override
	public PostedFile getPostedFile(String fileFormElementName) {
		// Always goes through the multipart parser, which is built on demand even when the request
		// is not multipart.
		return getMultipartRequest().getFileParameter(fileFormElementName);
	}

	@Override
	public String getRequestServerName() {
		String serverName = null;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getRequestServerName");

		if (_request == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getRequestServerName", MISSING_REQ_OBJ_MSG);
		} else {
			serverName = _request.getServerName();
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getRequestServerName", serverName);

		return serverName;
	}

	@Override
	public String getSessionID() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getSessionID");

		String sessionID = "";
		if (_session == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSessionID", MISSING_SESS_OBJ_MSG);
		} else {
			// extract dynamic session ID - for jsessionid encoded url
			if (_response != null) {
				// Encoding an empty URL yields only the rewriting suffix, if the container
				// rewrites URLs for this session. Otherwise it stays empty and the fallback is
				// used.
				String encodedUrl = _response.encodeURL("");
				if (encodedUrl.length() > 0) {
					int start = encodedUrl.indexOf("jsessionid");
					if (start > 0) {
						// Skips the 11 characters of "jsessionid=": for ";jsessionid=ABC123",
						// start is 1 and the result is "ABC123".
						sessionID = encodedUrl.substring(start + 11);
					}
				}
			}

			if (sessionID.length() == 0) {
				sessionID = _session.getId();
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getSessionID", sessionID);

		return sessionID;
	}

	@Override
	public String getControllerName() {
		if (_servletConfig == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getControllerName", "Missing ServletConfig object");
			return null;
		}
		return _servletConfig.getServletName();
	}

	@Override
	public void sendBinaryContent(MarkupOutput markup) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "sendBinaryContent", new Object[] { markup });

		if (markup == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendBinaryContent", "Received a NULL MarkupOutput object.");
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "sendBinaryContent");
			return;
		}

		// add a defensive piece to simply output the contents as we receive
		// them.
		if (!markup.getBinaryMode()) {
			// Non-binary markup with no chunks writes nothing and returns.
			if (markup.chunkCount() > 0) {
				try {
					PrintWriter out = _response.getWriter();
					// The exception is only created so that the log carries a stack trace of the
					// call; it is not thrown.
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendBinaryContent",
							"Received a non-binary MarkupOutput object.",
							new MSTRUncheckedException("Received a non-binary MarkupOutput object."));
					markup.send(out);
				} catch (IOException e) {
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendBinaryContent", "Cannot get Writer from Response");
				}
				if (Log.logger.isLoggable(Level.FINE))
					Log.logger.exiting(CLASS_NAME, "sendBinaryContent");
			}
			return;
		}

		// Type, length and headers are set before sending because, once bytes are written, the
		// response may be committed and later header changes are ignored.
		setContentType(markup.getContentType());
		_response.setContentLength(markup.getContentLength());

		// Each header is looked up again by its key, so the value sent is whatever getHeaderValue
		// returns for that key.
		for (int i = 0; i < markup.getHeaderCount(); ++i) {
			String key = markup.getHeaderKey(i);
			String value = markup.getHeaderValue(key);
			_response.addHeader(key, value);
		}
		try {
			markup.send(_response.getOutputStream());
		} catch (IOException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendBinaryContent", "Cannot get Writer from Response");
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "sendBinaryContent");
	}

	@Override
	public void setHeaderValue(String headerKey, String headerValue) {
		HttpUtils.setHeader(_response, headerKey, headerValue);
	}

	@Override
	public String getApplicationPath() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getApplicationPath");

		String scheme;
		String hostName;
		String applicationPath;
		StringBuilder locationPath;
		String requestURI;

		applicationPath = null;

		if (_request == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getApplicationPath", MISSING_REQ_OBJ_MSG);
		} else {
			scheme = _request.getScheme();
			hostName = _request.getServerName();
			if (_request.getServerPort() != 0)
				hostName = hostName.concat(":").concat(String.valueOf(_request.getServerPort()));

			// extract only the path to the application (without page suffix,
			// query string etc.)
			requestURI = _request.getRequestURI();
			// Keeps the trailing slash. A URI with no slash gives lastIndexOf -1, so the substring
			// is empty.
			requestURI = requestURI.substring(0, requestURI.lastIndexOf("/") + 1);

			locationPath = new StringBuilder(256);
			locationPath.append(scheme).append("://").append(hostName).append(requestURI);

			applicationPath = locationPath.toString();
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getApplicationPath", applicationPath);

		return applicationPath;
	}

	@Override
	public void setContentType(String contentType) {
		HttpUtils.setContentType(_response, contentType);
	}

	@Override
	public int getCodePage() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getCodePage", "Property value", new Integer(_codePage).toString());

		return _codePage;
	}

	@Override
	public void setCodePage(int codePage) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setCodePage", "Property value", new Integer(codePage).toString());

		_codePage = codePage;
	}

	public HttpServletRequest getRequest() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getRequest");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getRequest", _request);

		return _request;
	}

	/**
	 * Must run before the request-based methods. It stores the request and derives the multipart
	 * flag from its content-type header via getHeaderValue, which reads the field just set. It
	 * does not reset cached views from an earlier request.
	 */
	public void setRequest(HttpServletRequest request) {
		String methodName = "setRequest";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, methodName, new Object[] { request });

		_request = request;

		String contentType = getHeaderValue("content-type");
		_multipartFlag = (contentType != null && contentType.startsWith("multipart/form-data"));

		// At INFO, logs up to 100 headers as "name: value <BR /> " pairs, with values XML-escaped
		// and the authorization and cookie headers masked; a WARNING marks truncation.
		if (Log.logger.isLoggable(Level.INFO)) {
			int count = 0;
			Enumeration names = _request.getHeaderNames();
			StringBuffer logStringBuffer = new StringBuffer();
			while (names.hasMoreElements()) {
				if (count >= 100) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, NUM_HEADERS_EXCEED_MSG);
					break;
				}
				String nm = (String) names.nextElement();
				String value = _request.getHeader(nm);
				// credentials are not written to the log
				if ("authorization".equalsIgnoreCase(nm) || "cookie".equalsIgnoreCase(nm)) {
					value = "********";
				}
				logStringBuffer.append(nm);
				logStringBuffer.append(": ");
				logStringBuffer.append(XMLUtils.escapeString(value));
				logStringBuffer.append(" <BR /> ");
				++count;
			}
			Log.logger.logp(Level.INFO, CLASS_NAME, methodName,
					"Information sent as Request Headers: <BR />" + logStringBuffer.toString());
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, methodName);
	}

	public HttpServletResponse getResponse() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getResponse");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getResponse", _response);

		return _response;
	}

	public void setResponse(HttpServletResponse response) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setResponse", new Object[] { response });

		_response = response;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setResponse");
	}

	public ServletContext getServletContext() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getServletContext");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getServletContext", _servletContext);

		return _servletContext;
	}

	public void setServletContext(ServletContext servletContext) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setServletContext", new Object[] { servletContext });

		_servletContext = servletContext;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setServletContext");
	}

	public HttpSession getSession() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getSession");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getSession", _session);

		return _session;
	}

	/**
	 * Supplies the session used by all session methods; the request's own session is only
	 * consulted by invalidateHttpSession.
	 */
	public void setSession(HttpSession session) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setSession", new Object[] { session });

		_session = session;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setSession");
	}

	public ServletConfig getServletConfig() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getServletConfig");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getServletConfig", _servletConfig);

		return _servletConfig;
	}

	public void setServletConfig(ServletConfig servletConfig) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setServletConfig", new Object[] { servletConfig });

		_servletConfig = servletConfig;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setServletConfig");
	}

	@Override
	public Object getSessionAttribute(String attributeName) {
		return getSessionAttribute(attributeName, getSessionNamespace());
	}

	@Override
	public Object getSessionAttribute(String attributeName, ContainerServicesNamespace namespace) {
		Object value = null;

		if (attributeName == null) {
			IllegalArgumentException e = new IllegalArgumentException(
					"NULL Pointer sent to getSessionAttribute of " + CLASS_NAME);

			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSessionAttribute", e.getMessage(), e);
			throw e;
		}

		if (_session == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSessionAttribute", MISSING_SESS_OBJ_MSG);
		} else if (useNamespace(namespace)) {
			String namespacedAttrName = getNamespacePrefix() + attributeName;
			String attr = (String) _session.getAttribute(namespacedAttrName);
			LRUHashList namespaceList = new LRUHashList(getSessionNamespaceCapacity());
			namespaceList.load(attr);
			value = namespaceList.get(getNamespaceValueDigest(namespace));
		} else {
			value = _session.getAttribute(attributeName);
		}

		return value;
	}

	@Override
	public Object getApplicationAttribute(String key) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getApplicationAttribute", "ENTRY", key);

		Object value = null;

		try {
			if (key == null) {
				IllegalArgumentException e = new IllegalArgumentException(
						"NULL Pointer sent to getApplicationAttribute of " + CLASS_NAME);

				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getApplicationAttribute", e.getMessage(), e);
				throw e;
			}

			if (_servletContext == null) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getApplicationAttribute", "Missing ServletContext object.");
			} else {
				value = _servletContext.getAttribute(key);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASS_NAME, "getApplicationAttribute", "RETURN", value);
		}

		return value;
	}

	@Override
	public void setApplicationAttribute(String key, Object value) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setApplicationAttribute", "ENTRY", new Object[] { key, value });

		try {
			if (key == null) {
				IllegalArgumentException e = new IllegalArgumentException(
						"NULL Pointer sent to setApplicationAttribute of " + CLASS_NAME);

				Log.logger.logp(Level.SEVERE, CLASS_NAME, "setApplicationAttribute", e.getMessage(), e);
				throw e;
			}

			if (_servletContext == null) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "setApplicationAttribute", "Missing ServletContext object");
			} else {
				_servletContext.setAttribute(key, value);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASS_NAME, "setApplicationAttribute", "RETURN");
		}
	}

	@Override
	public boolean sendError(int statusCode) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "sendError", "ENTRY", new Object[] { new Integer(statusCode) });

		boolean result = false;

		try {
			if (_response == null) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendError", "Missing Response object");
			} else {
				try {
					_response.sendError(statusCode);
					result = true;
				} catch (IOException e) {
					// set result at false but, don't die
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendError", e.getMessage());
				} catch (IllegalStateException e) { // Response might be
													// committed
					// set result at false but, don't die
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendError", e.getMessage());
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASS_NAME, "sendError", "RETURN");
		}

		return result;
	}

	@Override
	public boolean sendError(int statusCode, String message) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "sendError", "ENTRY",
					new Object[] { new Integer(statusCode), message });

		boolean result = false;

		try {
			if (_response == null) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendError", "Missing Response object");
			} else {
				try {
					_response.sendError(statusCode, message);
					result = true;
				} catch (IOException e) {
					// set result at false but, don't die
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendError", e.getMessage());
				} catch (IllegalStateException e) { // Response might be
													// committed
					// set result at false but, don't die
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendError", e.getMessage());
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASS_NAME, "sendError", "RETURN");
		}

		return result;
	}

	@Override
	public boolean isJavaURLSessionSupported() {
		return _cookielessSupported;
	}

	@Override
	public void setJavaURLSessionSupported(boolean javaURLSessionSupported) {
		_cookielessSupported = javaURLSessionSupported;
	}

	@Override
	public ContainerStringCollection getServerVariables() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getServerVariables", "Property value");

		if (_serverVariables == null) {
			_serverVariables = new ServerVariables();
		}

		return _serverVariables;
	}

	@Override
	public int getStatusCode() {
		return _statusCode;
	}

	@Override
	public void setStatusCode(int status) {
		_statusCode = status;
		_response.setStatus(_statusCode);
	}

	@Override
	protected HashList getCookies(ContainerServicesNamespace namespace) {
		HashList collection;

		// cache the target collection depending on whether namespace is used or
		// not
		if (useNamespace(namespace)) {
			if (_namespacedCookies != null)
				return _namespacedCookies;

			collection = _namespacedCookies = new HashList();
		} else {
			if (_nonNamespacedCookies != null)
				return _nonNamespacedCookies;

			collection = _nonNamespacedCookies = new HashList();
		}

		if (_request == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getCookies", MISSING_REQ_OBJ_MSG);
		} else {
			Cookie[] cookies = _request.getCookies();
			if (cookies != null) {
				int maxCookies = cookies.length;
				if (cookies.length > 100) {
					maxCookies = 100;
					Log.logger.logp(Level.WARNING, CLASS_NAME, "getCookies",
							"Number of cookies exceeds 100, truncating.");
				}
				for (int i = 0; i < maxCookies; i++) {
					GenericCookie cookie = null;

					// A namespaced cookie name is kept only when namespacing is in use; it is
					// stored under its real name with the namespace attached. A plain name is kept
					// only when the namespace is null or not in use, so each view holds one kind
					// only.
					if (isNamespacedName(cookies[i].getName())) {
						if (useNamespace(namespace)) {
							cookie = new CookieWrapper(getRealName(cookies[i].getName()),
									cookies[i].getValue(), namespace);
							cookie.setPath(cookies[i].getPath());
							cookie.setSecure(cookies[i].getSecure());
							cookie.setHttpOnly(getHttpOnlyPropFromCookie(cookies[i]));
						}
					} else if (namespace == null || !namespace.useNamespace()) {
						cookie = new CookieWrapper(cookies[i].getName(), cookies[i].getValue(), null);
						cookie.setMaxAge(cookies[i].getMaxAge());
						cookie.setPath(cookies[i].getPath());
						cookie.setSecure(cookies[i].getSecure());
						cookie.setHttpOnly(getHttpOnlyPropFromCookie(cookies[i]));
					}

					// we can have multiple cookies with the same name
					// (with different path)
					if (cookie != null) {
						if (collection.get(cookie.getName()) == null) {
							collection.add(cookie.getName(), cookie);
						} else {
							// in case of duplicate cookie names we only take
							// the first one
							Log.logger.logp(Level.WARNING, CLASS_NAME, "getCookies",
									"Ignoring duplicate cookie with name:" + cookie.getName());
						}
					}
				}
			}
		}

		return collection;
	}

	/* Helper functions */

	private static List toList(Enumeration values) {
		// Copies an enumeration into a list and stops after 1000 items with a warning. maxItems is
		// Integer.MAX_VALUE capped to 1000, so the limit is always 1000.
		List output = new ArrayList();
		int maxItems = Integer.MAX_VALUE;
		// cap on the number of collected items
		if (maxItems > 1000)
			maxItems = 1000;

		int counter = 0;
		while (values.hasMoreElements()) {
			if (counter >= maxItems) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "toList",
						"Number of parameters exceeds " + maxItems + ", truncating.");
				break;
			}
			output.add(values.nextElement());
			counter++;
		}

		return output;
	}

	@Override
	public OutputStream getOutputStream() {
		if (!_hasOutputStream)
			return null;
		try {
			return _response.getOutputStream();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public boolean hasOutputStream() {
		return _hasOutputStream;
	}

	@Override
	public boolean isRequestSecure() {
		return getRequest().isSecure();
	}

	/**
	 * Function shape whose apply may throw MalformedURLException, so that
	 * ServletContext.getResource can be passed as a method reference.
	 */
	private interface ExFunction<T, R> {
		R apply(T arg) throws MalformedURLException;
	}

	<T, R> Function<T, R> uncheck(ExFunction<T, R> func) {
		// Wraps the checked exception in MSTRUncheckedException with the original as its cause, so
		// it can leave a stream lambda; getResourceURL unwraps it.
		return arg -> {
			try {
				return func.apply(arg);
			} catch (MalformedURLException e) {
				throw new MSTRUncheckedException(e);
			}
		};
	}

	/**
	 * Looks up one path through the wrapped getResource, returning the container's URL or null. A
	 * wrapped MalformedURLException is rethrown as itself so that getResource's retry can catch
	 * it; any other MSTRUncheckedException propagates unchanged.
	 */
	private URL getResourceURL(String path) throws MalformedURLException {
		try {
			return Stream.of(path).map(uncheck(_servletContext::getResource)).filter(Objects::nonNull).findFirst()
					.orElse(null);
		} catch (MSTRUncheckedException e) {
			if (e.getCause() instanceof MalformedURLException)
				throw (MalformedURLException) e.getCause();
			else
				throw e;
		}
	}

	@Override
	public URL getResource(String path) {
		if (_servletContext != null) {
			try {
				return getResourceURL(adjustPath(path));
			} catch (MalformedURLException e) {
				// Some application containers have non-standard implementation
				// of ServletContext.getResource methods which treat missing
				// slash incorrectly:
				// 1. Identifies a resource successfully when the slash is
				// missing from server side string
				// 2. Throws exception on web server side string missing the
				// slash
				// So, if the first attempt failed we try again with the
				// opposite slash setting.

				synchronized (_prependSlashToResourceAutoAdjustedSync) {
					try {
						URL url = getResourceURL(adjustPath(path, !_prependSlashToResource));
						_prependSlashToResource = !_prependSlashToResource;

						// only log that we made a change in case this was
						// correct
						Log.logger.logp(Level.SEVERE, CLASS_NAME, "getResource",
								"To avoid this message in the future please set the sys_defaults.xml parameter \"prependSlashToResource\" to "
										+ (_prependSlashToResource ? "1" : "0"));

						return url;
					} catch (MalformedURLException ne) {
						// fall through; use original exception for error
						// reporting
					}
				}

				// neither attempt succeeded
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getResource", path, e);
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Ensures argument <code>path</code> has a leading slash if it is not empty
	 * before passing to the <code>ServletContext#getResourcePaths</code>
	 */
	@Override
	public Set<String> getResourcePaths(String path) {
		if (_servletContext != null) {
			if (StringUtils.isNotEmpty(path) && !path.trim().startsWith("/")) {
				// ServletContext.getResourcePaths expects an absolute path
				path = "/" + path.trim();
			}

			return _servletContext.getResourcePaths(path);
		}
		return Collections.emptySet();
	}

	public String getAppServerInfo() {
		// Needs the servlet context to be set; returns the container's server info string.
		return getServletContext().getServerInfo();
	}

	@Override
	public String getContextPath() {

		// First,try context-param set in web.xml
		if (getServletContext() != null) {
			String contextPath = getServletContext().getInitParameter("contextPath");
			if (StringUtils.isNotEmpty(contextPath)) {
				return contextPath;
			}
		}

		// If custom context name is not specified in web.xml, return null
		if (!contextPathWarningReported) {
			contextPathWarningReported = true;
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getContextPath",
					"If you have more than one deployment on this application server, please specify the \"contextPath\" parameter in web.xml");
		}

		return null;
	}

	@Override
	public boolean isSessionlessRequest() {
		return _request.getRequestedSessionId() == null;
	}

	@Override
	public void invalidateHttpSession() {
		// back up session attributes so they can be restored in the new session
		ContainerStringCollection sessionAttributes = getSessionStrings();
		// Read straight from the request's session rather than through the namespace lookup;
		// getSession() creates a session if the request has none.
		GSSCredential credential = (GSSCredential) _request.getSession().getAttribute("Credential");

		// At INFO, the session logger records the id being invalidated together with the current
		// stack trace.
		if (SessionLogger.logger.isLoggable(Level.INFO)) {
			String sessionId = getSessionID();
			SessionLogRecord newError;
			newError = new SessionLogRecord(Level.INFO, "invalidate httpsession", CLASS_NAME, "invalidateHttpSession",
					"", "", "", "", sessionId, Thread.currentThread().getStackTrace());

			SessionLogger.logger.log(newError);
		}

		_request.getSession().invalidate();
		// getSession(true) creates the replacement session, which becomes the session used by
		// every later call on this instance.
		this.setSession(_request.getSession(true));

		int count = sessionAttributes.getNameCount();

		for (int i = 0; i < count; i++) {
			String attrName = sessionAttributes.getName(i);

			// The two random-number attributes are not copied: isRandNumNew is reset to "true" and
			// validateRandNum gets a fresh secure random long. Everything else is re-stored under
			// the default session namespace.
			if ("isRandNumNew".equals(attrName)) {
				setSessionAttribute("isRandNumNew", "true");
			} else if ("validateRandNum".equals(attrName)) {
				setSessionAttribute("validateRandNum", String.valueOf(GUID_Generator.getSecureRandom().nextLong()));
			} else {
				setSessionAttribute(attrName, sessionAttributes.getValue(attrName));
			}
		}
		// Restored after the loop, so it overrides any Credential value copied from the snapshot.
		if (credential != null) {
			setSessionAttribute("Credential", credential);
		}
		CookieProcessorFilter.adjustSessionCookie(_request, _response);
	}

	@Override
	public String getMethod() {
		return _request.getMethod();
	}

	private static String adjustPath(String path) {
		// Uses the static prepend setting, which getResource may have flipped.
		return adjustPath(path, _prependSlashToResource);
	}

	private static String adjustPath(String path, boolean shouldPrependSlash) {
		// Prepends a slash only when asked and missing: ("a/b", true) gives "/a/b"; ("/a/b", true)
		// and ("a/b", false) are unchanged; null stays null.
		return shouldPrependSlash && path != null && path.charAt(0) != '/' ? "/" + path : path;
	}

	/**
	 * Reads Cookie.isHttpOnly reflectively, so a Cookie class without that method still works. Any
	 * failure or non-Boolean result yields false.
	 */
	private boolean getHttpOnlyPropFromCookie(Cookie cookie) {
		boolean ret = false;
		try {
			Object obj = ReflectionHelper.invokeGetter(cookie, "isHttpOnly");
			if (obj instanceof Boolean) {
				ret = ((Boolean) obj).booleanValue();
			}
		} catch (Exception ex) {
			// catch such exceptions so we prevent current thread from being
			// stopped
		}
		return ret;
	}

	/**
	 * Looks up the httpOnly setter reflectively. If no setter is found, nothing happens; an
	 * exception is logged at SEVERE only the first time across all instances.
	 */
	private void setHttpOnlyPropIntoCookie(Cookie cookie, boolean val) {
		try {
			Method m = ReflectionHelper.getSetterMethod(Cookie.class, "httpOnly");
			Boolean value = new Boolean(val);
			if (m != null) {
				m.invoke(cookie, new Object[] { value });
			}
		} catch (Exception ex) {
			// log this as SEVERE only once since we have a potential to come
			// here each time the method is called if the method is not
			// supported by application server
			if (!httpOnlyMethodFailedLogged) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "setHttpOnlyPropIntoCookie",
						"Failed to set HttpOnly flag on cookie - not supported by application server", ex);
				httpOnlyMethodFailedLogged = true;
			}
		}
	}

	@Override
	public int getSessionMaxIdleTime() {
		return _session.getMaxInactiveInterval();
	}

	/**
	 * Keys for namespaced values are the sha256Hex of the namespace value, not the value itself; a
	 * null namespace value gives a null key.
	 */
	private String getNamespaceValueDigest(ContainerServicesNamespace namespace) {
		String namespaceValue = getNamespaceValue(namespace);
		if (namespaceValue == null)
			return null;
		return EncryptionUtil.sha256Hex(namespaceValue);
	}

	/**
	 * Snapshot of CGI-style variables taken from the request when constructed. It holds fourteen
	 * fixed names mapped to servlet getters, each skipped when null, then every request header
	 * name (up to 100) with all its values (up to 100 each). Names keep insertion order.
	 */
	private class ServerVariables implements ContainerStringCollection {
		private static final String INNER_CLASS_NAME = "com.ralrerix.web.app.platform.ServletContainerServices$ServerVariables";

		private static final String VARIABLE_AUTH_TYPE = "AUTH_TYPE";
		private static final String VARIABLE_REQUEST_METHOD = "REQUEST_METHOD";
		private static final String VARIABLE_PATH_INFO = "PATH_INFO";
		private static final String VARIABLE_PATH_TRANSLATED = "PATH_TRANSLATED";
		private static final String VARIABLE_QUERY_STRING = "QUERY_STRING";
		private static final String VARIABLE_REMOTE_USER = "REMOTE_USER";
		private static final String VARIABLE_SCRIPT_NAME = "SCRIPT_NAME";
		private static final String VARIABLE_CONTENT_LENGTH = "CONTENT_LENGTH";
		private static final String VARIABLE_CONTENT_TYPE = "CONTENT_TYPE";
		private static final String VARIABLE_SERVER_PROTOCOL = "SERVER_PROTOCOL";
		private static final String VARIABLE_REMOTE_ADDR = "REMOTE_ADDR";
		private static final String VARIABLE_REMOTE_HOST = "REMOTE_HOST";
		private static final String VARIABLE_SERVER_NAME = "SERVER_NAME";
		private static final String VARIABLE_SERVER_PORT = "SERVER_PORT";

		private NonNullHashList _variables = new NonNullHashList();

		ServerVariables() {
			init();
		}

		@Override
		public int getNameCount() {
			return _variables.size();
		}

		@Override
		public String getName(int index) {
			return _variables.getKey(index);
		}

		@Override
		public int getStringValueCount(String name) {
			// Zero for unknown names; a header can map to an empty array.
			String[] values = _variables.get(name);
			return (values != null ? values.length : 0);
		}

		@Override
		public String getStringValue(String name) {
			return this.getStringValue(name, 0);
		}

		@Override
		public String getStringValue(String name, int index) {
			String[] values = _variables.get(name);
			// Null only when the name is absent; an index past the stored values throws
			// ArrayIndexOutOfBoundsException.
			return (values != null ? values[index] : null);
		}

		@Override
		public Object getValue(String name) {
			// only individual string values are held here; no objects are
			// returned
			return null;
		}

		@Override
		public Source getSource() {
			return Source.SERVER_VARIABLE;
		}

		/** Private methods */

		private void init() {
			if (_request == null) {
				Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "init", "Missing HttpServletRequest object");
			} else {
				_variables.add(VARIABLE_AUTH_TYPE, _request.getAuthType());
				_variables.add(VARIABLE_REQUEST_METHOD, _request.getMethod());
				_variables.add(VARIABLE_PATH_INFO, _request.getPathInfo());
				_variables.add(VARIABLE_PATH_TRANSLATED, _request.getPathTranslated());
				_variables.add(VARIABLE_QUERY_STRING, _request.getQueryString());
				_variables.add(VARIABLE_REMOTE_USER, _request.getRemoteUser());
				// SCRIPT_NAME is taken from the servlet path.
				_variables.add(VARIABLE_SCRIPT_NAME, _request.getServletPath());
				// Content length and port are always added; an unknown content length is stored as
				// "-1" rather than omitted.
				_variables.add(VARIABLE_CONTENT_LENGTH, String.valueOf(_request.getContentLength()));
				_variables.add(VARIABLE_CONTENT_TYPE, _request.getContentType());
				_variables.add(VARIABLE_SERVER_PROTOCOL, _request.getProtocol());
				_variables.add(VARIABLE_REMOTE_ADDR, _request.getRemoteAddr());
				_variables.add(VARIABLE_REMOTE_HOST, _request.getRemoteHost());
				_variables.add(VARIABLE_SERVER_NAME, _request.getServerName());
				_variables.add(VARIABLE_SERVER_PORT, String.valueOf(_request.getServerPort()));

				int count = 0;
				for (Enumeration e = _request.getHeaderNames(); e.hasMoreElements();) {
					if (count >= 100) {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "init", NUM_HEADERS_EXCEED_MSG);
						break;
					}
					String name = (String) e.nextElement();
					// Headers are put directly, bypassing the null filter, and replace any fixed
					// variable of the same name.
					_variables.put(name, getHeaderValues(name));
					++count;
				}
			}
		}

		/**
		 * Collects all values of one header, stopping after 100 with the header-count warning.
		 */
		private String[] getHeaderValues(String headerName) {
			ArrayList list = new ArrayList();
			int count = 0;
			for (Enumeration e = _request.getHeaders(headerName); e.hasMoreElements();) {
				if (count >= 100) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "getHeaderValues", NUM_HEADERS_EXCEED_MSG);
					break;
				}
				Object value = e.nextElement();
				list.add(value);
				++count;
			}
			return (String[]) list.toArray(new String[list.size()]);
		}
	}

	private static class NonNullHashList extends LinkedHashMap<String, String[]> {
		public void add(String key, String value) {
			// Null values are dropped, so absent request properties do not appear as names. The
			// map keeps insertion order, so getName(i) follows the order in which init added them.
			if (value != null) {
				put(key, new String[] { value });
			}
		}

		public String getKey(int index) {
			// Copies the key set on each call, so walking all names by index costs time quadratic
			// in their count.
			return new ArrayList<String>(this.keySet()).get(index);
		}
	}

	/**
	 * Reads parameter values live from the request on each call, but caches the request encoding
	 * at construction and the parameter names on first use. Values may be re-decoded from
	 * ISO-8859-1 bytes as UTF-8, and are then decrypted when the base class marks the parameter as
	 * encrypted.
	 */
	private class QueryStrings implements ContainerStringCollection {
		private static final String INNER_CLASS_NAME = "com.ralrerix.web.app.platform.ServletContainerServices$QueryStrings";

		/**
		 * Character encoding of the request, if one has been set.
		 */
		private String _requestEncoding;

		private List _names;

		public QueryStrings() {
			// Dereferences the request, so this collection can only be built once setRequest has
			// run.
			_requestEncoding = _request.getCharacterEncoding();
		}

		@Override
		public int getStringValueCount(String name) {
			int result = 0;
			String[] params = _request.getParameterValues(name);
			if (params != null) {
				result = params.length;
			}
			return result;
		}

		@Override
		public String getStringValue(String name) {
			return getStringValue(name, 0);
		}

		@Override
		public String getStringValue(String name, int index) {
			String result = null;
			String[] params = getRequest().getParameterValues(name);
			if (params != null) {
				result = params[index];

				// Sometimes the form/query parameter values are being sent in
				// as UTF-8 but the encoding needs to first be explicitly set to
				// ISO-8859-1 before decoding them as UTF-8 - on the other hand,
				// sometimes they are correctly sent in as ISO-8859-1

				if (result != null && result.length() > 0) {
					try {
						// Decoding is only done explicitly when the request
						// encoding isn't UTF-8
						if (_requestEncoding == null || !_requestEncoding.equals("UTF-8")) {
							// Decode only strings that round-trip through
							// ISO-8859-1 and UTF-8 unchanged
							if (isEncodedIn8859_1(result)) {
								// Reinterprets the characters as the bytes they came from. "é"
								// sent as UTF-8 bytes C3 A9 but read as ISO-8859-1 arrives as
								// "Ã©", and this line turns it back into "é".
								result = new String(result.getBytes("8859_1"), "UTF-8");
							}
						}

						// Decryption runs on the output of any re-decoding.
						if (isEncryptedParameter(name) || isEncryptedByRedirect(name)) {
							result = decrypt(result);
						}
					} catch (UnsupportedEncodingException e) {
						Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "getStringValue",
								"Cannot use UTF-8 encoding to decode query string parameter " + name);
					}
				}
			}

			return result;
		}

		/**
		 * True when the string consists only of ISO-8859-1 characters whose bytes are valid UTF-8
		 * that re-encodes to the same bytes. "Ã©" passes. "é" alone is byte E9, which is not valid
		 * UTF-8; it decodes to U+FFFD, fails the comparison and is left alone. Plain ASCII passes,
		 * and converting it changes nothing.
		 */
		private boolean isEncodedIn8859_1(final String input) {
			try {
				byte[] bytesIn8859_1 = input.getBytes("8859_1");
				if (!input.equals(new String(bytesIn8859_1, "8859_1"))) {
					// String can't be encoded as 8859_1
					return false;
				}
				// check that the bytes survive a round trip through UTF-8
				byte[] bytesUtf8 = new String(bytesIn8859_1, "UTF-8").getBytes("UTF-8");
				if (!input.equals(new String(bytesUtf8, "8859_1"))) {
					return false;
				}
				return true;
			} catch (UnsupportedEncodingException e) {
				return false;
			}
		}

		@Override
		public String getName(int index) {
			return (String) getParamNames().get(index);
		}

		@Override
		public int getNameCount() {
			return getParamNames().size();
		}

		private List getParamNames() {
			// Names are read once through toList, which stops at 1000, and are reused on later
			// calls.
			if (_names == null) {
				_names = toList(_request.getParameterNames());
			}
			if (_names.size() > 1000) {
				_names = _names.subList(0, 1000);
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "getParamNames",
						"Number of Parameters exceeds 1000, truncating");
			}
			return _names;
		}

		@Override
		public Object getValue(String name) {
			// only individual string values are held here; no objects are
			// returned
			return null;
		}

		@Override
		public Source getSource() {
			return Source.PARAMETER;
		}
	}

	/**
	 * Name-to-value snapshot of getCookies for the given namespace, in that list's order; the base
	 * class serves the accessors from getStringCollection.
	 */
	private class CookieStrings extends AbstractConfigurableContainerServices.AbstractContainerStringCollection {
		private LinkedHashMap<String, Object> _attrCollection = new LinkedHashMap<String, Object>();

		CookieStrings(ContainerServicesNamespace namespace) {
			super();

			// create single collection for faster iteration through individual
			// elements of this collection
			HashList cookies = getCookies(namespace);
			for (int i = 0; i < cookies.size(); i++) {
				String cookieName = (String) cookies.getKey(i);
				String cookieValue = ((GenericCookie) cookies.get(cookieName)).getValue();
				_attrCollection.put(cookieName, cookieValue);
			}
		}

		@Override
		protected LinkedHashMap<String, Object> getStringCollection() {
			return _attrCollection;
		}

		@Override
		public Source getSource() {
			return Source.COOKIE;
		}
	}

	/**
	 * Snapshot of the session taken when constructed. Each attribute name is stripped of any
	 * namespace prefix and looked up through getSessionAttribute with the given namespace.
	 * Prefixed and plain forms of a name therefore collapse into one entry, and null lookups are
	 * left out.
	 */
	private class SessionStrings extends AbstractConfigurableContainerServices.AbstractContainerStringCollection {
		private LinkedHashMap<String, Object> _attrCollection = new LinkedHashMap<String, Object>();

		SessionStrings(ContainerServicesNamespace namespace) {
			super();

			for (Enumeration attrNames = _session.getAttributeNames(); attrNames.hasMoreElements();) {
				String realAttrName = AbstractConfigurableContainerServices.getRealName((String) attrNames.nextElement());

				// The lookup depends only on the real name, so both occurrences of a duplicated
				// name yield the same value; only its position changes.
				Object attr = HttpServletContainerServices.this.getSessionAttribute(realAttrName, namespace);
				if (attr != null) {
					// on duplicates, remove the previous occurrence so the
					// attribute is re-added at the position of its latest
					// occurrence
					if (_attrCollection.containsKey(realAttrName)) {
						_attrCollection.remove(realAttrName);
					}
					_attrCollection.put(realAttrName, attr);
				}
			}
		}

		@Override
		protected LinkedHashMap<String, Object> getStringCollection() {
			return _attrCollection;
		}

		@Override
		public Source getSource() {
			return Source.ATTRIBUTE;
		}
	}
}
