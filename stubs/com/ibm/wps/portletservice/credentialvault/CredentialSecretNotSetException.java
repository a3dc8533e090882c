// Stand-in for the WebSphere Portal credential vault (com.ibm.wps.portletservice.credentialvault): the slot holds no secret for the user.
package com.ibm.wps.portletservice.credentialvault;

import org.apache.jetspeed.portlet.PortletException;

public class CredentialSecretNotSetException extends PortletException {

	public CredentialSecretNotSetException(String message) {
		super(message);
	}
}
