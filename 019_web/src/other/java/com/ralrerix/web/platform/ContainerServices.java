package com.ralrerix.web.platform;

import com.ralrerix.web.beans.MarkupOutput;

import java.io.OutputStream;

/**
 * One view of the hosting container's request, response, session and application scopes. The
 * overloads that take a ContainerServicesNamespace keep this application's cookies and session
 * entries apart from others in an EAR container.
 */
public interface ContainerServices extends ContainerServicesContext {

	/**
	 * Interface fields are implicitly public, static and final, so every implementation shares
	 * this one value and none can reassign it.
	 */
	String SPNEGO_CREDENTIAL = "Credential";

	/**
	 * @return the query string from the HTTP Request
	 */
	String getQueryString();

	/**
	 * @return the Address of the remote host (with port)
	 */
	String getRemoteAddress();

	/**
	 * @param name
	 *			the key for the header value -- header names are case
	 *			insensitive
	 * @return The header value associated with this key.
	 */
	String getHeaderValue(String name);

	ContainerStringCollection getFormAndQueryStrings();

	ContainerStringCollection getCookieStrings();

	/**
	 * Returns the entry with the given namespace.
	 *
	 * @param containerServicesNamespace
	 *			- used in EAR container to separate Java application cookies
	 *			from others
	 */
	ContainerStringCollection getCookieStrings(ContainerServicesNamespace containerServicesNamespace);

	/**
	 * This overload takes no namespace. The overload below takes one, for an EAR container where
	 * session entries must be kept apart.
	 */
	ContainerStringCollection getSessionStrings();

	/**
	 * Returns the entry with the given namespace.
	 *
	 * @param containerServicesNamespace
	 *			- used in EAR container to separate Java application session obj
	 *			from others
	 */
	ContainerStringCollection getSessionStrings(ContainerServicesNamespace containerServicesNamespace);

	/**
	 * Retrieves an object from the Request.
	 *
	 * @param name
	 *			the name of the object being retrieved.
	 * @return the object or null if not found.
	 */
	Object getRequestAttribute(String name);

	/**
	 * Sets an object in the Request.
	 *
	 * @param name
	 *			the name of the object being set.
	 * @param value
	 *			the object to be stored.
	 */
	void setRequestAttribute(String name, Object value);

	/**
	 * Retrieves an object from the session.
	 *
	 * @param name
	 *			the name of the object being retrieved.
	 * @return the object or null if not found.
	 */
	Object getSessionAttribute(String name);

	/**
	 * Retrieves an object from the session.
	 *
	 * @param name
	 *			the name of the object being retrieved.
	 * @param containerServicesNamespace
	 *			- used in EAR container to separate Java application session obj
	 *			from others
	 * @return the object or null if not found.
	 */
	Object getSessionAttribute(String name, ContainerServicesNamespace containerServicesNamespace);

	/**
	 * Sets an object in the session
	 *
	 * @param name
	 *			the name of the object to be set
	 * @param value
	 *			the object to be stored in the session
	 */
	void setSessionAttribute(String name, Object value);

	/**
	 * Sets an object in the session
	 *
	 * @param name
	 *			the name of the object to be set
	 * @param value
	 *			the object to be stored in the session
	 * @param containerServicesNamespace
	 *			- used in EAR container to separate Java application session obj
	 *			from others
	 *
	 */
	void setSessionAttribute(String name, Object value, ContainerServicesNamespace containerServicesNamespace);

	/**
	 * Creates a new cookie.
	 *
	 * @param v
	 *			The value of the cookie.
	 * @param n
	 *			The name of the cookie.
	 */
	GenericCookie newCookie(String n, String v);

	/**
	 * Same as newCookie(String, String), plus the namespace that separates this application's
	 * cookies from others in an EAR container.
	 */
	GenericCookie newCookie(String n, String v, ContainerServicesNamespace containerServicesNamespace);

	/**
	 * Retrieves a cookie from the request.
	 *
	 * @param name
	 *			the name of the object being retrieved.
	 * @return the object or null if not found.
	 */
	GenericCookie getCookie(String name);

	/**
	 * Retrieves a cookie from the request.
	 *
	 * @param name
	 *			the name of the object being retrieved.
	 * @param containerServicesNamespace
	 *			- used in EAR container to separate Java application cookie obj
	 *			from others
	 * @return the object or null if not found.
	 */
	GenericCookie getCookie(String name, ContainerServicesNamespace containerServicesNamespace);

	/**
	 * Adds a cookie to the response header.
	 *
	 * @param cookie
	 *			the cookie to add.
	 */
	void addCookieToResponse(GenericCookie cookie);

	String getApplicationPath();

	PostedFile getPostedFile(String name);

	String getRequestServerName();

	String getSessionID();

	void sendBinaryContent(MarkupOutput output);

	void setContentType(String str);

	void setHeaderValue(String s1, String s2);

	Object getApplicationAttribute(String name);

	void setApplicationAttribute(String name, Object obj);

	boolean sendError(int errCode);

	boolean sendError(int errCode, String img);

	int getCodePage();

	void setCodePage(int codePage);

	boolean isJavaURLSessionSupported();

	void setJavaURLSessionSupported(boolean isJavaURLSessionSupported);

	ParameterBuilder newURIParameterBuilder();

	ParameterBuilder newHiddenInputParameterBuilder();

	NamespaceEncoder newNamespaceEncoder();

	ContainerStringCollection getServerVariables();

	int getStatusCode();

	void setStatusCode(int code);

	OutputStream getOutputStream();

	boolean hasOutputStream();

	boolean isRequestSecure();

	boolean isSessionlessRequest();

	void invalidateHttpSession();
	
	String getMethod();

} // interface ContainerServices
