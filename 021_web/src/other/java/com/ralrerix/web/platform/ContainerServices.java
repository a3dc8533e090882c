package com.ralrerix.web.platform;

import com.ralrerix.web.beans.MarkupOutput;

import java.io.OutputStream;

/**
 * This class serves as a bridge between the application
 * and its container. Services typically provided by a web 
 * server are contained within this class.
 * 
 * @exclude
 */
public interface ContainerServices extends ContainerServicesContext
{
    /**
     * Key under which a SPNEGO credential is stored; callers must use this exact name to read back
     * what was stored.
     */
    public static final String SPNEGO_CREDENTIAL = "Credential";

    /**
     * Get the query string for this request.
     *
     * @return the query string for the current request.
     */
    public String getQueryString();

    /**
     * Returns the remote IP address for the client initiating this request to the server.
     * 
     * @return the remote IP address of the current request.
     */
    public String getRemoteAddress();

    /**
     * Get the request header with the specified name.
     *
     * @param tag name of header to be retrieved.
     * @return the header value or null if the header does not exist.
     */
    public String getHeaderValue(String tag);

    //form and query string related methods

    /**
     * Get all form and query string variables for the current request. May be an empty collection.
     *
     * @return a string collection of form and query string variables.
     */
    public ContainerStringCollection getFormAndQueryStrings();
	
    /**
     * Returns a containerStringCollection containing all of the browser's cookies 
     * that were provided in the request.  
     * 
     * @return all cookies that were provided in the request. May be an empty collection.
     */
    public ContainerStringCollection getCookieStrings();
    
    /**
     * Returns a containerStringCollection containing all of the browser's cookies 
     * under the provided path that were provided in the request.  
     * 
     * @param path namespace to retrieve cookies from
     * @return all cookies that were provided in the request are retrieved for the provided path. 
     * May be an empty collection.
     */
    public ContainerStringCollection getCookieStrings(ContainerServicesNamespace path);

    //session related methods
    /**
     * Returns a containerStringCollection containing all of the session variables.
     * 
     * @return all session variables. May be an empty collection.
     */
    public ContainerStringCollection getSessionStrings();

    /**
     * Same as getSessionStrings but limited to the given namespace, so keys stored under another
     * path are not returned.
     */
    public ContainerStringCollection getSessionStrings(ContainerServicesNamespace path);
    
    /**
     * Request attributes live only for the current request; values needed on later requests belong
     * in the session.
     */
    public Object getRequestAttribute(String key);
    
    /**
     * Stores an object for the rest of this request; a second call with the same key is expected
     * to replace the first value.
     */
    public void setRequestAttribute(String key, Object value); 
    
    /**
     * Reads a session value from the default namespace; a value stored with a namespace should be
     * read back with the matching overload.
     */
    public Object getSessionAttribute(String key);
    
    /**
     * Reads a session value from the given namespace, which must match the namespace used when it
     * was stored.
     */
    public Object getSessionAttribute(String key, ContainerServicesNamespace path);
    
    /**
     * Stores a session value in the default namespace; it lasts as long as the session, so it is
     * lost after invalidateHttpSession.
     */
    public void setSessionAttribute(String key, Object value);
    
    /**
     * Stores a session value under the given namespace, keeping it apart from same-named keys in
     * other namespaces.
     */
    public void setSessionAttribute(String key, Object value, ContainerServicesNamespace path);

    //cookie related methods
    /**
    * Returns a cookie with the specified string set as its name, and another 
    * string as its value. The cookie is sent to the client only after it
    * has been added to the response with the method .addCookieToResponse.
    * 
    * @param name Name of the cookie to return.
    * @param value Value of the cookie to return.
    * @return a GenericCookie instance from the current container.
    */
    public GenericCookie newCookie(String name, String value);

    /**
     * Like newCookie(name, value) but scoped to a namespace; the cookie still reaches the client
     * only after addCookieToResponse.
     */
    public GenericCookie newCookie(String name, String value, ContainerServicesNamespace path);

    /**
     * Returns the cookie with the specified name from the current request.
     * 
     * @param name a string with the name of the cookie to retrieve.
     * @return a cookie from the current container.
     */
    public GenericCookie getCookie(String name);
    
    /**
     * Looks the cookie up within the given namespace, so a cookie created under a different path
     * is not found here.
     */
    public GenericCookie getCookie(String name, ContainerServicesNamespace path);

    /**
     * Adds a cookie to the response
     * 
     * @param cookie The application-supplied cookie to
     * be added to the response.
     */
    public void addCookieToResponse(GenericCookie cookie);

    //container related methods
    /**
     * Returns a server path for HTTP-based web application containers.
     * 
     * @return the path of the current request
     */
    public String getApplicationPath();

