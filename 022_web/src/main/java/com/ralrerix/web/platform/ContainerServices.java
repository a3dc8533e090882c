package com.ralrerix.web.platform;

import com.ralrerix.web.beans.MarkupOutput;

import java.io.OutputStream;

/**
 * ContainerServices is an abstract interface for the underlying layer (usually
 * web application, servlet container or servlet 'controller') to provide
 * abstract access to the underlying layer.
 */

public interface ContainerServices extends ContainerServicesContext
{

    /**
     * Returns from the web client's and parameters passed via request URL query
     * 
     * @return javaUrlSession based attributeName-attributeValue pairs.
     */
    public abstract ContainerStringCollection getFormAndQueryStrings();

    /**
     * Returns from the web client's query string for HTTP POST. e.g.
     * 'a=b&amp;c=d&amp;e=f'
     * 
     * @return the query string as taken from the HTTP request
     */
    public abstract String getQueryString();

    /**
     * Returns the Remote Address associated with the requesting entity
     */
    public abstract String getRemoteAddress();

    /**
     * Returns the header value associated with the String argument.
     * 
     * @param headerName
     *            Name of the header parameter to return value for.
     * @return the header value for the corresponding name
     */
    public abstract String getHeaderValue(String headerName);

    /**
     * Return all the cookie values.
     * 
     * @return cookie based attributeName-attributeValue pairs.
     */
    public abstract ContainerStringCollection getCookieStrings();

    /**
     * Return the cookie values associated with the provided base name (prefix).
     * If a collection of cookies have a base name, then that base name can be
     * used to return all the related cookies.
     * 
     * @param namespace
     *            The cookie base name
     * @return ContainerStringCollection based attributeName-attributeValue
     *         pairs.
     */
    public abstract ContainerStringCollection getCookieStrings(ContainerServicesNamespace namespace);

    /**
     * Return Session variables.
     * 
     * @return javaUrlSession based attributeName-attributeValue pairs.
     */
    public abstract ContainerStringCollection getSessionStrings();

    /**
     * Return Session variables associated with the provided base name (prefix).
     * If a collection of session variables have a base name, then that base
     * name can be used to return all the related session variables.
     * 
     * @param namespace
     *            the Session variables base name
     * @return javaUrlSession based attributeName-attributeValue pairs.
     */
    public abstract ContainerStringCollection getSessionStrings(ContainerServicesNamespace namespace);

    /**
     * Returns the request attribute associated with the String argument (key).
     * 
     * @param attributeName
     *            Name of the attribute to return value for.
     * @return Object attribute value for the corresponding key
     */
    public abstract Object getRequestAttribute(String attributeName);

    /**
     * Sets the request attribute associated with the String argument (key).
     * 
     * @param attributeName
     *            Name of the attribute to set value for.
     * @param attributeValue
     *            the attribute value for the corresponding key
     */
    public abstract void setRequestAttribute(String attributeName, Object attributeValue);

    /**
     * Returns the session attribute associated with the String argument (key).
     * 
     * @param attributeName
     *            Name of the attribute to return value for.
     * @return Object attribute value for the corresponding key
     */
    public abstract Object getSessionAttribute(String attributeName);

    /**
     * Returns the session attribute associated with the String argument (key)
     * and the provided namespace.
     * 
     * @param attributeName
     *            Name of the attribute to return value for.
     * @param namespace
     *            The desired namespace
     * @return Object attribute value for the corresponding key
     */
    public abstract Object getSessionAttribute(String attributeName, ContainerServicesNamespace namespace);

    /**
     * Sets the session attribute associated with the String argument (key).
     * 
     * @param attributeName
     *            Name of the attribute to set value for.
     * @param attributeValue
     *            the attribute value for the corresponding key
     */
    public abstract void setSessionAttribute(String attributeName, Object attributeValue);

