// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): a portlet's configuration (interface
// implemented by the portal).
package org.apache.jetspeed.portlet;

public interface PortletConfig {

	PortletContext getContext();

	String getName();
}
