// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): the settings of a portlet instance,
// per user; store() makes the changes permanent (interface implemented by the portal).
package org.apache.jetspeed.portlet;

import java.io.IOException;
import java.util.Enumeration;

public interface PortletData {

	Object getAttribute(String name);

	Enumeration getAttributeNames();

	void setAttribute(String name, Object value) throws AccessDeniedException;

	void store() throws AccessDeniedException, IOException;
}