	/**
     * Get a POSTed file data handler for the specified file entry.
     *
     * @param tag name of a POSTed field.
     * @return a PostedFile instance.
     */
	public PostedFile getPostedFile(String tag);

    /**
     * Returns the hostname of the server to which the
     * request was sent. It is the value of the part before
     * ":" in the <code>Host</code> header value, if any,
     * or the resolved server name, or the server IP address.
     *
     * @return the host name of the server
     */
    public String getRequestServerName();

    /**
     * Returns the session ID for the current session. Returns null if there is no session ID.
     *
     * @return the session ID for the current session or null
     */
    public String getSessionID();

       /**
     * Send binary content to the browser
     *
     * @param output a valid markup output object.
     */
    public void sendBinaryContent(MarkupOutput output);

    /**
     * Sets the content type for the returned (via sendBinaryContent) content.
     *
     * @param type valid MIME content type.
     */
    public void setContentType(String type);

    /**
     * Sets a response (outgoing) header with the given name and value.
     *
     * @param tag name of header to be set.
     * @param value value to associate with this header.
     */
    public void setHeaderValue(String tag, String value);

    /**
     * Get an application scoped variable.
     *
     * @param tag name of the variable.
     * @return the object as a variable.
     */
    public Object getApplicationAttribute(String tag);

    /**
     * This method sets a named variable with the specified
     * object value. It can be referred to later by the
     * get method.
     * 
     * @param name Name of variable to be set.
     * @param obj Value corresponding to the variable.
     */
    public void setApplicationAttribute(String name,Object obj);

    /**
     * Send an error code to the client.
     *
     * @param code HTTP error code.
     * @return true if the operation was successful, false otherwise.
     */
    public boolean sendError(int code);

    /**
     * Like sendError(int) but with a message sent with the code; the boolean result reports
     * whether sending succeeded.
     */
    public boolean sendError(int code, String name);

    /**
     * Returns the current code page.
     *
     * @return the current code page.
     */
    public int getCodePage();

    /**
     * Set the current code page (sent to the browser in the HTTP header).
     *
     * @param codePage new code page.
     */
    public void setCodePage(int codePage);

    /**
     * Modifies the setting dictating whether Java url-based sessions are supported.
     *
     * @param support true if Java url-based sessions are supported.
     */
    public void setJavaURLSessionSupported(boolean support);

    /**
     * Returns the current setting dictating whether Java url-based sessions are supported.
     *
     * @return true if Java url-based sessions are supported.
     */
    public boolean isJavaURLSessionSupported();

    /**
     * Creates a new parameter builder object that is used to appropriately append, name,
	 * and encode URI parameters.
	 *
	 * @return a new parameter builder object.
	 */
    public ParameterBuilder newURIParameterBuilder();

    /**
     * Creates a new parameter builder object that is used to appropriately append, name,
	 * and encode form hidden input parameters.
	 *
	 * @return a new parameter builder object.
	 */
    public ParameterBuilder newHiddenInputParameterBuilder();
	
	/**
     * Creates a new namespace encoder object that is used to encode string variable data to make it
	 * suitable to be used in the session, request, or cookie namespaces of the web app container.
	 *
	 * @return a namespace encoder object.
	 */
    public NamespaceEncoder newNamespaceEncoder();

    /**
     * Returns a containerStringCollection containing miscellaneous information about the request.  
     * This set will contain diagnostic and status information from the web server. 
     *
     * @return the server variables of the current request.
     */
    public ContainerStringCollection getServerVariables();
    
    /**
     * Returns the response status code.
     *
     * @return the response status code.
     */
    public int getStatusCode();
    
    /**
     * Sets the status code request/response.
     *
     * @param code new status code.
     */
    public void setStatusCode(int code);

	/**
	 * Returns an output stream to the container's underlying request/response
	 * object.
	 * 
	 * @return an output stream to the container's underlying request/response
	 * object.
	 * 
	 */
	public OutputStream getOutputStream();
	
	/**
	 * Indicates if an output stream is available.
	 * 
	 * @return true if an output stream is available.
	 */
	public boolean hasOutputStream();
	
    /**
     * Returns a boolean indicating whether this request was made using a secure channel, 
     * such as HTTPS.
     *
     * @return a boolean indicating if the request was sent via a secure channel.
     */
    public boolean isRequestSecure();

	/**
     * Returns a boolean indicating whether this request was made that does not utilize session (sessionless).
     *
     * @return a boolean indicating if the request was a sessionless request.
     */
    public boolean isSessionlessRequest();

	/**
     * Invalidates the underlying HTTP session.
     */
 	public void invalidateHttpSession();
 	
	/**
	 * Returns the name of the HTTP method with which this request was made, for example, GET, POST, or PUT.
	 * 
	 * @return the name of the HTTP method with which this request was made, for example, GET, POST, or PUT.
	 */
	public String getMethod();
}
