/*
 * Exposes a user account's LDAP distinguished name through the WebLDAPLoginInfo interface without
 * holding its own copy. Both accessors delegate to the owning WebUserEntityImpl, so reads and
 * writes go straight to that account's state. Each access logs the value at FINE level only when
 * that level is enabled.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.users.WebLDAPLoginInfo;

/**
 * WebLDAPLoginInfoImpl is a class that represents an LDAP login mapping for a user profile. It supports
 * setting/getting the DN.
 */

class WebLDAPLoginInfoImpl implements WebLDAPLoginInfo {

    /**
     * The owner account is stored as given, and a null owner makes both accessors throw
     * NullPointerException.
     */
    WebLDAPLoginInfoImpl(WebUserEntityImpl ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    /*
     * @see com.ralrerix.web.objects.admin.users.WebLDAPLoginInfo#getLDAPDN()
     */
    public String getLDAPDN() {
        String rc = ownerAccount.getLDAPDN();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebLDAPLoginInfoImpl", "getLDAPDN", "Property value", rc);
        }
        return rc;
    }

    /*
     * @see com.ralrerix.web.objects.admin.users.WebLDAPLoginInfo#setLDAPDN(java.lang.String)
     */
    public void setLDAPDN(String dn) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebLDAPLoginInfoImpl", "setLDAPDN", "Property value", dn);
        }
        ownerAccount.setLDAPDN(dn);
    }

    WebUserEntityImpl ownerAccount;

    private final static String CLASSNAME = "com.ralrerix.web.objects.WebLDAPLoginInfoImpl";

}
