// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): the user's session with the portlet
// (interface implemented by the portal).
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpSession;

public interface PortletSession extends HttpSession {

	User getUser();
}
