/*
 * Declares the serializable contract for single sign-on credentials: identity, contact details,
 * validity, ID token and group memberships.
 */
package com.ralrerix.web.objects.sso;

import java.io.Serializable;
import java.util.List;

/**
 * Base interface for SSO credentials
 * 
 */
public interface SSOIServerCredentials extends Serializable {
    /**
     * Interface constant, implicitly public static final, naming a session attribute.
     */
    String SESSION_ATT_NAME = "SSOUserInfo";

    public String getUserId();

    public List<Group> getGroups();

    public String getDistinguishedName();

    public boolean isValid();

    public String getDisplayName();

    public String getEmail();

    public String getIdToken();

    public interface Group extends Serializable {
        public String getName();

        public String getDistinguishedName();
    }
}
