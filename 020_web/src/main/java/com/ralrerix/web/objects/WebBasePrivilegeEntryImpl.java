/*
 * Base for privilege entries that are identified only by an integer privilege type. Equality, hash
 * code, ordering and the toString text all use that type. The localized name and description are
 * looked up for the type in the session's display locale.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.WebPrivilegeHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.users.WebPrivilegeEntry;

abstract class WebBasePrivilegeEntryImpl implements WebPrivilegeEntry,Comparable<WebPrivilegeEntry> {
    WebObjectsFactory factory;
    int privilegeType;

    private static final String CLASSNAME = WebBasePrivilegeEntryImpl.class.getName();

    WebBasePrivilegeEntryImpl(WebObjectsFactory factory,int type){
        this.factory = factory;
        privilegeType = type;
    }

    public int getType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(privilegeType));
        }

        return privilegeType;
    }

    // Privilege entries are equal when they have the same privilege type.
    @Override
    public boolean equals(Object o) {
        if (o instanceof WebBasePrivilegeEntryImpl) {
            WebBasePrivilegeEntryImpl priv = (WebBasePrivilegeEntryImpl)o;
            // Accepts an instance of any subclass, so two entries of different subclasses with the
            // same type are equal.
            return priv.getType() == privilegeType;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return privilegeType;
    }

    @Override
    public String getName() {
        String name;
        try {
            // Any exception while reaching the session or looking up the name gives an empty
            // string instead.
            name = WebPrivilegeHelper.getName(factory.getIServerSession().getDisplayLocale(),privilegeType);
        } catch (Exception ex) {
            name = "";
        }
        return name;
    }

    @Override
    public String getDescription() {
        String description;
        try {
            // As with getName, any failure in the lookup gives an empty string.
            description = WebPrivilegeHelper.getDescription(factory.getIServerSession().getDisplayLocale(),privilegeType);
        } catch (Exception ex) {
            description = "";
        }

        return description;
    }

    @Override
    public String toString() {
        return String.valueOf(this.privilegeType);
    }

    @Override
    public int compareTo(WebPrivilegeEntry o) {
        // Orders by type, ascending; for example, types 3 and 7 give 3 - 7 = -4, so type 3 sorts
        // first.
        return getType() - o.getType();
    }

}
