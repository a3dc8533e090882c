/*
 * Holds the portlet request and response for one container-services object, so portlet-specific
 * helpers can reach the portlet types while the servlet-level base class receives the same objects
 * through its own setters.
 */
package com.ralrerix.sdk.wpspik;

import com.ralrerix.web.app.platform.ServletContainerServices;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

/**
 * Implementation of the WPSContainerServices contract
 */
public class WPSContainerServicesImpl extends ServletContainerServices {

	private PortletRequest _portletRequest;
	private PortletResponse _portletResponse;

	private final static String CLASSNAME = "com.ralrerix.sdk.wpspik.WPSContainerServicesImpl";

	/**
	 * Constructor
	 *
	 */
	public WPSContainerServicesImpl() {
	}

	public PortletRequest getPortletRequest() {
		return _portletRequest;
	}

	/**
	 * 
	 * @param request
	 */
	public void setPortletRequest(PortletRequest request) {
		// The base class gets the same request first, so servlet-level code reading the base
		// request sees the object stored here.
		super.setRequest(request);
		_portletRequest = request;
	}

	public PortletResponse getPortletResponse() {
		return _portletResponse;
	}

	/**
	 * 
	 * @param response
	 */
	public void setPortletResponse(PortletResponse response) {
		// The response is paired the same way as the request. The namespace encoder and URI
		// builder read this field and throw IllegalStateException while it is still null.
		super.setResponse(response);
		_portletResponse = response;
	}
}
