// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): a URL to a portlet (interface implemented
// by the portal); toString gives the URL.
package org.apache.jetspeed.portlet;

public interface PortletURI {

	void addParameter(String name, String value);

	// the action the portal sends to the portlet's ActionListener when the URL is followed
	void addAction(PortletAction action);

	void addAction(String actionName);
}
