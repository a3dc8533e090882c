// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): the settings of a portlet application
// (interface implemented by the portal).
package org.apache.jetspeed.portlet;

public interface PortletApplicationSettings {

	String getAttribute(String name);
}
