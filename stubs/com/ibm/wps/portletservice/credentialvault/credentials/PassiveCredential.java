// Stand-in for the WebSphere Portal credential vault (com.ibm.wps.portletservice.credentialvault): a credential whose secret the portlet reads.
package com.ibm.wps.portletservice.credentialvault.credentials;

public interface PassiveCredential extends Credential {
}
