package com.ralrerix.web.objects;

/**
 * Makes the property sets of a property group. A property set shares its definition (name, id
 * and property factory) with the sets copied from it; a group or set without a factory of its
 * own uses the shared default instance.
 */
class WebPropertyObjectFactory {

    private static final WebPropertyObjectFactory INSTANCE = new WebPropertyObjectFactory();

    static WebPropertyObjectFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new, empty property set of the given id in the given group.
     */
    WebPropertySet getPropertyset(WebObjectsFactory factory, String did, WebPropertyGroup parent) {
        return new WebPropertySetImpl(factory, this, did, parent);
    }

    /**
     * Returns a new, empty property set sharing the definition of the given one, in the given
     * group (null for none).
     */
    WebPropertySet getPropertyset(WebObjectsFactory factory, WebPropertySetImpl proto, WebPropertyGroup parent) {
        return new WebPropertySetImpl(factory, proto, parent);
    }
}
