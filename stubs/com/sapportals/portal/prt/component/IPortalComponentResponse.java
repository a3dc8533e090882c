// Stand-in for the SAP NetWeaver portal runtime API: the response of a portal component
// (interface implemented by the portal).
package com.sapportals.portal.prt.component;

import java.io.PrintWriter;

import javax.servlet.http.Cookie;

public interface IPortalComponentResponse {

	PrintWriter getWriter();

	void write(String text);

	void addCookie(Cookie cookie);

	// renders the resource (a JSP of the component) into this response
	void include(IPortalComponentRequest request, IPortalResource resource);
}
