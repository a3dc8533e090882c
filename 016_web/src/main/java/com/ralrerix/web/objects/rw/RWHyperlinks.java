package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectsException;
import java.util.Iterator;
import org.xml.sax.SAXException;

public interface RWHyperlinks {

    public int size();

    public Iterator elements();

    public RWHyperlink get(int pos);

    public RWHyperlink add();

    public RWHyperlink remove(int pos);

    public void clear();

    /**
     * Returns null when there are no links; otherwise one resolved wrapper per link, matched by
     * its position in the list as a string key.
     */
    public RWHyperlink[] getResolvedLinks(String resolvedLinks) throws WebObjectsException;

    public void handleStandalone(String xml) throws SAXException;

    /**
     * Prefers the list property "Hyperlinks"; only when it is empty builds a single default link
     * from the older "Hyperlink" property.
     */
    public void init() throws WebObjectsException;
}
