// Stand-in for the WebSphere Portal credential vault (com.ibm.wps.portletservice.credentialvault): a secret handed out by the vault.
package com.ibm.wps.portletservice.credentialvault.credentials;

public interface Credential {
}