    /**
     * Sets the session attribute associated with the String argument (key)
     * in the provided namespace.
     * 
     * @param attributeName
     *            Name of the attribute to set value for.
     * @param attributeValue
     *            the attribute value for the corresponding key
     * @param namespace
     *            The desired namespace
     */
    public abstract void setSessionAttribute(String attributeName, Object attributeValue,
            ContainerServicesNamespace namespace);

    /**
     * Creates a new GenericCookie.
     * 
     * @param name
     *            Name to set for the GenericCookie.
     * @param value
     *            Value to set for the GenericCookie.
     * @return A new Cookie for adding to the response
     */
    public abstract GenericCookie newCookie(String name, String value);

    /**
     * Creates a new GenericCookie.
     * 
     * @param name
     *            Name to set for the GenericCookie.
     * @param value
     *            Value to set for the GenericCookie.
     * @param namespace
     *            The desired namespace
     * @return A new Cookie for adding to the response
     */
    public abstract GenericCookie newCookie(String name, String value, ContainerServicesNamespace namespace);

    /**
     * Returns the cookie with the given name.
     * 
     * @param name
     *            Name of the cookie to return.
     * @return the matching cookie
     */
    public abstract GenericCookie getCookie(String name);

    /**
     * Returns the cookie with the given name in the provided namespace.
     * 
     * @param name
     *            Name of the cookie to return.
     * @param namespace
     *            The desired namespace
     * @return the matching cookie
     */
    public abstract GenericCookie getCookie(String name, ContainerServicesNamespace namespace);

    /**
     * Adds a dynamic cookie to the cookie list for this request (unlike most
     * attributes, cookies are not batched into session data, so if allowed by
     * client they will expire immediately on browser close
     * 
     * @param cookie
     *            A filled-out Cookie object created with newCookie()
     */
    public abstract void addCookieToResponse(GenericCookie cookie);

    /**
     * Return the physical path at which the servlet is executing
     * 
     * @return The physical path for the servlet directory
     */
    public abstract java.lang.String getApplicationPath();

    /**
     * Return a PostedFile descriptor for a form-uploaded file
     * 
     * @return A PostedFile class for the uploaded file, or null if none
     */
    public abstract PostedFile getPostedFile(String name);

    /**
     * Initializes the objects shared by the whole application, such as the file loader, the first
     * time it is called.
     */
    public abstract void initGlobalObjects();

    /**
     * Return the hostname for the web server that handled the inner request; it
     * may differ from the URL guess of originally-requested server!
     * 
     * @return The hostname for the serving web server.
     */
    public abstract java.lang.String getRequestServerName();

    /**
     * Return a string that uniquely identifies the session for this users
     * 
     * @return The session identifier.
     */
    public abstract java.lang.String getSessionID();

    /**
     * Stream the specified binary content to the client, without markup
     * envelopes
     */
    public abstract void sendBinaryContent(MarkupOutput content);

    /**
     * Set the content type, overriding the detected type.
     */
    public abstract void setContentType(String sContentType);

    /**
     * Set the response header value, overriding any previously-set value.
     */
    public abstract void setHeaderValue(String headerName, String headerValue);

    /**
     * Returns global variables.
     * @param key
     * @return javaUrlSession based attributeName-attributeValue pairs for the key.
     */
    public abstract Object getApplicationAttribute(String key);

    /**
     * Set the note, overriding the previous entry.
     * @param key
     * @param Note
     */
    public abstract void setApplicationAttribute(String key, Object Note);

    /**
     *Set a status code indicating an error.
     *
     * @param nErrorCode
     * @return true if error was sent; false if not
     */
    public abstract boolean sendError(int nErrorCode);

    /**
     *Set a status code indicating an error.
     *
     * @param nErrorCode
     * @param sError
     * @return true if error was sent; false if not
     */
    public abstract boolean sendError(int nErrorCode, String sError);

    /**
     *Get the current code page.
     *
     * @return the current code page
     */
    public abstract int getCodePage();

