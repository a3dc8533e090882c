/*
 * Holds search engine settings (the quick-search auto-start flag, the index location and the stop
 * words) and sends them to the object server in one call. The constructor sets defaults of false,
 * an empty location and an empty stop-word list, and the setters change values only in memory.
 * save encodes the flag as "1" or "0" and the stop words as XML, and passes them with the session
 * ID.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Iterator;

public class SearchEnginePropertiesImpl implements SearchEngineProperties {

    private WebObjectsFactory factory;

    private boolean autoStartQuickSearch;

    private String indexLocation;

    private HashList<String, String> stopWords;

    public SearchEnginePropertiesImpl(WebObjectsFactory factory) {
        this.factory = factory;
        setAutoStartQuickSearch(false);
        setIndexLocation("");
        setStopWords(new HashList<String, String>());
    }

    public boolean isAutoStartQuickSearch() {
        return autoStartQuickSearch;
    }

    public void setAutoStartQuickSearch(boolean autoStartQuickSearch) {
        this.autoStartQuickSearch = autoStartQuickSearch;
    }

    public String getIndexLocation() {
        return indexLocation;
    }

    public void setIndexLocation(String indexLocation) {
        this.indexLocation = indexLocation;
    }

    /**
     * Returns the held list itself, so changes made through it are included in the next save.
     */
    public HashList<String, String> getStopWords() {
        return stopWords;
    }

    public void setStopWords(HashList<String, String> stopWords) {
        this.stopWords = stopWords;
    }

    /**
     * Each key becomes one StopWord element, with the key in lcl and its value in v. A null or
     * empty list yields the text of a builder with no children.
     */
    private String getStopWordsXML() {
        HashList<String, String> sw = getStopWords();
        XMLBuilder builder = new XMLBuilder();
        
        if (sw != null && sw.size() > 0) {
            Iterator<String> keyIter = sw.keys().iterator();
            while (keyIter.hasNext()) {
                builder.addChild("StopWord");
                String lcl = keyIter.next();
                builder.addAttribute("lcl", lcl);
                builder.addAttribute("v", sw.get(lcl));
                builder.closeElement();
            }
        }
        
        return builder.toString();
    }

    public void save() throws WebObjectsException {
        IDSSXMLObjectServer serv = WebUtils.getObjectServer();

        try {
            serv
                    .SaveSearchEngineProperties(factory.getIServerSession()
                            .getSessionID(), (isAutoStartQuickSearch()) ? "1"
                            : "0", getIndexLocation(), getStopWordsXML());
        } catch (MSTRWebAPIException e) {
            // Failures from the object server call are rethrown as WebObjectsException wrapping
            // the original.
            throw new WebObjectsException(e);
        }
    }
}
