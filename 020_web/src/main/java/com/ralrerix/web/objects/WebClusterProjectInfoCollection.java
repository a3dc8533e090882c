package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import org.xml.sax.SAXException;

public interface WebClusterProjectInfoCollection {

    /**
     * Retrieves an item specifying its 0-based index.
     * @param index     The 0-based index of the item to retrieve.
     * @parameter index
     * @default 0
     * @webparameter
     */
    public WebClusterProjectInfo get(int index);

    public WebClusterProjectInfo itemByProject(WebProjectInstance project);

    /**
     * Returns true if the collection is empty.
     * @webproperty
     */
    public boolean isEmpty();

    /**
     * This method returns the number of items in the list
     * @webproperty
     */
    public int size();

    /**
     * This method parses the XML</p>
     * @param parser  The parser in use
     * @param atts    The attributes associated with this element
     * @throws SAXException Any Exception of any type on error
     */
    public void handle(SAXSupport parser, AttributesXt atts) throws SAXException;
}
