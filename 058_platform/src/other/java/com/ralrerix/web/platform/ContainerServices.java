package com.ralrerix.web.platform;

import com.ralrerix.web.beans.MarkupOutput;

import java.io.OutputStream;

/**
 * A ContainerServices instance implementing this interface encapsulates non-HTTP specific access to
 * native libraries provided by the container in which the Web Application is running (corresponds
 * to servlet context in J2EE).
 * <ul>
 *   <li> Generic Functions
 *     <ul>
 *       <li> Cookie save/load ({@link #newCookie}, {@link #getCookie}, {@link #addCookieToResponse}) </li>
 *       <li> Access to post/get parameter ({@link #getPostedFile}, {@link #getQueryString})</li>
 *     </ul>
 *   </li>
 *   <li> Functions depending on the implementation
 *     <ul>
 *       <li> Getting the session id ({@link #getSessionID}) </li>
 *       <li> Getting request parameters ({@link #getFormAndQueryStrings}, {@link #getCookieStrings},
 *            {@link #getHeaderValue},
 *            {@link #getSessionAttribute}, {@link #setSessionAttribute}, {@link #getSessionStrings},
 *            {@link #isRequestSecure}, {@link #isSessionlessRequest}, {@link #getRemoteAddress},
 *            {@link #getApplicationAttribute}, {@link #setRequestAttribute}, 
 *            {@link #setApplicationAttribute}, 
 *            {@link #getRequestServerName}, {@link #getRequestAttribute}) </li>
 *      <li> Setting output headers ({@link #setContentType}, {@link #setHeaderValue}, {@link #isRequestSecure},
 *           {@link #sendError}, {@link #getStatusCode}, {@link #setStatusCode}) </li>
 *     </ul>
 *   </li>
 * </ul>
 * Generic functions are meant to be the same no matter the implementation. Functions depending on
 * the implementation should be similar to each other, in their return value, but it shouldn't have
 * any side effects if they are not called from the implementation specific container services
 * object (for e.g. getSessionID in the J2EE container services object is not the same as the one
 * in the JavaScript counterpart). If a function is not provided in some implementation or does not
 * apply there, it should simply do nothing for this container.
 */

public interface ContainerServices extends ContainerServicesContext {
    /**
     * Name of the attribute holding the credential delegated by a Kerberos token.
     */
    public final static String SPNEGO_CREDENTIAL = "Credential"; // "Credential" is the attribute
    // name corresponding to the
    // credential delegated by the
    // raw kerberos token
    public String getQueryString();

    public String getRemoteAddress();

    public String getHeaderValue(String name);

    public ContainerStringCollection getFormAndQueryStrings();

    public ContainerStringCollection getCookieStrings();
    public ContainerStringCollection getCookieStrings(ContainerServicesNamespace ns);

    public ContainerStringCollection getSessionStrings();
    public ContainerStringCollection getSessionStrings(ContainerServicesNamespace sn);

    public Object getRequestAttribute(String name);

    public void setRequestAttribute(String name, Object value);

    /**
     * Returns the session attribute given the string name passed in.
     * 
     * @param name name of the session attribute.
     */
    public Object getSessionAttribute(String name);
    /**
     * Returns the session attribute given the string name passed in.
     * 
     * @param name name of the session attribute.
     * @param sn the session attribute namespace.
     * @return the session attribute.
     */
    public Object getSessionAttribute(String name,ContainerServicesNamespace sn);
    
    public void setSessionAttribute(String name, Object value);

    /**
     * @param name name of session attribute.
     * @param value object to store as the attribute.
     * @param sn the attribute namespace.
     */
    public void setSessionAttribute(String name, Object value, ContainerServicesNamespace sn);
    
    public GenericCookie newCookie(String value, String duration);
    
    /**
     * @return cookie suitable for calling addCookieToResponse()
     */
    public GenericCookie newCookie(String value, String duration, ContainerServicesNamespace sn);
    
    public GenericCookie getCookie(String name);
    public GenericCookie getCookie(String name, ContainerServicesNamespace sn);
    public void addCookieToResponse(GenericCookie cookie);

    public String getApplicationPath();
    public PostedFile getPostedFile(String index);
    public String getRequestServerName();
    public String getSessionID();
    public void sendBinaryContent(MarkupOutput markupOutput);
    public void setContentType(String type);
    public void setHeaderValue(String name, String value);
    public Object getApplicationAttribute(String name) ;
    public void setApplicationAttribute(String name, Object value);
    /**
     * Both sendError variants return a boolean; any meaning beyond success or failure depends on
     * the implementation.
     */
    public boolean sendError(int statusCode);
    public boolean sendError(int i, String statusMessage);
    public int getCodePage();
    public void setCodePage(int codePage);
    public boolean isJavaURLSessionSupported();
    public void setJavaURLSessionSupported(boolean flag);
    public ParameterBuilder newURIParameterBuilder();
    public ParameterBuilder newHiddenInputParameterBuilder();
    
    /**
     * @return namespace encoder suitable for encoding parameter names for method
     * obtained by {@link #newURIParameterBuilder()} or
     * {@link #newHiddenInputParameterBuilder()}.
     */
    public NamespaceEncoder newNamespaceEncoder();
    public ContainerStringCollection getServerVariables();

    /** 
     * @return the status code to be sent to the user. Will return 0 to indicate 
     * no status code is set. 
     */
    public int getStatusCode();

    /**
     * Set the status code to be sent to the user.
     * @param statusCode
     */
    public void setStatusCode(int statusCode);
    
    /**
     * Get the container implementation specific unbuffered output stream of the response. 
     * If the subclass of this ContainerServices does not support this, or it is being used in a way
     * that does not support getting an encapsulated unbuffered output stream, 
     * then this method will return null.
     * 
     * If getOutputStream() returns non <b>null</b>, the data in local buffer will also be flush to the output stream()
     * and the local buffer will be reset to empty.  
     * @return output stream.
     */
    public OutputStream getOutputStream();
    
    /**
     * Determines whether this container serves have a output stream present.
     * @return <code>true</code> if the underlying implementation has a stream. 
     */
    public boolean hasOutputStream();

    /**
     * Determines whether the request for this user come over a secure channel.
     * @return <code>true</code> if the request was through a secure connection.
     */
    public boolean isRequestSecure();

    /**
     * Determines whether the request for this user is sessionless.
     *  
     * @return <code>true</code> if the request is from a session-id/cookieless client.
     */
    public boolean isSessionlessRequest();
    
    /**
     * Invalidate the current http session associated with this ContainerServices in the concrete container.
     */

    public void invalidateHttpSession();

}
