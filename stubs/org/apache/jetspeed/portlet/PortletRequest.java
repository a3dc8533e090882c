// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): a portlet's request, a servlet
// request with the portlet's data (interface implemented by the portal; members the IBM portlets
// and the WPS portal kit call).
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServletRequest;

public interface PortletRequest extends HttpServletRequest {

	// the mode the portlet is shown in: "view", "edit", "help" or "configure"
	String getMode();

	PortletSession getPortletSession();

	PortletSession getPortletSession(boolean create);

	// the portlet instance's own settings, per user
	PortletData getData();

	// the concrete portlet's settings, shared by its instances
	PortletSettings getPortletSettings();

	User getUser();

	Client getClient();
}
