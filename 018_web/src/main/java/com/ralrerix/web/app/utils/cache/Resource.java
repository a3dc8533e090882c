package com.ralrerix.web.app.utils.cache;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import org.w3c.dom.Document;

/**
 * A file's contents as the resource cache keeps them: the text, and its XML document, parsed the
 * first time it is asked for.
 */
public class Resource {

    private static final String CLASS_NAME = Resource.class.getName();

    private final String contents;

    private Document document;

    public Resource(String contents) {
        this.contents = contents;
    }

    public String getString() {
        return contents;
    }

    /**
     * @return the contents parsed as XML, null when there are none or they are not XML
     */
    public synchronized Document getDocument() {
        if (document == null && contents != null) {
            try {
                document = DOMSupport.newInstance().parse(contents);
            } catch (XMLSupportException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getDocument", "The resource is not XML: " + e.getMessage());
            }
        }
        return document;
    }
}
