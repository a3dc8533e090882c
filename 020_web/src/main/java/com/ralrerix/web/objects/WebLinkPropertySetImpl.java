package com.ralrerix.web.objects;

import org.w3c.dom.Node;

/**
 * A property set of a link item. Its properties are saved with the item's keys through the link
 * item (SetLinkItems) instead of as properties of an object.
 */
class WebLinkPropertySetImpl extends WebPropertySetImpl {

    private WebLinkItemImpl linkItem;

    WebLinkPropertySetImpl(WebObjectsFactory fact, WebPropertyObjectFactory propertyObjectFactory, String dssID,
        WebPropertyGroup propGroup) {
        super(fact, propertyObjectFactory, dssID, propGroup);
    }

    WebLinkPropertySetImpl(WebObjectsFactory fact, WebPropertySetImpl source, WebPropertyGroup propGroup) {
        super(fact, source, propGroup);
    }

    void setLinkItem(WebLinkItemImpl linkItem) {
        this.linkItem = linkItem;
    }

    WebLinkItemImpl getLinkItem() {
        return linkItem;
    }

    protected WebProperty createProperty(Node prNode) {
        return new WebLinkPropertyImpl(this.factory, prNode, this);
    }

    /**
     * Saves the whole set through the link item.
     */
    public void save() throws WebObjectsException {
        if (linkItem == null) {
            throw new WebObjectsException("The property set does not belong to a link item.");
        }
        linkItem.save(this);
    }

    void save(WebProperty prop, WebIServerSession iSession) throws WebObjectsException {
        if (linkItem == null) {
            throw new WebObjectsException("The property set does not belong to a link item.");
        }
        linkItem.save((WebLinkPropertyImpl) prop, iSession);
    }
}
