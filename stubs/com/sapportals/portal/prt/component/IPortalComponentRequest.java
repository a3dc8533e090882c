// Stand-in for the SAP NetWeaver portal runtime API: the request a portal component is
// given (interface implemented by the portal; members the SAP portlets and AbstractPortalComponent call).
package com.sapportals.portal.prt.component;

import com.sap.security.api.IUser;
import com.sapportals.portal.prt.event.IPortalRequestEvent;

import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

public interface IPortalComponentRequest {

	IPortalComponentContext getComponentContext();

	IPortalComponentSession getComponentSession();

	// values that live for this request only
	IPortalNode getNode();

	IUser getUser();

	Locale getLocale();

	String getParameter(String name);

	HttpServletRequest getServletRequest();

	ServletConfig getServletConfig();

	// the URL path of the component's web resources (scripts, images)
	String getWebResourcePath();

	// a resource of the component, e.g. type "jsp" and its path inside the component
	IPortalResource getResource(String type, String path);

	IPortalComponentURI createPortalComponentURI();

	// an event the component handles in do<Name>
	IPortalRequestEvent createRequestEvent(String name);

	// the event this request carries, or null
	IPortalRequestEvent getRequestEvent();

	// "edit" for the personalization page, "default" otherwise
	String getMode();
}
