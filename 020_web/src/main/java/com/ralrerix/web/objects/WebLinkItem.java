package com.ralrerix.web.objects;

public interface WebLinkItem {

    /**
     * Get the keys that define this link item
     */
    public SimpleList getKeys();

    public WebObjectInfo getKeyByType(int type) throws IllegalArgumentException;

    /**
     * Gets the property sets of this link item
     */
    public WebPropertyGroup getPropertySets();

    /**
     * Any WebObjectsException is swallowed, which leaves the old property sets in place.
     */
    public void clear();

    /**
     * Asks the server for this item alone, selected by its keys, and parses the reply into this
     * object.
     */
    public void refresh() throws WebObjectsException;

    public void save() throws WebObjectsException;

    public void delete() throws WebObjectsException;

    /**
     * Own sets are reset to default first, so any property that the other item does not send is
     * written back as default.
     */
    public void overwriteWith(WebLinkItem item) throws WebObjectsException;
}
