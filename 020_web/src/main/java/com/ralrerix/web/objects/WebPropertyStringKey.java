package com.ralrerix.web.objects;

/**
 * The string key of a property: the name of its property set and its own name, joined by a dot
 * ("FormattingFont.Name"); a property outside a set is keyed by its name alone.
 */
final class WebPropertyStringKey {

    private static final char SEPARATOR = '.';

    private WebPropertyStringKey() {
    }

    static String getStringKey(WebProperty property) {
        WebPropertySet set = property instanceof WebPropertyObj ? ((WebPropertyObj) property).getPropertySet() : null;
        if (set == null || set.getName() == null) {
            return property.getName();
        }
        return set.getName() + SEPARATOR + property.getName();
    }

    /**
     * Returns the property of a group a key names, or null when the group has no such set or the
     * set no such property.
     */
    static WebProperty getProperty(WebPropertyGroup group, String key) throws IllegalArgumentException {
        int at = key == null ? -1 : key.lastIndexOf(SEPARATOR);
        if (at <= 0 || at == key.length() - 1) {
            throw new IllegalArgumentException("Not a property key: " + key);
        }
        WebPropertySet set = group.getItemByName(key.substring(0, at));
        return set == null ? null : set.getItemByName(key.substring(at + 1));
    }
}
