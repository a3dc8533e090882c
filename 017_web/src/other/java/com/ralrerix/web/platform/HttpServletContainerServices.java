/*
 * Adapts one set of servlet objects (request, response, session, context and config) to the
 * ContainerServices operations used by the web layer. Callers inject these objects through the
 * setters, and the accessors then read from or write to them; most accessors log a SEVERE record
 * and return null or do nothing when the object they need has not been set. Cookie, form/query,
 * session and server-variable views and the multipart parse are built lazily on first use and
 * cached in fields, so they reflect the state at the time they were first built. setRequest must
 * run first, because it decides whether form data comes from the multipart parser or from the
 * request parameters. Namespaced session attributes are packed into one string-valued session
 * entry per name, keyed by namespace value.
 */
package com.ralrerix.web.platform;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.LRUHashList;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.MarkupOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ietf.jgss.GSSCredential;

/**
 * The ContainerServices implementation for Java&reg; applications. All other
 * ContainerServices interfaces for Java&reg; should extend from this class.
 * This class has a direct setter
 * method so the calling entity can set most of the apis. <B>Note:</B> not all
 * containers will support access to all objects. There may be optional servlets
 * (such as JavaServer Pages) that have very restrictive security or run times
 * that do not have access to all the objects. Check with your container
 * implementation for restrictions an access to certain objects. Most of the
 * provided information comes directly from the servlet specification.
 */
