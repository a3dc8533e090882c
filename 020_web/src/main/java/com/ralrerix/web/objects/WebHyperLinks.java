package com.ralrerix.web.objects;

import java.util.Iterator;
import org.xml.sax.SAXException;

public interface WebHyperLinks {

    /**
     * Returns an iterator over the elements in this container.
     * 
     * @return An Iterator over the elements.
     */
    public Iterator elements();

    /**
     * @return Returns the openInNewWindow property of this hyperlink collection.
     */
    public boolean getOpenInNewWindow();

    /**
     * @param openInNewWindow The openInNewWindow flag to set.
     */
    public void setOpenInNewWindow(boolean openInNewWindow);

    /**
     * @return The number of hyperlinks currently contained.
     */
    public int size();

    /**
     * Returns the hyperlink at a given index.
     * 
     * @param index The index of the hyperlink to get. Should be within the range
     *        of [0, size()).
     * @return The hyperlink object at the requested index.
     */
    public WebHyperLink get(int index);

    /**
     * Returns the default hyperlink if it exists.
     * 
     * @return The default hyperlink or null if it does not exist.
     */
    public WebHyperLink getDefault();

    /**
     * Adds a new hyperlink to this container.
     * 
     * @return The hyperlink that was added.
     * @throws WebObjectsException if an unrecoverable error occurs.
     */
    public WebHyperLink add() throws WebObjectsException;

    /**
     * Removes the hyperlink at a given index.
     * 
     * @param index The index of the hyperlink to remove. Should be within the range
     *        of [0, size()).
     * @return The hyperlink that was removed.
     */
    public WebHyperLink remove(int index);

    /**
     * Removes all hyperlinks from this container.
     */
    public void clear();

    public void handleStandalone(String message) throws SAXException;

    public int indexOf(WebHyperLink link);

    public void saveXMLState(WebXMLBuilder builder);
}
