// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): a portlet's response (interface
// implemented by the portal).
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServletResponse;

public interface PortletResponse extends HttpServletResponse {

	// a URL to the portlet in its current mode
	PortletURI createURI();

	// a URL back to the portlet in its previous mode
	PortletURI createReturnURI();

	// makes the name unique to this portlet on the page
	String encodeNamespace(String name);
}
