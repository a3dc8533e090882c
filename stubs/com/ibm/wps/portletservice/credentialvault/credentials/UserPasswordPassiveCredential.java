// Stand-in for the WebSphere Portal credential vault (com.ibm.wps.portletservice.credentialvault): a user id and password.
package com.ibm.wps.portletservice.credentialvault.credentials;

public interface UserPasswordPassiveCredential extends PassiveCredential {

	String getUserId();

	char[] getPassword();
}
