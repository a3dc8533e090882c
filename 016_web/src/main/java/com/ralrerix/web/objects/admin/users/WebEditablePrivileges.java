/*
 * Privileges that can be changed: grant by ID returns the entry, and revoke works by entry, by
 * number or on all.
 */
package com.ralrerix.web.objects.admin.users;

public interface WebEditablePrivileges extends WebPrivileges {

    public WebPrivilegeEntry grant(int privID);

    public void revoke(WebPrivilegeEntry priv);

    public void revoke(int i);

    public void revokeAll();
}
