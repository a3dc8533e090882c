// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): a portal service failed.
package org.apache.jetspeed.portlet.service;

import org.apache.jetspeed.portlet.PortletException;

public class PortletServiceException extends PortletException {

	public PortletServiceException(String message) {
		super(message);
	}
}
