package com.ralrerix.web.objects;

/**
 * An object that holds hyperlinks: a template metric, or a document object such as a text or an
 * image.
 */
public interface WebHyperLinkContainer {

    /**
     * Returns the hyperlinks of this object.
     */
    public WebHyperLinks getHyperLinks() throws WebObjectsException;

    /**
     * Makes a new hyperlink of the kind this object holds; it is not added to getHyperLinks().
     */
    public WebHyperLink newHyperLink() throws WebObjectsException;
}
