// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): the portlet's view of the portal: its
// services and the JSPs of its application (interface implemented by the portal).
package org.apache.jetspeed.portlet;

import java.io.IOException;

import org.apache.jetspeed.portlet.service.PortletServiceException;

public interface PortletContext {

	// a portal service by its interface, e.g. the credential vault
	Object getService(Class service) throws PortletServiceException;

	// renders the JSP of the portlet application into the response
	void include(String path, PortletRequest request, PortletResponse response) throws PortletException, IOException;
}