    /**
     *Set the current code page.
     *
     * @param codePage
     */
    public abstract void setCodePage(int codePage);

    /**
     * Check if Java SessionURL is supported.
     *
     * @return true if Java SessionURL is supported
     * @deprecated
     */
    @Deprecated
    public abstract boolean isJavaURLSessionSupported();

    /**
     * Invalidates the http session.
     */
    public abstract void invalidateHttpSession();

    /**
     * Set Java SessionURL support.
     * @deprecated
     */
    @Deprecated
    public abstract void setJavaURLSessionSupported(boolean javaURLSessionSupported);

    /**
     * returns a new ParameterBuilder used to build a parameter string. This
     * string uses standard url parameter syntax.
     */
    public abstract ParameterBuilder newURIParameterBuilder();

    /**
     * returns a new ParameterBuilder used to build a hidden input parameter
     * string. The parameters it generates will be in the form of <input
     * type=hidden...>
     */
    public abstract ParameterBuilder newHiddenInputParameterBuilder();

    /**
     * returns a new NamespaceEncoder built to work with a ParameterBuilder
     */
    public abstract NamespaceEncoder newNamespaceEncoder();

    /**
     * Returns the container's server variables processed by the container. e.g.
     * SessionID'
     * 
     * @return All supported server variables as queried by the container
     */
    public abstract ContainerStringCollection getServerVariables();

    /**
     * Get the status code. 200 is returned as the default status if one hasn't
     * been set.
     * 
     * @return The status code.
     */
    public abstract int getStatusCode();

    /**
     * Sets the status code to be returned. It sets the status under normal
     * conditions.
     * 
     * @param statusCode
     *            The status code to be sent.
     */
    public abstract void setStatusCode(int statusCode);

    /**
     * Returns the binary output stream for the response. An attempt to call
     * <code>getWriter</code> on the response, after calling
     * <code>getOutputStream</code> will cause an exception. Be sure to call
     * close() on the OutputStream when you are done with it, as some
     * ContainerServices implementations do require this.
     * 
     * @return A binary OutputStream for writing directly to the response.
     */
    public abstract OutputStream getOutputStream();

    /**
     * Indicates whether an OutputStream has transferred content to the
     * application server.
     * 
     * @return Returns true if the getOutputStream method has returned
     *         successfully.
     */
    public abstract boolean hasOutputStream();

    /**
     * Returns a boolean indicating whether this request was made using a
     * secure channel, such as HTTPS.
     * 
     * @return true if the request was made over a secure channel.
     */
    public abstract boolean isRequestSecure();

    /**
     * indicates that the current request was done in a non-authorized session.
     * @return true indicates that the current session is a sessionless session.
     *         false indicates that the current session was already authorized,
     *         or that this platform does not support sessionless environments.
     */
    public abstract boolean isSessionlessRequest();

    /**
     * returns the Http method name (ie. GET, POST)
     * 
     * @return the Http method name
     */
    public abstract String getMethod();

    /**
     * Returns the maximum inactive time of the session.
     * 
     * @return maximum inactive time of the session.
     * 
     */
    public abstract int getSessionMaxIdleTime();

    /**
     * @param name
     * @return true if specified parameter name is a name of GET parameter.
     */
    public abstract boolean isQueryParam(String name);

    /**
     * Returns the value of an initialization parameter of the given controller, else of the
     * application; null if neither has it.
     *
     * @param name The name of the parameter.
     * @param controllerName The controller, null for the application's parameters only.
     */
    public abstract String getControllerParameter(String name, String controllerName);

    /**
     * Name of the constant a caller uses when asking the container for a credential during SPNEGO
     * negotiation. Implementations and callers must agree on this exact spelling, so renaming it
     * breaks the handshake between them.
     */
    public static final String SPNEGO_UNLOCKPHRASE = "Credential";
}
