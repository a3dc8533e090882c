package com.ralrerix.web.objects;

import org.w3c.dom.Node;

/**
 * A property of a link item's property set; it is saved through the set's link item.
 */
class WebLinkPropertyImpl extends WebPropertyImpl {

    WebLinkPropertyImpl(WebObjectsFactory factory, Node node, WebPropertySet parentPS) {
        super(factory, node, parentPS);
    }

    WebPropertySet getParent() {
        return getPropertySet();
    }
}
