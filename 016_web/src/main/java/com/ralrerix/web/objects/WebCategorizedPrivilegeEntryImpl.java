/*
 * Represents one privilege type inside a shared categories object. Local grant state is read and
 * edited through categories.getPrivileges(), while the effective grant and its origins come from
 * categories.getFullPrivileges(). grant and revoke change the local set only when the privilege's
 * presence differs, and isPrivilegeGranted combines the local state with the origin lists, which
 * can be filtered by project.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.users.WebPrivilegeEntry;
import com.ralrerix.web.objects.admin.users.WebPrivilegeOrigin;

class WebCategorizedPrivilegeEntryImpl extends WebBasePrivilegeEntryImpl {

    /**
     * Shared with the other entries built from the same categories; every read and change goes
     * through it rather than through state kept on the entry.
     */
    private AbstractWebPrivilegeCategoriesImpl categories;

    private static final String CLASSNAME = WebCategorizedPrivilegeEntryImpl.class.getName();

    WebCategorizedPrivilegeEntryImpl(WebObjectsFactory factory, int privilegeType, AbstractWebPrivilegeCategoriesImpl privilegeCategories) {
        super(factory, privilegeType);

        this.categories = privilegeCategories;
    }

    public boolean isGranted() {
        return isPrivilegeGranted();
    }

    public boolean isGrantedLocally() {
        boolean isGranted = this.categories.getPrivileges().includes(privilegeType);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isGrantedLocally", "Property value", String.valueOf(isGranted));
        }

        return isGranted;
    }

    public boolean isGranted(WebProject project) {
        return isPrivilegeGranted(project);
    }

    public boolean isPrivilegeGranted() {
        return isPrivilegeGranted(null);
    }

    /**
     * Example: with no project, an entry that is not local but has one origin is granted. With a
     * project, local grants are ignored and only origins with no project or that same project
     * count. An IllegalArgumentException yields false.
     */
    public boolean isPrivilegeGranted(WebProject project) {
        boolean isGranted = false;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isPrivilegeGranted", "ENTRY", project);
        }

        try {
            try {
                if (project == null) {
                    // Without a project, check local grants and all origins
                    isGranted = isGrantedLocally() || getOrigins().size() > 0;
                } else {
                    isGranted = getOrigins(project).size() > 0;
                }
            } catch (IllegalArgumentException e) {
                isGranted = false;
            }
            return isGranted;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "isPrivilegeGranted", String.valueOf(isGranted));
            }
        }
    }

    public void grant() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "grant", "Property value");
        }

        // The presence check means a second grant leaves the set as it was.
        if (!this.categories.getPrivileges().includes(privilegeType)) {

            // Not present, so grant it
            this.categories.getPrivileges().grant(privilegeType);
        }
    }

    public void revoke() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "revoke", "Property value");
        }
        if (this.categories.getPrivileges().includes(privilegeType)) {

            // Present, so revoke it
            WebPrivilegeEntry wPE = this.categories.getPrivileges().getItemByType(privilegeType);
            this.categories.getPrivileges().revoke(wPE);
        }
    }

    /**
     * On success the origin list from the full-privilege entry is returned as it is. If any call
     * in that chain throws IllegalArgumentException, an empty read-only list is returned instead.
     */
    public SimpleList getOrigins() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getOrigins", "ENTRY");
        }

        SimpleList origins = null;
        try {
            try {
                origins = this.categories.getFullPrivileges().getItemByType(privilegeType).getOrigins();
            } catch (IllegalArgumentException e) {
                // Empty read-only list
                origins = new SimpleListImpl();
                ((SimpleListImpl) origins).setReadOnly(true);
            }
            return origins;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getOrigins", String.valueOf(origins));
            }
        }
    }

    /**
     * Example: given origins A with no project, B for project P and C for project Q, a request for
     * P returns A and B. Partial results are dropped on IllegalArgumentException, and the result
     * is always read-only.
     */
    public SimpleList getOrigins(WebProject project) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getOrigins", "ENTRY", project);
        }

        SimpleListImpl ret = new SimpleListImpl();
        try {
            try {
                SimpleList allOrigins = this.categories.getFullPrivileges().getItemByType(privilegeType).getOrigins();
                for (int index = 0; index < allOrigins.size(); index++) {
                    WebPrivilegeOrigin origin = (WebPrivilegeOrigin) allOrigins.item(index);
                    if (origin.getProject() == null || origin.getProject().equals(project)) {
                        ret.add(origin);
                    }
                }
            } catch (IllegalArgumentException e) {
                ret.clear();
            }

            ret.setReadOnly(true);
            return ret;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getOrigins", String.valueOf(ret));
            }
        }
    }

}
