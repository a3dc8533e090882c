// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): the user may not change the portlet's data
// in the current mode.
package org.apache.jetspeed.portlet;

public class AccessDeniedException extends PortletException {

	public AccessDeniedException(String message) {
		super(message);
	}
}
