/*
 * Groups privilege entries under one named category and acts on them as a set. The constructor
 * turns each privilege type code into a categorized entry built with the shared factory and
 * categories object, and keeps the list ordered by entry name without regard to case. Lookups go
 * by sorted position or by privilege type, while grant and revoke pass the call to every entry in
 * list order. The category reports itself as granted locally only when it holds at least one entry
 * and each entry says it is granted locally.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategory;
import com.ralrerix.web.objects.admin.users.WebPrivilegeEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class WebPrivilegeCategoryImpl implements WebPrivilegeCategory {

    /**
     * Handed to each entry built in init and not used elsewhere in this class.
     */
    private WebObjectsFactory factory;

    private int type;

    /**
     * Raw list of WebPrivilegeEntry objects, built once in init and kept sorted by name; the
     * positions used by get refer to this order.
     */
    private List privilegeList;

    /**
     * Passed to each categorized entry so that the entry can reach the owning set of categories.
     */
    private AbstractWebPrivilegeCategoriesImpl categories;

    private String name;

    private static final String CLASSNAME = WebPrivilegeCategoryImpl.class
            .getName();

    /**
     * A single stateless comparator instance, shared by every category for sorting.
     */
    private static final Comparator PRIVILEGE_ENTRY_COMPARATOR = new PrivilegeEntryComparator();

    WebPrivilegeCategoryImpl(WebObjectsFactory factory,
            AbstractWebPrivilegeCategoriesImpl categories, int type,
            int[] privilegesInCategory, String name) {
        this.factory = factory;
        this.categories = categories;
        this.type = type;
        this.name = name;
        // The factory and categories fields must be set before init runs, because each entry is
        // built from them.
        init(privilegesInCategory);
    }

    private void init(int[] privilegesInCategory) {
        privilegeList = new ArrayList();
        // A null array yields an empty category, so size returns 0 and isGrantedLocally returns
        // false.
        if (privilegesInCategory != null) {
            for (int i = 0; i < privilegesInCategory.length; i++) {
                int privilegeType = privilegesInCategory[i];
                WebPrivilegeEntry entry = new WebCategorizedPrivilegeEntryImpl(
                        factory, privilegeType, categories);

                // keep the elements sorted by name
                privilegeList.add(entry);
                // Sorting after each add keeps the list in name order at every step; entries named
                // "beta" then "Alpha" end up as Alpha, beta. Duplicate type codes produce
                // duplicate entries.
                Collections.sort(privilegeList, PRIVILEGE_ENTRY_COMPARATOR);
            }
        }
    }

    public int getType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getType",
                    "Property value", String.valueOf(type));
        }
        return type;
    }

    /**
     * Get the number of privileges in this category.
     */
    public int size() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,
                    "size", "Property value", String.valueOf(privilegeList
                            .size()));
        }
        return privilegeList.size();
    }

    /**
     * Get the privilege at the specified position in this category.
     */
    public WebPrivilegeEntry get(int i) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "get",
                    "ENTRY", String.valueOf(i));
        }

        // Stays null if the list lookup throws, so for an out-of-range index the exit log records
        // null while the list's IndexOutOfBoundsException propagates.
        WebPrivilegeEntry _return = null;
        try {
            WebPrivilegeEntry privilege = (WebPrivilegeEntry) privilegeList
                    .get(i);
            _return = privilege;
            return privilege;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "get", _return);
            }
        }
    }

    public WebPrivilegeEntry getItemByPrivilegeType(int privilegeType) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,
                    "getItemByPrivilegeType", "ENTRY", String
                            .valueOf(privilegeType));
        }
        WebPrivilegeEntry _return = null;
        try {
            // Linear scan in name order, where the first entry whose type matches wins.
            for (int i = 0; i < privilegeList.size(); i++) {
                WebPrivilegeEntry privilege = (WebPrivilegeEntry) privilegeList
                        .get(i);
                if (privilege.getType() == privilegeType) {
                    _return = privilege;
                    return _return;
                }
            }
            // Reached only when no entry matches, and the finally block then logs a null result
            // before the exception propagates.
            throw new IllegalArgumentException(
                    "Privilege not found in collection.");
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getItemByPrivilegeType", _return);
            }
        }

    }

    public void grant() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "grant",
                    "ENTRY");
        }
        try {
            // Each entry decides for itself whether a grant is needed, and an empty category does
            // nothing.
            for (int i = 0; i < privilegeList.size(); i++) {
                WebPrivilegeEntry privilege = (WebPrivilegeEntry) privilegeList
                        .get(i);
                privilege.grant();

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
            for (int i = 0; i < privilegeList.size(); i++) {
                WebPrivilegeEntry privilege = (WebPrivilegeEntry) privilegeList
                        .get(i);
                privilege.revoke();

            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "revoke");
            }
        }
    }

    /**
     * Called to determine if all privileges in this category have been granted
     * locally to the category's owner.
     */
    public boolean isGrantedLocally() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .logp(Level.FINE, CLASSNAME, "isGrantedLocally",
                            "ENTRY");
        }
        boolean _return = false;
        try {
            // An empty category counts as not granted instead of being vacuously granted.
            if (this.size() != 0) {
                for (int i = 0; i < privilegeList.size(); i++) {
                    WebPrivilegeEntry privilege = (WebPrivilegeEntry) privilegeList
                            .get(i);
                    // Stops at the first entry not granted locally; with three entries where the
                    // second is not granted, the result is false and the third is never checked.
                    if (!privilege.isGrantedLocally()) {
                        _return = false;
                        return _return;
                    }
                }

                _return = true;
                return _return;
            }
            _return = false;
            return _return;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "isGrantedLocally",
                        String.valueOf(_return));
            }
        }
    }

    public String getName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getName",
                    "Property value", String.valueOf(name));
        }
        return name;
    }

    /**
     * PrivilegeEntryComparator used to maintain privilegeList entries in order
     * by their name.
     */
    private static class PrivilegeEntryComparator implements Comparator {

        /*
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(Object entry1, Object entry2) {
            // Compares names ignoring case, so "Admin" and "admin" compare equal and keep their
            // insertion order, because Collections.sort is stable.
            int _return = ((WebPrivilegeEntry) entry1).getName()
                    .compareToIgnoreCase(
                            ((WebPrivilegeEntry) entry2).getName());
            return _return;
        }

    } // PrivilegeEntryComparator
}
