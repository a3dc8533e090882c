package com.ralrerix.web.platform;

import com.ralrerix.web.beans.MarkupOutput;

import java.io.OutputStream;

/**
 * The ContainerServices interface abstracts the services that the web
 * container must provide in order for the web platform to process a request.
 *
 */
public interface ContainerServices extends ContainerServicesContext {

    // ----- request data -----

	public String getQueryString();

	public String getRemoteAddress();

	public String getHeaderValue(String headerName);

	/**
	 * Form fields and query-string values come back together in one collection.
	 */
	public ContainerStringCollection getFormAndQueryStrings();

	/**
	 * This form returns cookies without naming a namespace; the overload below narrows the
	 * collection to one ContainerServicesNamespace.
	 */
	public ContainerStringCollection getCookieStrings();

	/**
	 * Gets the Cookie collection of strings for the specified namespace.
	 * 
	 * @param namespace
	 *                the namespace whose cookies are to be returned
	 * @return the collection
	 */
	public ContainerStringCollection getCookieStrings(ContainerServicesNamespace namespace);

	/**
	 * This form returns session strings without naming a namespace; the overload below narrows
	 * them to one ContainerServicesNamespace.
	 */
	public ContainerStringCollection getSessionStrings();

	/**
	 * Gets the Session collection of strings for the specified namespace.
	 * 
	 * @param namespace
	 *                the namespace whose session strings are to be returned
	 * @return the collection
	 */
	public ContainerStringCollection getSessionStrings(ContainerServicesNamespace namespace);

	// ------ Cross-Command/Page State Helpers ------
	public Object getRequestAttribute(String key);

	/**
	 * Sets an attribute on the "request".
	 */
	public void setRequestAttribute(String key, Object value);

	/**
	 * Session attributes can be read in two ways: by key alone, or through the overload below that
	 * also takes the ContainerServicesNamespace to read from.
	 */
	public Object getSessionAttribute(String key);

	/**
	 * Gets the Session attribute with the specified name for the specified namespace.
	 * 
	 * @param key
	 *                the attribute name
	 * @param namespace
	 *                the namespace from which to get the attribute
	 * @return the attribute or null if the attribute does not exist
	 */
	public Object getSessionAttribute(String key, ContainerServicesNamespace namespace);

	/**
	 * This form stores a session attribute by key alone; the overload below also takes the
	 * namespace on which to set it.
	 */
	public void setSessionAttribute(String key, Object value);

	/**
	 * Sets an attribute on the "session".
	 * 
	 * @param key
	 *                the name of the attribute
	 * @param value
	 *                the value of the attribute
	 * @param namespace
	 *                the namespace on which to set the attribute
	 */
	public void setSessionAttribute(String key, Object value, ContainerServicesNamespace namespace);


	// ----- cookies -----

	public GenericCookie newCookie(String name, String value);

	/**
	 * Creates a new cookie with the specified name and value in the specified
	 * namespace.
	 * 
	 * @param name
	 *                name of cookie to be added
	 * @param value
	 *                value of cookie to be added
	 * @param namespace
	 *                namespace to create cookie with
	 * @return The cookie created with the given name and value.
	 */
	public GenericCookie newCookie(String name, String value, ContainerServicesNamespace namespace);

	/**
	 * This form finds a cookie by name alone; the overload below limits the search to one
	 * namespace.
	 */
	public GenericCookie getCookie(String name);

	/**
	 * Gets the cookie with the specified name in the specified namespace.
	 * 
	 * @param name
	 *                the name of the cookie
	 * @param namespace
	 *                namespace to get cookie from
	 * @return The cookie in the Cookie collection with the given name.
	 */
	public GenericCookie getCookie(String name, ContainerServicesNamespace namespace);

	/**
	 * Adds a GenericCookie, such as one from newCookie, to this request's response.
	 */
	public void addCookieToResponse(GenericCookie cookie);

	// ----- application -----

	public String getApplicationPath();

	// ------ Posted File handling ------

	public PostedFile getPostedFile(String uploadControlName);

	// ------ Misc. HTTP Support Services ------

	public String getRequestServerName();

	public String getSessionID();

