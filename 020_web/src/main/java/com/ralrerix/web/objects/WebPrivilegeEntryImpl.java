/*
 * Represents one privilege held by a user and tracks two things: why it is effectively granted,
 * and whether it is granted directly. The effective grant state comes from a list of origin
 * records, each naming a user, role and project; addOrigin fills this list and getOrigins filters
 * it by project. The direct grant state lives in a shared editable privileges collection.
 * isGrantedLocally queries that collection, and grant and revoke change it using the privilegeType
 * inherited from the base class. The two states are independent, so granting or revoking locally
 * leaves the origin list untouched.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.users.WebPrivilegeOrigin;

class WebPrivilegeEntryImpl extends WebBasePrivilegeEntryImpl {

    /**
     * Origins that make this privilege effective; an empty list means the privilege is not
     * granted.
     */
    SimpleListImpl originList;

    /**
     * Collection holding the directly assigned privileges that grant, revoke and isGrantedLocally
     * consult.
     */
    WebEditablePrivilegesImpl editablePrivileges;

    /**
     * User the privilege belongs to; used in place of a user when an origin is added without one.
     */
    WebUserEntityImpl ownerUser;

    private static final String CLASSNAME = WebPrivilegeEntryImpl.class
            .getName();

    WebPrivilegeEntryImpl(WebObjectsFactory factory,
            WebUserEntityImpl ownerUser, int type,
            WebEditablePrivilegesImpl editablePrivileges) {
        super(factory, type);
        this.ownerUser = ownerUser;
        this.editablePrivileges = editablePrivileges;
        originList = new SimpleListImpl();
    }

    WebPrivilegeEntryImpl(WebObjectsFactory factory,
            WebUserEntityImpl ownerUser, int type,
            WebEditablePrivilegesImpl editablePrivileges,
            boolean isUserGrantedToHimself) {
        this(factory, ownerUser, type, editablePrivileges);
        // A self-grant is recorded as an origin with no role and no project, so getOrigins counts
        // it for every project queried.
        if (isUserGrantedToHimself) {
            originList.add(new WebPrivilegeOriginImpl(this.ownerUser, null,
                    null, false));
        }
    }

    public boolean isGranted() {
        return isPrivilegeGranted();
    }

    public boolean isGranted(WebProject destProject) {

        // A null project falls back to the check that ignores projects.
        return destProject != null ? isPrivilegeGranted(destProject)
                : this.isPrivilegeGranted();
    }

    /**
     * @see WebPrivilegeEntry#isGranted()
     */
    public boolean isPrivilegeGranted() {
        // Granted means at least one origin exists, whatever its project.
        boolean isPrivilegeGranted = !originList.isEmpty();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,
                    "isPrivilegeGranted", "Property value", String
                            .valueOf(isPrivilegeGranted));
        }
        return isPrivilegeGranted;
    }

    /**
     * @see WebPrivilegeEntry#isGranted(WebProject)
     */
    public boolean isPrivilegeGranted(WebProject destProject) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,
                    "isPrivilegeGranted", "ENTRY", destProject);
        }
        boolean _return = false;
        try {
            // With a project given, only origins with no project or with that project count;
            // origins for projects A and B give true for A and false for an unrelated project C.
            if (destProject != null)
                _return = !getOrigins(destProject).isEmpty();
            else
                _return = isPrivilegeGranted();

            return _return;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "isPrivilegeGranted",
                        String.valueOf(_return));
            }
        }
    }

    public boolean isGrantedLocally() {
        // Checks the editable collection and not the origin list, so a privilege can be granted
        // through a role without being granted locally.
        boolean isGrantedLocal = editablePrivileges.includes(privilegeType);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,
                    "isGrantedLocally", "Property value", String
                            .valueOf(isGrantedLocal));
        }
        return isGrantedLocal;
    }

    public void grant() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "grant",
                    "ENTRY");
        }
        try {
            // Skips the grant when the privilege is already present, so repeated calls do not
            // grant it again.
            if (!isGrantedLocally()) {
                editablePrivileges.grant(privilegeType);
            }

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "grant");
            }
        }
    }

    public void revoke() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "revoke",
                    "ENTRY");
        }
        try {
            if (isGrantedLocally()) {
                // The collection revokes by its item object, so the item is looked up by type
                // first; this runs only when includes has reported the privilege present.
                editablePrivileges.revoke(editablePrivileges
                        .getItemByType(privilegeType));
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "revoke");
            }
        }
    }

    public SimpleList getOrigins() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getOrigins",
                    "Property value", originList);
        }
        // Returns the live list itself, unlike the project overload, which builds a read-only
        // filtered list.
        return originList;
    }

    /**
     * A null who records the owner with isInherited false, and a who equal to the owner is also
     * not inherited; any other user marks the origin inherited. Each call appends, and nothing
     * here stops the same origin from being added twice.
     */
    void addOrigin(WebUserEntityImpl who, WebSecurityRoleImpl role,
            WebProjectImpl project) {

        // If "who" is null, add the original grantee.
        originList.add(new WebPrivilegeOriginImpl(who != null ? who : ownerUser,
                role, project, who != null && !who.equals(ownerUser) ? true
                        : false));
    }

    /**
     * Returns a read only SimpleList containing the origins of this privilege
     * that are relevant to the queried project: those without a project and
     * those belonging to the queried project.
     */
    public SimpleList getOrigins(WebProject project) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,
                    "getOrigins", "ENTRY", project);
        }
        SimpleListImpl _return = null;
        try {

            // Find those that are relevant
            SimpleListImpl returnSet = new SimpleListImpl();
            // A new list is built on every call, so callers cannot change originList through it.
            for (int i = 0; i < originList.size(); i++) {
                WebPrivilegeOrigin currentOrigin = (WebPrivilegeOrigin) originList
                        .item(i);

                /*
                 * CONDITIONS FOR RELEVANCY -- project null OR -- project same
                 * as project requested
                 */
                if ((currentOrigin.getProject() == null)
                        || (currentOrigin.getProject().equals(project)) == true) {
                    returnSet.add(currentOrigin);
                }
            }

            // The filtered list is marked read-only before it is handed out.
            returnSet.setReadOnly(true);

            _return = returnSet;
            return _return;

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getOrigins",
                        String.valueOf(_return));
            }
        }
    }

    boolean hasOrigin(WebPrivilegeOrigin prospectiveOrigin) {
        for (int i = 0; i < originList.size(); i++) {
            WebPrivilegeOrigin currentOrigin = (WebPrivilegeOrigin) originList
                    .item(i);

            // Matches on user, project and role, where a null matches only a null; isInherited is
            // ignored, so an inherited origin and a direct one with the same three values count as
            // the same.
            if (((prospectiveOrigin.getUser() == null) ? (currentOrigin
                    .getUser() == null) : prospectiveOrigin.getUser().equals(
                    currentOrigin.getUser()))
                    && ((prospectiveOrigin.getProject() == null) ? (currentOrigin
                            .getProject() == null)
                            : prospectiveOrigin.getProject().equals(
                                    currentOrigin.getProject()))
                    && ((prospectiveOrigin.getRole() == null) ? (currentOrigin
                            .getRole() == null) : prospectiveOrigin.getRole()
                            .equals(currentOrigin.getRole()))) {
                return true;
            }
        }

        return false;
    }

}
