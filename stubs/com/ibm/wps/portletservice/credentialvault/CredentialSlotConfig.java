// Stand-in for the WebSphere Portal credential vault (com.ibm.wps.portletservice.credentialvault): a slot of the vault.
package com.ibm.wps.portletservice.credentialvault;

public interface CredentialSlotConfig {

	String getSlotId();

	// the back-end resource the slot's secrets are for
	String getResourceName();
}
