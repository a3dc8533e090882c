package com.ralrerix.web.objects;

/**
 * A privilege granted directly to a user, a group or a security role, as held in its editable
 * privilege list. Read from the server it carries the grantee itself as its origin; revoking it
 * removes that origin.
 */
class WebLocalPrivilegeEntryImpl extends WebPrivilegeEntryImpl {

    WebLocalPrivilegeEntryImpl(WebObjectsFactory factory, WebUserEntityImpl ownerUser, int type,
            WebEditablePrivilegesImpl editablePrivileges) {
        super(factory, ownerUser, type, editablePrivileges);
    }

    WebLocalPrivilegeEntryImpl(WebObjectsFactory factory, WebUserEntityImpl ownerUser, int type,
            WebEditablePrivilegesImpl editablePrivileges, boolean isUserGrantedToHimself) {
        super(factory, ownerUser, type, editablePrivileges, isUserGrantedToHimself);
    }

    /**
     * Removes the origins that are the grantee itself (no role, no project).
     */
    void removeLocalOrigin() {
        for (int i = originList.size() - 1; i >= 0; i--) {
            WebPrivilegeOriginImpl origin = (WebPrivilegeOriginImpl) originList.item(i);
            if (origin.getRole() == null && origin.getProject() == null
                    && (origin.getUser() == null || ownerUser == null || origin.getUser().equals(ownerUser))) {
                originList.remove(i);
            }
        }
    }
}
