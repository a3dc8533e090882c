/*
 * Reads and writes an object's annotation text, which is stored as the Comments property inside
 * the Annotations property set of the object's link item. getAnnotation caches the text in
 * _information after the first non-null read. The link item is looked up lazily through the
 * subclass's link cache and the factory's server session, added when the cache has none, and then
 * kept in _linkItem. setAnnotation updates the cache, writes the property and saves the link item.
 */
package com.ralrerix.web.objects;

abstract class WebAnnotatableImpl extends WebObjectInfoImpl
    implements WebAnnotatable
{

    /**
     * Creates a new WebAnnotatableImpl object.
     *
     * @param factory
     * @param id
     */
    WebAnnotatableImpl(WebObjectsFactory factory, String id, int type) {
        super(factory, id, type);
    }

    public String getAnnotation()
    {
        // Only a non-null value is cached, so if no Comments property exists yet, the lookup runs
        // again on the next call.
        if (_information == null) {
            WebProperty infoDscProp = getInformationProperty();
            if (infoDscProp != null)
                _information = infoDscProp.getValue();
        }

        return _information;
    }

    abstract WebLinkCache getLinkCache();
    
    /**
     * Returns null when no link item could be obtained, when the Annotations set is absent, or
     * when that set has no Comments property.
     */
    WebProperty getInformationProperty() {
        WebProperty infoDscProp = null;

        WebLinkItem item = getLinkItem();
        if (item != null) {
            WebPropertySet propSet;
            WebPropertySets propSets = item.getPropertySets();
            propSet = (WebPropertySet) propSets.getItemByName(PROPERTY_SET_NAME_ANNOTATTIONS);
            if (propSet != null && propSet.hasItemByName(PROPERTY_NAME_COMMENTS)) {
                infoDscProp =
                        propSet.getItemByName(PROPERTY_NAME_COMMENTS);
            }
        }

        return infoDscProp;
    }

    /**
     * Any WebObjectsException from the cache is swallowed here, so callers get null instead of an
     * exception.
     */
    private WebLinkItems getLinkItems() {
        WebLinkItems links = null;
        try {
            WebLinkCache cache = this.getLinkCache();
            links =
                    cache.getItems(new WebObjectInfo[]{this},
                                   factory.getIServerSession());
        } catch (WebObjectsException e) {
        }

        return links;
    }

    // Get LinkItem, create a new link item if none exists
    private WebLinkItem getLinkItem() {
        // Once a link item is found or added it is reused; if the lookup fails, _linkItem stays
        // null and the next call tries again.
        if (_linkItem == null) {
            try {
                WebLinkItems links = getLinkItems();
                if (links != null) {
                    _linkItem = links.get(new WebObjectInfo[]{this});
                    if (_linkItem == null) {
                        _linkItem = links.add(new WebObjectInfo[]{this});
                    }
                }
            } catch (WebObjectsException e) {
            }
        }

        return _linkItem;
    }

    public void setAnnotation(String info) throws WebObjectsException
    {
        // The cache changes first, so getAnnotation returns the new text even if the property
        // update or save below then throws.
        _information = info;
        WebProperty infoDscProp = getInformationProperty();
        infoDscProp.setValue(info);

        WebLinkItem item = getLinkItem();
        // The property change is persisted only by saving the whole link item.
        item.save();
    }

    private String _information;
    private WebLinkItem _linkItem;

    static final String PROPERTY_SET_NAME_ANNOTATTIONS = "Annotations";
    static final String PROPERTY_NAME_COMMENTS = "Comments";
}