public class HttpServletContainerServices extends
        AbstractConfigurableContainerServices {
    /* ---------------------------------------------------------------------- */
    /* servlet objects */

    private HttpServletResponse _response = null;
    /**
     * Source of headers, parameters, cookies and server variables; setRequest assigns it and also
     * fixes _multipartFlag. Several members (getMethod, isSessionlessRequest, getMultipartRequest,
     * the QueryStrings view) use it without a null check, so it must be set before they are
     * called.
     */
    private HttpServletRequest _request = null;
    /**
     * Replaced only through setSession; invalidateHttpSession swaps in a fresh session this way.
     * Namespaced writes lock on this object while they read, modify and store an entry.
     */
    private HttpSession _session = null;
    /**
     * Backs real-path and resource lookups, application attributes, server info and the
     * contextPath parameter.
     */
    private ServletContext _servletContext = null;
    /**
     * Read only by getControllerName, for the servlet name.
     */
    private ServletConfig _servletConfig = null;

    /* ---------------------------------------------------------------------- */

    /* ---------------------------------------------------------------------- */
    /* private variables */

    /**
     * code page info
     */
    private int _codePage;

    /**
     * Only stored and reported back by isJavaURLSessionSupported; no other member of this class
     * reads it. Defaults to true.
     */
    private boolean _cookielessSupported = true; // can handle cookieless
    // sessions

    /**
     * multipart/form-data request
     */
    private MultipartRequest _multipartRequest = null;

    /**
     * Set once per request in setRequest from the content-type header; while true,
     * getFormAndQueryStrings reads fields from the parsed multipart body instead of the request
     * parameters.
     */
    private boolean _multipartFlag;

    /**
     * cookies wrapper
     */
    private HashList _nonNamespacedCookies;

    /**
     * Kept apart from _nonNamespacedCookies so that namespaced and plain cookie views are filtered
     * and cached separately; getCookies fills each one at most once.
     */
    private HashList _namespacedCookies;

    /**
     * cookies container
     */
    private CookieStrings _cookieStrings = null;

    /**
     * query strings
     */
    private QueryStrings _queryStrings = null;

    /**
     * session strings
     */
    private SessionStrings _sessionStrings = null;

    /**
     * server variables
     */
    private ServerVariables _serverVariables = null;

    /**
     * Mirrors only the last value passed to setStatusCode; a status sent through sendError does
     * not update it.
     */
    private int _statusCode = HttpServletResponse.SC_OK;

    /* ---------------------------------------------------------------------- */
    private boolean _hasOutputStream = true;

    /**
     * Used only as the source-class label in log records; it is a fixed string and does not come
     * from the runtime class.
     */
    private final static String CLASS_NAME = "com.ralrerix.web.app.platform.HttpServletContainerServices";
    /**
     * Static, so it is shared by every instance: the missing-contextPath warning is logged once
     * per loaded class, not once per request.
     */
    private static boolean contextPathWarningReported = false;

    /**
     * Constructor
     */
    public HttpServletContainerServices() {
        // The no-argument form assumes the response output stream is available.
        this(true);
    }

    /**
     * Constructor
     * 
     * @param hasOutputStream a flag indicating if the outputstream is accessible.
     */
    public HttpServletContainerServices(boolean hasOutputStream) {
        // When false, getOutputStream returns null without touching the response.
        _hasOutputStream = hasOutputStream;
    }

    /**
     * Unlike most accessors here, a missing request gives null without any log record.
     */
    public String getRemoteAddress() {
        String address = null;
        if (_request != null) {
            address = _request.getRemoteAddr();
        }
        return address;
    }

    public String getRealPath(String path) {
        String realPath = null;
        if (_servletContext != null) {
            // The container returns null when it cannot map the path to a file, for example when
            // the application runs from an unpacked archive.
            realPath = _servletContext.getRealPath(path);
        }
        return realPath;
    }

    public InputStream getResourceAsStream(String path) {
        InputStream stream = null;
        if (_servletContext == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getResourceAsStream",
                    "Missing ServletContext object");
        } else {
            // adjustPath may add a leading slash, since ServletContext resource paths are resolved
            // from the context root and begin with "/".
            stream = _servletContext.getResourceAsStream(adjustPath(path));
        }
        return stream;
    }

    public String getQueryString() {
        String queryString = null;
        // The isLoggable guard keeps the tracing calls, and any argument arrays built for them,
        // from running when FINE is off; the same pattern repeats in most members below.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getQueryString");
        }
        if (_request == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getQueryString",
                    "Missing Request object");
        } else {
            // This is the raw, undecoded query string; the QueryStrings view returns decoded
            // parameter values instead.
            queryString = _request.getQueryString();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getQueryString", queryString);
        }
        return queryString;
    }

    public String getHeaderValue(String propName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getHeaderValue",
                    new Object[] { propName });
        }
        String value = null;
        if (_request == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getHeaderValue",
                    "Missing Request object");
        } else {
            // Header names match without regard to case and only the first value comes back;
            // ServerVariables collects every value of a header.
            value = _request.getHeader(propName);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getHeaderValue", value);
        }
        return value;
    }

    public Object getRequestAttribute(String name) {
        Object value = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getRequestAttribute",
                    new Object[] { name });
        }
        if (_request == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getRequestAttribute",
                    "Missing Request object");
        } else {
            // Request attributes last only for the current request, unlike session and application
            // attributes.
            value = _request.getAttribute(name);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getRequestAttribute", value);
        }
        return value;
    }

    public void setRequestAttribute(String name, Object value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setRequestAttribute",
                    new Object[] { name, value });
        }
        if (_request == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "setRequestAttribute",
                    "Missing Request object");
        } else {
            // Storing a null value through HttpServletRequest.setAttribute removes the attribute,
            // as the servlet API specifies.
            _request.setAttribute(name, value);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setRequestAttribute");
        }
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#setSessionAttribute(String,
     *      Object)
     */
    public void setSessionAttribute(String name, Object value) {
        // Uses the configured default namespace, so whether the value is namespaced depends on
        // getSessionNamespace().
        setSessionAttribute(name, value, getSessionNamespace());
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#setSessionAttribute(String,
     *      Object, ContainerServicesNamespace)
     */
    public void setSessionAttribute(String name, Object value,
                                    ContainerServicesNamespace ns) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setSessionAttribute", new Object[] {
                    name, value, ns });
        }
        if (_session == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "setSessionAttribute",
                    "Missing Session object");
        } else {
            if (useNamespace(ns)) {
                // In namespaced mode one session entry per attribute name, stored under
                // getNamespacePrefix() + name, holds the string form of an LRUHashList keyed by
                // namespace value and sized by getSessionNamespaceCapacity(). For example, with
                // prefix "p_", a write of "grid" for namespace value "A" and then for "B" leaves
                // one entry "p_grid" holding both keys.
                LRUHashList lruList = new LRUHashList(
                        getSessionNamespaceCapacity());
                // Locking the session serializes the load, put and store among callers that lock
                // the same session object; without it, two writers for different namespaces could
                // each load the old string and one update would be lost.
                synchronized (_session) {
                    lruList.load((String) _session.getAttribute(getNamespacePrefix() + name));
                    lruList.put(getNamespaceValue(ns), value);
                    _session.setAttribute(getNamespacePrefix() + name, lruList.toString());
                }
            } else {
                // Plain mode stores the object itself under the bare name, with no prefix and no
                // string conversion.
                _session.setAttribute(name, value);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setSessionAttribute");
        }
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#getCookieStrings(ContainerServicesNamespace)
     */
    public ContainerStringCollection getCookieStrings(ContainerServicesNamespace ns) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getCookieStrings");
        }
        if (_request == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getCookieStrings",
                    "Missing Request object");
        } else {
            // The view is built only on the first call, so the namespace passed then decides the
            // content; later calls with another namespace get the same cached collection.
            if (_cookieStrings == null) {
                _cookieStrings = new CookieStrings(ns);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getCookieStrings", _cookieStrings);
        }
        // Null when the request is missing and nothing was cached earlier.
        return _cookieStrings;
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#getCookieStrings()
     */
    public ContainerStringCollection getCookieStrings() {
        return getCookieStrings(getCookieNamespace());
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#getFormAndQueryStrings()
     */
    public ContainerStringCollection getFormAndQueryStrings() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFormAndQueryStrings");
        }
        ContainerStringCollection retVal = null;
        if (_multipartFlag) {
            // In the multipart case the fields come from the parsed body; a multipart request's
            // ordinary parameters carry no form fields.
            retVal = getMultipartRequest().getFormAndQueryStrings();
        } else {
            if (_request == null) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getFormAndQueryStrings",
                        "Missing Request object");
            } else {
                // Built lazily and cached; it reads parameters from the request on each lookup, so
                // only the names list and the encoding are fixed at this point.
                if (_queryStrings == null) {
                    _queryStrings = new QueryStrings();
                }
            }
            // Stays null when the request is missing and no view was built before.
            retVal = _queryStrings;
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFormAndQueryStrings", retVal);
        }
        return retVal;
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#getSessionStrings(ContainerServicesNamespace)
     */
    public ContainerStringCollection getSessionStrings(
                                                       ContainerServicesNamespace ns) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSessionStrings");
        }
        if (_session == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSessionStrings",
                    "Missing Session object");
        } else {
            if (_sessionStrings == null) {
                // The constructor copies the current session values, so this cached snapshot does
                // not show attributes set or removed afterward, and the namespace used on the
                // first call fixes its content.
                _sessionStrings = new SessionStrings(ns);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSessionStrings", _sessionStrings);
        }
        return _sessionStrings;
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#getSessionStrings()
     */
    public ContainerStringCollection getSessionStrings() {
        // Delegates with the default session namespace.
        return getSessionStrings(getSessionNamespace());
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#addCookieToResponse(GenericCookie)
     */
    public void addCookieToResponse(GenericCookie cookie) {
        // Both a response and a cookie are required; with either missing nothing is added and only
        // a SEVERE record is written.
        if (_response == null || cookie == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "addCookieToResponse",
                    "Missing Response or Cookie object");
        } else {
            // The cookie must be a CookieWrapper; the wrapper supplies the name and value that go
            // on the wire, which may differ from getName and getValue.
            CookieWrapper cw = (CookieWrapper) cookie;
            Cookie nativeCookie = new Cookie(cw.getNativeName(), cw.getNativeValue());
            // Path, secure flag and max age are copied onto the servlet cookie; domain and comment
            // are not set here.
            nativeCookie.setMaxAge(cw.getMaxAge());
            nativeCookie.setPath(cw.getPath());
            nativeCookie.setSecure(cw.isSecure());
            _response.addCookie(nativeCookie);
        }
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#getMultipartRequest()
     */
    public MultipartRequest getMultipartRequest() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getMultipartRequest");
        }
        // The body is parsed once per instance: the declared content length is passed as the
        // total, the ordinary query parameters are copied in first, and then the body stream is
        // parsed against the content-type boundary.
        if (_multipartRequest == null) {
            try {
                _multipartRequest = new MultipartRequest();
                _multipartRequest.setTotal(_request.getContentLength());
                _multipartRequest.copyParameters(new QueryStrings());
                _multipartRequest.parseRequest(_request.getHeader("content-type"),
                                               _request.getInputStream());
            } catch (IOException e) {
                // On an IOException the partly filled object stays cached and is returned, both
                // now and on later calls.
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getMultipartRequest", e.toString());
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getMultipartRequest",
                               _multipartRequest);
        }
        return _multipartRequest;
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#getPostedFile(String)
     */
    public PostedFile getPostedFile(String fileName) {
        PostedFile retVal = null;
        // Always goes through the multipart parse, even when _multipartFlag is false, so it reads
        // the request body as multipart.
        retVal = getMultipartRequest().getFileParameter(fileName);
        return retVal;
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#getRequestServerName()
     */
    public String getRequestServerName() {
        String serverName = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getRequestServerName");
        }
        if (_request == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getRequestServerName",
                    "Missing Request object");
        } else {
            serverName = _request.getServerName();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getRequestServerName", serverName);
        }
        return serverName;
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#getSessionID()
     */
    public String getSessionID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSessionID");
        }
        String sessionID = "";
        if (_session == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSessionID",
                    "Missing Session object");
        } else {
            boolean notDone = true;
            if (_response != null) {
                // encodeURL("") returns the empty string when the container keeps the session in a
                // cookie, and appends the id when it rewrites URLs. For example, ";jsessionid=ABC"
                // gives an index of 1 and a sessionID of "ABC". Only a match after position 0 is
                // used.
                String url = _response.encodeURL("");
                if (url.length() > 0) {
                    int index = url.indexOf("jsessionid");
                    if (index > 0) {
                        // skip past "jsessionid="
                        sessionID = url.substring(index + 11);
                        notDone = false;
                    }
                }
            }

            // Falls back to the container's own id when URL rewriting gave nothing or left an
            // empty value after the prefix. With no session at all, the result is the empty
            // string, not null.
            if (notDone || (sessionID.length() == 0)) {
                sessionID = _session.getId();
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSessionID", sessionID);
        }
        return sessionID;
    }

    /**
     * Returns the name defined in the web.xml as the servlet name for the
     * com.ralrerix.web.controller.ControllerServlet mapping.
     */
    public String getControllerName() {
        if (_servletConfig == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getControllerName",
                    "Missing ServletConfig object");
            return null;
        } else {
            // This is the servlet-name of the config this object was given, not the name of any
            // class.
            return _servletConfig.getServletName();
        }
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#sendBinaryContent(MarkupOutput)
     */
    public void sendBinaryContent(MarkupOutput mo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "sendBinaryContent",
                    new Object[] { mo });
        }
        if (mo == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendBinaryContent",
                    "Received a NULL MarkupOutput object.");
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "sendBinaryContent");
            }
        } else {
            // Text content sent to this method is written through the response writer with no
            // headers or length set, and logged at SEVERE with an exception so that the caller's
            // stack appears in the log. Text with zero chunks sends nothing, and both text cases
            // return here.
            if (!mo.getBinaryMode()) {
                if (mo.chunkCount() > 0) {
                    try {
                        PrintWriter writer = _response.getWriter();
                        Log.logger.logp(Level.SEVERE, CLASS_NAME,
                                "sendBinaryContent",
                                "Received a non-binary MarkupOutput object.",
                                new MSTRUncheckedException(
                                        "Received a non-binary MarkupOutput object."));
                        mo.send(writer);
                    } catch (IOException e) {
                        Log.logger.logp(Level.SEVERE, CLASS_NAME,
                                "sendBinaryContent",
                                "Cannot get Writer from Response");
                    }
                    if (Log.logger.isLoggable(Level.FINE)) {
                        Log.logger.exiting(CLASS_NAME, "sendBinaryContent");
                    }
                }
                return;
            }

            // Type, length and headers are set before any body bytes are written, because the
            // response is committed once the stream is flushed and later header changes are
            // ignored.
            _response.setContentType(mo.getContentType());
            _response.setContentLength(mo.getContentLength());

            // addHeader adds rather than replaces, so a header that the response already has gains
            // a second value.
            for (int i = 0; i < mo.getHeaderCount(); i++) {
                String key = mo.getHeaderKey(i);
                String value = mo.getHeaderValue(key);
                _response.addHeader(key, value);
            }

            try {
                mo.send(_response.getOutputStream());
            } catch (IOException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendBinaryContent",
                        "Cannot get Writer from Response");
            }
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "sendBinaryContent");
            }
        }
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#setHeaderValue(String,
     *      String)
     */
    public void setHeaderValue(String name, String value) {
        // Replaces any earlier value of the header; the response must have been set.
        _response.setHeader(name, value);
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#getApplicationPath()
     */
    public String getApplicationPath() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getApplicationPath");
        }

        String retVal = null;
        if (_request == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getApplicationPath",
                    "Missing Request object");
        } else {
            String url = _request.getScheme();
            String serverName = _request.getServerName();
            if (_request.getServerPort() != 0) {
                serverName += ":" + _request.getServerPort();
            }
            String path = _request.getRequestURI();
            // A URI with no slash gives lastIndexOf -1, so the path part becomes empty.
            path = path.substring(0, path.lastIndexOf("/") + 1);

            url += "://" + serverName + path;
            retVal = url;
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getApplicationPath", retVal);
        }
        return retVal;
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#setContentType(String)
     */
    public void setContentType(String type) {
        _response.setContentType(type);
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#getCodePage()
     */
    public int getCodePage() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCodePage", "Property value",
                            String.valueOf(_codePage));
        }
        // This is 0 unless setCodePage was called; the class never derives it from the request.
        return _codePage;
    }

    /**
     * A container specific method to allow setting the code page to a new value.
     * 
     * @param value The new code page value.
     */
    public void setCodePage(int value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setCodePage", "Property value",
                            String.valueOf(value));
        }
        _codePage = value;
    }

    /**
     * @return Returns the _request.
     */
    public HttpServletRequest getRequest() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getRequest");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getRequest", _request);
        }
        return this._request;
    }

    /**
     * @param request The _request to set.
     */
    public void setRequest(HttpServletRequest request) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setRequest", new Object[] { request });
        }
        // The assignment must come before getHeaderValue, which reads _request to find the content
        // type.
        _request = request;

        // The multipart flag is determined once here and used for the whole Http request.
        String contentType = getHeaderValue("content-type");
        // startsWith matches case-sensitively and ignores the boundary parameter that follows the
        // media type.
        _multipartFlag = (contentType != null && contentType.startsWith("multipart/form-data"));
        // The full header dump runs only at INFO or finer, and values are XML-escaped because the
        // record is built with <BR /> markup.
        if (Log.logger.isLoggable(Level.INFO)) {
            Enumeration names = _request.getHeaderNames();
            StringBuffer sb = new StringBuffer();
            String name = null;
            String value = null;
            while (names.hasMoreElements()) {
                name = (String) names.nextElement();
                value = _request.getHeader(name);
                // keep credentials and session cookies out of the log
                if ("Authorization".equalsIgnoreCase(name) || "Proxy-Authorization".equalsIgnoreCase(name)
                        || "Cookie".equalsIgnoreCase(name)) {
                    value = "*****";
                }
                sb.append(name).append(": ").append(XMLUtils.escapeString(value)).append(" <BR /> ");
            }
            Log.logger.logp(Level.INFO, CLASS_NAME, "setRequest", "Information sent as Request Headers: <BR />" + sb.toString());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setRequest");
        }
    }

    /**
     * @return Returns the _response.
     */
    public HttpServletResponse getResponse() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getResponse");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getResponse", _response);
        }
        return _response;
    }

    /**
     * @param res The _response to set.
     */
    public void setResponse(HttpServletResponse res) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setResponse", new Object[] { res });
        }
        // Replaces the response used by every output, cookie, header and error method.
        _response = res;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setResponse");
        }
    }

    /**
     * @return Returns the _servletContext.
     */
    public ServletContext getServletContext() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getServletContext");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getServletContext", _servletContext);
        }
        return _servletContext;
    }

    /**
     * @param servletContext The _servletContext to set.
     */
    public void setServletContext(ServletContext servletContext) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setServletContext", new Object[] { servletContext });
        }
        _servletContext = servletContext;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setServletContext");
        }
    }

    /**
     * @return Returns the _session.
     */
    public HttpSession getSession() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSession");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSession", _session);
        }
        return _session;
    }

    /**
     * @param session The _session to set.
     */
    public void setSession(HttpSession session) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setSession", new Object[] { session });
        }
        // Replacing the session does not clear a cached _sessionStrings, which keeps the values
        // from the session it was built from.
        _session = session;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setSession");
        }
    }

    /**
     * @return Returns the ServletConfig.
     */
    public ServletConfig getServletConfig() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getServletConfig");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getServletConfig", _servletConfig);
        }
        return _servletConfig;
    }

    /**
     * @param servletConfig The ServletConfig to set.
     */
    public void setServletConfig(ServletConfig servletConfig) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setServletConfig", new Object[] { servletConfig });
        }
        _servletConfig = servletConfig;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setServletConfig");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.platform.ContainerServices#getSessionAttribute(String)
     */
    public Object getSessionAttribute(String key) {
        // Delegates with the default session namespace, the same one the one-argument
        // setSessionAttribute uses.
        return getSessionAttribute(key, getSessionNamespace());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.platform.ContainerServices#getSessionAttribute(String, ContainerServicesNamespace)
     */
    public Object getSessionAttribute(String key, ContainerServicesNamespace ns) {
        Object obj = null;
        // A null key is logged and rethrown as IllegalArgumentException, while a missing session
        // only logs and returns null.
        if (key == null) {
            IllegalArgumentException ex = new IllegalArgumentException(
                    "NULL Pointer sent to getSessionAttribute of " + "com.ralrerix.web.app.platform.HttpServletContainerServices");
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSessionAttribute", ex.getMessage(), ex);
            throw ex;
        } else {
            if (_session == null) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSessionAttribute",
                        "Missing Session object");
            } else {
                if (useNamespace(ns)) {
                    // Reads the packed entry that setSessionAttribute wrote under prefix + key and
                    // returns the value stored for this namespace's key.
                    String value = (String) _session.getAttribute(getNamespacePrefix()
                            + key);
                    LRUHashList lruList = new LRUHashList(
                            getSessionNamespaceCapacity());
                    lruList.load(value);
                    obj = lruList.get(getNamespaceValue(ns));
                } else {
                    // Plain mode returns the stored object as-is, with no type conversion.
                    obj = _session.getAttribute(key);
                }
            }
        }
        return obj;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.platform.ContainerServices#getApplicationAttribute(String)
     */
    public Object getApplicationAttribute(String key) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getApplicationAttribute",
                    "ENTRY", key);
        }
        Object obj = null;
        // try/finally makes the RETURN trace run on both the normal and the throwing path.
        try {
            if (key == null) {
                IllegalArgumentException ex = new IllegalArgumentException(
                        "NULL Pointer sent to getApplicationAttribute of "
                                + "com.ralrerix.web.app.platform.HttpServletContainerServices");
                Log.logger.logp(Level.SEVERE, CLASS_NAME,
                        "getApplicationAttribute", ex.getMessage(), ex);
                throw ex;
            } else {
                if (_servletContext == null) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME,
                            "getApplicationAttribute",
                            "Missing ServletContext object.");
                } else {
                    obj = _servletContext.getAttribute(key);
                }
            }
            return obj;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME,
                        "getApplicationAttribute", "RETURN", obj);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.platform.ContainerServices#setApplicationAttribute(String,
     *      Object)
     */
    public void setApplicationAttribute(String key, Object object) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                    "setApplicationAttribute", "ENTRY", new Object[] { key,
                            object });
        }
        try {
            // Same contract as the getter: a null key throws, and a missing context only logs.
            if (key == null) {
                IllegalArgumentException ex = new IllegalArgumentException(
                        "NULL Pointer sent to setApplicationAttribute of "
                                + "com.ralrerix.web.app.platform.HttpServletContainerServices");
                Log.logger.logp(Level.SEVERE, CLASS_NAME,
                        "setApplicationAttribute", ex.getMessage(), ex);
                throw ex;
            } else {
                if (_servletContext == null) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME,
                            "setApplicationAttribute",
                            "Missing ServletContext object");
                } else {
                    _servletContext.setAttribute(key, object);
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME,
                        "setApplicationAttribute", "RETURN");
            }
        }
    }

    /**
     * Unlike the Servlets implementation of sendError(), this method can return false on failure without the caller having to catch exceptions.
     * 
     * @param sc the error code.
     * @return true if successful, false otherwise.
     */
    public boolean sendError(int sc) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "sendError",
                    "ENTRY", new Object[] { Integer.valueOf(sc) });
        }
        // Stays false when the response is missing or sendError throws.
        boolean bRet = false;
        try {
            if (_response == null) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendError",
                        "Missing Response object");
            } else {
                try {
                    // HttpServletResponse.sendError throws IllegalStateException once the response
                    // is committed; both exceptions are turned into a false return.
                    _response.sendError(sc);
                    bRet = true;
                } catch (IOException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendError",
                            e.getMessage());
                } catch (IllegalStateException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendError",
                            e.getMessage());
                }
            }
            return bRet;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "sendError", "RETURN");
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.platform.ContainerServices#sendError(int,
     *      String)
     */
    public boolean sendError(int sc, String msg) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "sendError",
                    "ENTRY", new Object[] { Integer.valueOf(sc), msg });
        }
        boolean bRet = false;
        try {
            if (_response == null) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendError",
                        "Missing Response object");
            } else {
                try {
                    // Same as the one-argument form, but the container may include msg in its
                    // error page.
                    _response.sendError(sc, msg);
                    bRet = true;
                } catch (IOException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendError",
                            e.getMessage());
                } catch (IllegalStateException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "sendError",
                            e.getMessage());
                }
            }
            return bRet;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "sendError", "RETURN");
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.platform.ContainerServices#isJavaURLSessionSupported()
     */
    public boolean isJavaURLSessionSupported() {
        return _cookielessSupported;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.platform.ContainerServices#setJavaURLSessionSupported(boolean)
     */
    public void setJavaURLSessionSupported(boolean cookielessSupported) {
        _cookielessSupported = cookielessSupported;
    }

    /**
     * @see com.ralrerix.web.platform.ContainerServices#getServerVariables()
     */
    public ContainerStringCollection getServerVariables() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getServerVariables",
                    "Property value");
        }
        // Built lazily and cached; if the request is missing on the first call, an empty
        // collection is cached and returned from then on.
        if (_serverVariables == null) {
            _serverVariables = new ServerVariables();
        }
        return _serverVariables;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.platform.ContainerServices#getStatusCode()
     */
    public int getStatusCode() {
        return _statusCode;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.platform.ContainerServices#setStatusCode(int)
     */
    public void setStatusCode(int statusCode) {
        _statusCode = statusCode;
        // Also sets the status on the response, which must already be set.
        _response.setStatus(statusCode);
    }

    /* ---------------------------------------------------------------------- */
    /* helper functions */
    /**
     * @param ns Namespace
     */
    protected HashList getCookies(ContainerServicesNamespace ns) {
        // Returns the cached list for the namespace mode if it exists. Otherwise the new list is
        // stored before it is filled, so even with no request an empty list is cached and reused.
        HashList cookies;
        if (useNamespace(ns)) {
            if (_namespacedCookies != null) {
                return _namespacedCookies;
            } else {
                _namespacedCookies = new HashList();
                cookies = _namespacedCookies;
            }
        } else {
            if (_nonNamespacedCookies != null) {
                return _nonNamespacedCookies;
            } else {
                _nonNamespacedCookies = new HashList();
                cookies = _nonNamespacedCookies;
            }
        }

        if (_request == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getCookies",
                    "Missing Request object");
        } else {
            Cookie[] requestCookies = _request.getCookies();

            if (requestCookies != null) {
                for (int i = 0; i < requestCookies.length; i++) {
                    GenericCookie cookie = null;
                    // Namespaced cookie names appear only in the namespaced view, under the name
                    // returned by getRealName; plain names appear only when no namespace is in
                    // use.
                    if (isNamespacedName(requestCookies[i].getName())) {
                        if (useNamespace(ns)) {
                            // The namespaced branch copies path and secure flag but not max age,
                            // unlike the plain branch below.
                            cookie = new CookieWrapper(getRealName(requestCookies[i].getName()), requestCookies[i].getValue(), ns);
                            cookie.setPath(requestCookies[i].getPath());
                            cookie.setSecure(requestCookies[i].getSecure());
                        }
                    } else {
                        if (ns == null || !ns.useNamespace()) {
                            cookie = new CookieWrapper(requestCookies[i].getName(), requestCookies[i].getValue(), null);
                            cookie.setMaxAge(requestCookies[i].getMaxAge());
                            cookie.setPath(requestCookies[i].getPath());
                            cookie.setSecure(requestCookies[i].getSecure());
                        }
                    }
                    if (cookie != null) {
                        // A browser can send two cookies with the same name, for example from
                        // different paths; the first one in request order is kept and any later
                        // ones are logged and dropped.
                        if (cookies.get(cookie.getName()) == null) {
                            cookies.add(cookie.getName(), cookie);
                        } else {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, "getCookies", "Ignoring duplicate cookie with name:" + cookie.getName());
                        }
                    }

                }
            }
        }
        return cookies;
    }

    /**
     * converts an enumeration to a list
     * 
     * @param e enumeration
     * @return List
     */
    private static List toList(Enumeration e) {
        // Copies the enumeration so that names can be read by index.
        List l = new ArrayList();
        while (e.hasMoreElements()) {
            l.add(e.nextElement());
        }
        return l;
    }
    /* ---------------------------------------------------------------------- */

    /* ---------------------------------------------------------------------- */
    /* inner classes */

    /**
     * A concrete subclass of ContainerStringsCollection where strings are cookies.
     */
    private class CookieStrings extends
            AbstractConfigurableContainerServices.AbstractContainerStringCollection {
        private HashList _attrCollection;

        /**
         * Takes a snapshot of name-to-value strings from getCookies(ns), in the list's order;
         * later cookie changes are not seen.
         */
        CookieStrings(ContainerServicesNamespace ns) {
            super();
            _attrCollection = new HashList();

            HashList cookies = HttpServletContainerServices.this.getCookies(ns);
            for (int i = 0; i < cookies.size(); i++) {
                String name = (String) cookies.getKey(i);
                String value = ((GenericCookie) cookies.get(name)).getValue();
                _attrCollection.put(name, value);
            }
        }

        /**
         * The base collection class reads names and values through this list.
         */
        protected HashList getStringCollection() {
            return _attrCollection;
        }
    }

    /**
     * A concrete subclass of ContainerStringsCollection where strings are Session attributes.
     */
    private class SessionStrings extends
            AbstractConfigurableContainerServices.AbstractContainerStringCollection {
        private HashList _attrCollection;

        SessionStrings(ContainerServicesNamespace ns) {
            super();
            _attrCollection = new HashList();

            // Scans every attribute in the session, plain and prefixed alike.
            Enumeration enumeration = _session.getAttributeNames();
            while (enumeration.hasMoreElements()) {
                // getRealName strips the namespace prefix, so a prefixed entry and a plain one can
                // map to the same name.
                String name = getRealName((String) enumeration.nextElement());
                // The lookup goes through getSessionAttribute with the same namespace, so a
                // namespaced entry yields only this namespace's value, and entries with no value
                // for it are skipped.
                Object value = HttpServletContainerServices.this.getSessionAttribute(name, ns);
                if (value != null) {
                    // When two session entries map to one name, the existing entry is removed and
                    // the value is added again, so the collection holds a single entry per name.
                    if (_attrCollection.containsKey(name)) {
                        _attrCollection.remove(name);
                    }
                    _attrCollection.add(name, value);
                }
            }
        }

        protected HashList getStringCollection() {
            return _attrCollection;
        }
    }

    /**
     * A concrete subclass of ContainerStringCollection where strings are Query strings or Form fields.
     */
    private class QueryStrings implements ContainerStringCollection {
        private static final String INNER_CLASS_NAME = "com.ralrerix.web.app.platform.ServletContainerServices$QueryStrings";
        private String _requestEncoding;
        private List _names;

        public QueryStrings() {
            // The request encoding is read once, at construction; a later setCharacterEncoding
            // call on the request does not change how this view decodes values.
            _requestEncoding = _request.getCharacterEncoding();
        }

        /*
         * (non-Javadoc)
         * 
         * @see ContainerStringCollection#getStringValueCount(String)
         */
        public int getStringValueCount(String name) {
            int c = 0;
            // Counts directly from the request parameters, so values from a multipart body are not
            // counted here.
            String[] s = _request.getParameterValues(name);
            if (s != null)
                c = s.length;
            return c;
        }

        /*
         * (non-Javadoc)
         * 
         * @see ContainerStringCollection#getStringValue(String)
         */
        public String getStringValue(String name) {
            return getStringValue(name, 0);
        }

        /*
         * (non-Javadoc)
         * 
         * @see ContainerStringCollection#getStringValue(String,
         *      int)
         */
        public String getStringValue(String name, int i) {
            String s = null;

            String[] args = getRequest().getParameterValues(name);
            if (args != null) {
                // The index is not checked against the count; callers must pass i below
                // getStringValueCount(name).
                s = args[i];

                if (s != null && s.length() > 0) {
                    try {
                        // unless the request is already UTF-8, re-decode the ISO-8859-1 bytes as UTF-8
                        if (_requestEncoding == null
                                || _requestEncoding.equals("UTF-8") == false) {
                            // Example: "é" sent as the UTF-8 bytes C3 A9 but decoded by the
                            // container as ISO-8859-1 arrives as two characters;
                            // getBytes("8859_1") restores C3 A9, and decoding them as UTF-8 gives
                            // "é" again.
                            s = new String(s.getBytes("8859_1"), "UTF-8");
                        }
                        // Decryption runs after re-decoding, on parameter names marked as
                        // encrypted or as encrypted by redirect.
                        if (isEncryptedParameter(name) || isEncryptedByRedirect(name)) {
                            s = decrypt(s);
                        }
                    } catch (UnsupportedEncodingException uee) {
                        Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME,
                                "getStringValue",
                                "Cannot use UTF-8 encoding to decode query string parameter "
                                        + name);
                    }
                }
            }
            return s;
        }

        /*
         * (non-Javadoc)
         * 
         * @see ContainerStringCollection#getName(int)
         */
        public String getName(int index) {
            // Names are indexed in the order the container enumerates them.
            return (String) getParamNames().get(index);
        }

        /*
         * (non-Javadoc)
         * 
         * @see ContainerStringCollection#getNameCount()
         */
        public int getNameCount() {
            return getParamNames().size();
        }

        /**
         * @return a List of Query/Form paramaters
         */
        private List getParamNames() {
            if (_names == null) {
                // The names list is cached on first use, so it reflects the parameters at that
                // moment.
                _names = toList(_request.getParameterNames());
            }
            return _names;
        }
    }

    /**
     * A class which represents the server specific port/proxy name... values.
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

        /**
         * NonNullHashList drops null values and wraps the rest in one-element arrays; header
         * entries added with put are stored as their full value arrays.
         */
        private HashList _variables = new NonNullHashList();

        ServerVariables() {
            super();
            // Everything is captured at construction from the request present at that time.
            init();
        }

        /*
         * (non-Javadoc)
         * 
         * @see ContainerStringCollection#getNameCount()
         */
        public int getNameCount() {
            return _variables.size();
        }

        /*
         * (non-Javadoc)
         * 
         * @see ContainerStringCollection#getName(int)
         */
        public String getName(int i) {
            return (String) _variables.getKey(i);
        }

        /*
         * (non-Javadoc)
         * 
         * @see ContainerStringCollection#
         * getStringValueCount(java.lang.String)
         */
        public int getStringValueCount(String name) {
            String[] s = null;
            s = (String[]) _variables.get(name);
            // The name must be present, because a missing name gives a null array here.
            return s.length;
        }

        /*
         * (non-Javadoc)
         * 
         * @see ContainerStringCollection#getStringValue(java.lang.String)
         */
        public String getStringValue(String name) {
            return getStringValue(name, 0);
        }

        /*
         * (non-Javadoc)
         * 
         * @see ContainerStringCollection#getStringValue(java.lang.String,
         *      int)
         */
        public String getStringValue(String name, int i) {
            String[] s = null;
            String retVal = null;
            s = (String[]) _variables.get(name);
            if (s != null) {
                // The index is not checked; it must be below the count for that name.
                retVal = s[i];
            }
            return retVal;
        }

        private void init() {
            if (_request == null) {
                Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "init",
                        "Missing HttpServletRequest object");
            } else {
                // Optional values such as the auth type, path info or remote user are null when
                // absent and are then left out of the collection.
                _variables.add(VARIABLE_AUTH_TYPE, _request.getAuthType());
                _variables.add(VARIABLE_REQUEST_METHOD, _request.getMethod());
                _variables.add(VARIABLE_PATH_INFO, _request.getPathInfo());
                _variables.add(VARIABLE_PATH_TRANSLATED, _request.getPathTranslated());
                _variables.add(VARIABLE_QUERY_STRING, _request.getQueryString());
                _variables.add(VARIABLE_REMOTE_USER, _request.getRemoteUser());
                _variables.add(VARIABLE_SCRIPT_NAME, _request.getServletPath());
                // getContentLength returns -1 when the length is unknown, which is stored as the
                // string "-1".
                _variables.add(VARIABLE_CONTENT_LENGTH, String.valueOf(_request.getContentLength()));
                _variables.add(VARIABLE_CONTENT_TYPE, _request.getContentType());
                _variables.add(VARIABLE_SERVER_PROTOCOL, _request.getProtocol());
                _variables.add(VARIABLE_REMOTE_ADDR, _request.getRemoteAddr());
                _variables.add(VARIABLE_REMOTE_HOST, _request.getRemoteHost());
                _variables.add(VARIABLE_SERVER_NAME, _request.getServerName());
                _variables.add(VARIABLE_SERVER_PORT, String.valueOf(_request.getServerPort()));

                Enumeration enumeration = _request.getHeaderNames();
                for (; enumeration.hasMoreElements();) {
                    String key = (String) enumeration.nextElement();
                    // Each header name maps to all of its values, so repeated headers keep every
                    // occurrence.
                    _variables.put(key, getHeaderValues(key));
                }
            }
        }

        private String[] getHeaderValues(String key) {
            Enumeration enumeration = _request.getHeaders(key);
            ArrayList list = new ArrayList();
            while (enumeration.hasMoreElements()) {
                list.add(enumeration.nextElement());
            }
            // The typed array lets callers cast the stored value to String[], the same shape the
            // fixed variables use.
            return (String[]) list.toArray(new String[list.size()]);
        }
    }

    /**
     * A class that extends HashList and ignores all null values added to the list.
     */
    private static class NonNullHashList extends HashList {
        /*
         * (non-Javadoc)
         * 
         * @see com.ralrerix.utils.HashList#add(Object , Object)
         */
        public void add(Object name, Object value) {
            // The value must be a String; wrapping it keeps every stored value a String[] so the
            // readers can index it uniformly.
            if (value != null) {
                super.add(name, new String[] { (String) value });
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.platform.ContainerServices#getOutputStream()
     */
    public OutputStream getOutputStream() {
        // Returns null when output was declared unavailable or when the response throws an
        // IOException; the response must be set otherwise.
        if (!_hasOutputStream) {
            return null;
        }
        try {
            return _response.getOutputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.platform.ContainerServices#hasOutputStream()
     */
    public boolean hasOutputStream() {
        return _hasOutputStream;
    }

    /**
     * This method indicates whether the request is secure (included "https").
     * 
     * @return boolean
     */
    public boolean isRequestSecure() {
        // Needs the request to be set; reports HttpServletRequest.isSecure.
        return getRequest().isSecure();
    }

    public URL getResource(String path) {
        URL url = null;
        if (_servletContext != null) {
            try {
                // The path is adjusted as in getResourceAsStream; a malformed path is logged and
                // null is returned.
                url = _servletContext.getResource(adjustPath(path));
            } catch (MalformedURLException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getResource", "EXCEPTION", e);
            }
        }
        return url;
    }

    public Set<String> getResourcePaths(String path) {
        if (_servletContext != null) {
            // For example, " images" becomes "/images"; null or empty paths are passed through
            // unchanged.
            if (StringUtils.isNotEmpty(path) && !path.trim().startsWith("/")) {
                path = "/" + path.trim();
            }
            return _servletContext.getResourcePaths(path);
        } else {
            // Returns an immutable empty set when no context was set.
            return Collections.emptySet();
        }
    }

    /**
     * Return application server information.
     */
    public String getAppServerInfo() {
        // The servlet context must be set.
        return getServletContext().getServerInfo();
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.platform.ContainerServices#getContextPath()
	 */
	public String getContextPath() {
	    /* Set context path parameter
	     * <init-param>
	     *   <description>
	     *     The Context Path is used to create fully qualified URLs for
	     *     Flash, images and some other resources when the application
	     *     is "Offloaded" from the application server to a webserver.
	     *     This Context Path is the path portion of the URL that points
	     *     to the webappication.  For example, if the webapplication is
	     *     accessed via the URL http://&lt;my server name&gt;/RalreRix
	     *     the context path in this case would be /RalreRix
	     *  </description>
	     *  <param-name>contextPath</param-name>
	     *  <param-value>/RalreRix</param-value>
	     * </init-param>
	     */
	    
	    if (getServletContext() != null) {
	        // ServletContext.getInitParameter reads context-wide parameters, so the value comes
	        // from the application's context parameters rather than a servlet's own init-param.
	        String s = getServletContext().getInitParameter("contextPath");
	        if (StringUtils.isNotEmpty(s)) {
	            return s;
	        }
	    }
	    // Falls through to null whenever no non-empty value is configured, including when no
	    // context was set; callers must handle null.
	    if (!contextPathWarningReported) {
	        contextPathWarningReported = true;
	        Log.logger.logp(Level.WARNING, CLASS_NAME, "getContextPath",
	        		"If you have more than one deployment on this application server, please specify the \"contextPath\" parameter in web.xml");
	    }
	    return null;
	}
    
    public boolean isSessionlessRequest() {
        // True when the client sent no session id, by cookie or in the URL, whether or not a
        // session exists now.
        return this._request.getRequestedSessionId() == null;
    }
    
    public void invalidateHttpSession() {
        // The old values are captured before invalidation, because reading an invalidated session
        // throws IllegalStateException. The values come from the cached snapshot, so if
        // getSessionStrings was called earlier in this request, that older snapshot is the one
        // copied.
        ContainerStringCollection oldAttribs = this.getSessionStrings();
        // getSession() creates a session when none exists; the credential is fetched separately so
        // the original object can be restored after the copy.
        GSSCredential credential = (GSSCredential) this._request.getSession().getAttribute("Credential");
        this._request.getSession().invalidate();
        // getSession(true) creates the new session, and setSession points this object at it so
        // that later reads and writes go to it.
        this.setSession(this._request.getSession(true));
        int len = oldAttribs.getNameCount();
        for (int i = 0; i < len; i++) {
            String name = oldAttribs.getName(i);
            // Each value is written back with the default namespace, the same one the snapshot was
            // built with.
            this.setSessionAttribute(name, oldAttribs.getStringValue(name));
        }
        
        // Written last, so the original credential object is the final value under this name.
        if (credential != null) {
            this.setSessionAttribute("Credential", credential);
        }
    }

    public String getMethod() {
        // Returns the request method, for example "GET" or "POST"; the request must be set.
        return _request.getMethod();
    }

    private static String adjustPath(String path) {
        String s = path;
        // When _prependSlashToResource is set, for example "WEB-INF/x.xml" becomes
        // "/WEB-INF/x.xml". The path must not be empty in that case, because its first character
        // is read.
        if (_prependSlashToResource && path != null && path.charAt(0) != '/') {
            s = "/" + path;
        }
        return s;
    }
}
