// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): a portlet could not start.
package org.apache.jetspeed.portlet;

public class UnavailableException extends PortletException {

	public UnavailableException(String message) {
		super(message);
	}
}
