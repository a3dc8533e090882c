package com.ralrerix.web.objects.sso;

/**
 * Credentials for SAML Single Sign-on integration
 * 
 */
public interface SAMLSSOIServerCredentials extends SSOIServerCredentials {
}
