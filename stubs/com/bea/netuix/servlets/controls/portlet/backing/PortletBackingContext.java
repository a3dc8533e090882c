// Stand-in for the WebLogic Portal portlet backing context
// (com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext), with the members the
// BEA PortletBacking calls. The context of a request is the request attribute of this class's
// name; the portal stand-in sets it with setPortletBackingContext before rendering.
package com.bea.netuix.servlets.controls.portlet.backing;

import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

public class PortletBackingContext {

	private static final String ATTRIBUTE = PortletBackingContext.class.getName();

	private final PortletPreferences preferences;
	private String title;

	public PortletBackingContext(PortletPreferences preferences, String title) {
		this.preferences = preferences;
		this.title = title;
	}

	public static void setPortletBackingContext(HttpServletRequest request, PortletBackingContext context) {
		request.setAttribute(ATTRIBUTE, context);
	}

	public static PortletBackingContext getPortletBackingContext(HttpServletRequest request) {
		return (PortletBackingContext) request.getAttribute(ATTRIBUTE);
	}

	public PortletPreferences getPreferences(HttpServletRequest request) {
		return preferences;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
