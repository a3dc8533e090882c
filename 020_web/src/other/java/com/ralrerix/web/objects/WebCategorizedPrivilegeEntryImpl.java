/*
 * Answers questions about one privilege type within a set of privilege categories and changes its
 * local grant. The local grant state comes from the categories' own privileges, which grant and
 * revoke change. The inherited state comes from the origins listed for this type in the
 * categories' full privileges. The isGranted and isPrivilegeGranted overloads combine the two and
 * treat an IllegalArgumentException from the lookups as not granted.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.users.WebPrivilegeEntry;
import com.ralrerix.web.objects.admin.users.WebPrivilegeOrigin;

class WebCategorizedPrivilegeEntryImpl extends WebBasePrivilegeEntryImpl {
    private AbstractWebPrivilegeCategoriesImpl categories;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebCategorizedPrivilegeEntryImpl";

    WebCategorizedPrivilegeEntryImpl(WebObjectsFactory factory, int privilegeType, AbstractWebPrivilegeCategoriesImpl cats) {
        super(factory, privilegeType);
        this.categories = cats;
    }

    public boolean isGranted() {
        return this.isPrivilegeGranted();
    }

    public boolean isGrantedLocally() {
        boolean granted = this.categories.getPrivileges().includes(this.privilegeType);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCategorizedPrivilegeEntryImpl", "isGrantedLocally", "Property value", String.valueOf(granted));
        }

        return granted;
    }

    public boolean isGranted(WebProject project) {
        return this.isPrivilegeGranted(project);
    }

    public boolean isPrivilegeGranted() {
        return this.isPrivilegeGranted(null);
    }

    public boolean isPrivilegeGranted(WebProject project) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCategorizedPrivilegeEntryImpl", "isPrivilegeGranted", "ENTRY", project);
        }

        boolean results = false;

        try {
            // Without a project, the privilege counts if it is granted locally or if any origin
            // exists at all. With a project, only origins that pass the filter in
            // getOrigins(project) count, and the local grant is not consulted.
            if (project == null) {
                results = this.isGrantedLocally() || this.getOrigins().size() > 0;
            } else {
                results = this.getOrigins(project).size() > 0;
            }
        } catch (IllegalArgumentException e) {
            results = false;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebCategorizedPrivilegeEntryImpl", "isPrivilegeGranted", String.valueOf(results));
            }

        }

        return results;
    }

    public void grant() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCategorizedPrivilegeEntryImpl", "grant", "Property value");
        }

        if (!this.categories.getPrivileges().includes(this.privilegeType)) {
            this.categories.getPrivileges().grant(this.privilegeType);
        }
    }

    public void revoke() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCategorizedPrivilegeEntryImpl", "revoke", "Property value");
        }

        if (this.categories.getPrivileges().includes(this.privilegeType)) {
            // revoke takes the entry object rather than the type, so the entry for this type is
            // looked up first.
            WebPrivilegeEntry entry = this.categories.getPrivileges().getItemByType(this.privilegeType);
            this.categories.getPrivileges().revoke(entry);
        }

    }

    public SimpleList getOrigins() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCategorizedPrivilegeEntryImpl", "getOrigins", "ENTRY");
        }

        SimpleList slist = null;

        try {
            // If the full-privilege lookup throws IllegalArgumentException, an empty read-only
            // list is returned instead, so callers get a list rather than the exception.
            slist = this.categories.getFullPrivileges().getItemByType(this.privilegeType).getOrigins();
        } catch (IllegalArgumentException e) {
            SimpleListImpl emptyList = new SimpleListImpl();
            emptyList.setReadOnly(true);
            slist = emptyList;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebCategorizedPrivilegeEntryImpl", "getOrigins", String.valueOf(slist));
            }

        }

        return slist;
    }

    public SimpleList getOrigins(WebProject filterProject) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCategorizedPrivilegeEntryImpl", "getOrigins", "ENTRY", filterProject);
        }

        SimpleListImpl origins = new SimpleListImpl();

        try {
            SimpleList entryOrigins = this.categories.getFullPrivileges().getItemByType(this.privilegeType).getOrigins();

            for(int i = 0; i < entryOrigins.size(); ++i) {
                WebPrivilegeOrigin origin = (WebPrivilegeOrigin)entryOrigins.item(i);
                // Origins with no project are kept for every filter; others are kept only when
                // their project equals filterProject. Example: origins A (no project), B (project
                // P) and C (project Q) give A and B for P, and only A for a null filter.
                if (origin.getProject() == null || origin.getProject().equals(filterProject)) {
                    origins.add(origin);
                }
            }

            origins.setReadOnly(true);
        } catch (IllegalArgumentException e) {
            // Drops anything added before the failure, so an empty read-only list is returned.
            origins.clear();
            origins.setReadOnly(true);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebCategorizedPrivilegeEntryImpl", "getOrigins", String.valueOf(origins));
            }

        }

        return origins;
    }
}
