/*
 * Holds one origin record of a privilege, whose values are never changed after construction, and
 * answers its getters with logging. Equality and hash code depend on user, role and project
 * together, with nulls allowed. Two records naming the same three values therefore match whatever
 * their inherited flag.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.users.WebPrivilegeOrigin;
import com.ralrerix.web.objects.admin.users.WebSecurityRole;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

/**
 * Class that holds a single origin of a single privilege: the user, security
 * role and project it comes from.
 */
class WebPrivilegeOriginImpl implements WebPrivilegeOrigin {

    private WebUserEntity user;

    private WebSecurityRole role;

    private WebProject project;

    /**
     * Set by the creator; WebPrivilegeEntryImpl sets it to true when the origin's user differs
     * from the privilege owner.
     */
    private boolean isInherited;

    private static final String CLASSNAME = WebPrivilegeOriginImpl.class
            .getName();

    WebPrivilegeOriginImpl(WebUserEntity user, WebSecurityRole role,
            WebProject project, boolean isInherited) {
        this.user = user;
        this.role = role;
        this.isInherited = isInherited;
        this.project = project;
    }

    public WebUserEntity getUser() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getUser",
                    "Property value", user);
        }
        return user;
    }

    public WebSecurityRole getRole() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getRole",
                    "Property value", role);
        }

        return role;
    }

    public boolean isInherited() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isInherited",
                    "Property value", String.valueOf(isInherited));
        }
        return isInherited;
    }

    /*
     * @see WebPrivilegeOrigin#getProject()
     */
    public WebProject getProject() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getProject",
                    "Property value", project);
        }
        return project;
    }

    public int hashCode() {
        // Weights the user by 100 and the project by 10, and int overflow wraps; hashes 2, 3 and 4
        // give 234, and a null field adds 0. It uses the same three fields as equals, so equal
        // records hash alike.
        return (user == null ? 0 : user.hashCode()) * 100
                + (project == null ? 0 : project.hashCode()) * 10
                + (role == null ? 0 : role.hashCode());
    }

    public boolean equals(Object obj) {
        if (obj instanceof WebPrivilegeOriginImpl) {
            WebPrivilegeOriginImpl wpoiObj = (WebPrivilegeOriginImpl) obj;

            // All three fields must match, and the inherited flag plays no part.
            if (isEqual(user, wpoiObj.getUser())
                    && isEqual(role, wpoiObj.getRole()))

                if (isEqual(project, wpoiObj.getProject()))

                    return true;

            return false;
        }
        // Objects of other types fall back to the inherited equals.
        return super.equals(obj);
    }

    private boolean isEqual(WebObjectInfo obj1, WebObjectInfo obj2) {

        // Two nulls are equal, but a null and a non-null are not.
        if (obj1 == null) {
            if (obj2 == null)
                return true;
            return false;

        }
        return obj1.equals(obj2);
    }

}
