// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): a portlet failed.
package org.apache.jetspeed.portlet;

public class PortletException extends Exception {

	public PortletException() {
	}

	public PortletException(String message) {
		super(message);
	}

	public PortletException(Throwable cause) {
		super(cause);
	}
}
