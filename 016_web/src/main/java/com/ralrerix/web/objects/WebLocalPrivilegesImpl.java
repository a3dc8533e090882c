package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebPrivilegeEntry;

/**
 * The privileges granted directly to a user or group. Besides the editable set itself, every grant
 * and revoke is carried over to the owner's full privilege list when that list has been built.
 */
class WebLocalPrivilegesImpl extends WebEditablePrivilegesImpl {

    WebLocalPrivilegesImpl(WebObjectsFactory factory, WebUserEntityImpl user) {
        super(factory, user);
    }

    public WebPrivilegeEntry grant(int privID) {
        boolean added = !includes(privID);
        WebPrivilegeEntry entry = super.grant(privID);
        if (added && ownerUser != null) {
            ownerUser.fixFullPrivileges(privID, false);
        }
        return entry;
    }

    public void revoke(WebPrivilegeEntry priv) {
        super.revoke(priv);
        if (priv != null && ownerUser != null) {
            ownerUser.fixFullPrivileges(priv.getType(), true);
        }
    }

    public void revoke(int i) {
        int type = get(i).getType();
        super.revoke(i);
        if (ownerUser != null) {
            ownerUser.fixFullPrivileges(type, true);
        }
    }

    public void revokeAll() {
        super.revokeAll();
        if (ownerUser != null) {
            ownerUser.clearFullLocalPrivileges();
        }
    }
}
