/*
 * Gets and sets the LDAP distinguished name of a login.
 */
package com.ralrerix.web.objects.admin.users;

public interface WebLDAPLoginInfo {

    public String getLDAPDN();

    public void setLDAPDN(String dn);
}
