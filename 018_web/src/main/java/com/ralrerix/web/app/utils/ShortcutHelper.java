package com.ralrerix.web.app.utils;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;

/**
 * Helpers for objects that may be shortcuts to other objects: the name and subtype a shortcut is
 * shown with come from the shortcut or, where it has none of its own, from its target.
 */
public class ShortcutHelper {

    private ShortcutHelper() {
    }

    /**
     * Returns the name the object is shown with: for a shortcut its display name (its own, else
     * its target's), for any other object its name.
     */
    public static String getEffectiveName(AppContext appContext, WebObjectInfo info) {
        return getEffectiveName(info);
    }

    /**
     * @see #getEffectiveName(AppContext, WebObjectInfo)
     */
    public static String getEffectiveName(BeanContext beanContext, WebObjectInfo info) {
        return getEffectiveName(info);
    }

    private static String getEffectiveName(WebObjectInfo info) {
        if (info == null) {
            return "";
        }
        if (info instanceof WebShortcut) {
            return ((WebShortcut) info).getDisplayName();
        }
        return info.getName();
    }

    /**
     * Returns the description the object is shown with: for a shortcut its own description, else
     * its target's; for any other object its description.
     */
    public static String getEffectiveDescription(AppContext appContext, WebObjectInfo info) {
        if (info == null) {
            return "";
        }
        String description = info.getDescription();
        if ((description == null || description.length() == 0) && info instanceof WebShortcut
                && ((WebShortcut) info).getTarget() != null) {
            description = ((WebShortcut) info).getTarget().getDescription();
        }
        return description == null ? "" : description;
    }

    /**
     * Returns the subtype of the object, for a shortcut the subtype of its target.
     */
    public static int getEffectiveSubType(WebObjectInfo info) {
        if (info instanceof WebShortcut && ((WebShortcut) info).getTarget() != null) {
            return ((WebShortcut) info).getTarget().getSubType();
        }
        return info == null ? 0 : info.getSubType();
    }

    /**
     * Returns true when the object is a shortcut whose target can be reached.
     */
    public static boolean isTargetAccessible(WebObjectInfo info) {
        return info instanceof WebShortcut && ((WebShortcut) info).getTarget() != null;
    }
}
