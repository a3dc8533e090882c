package com.ralrerix.web.objects;

/**
 * A link object (type 52): a set of link items, each joining some objects (a project and a user,
 * a tag and the objects tagged with it...) with properties of its own.
 */
public interface WebLink extends WebObjectInfo {

    /**
     * @return all the link items of this link
     * @throws WebObjectsException when the items can't be read from the server
     */
    public WebLinkItems getLinkItems() throws WebObjectsException;

    /**
     * @param objects the objects the wanted link items join
     * @return the link items of this link that join the given objects
     * @throws WebObjectsException when the items can't be read from the server
     */
    public WebLinkItems getLinkItems(WebObjectInfo[] objects) throws WebObjectsException;
}
