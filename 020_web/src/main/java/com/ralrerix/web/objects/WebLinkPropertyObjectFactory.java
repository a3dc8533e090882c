/*
 * Keeps one shared factory instance that makes WebLinkPropertySetImpl sets, either new from an ID
 * and group or copied from a prototype set, so that their properties are saved through a link
 * item.
 */
package com.ralrerix.web.objects;

/**
 * Makes the property sets of link items, which save through their link item.
 */
class WebLinkPropertyObjectFactory extends WebPropertyObjectFactory {

    /**
     * Created eagerly when the class loads, so every caller of getInstance gets this same object.
     */
    private static final WebLinkPropertyObjectFactory INSTANCE = new WebLinkPropertyObjectFactory();

    static WebLinkPropertyObjectFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The new set has no link item yet, and its save methods throw WebObjectsException until
     * setLinkItem is called on it.
     */
    WebPropertySet getPropertyset(WebObjectsFactory factory, String did, WebPropertyGroup parent) {
        return new WebLinkPropertySetImpl(factory, this, did, parent);
    }

    WebPropertySet getPropertyset(WebObjectsFactory factory, WebPropertySetImpl proto, WebPropertyGroup parent) {
        return new WebLinkPropertySetImpl(factory, proto, parent);
    }
}
