package com.ralrerix.web.platform;

import com.ralrerix.web.beans.MarkupOutput;

import java.io.IOException;

/**
 * Container services whose request can be populated, and whose response can be
 * inspected, directly through these methods.
 */
public interface DisconnectedContainerServices extends ContainerServices {

	/**
	 * Add a form and query string to the request.
	 */
	public void addFormAndQueryString(String aForm, String aQueryString);

	/**
	 * Set the query string of the request.
	 */
	public void setQueryString(String aQueryString);

	/**
	 * Set the remote address.
	 */
	public void setRemoteAddress(String aRemoteAddress);

	/**
	 * Set the server session ID with which to associate the request.
	 */
	public void setSessionID(String aSessionID);

	/**
	 * Response cookies, request, session and application attributes, and response headers are read
	 * by position: call the matching count method first and pass indexes from 0 to count minus
	 * one.
	 */
	public int getResponseCookiesCount();

	public GenericCookie getResponseCookie(int aIndex);

	public int getRequestAttributesCount();

	public String getRequestAttributeName(int aIndex);

	public Object getRequestAttribute(int aIndex);

	public int getSessionAttributesCount();

	public String getSessionAttributeName(int aIndex);

	public Object getSessionAttribute(int aIndex);

	/**
	 * Sets a Session attribute (in the container native representation)
	 */
	public void setNativeSessionAttribute(String aName, Object aValue);

	/**
	 * Returns the response output as binary markup, so a response can be read without a live
	 * connection.
	 */
	public MarkupOutput getBinaryMarkup();

	public void addRequestHeader(String aName, String aValue);

	public void addCookieToRequest(String aName, String aValue);

	public String getContentType();

	public int getResponseHeadersCount();

	public String getResponseHeaderName(int aIndex);

	public String getResponseHeaderValue(int aIndex);

	/**
	 * Parses the given raw multipart bytes into the request and may throw IOException if they
	 * cannot be read.
	 */
	public void handleMultipartRequest(byte[] multipartRequest) throws IOException;

	/**
	 * Read and replaced through these two methods, so the application context can be supplied from
	 * outside a container.
	 */
	public AppGlobalContext getGlobalContext();

	public void setGlobalContext(AppGlobalContext g);

	public int getApplicationAttributesCount();

	public String getApplicationAttributeName(int aIndex);

	public Object getApplicationAttribute(int aIndex);

	/**
	 * get the error code from the processed request.
	 */
	public int getErrorCode();

	/**
	 * get the error message from the processed request.
	 */
	public String getErrorMessage();

	public void addServerVariable(String name, String value);

	/**
	 * A server variable may carry several values, just as it can carry a single one.
	 */
	public void addServerVariable(String name, String[] values);

	/**
	 * Set whether the current request should be secure or not (https).
	 */

	public void setRequestSecure(boolean isSecure);

}
