// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): the settings of a concrete portlet
// (interface implemented by the portal).
package org.apache.jetspeed.portlet;

import java.util.Enumeration;
import java.util.Locale;

public interface PortletSettings {

	String getAttribute(String name);

	Enumeration getAttributeNames();

	String getTitle(Locale locale, Client client);

	PortletApplicationSettings getApplicationSettings();
}