	/**
	 * Binary output is handed over as a MarkupOutput, while getOutputStream below gives the raw
	 * response stream.
	 */
	public void sendBinaryContent(MarkupOutput output);
	
	/**
	 * Sets the Content Type of the response.
	 * 
	 * @param mime
	 *                use one of the mime values .
	 */
	public void setContentType(String mime);

	/**
	 * Sets the header value for this request.
	 * 
	 * @param name
	 *                the name of the header attribute
	 * @param value
	 *                the value to be set on the attribute
	 */
	public void setHeaderValue(String name, String value);
	
	/**
	 * Application attributes are keyed by name like request and session attributes, but have no
	 * namespaced overload.
	 */
	public Object getApplicationAttribute(String i_name);

	public void setApplicationAttribute(String i_name, Object i_value);

	/**
	 * Two forms exist: status code alone, or status code with a message; both return a boolean to
	 * the caller.
	 */
	public boolean sendError(int i_statusCode);

	public boolean sendError(int i_statusCode, String i_message);

	/**
	 * The code page is read and set as an int.
	 */
	public int getCodePage();

	public void setCodePage(int i_codePage);

	/**
	 * Returns <CODE>true</CODE> if Java URL Session is Supported. 
	 *
	 * @return A boolean denoting if Java URL Session is Supported.
	 *
	 */
	@Deprecated
	public boolean isJavaURLSessionSupported();

	/**
	 * Sets the Java URL Session Supported flag. 
	 *
	 * @param i_javaURLSessionSupported Denotes if Java URL Session is Supported.
	 *
	 */
	@Deprecated
	public void setJavaURLSessionSupported(boolean i_javaURLSessionSupported);
	
	/**
	 * Creates a new instance of a ParameterBuilder to build out URL parameters during request routing.
	 * 
	 * @return new instance of a ParameterBuilder set to be built with URL parameters in mind
	 */
	public ParameterBuilder newURIParameterBuilder();

	
	/**
	 * Creates a new instance of a ParameterBuilder to build out hidden input parameters during request routing.
	 * 
	 * @return new instance of a ParameterBuilder set to be built with HiddenInput parameters in mind
	 */
	public ParameterBuilder newHiddenInputParameterBuilder();


	/**
	 * @return new instance of a NamespaceEncoder for use in generating nid values from parameters
	 */
	public NamespaceEncoder newNamespaceEncoder();

	/**
	 * Gets the names and values for the server's variables.
	 * 
	 * @return a ContainerStringCollection of the server's variable names and values
	 */
	public ContainerStringCollection getServerVariables();

	/**
	 * Gets the HTTP status code of the response for this request.
	 * 
	 * @return the status code
	 */
	public int getStatusCode();

	/**
	 * Sets the HTTP status code for this request's response.
	 * 
	 * @param statusCode
	 *                the code to set on the response
	 */
	public void setStatusCode(int statusCode);

	/**
	 * Gets the response's output stream.
	 * @return the output stream
	 */
	public OutputStream getOutputStream();

	/**
	 * 
	 * @return whether or not this Container request has previously used the outputStream
	 */
	public boolean hasOutputStream();

	/**
	 * Gets whether or not this request is secure.
	 * 
	 * @return true if this request is secure, false otherwise
	 */
	public boolean isRequestSecure();

	/**
	 * Gets whether or not this request is session-less.
	 * 
	 * @return true if this request is session-less, false otherwise
	 */
	public boolean isSessionlessRequest();

	/**
	 * Invalidates this request's sessions.
	 */
	public void invalidateHttpSession();

	public String getMethod();

	/**
	 * Gets the session max idle-time.
	 * 
	 * @return the session max idle-time
	 */
	public int getSessionMaxIdleTime();

	/**
	 * Returns <CODE>true</CODE> if Query Param is supported otherwise <CODE>false</CODE>
	 *
	 * @param paramName String name of the parameter.
	 *
	 * @return boolean value to verify query param is supported
	 *
	 */
	boolean isQueryParam(String paramName);

	/**
	 * Credential we get from SPNEGO.
	 */
	public static final String SPNEGO_CREDENTIAL = "Credential";
}
