package com.ralrerix.web.objects.sso;

/**
 * Credentials for OIDC Single Sign-on integration
 * 
 */
public interface OidcSSOIServerCredentials extends SSOIServerCredentials {
    /**
     * The OIDC variant redeclares the ID token accessor from the base interface.
     */
    @Override
    public String getIdToken();
}
