/*
 * Declares getters and setters for search engine settings (quick search auto-start, index location
 * and stop words), plus a save method that can throw WebObjectsException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;

public interface SearchEngineProperties {

    public boolean isAutoStartQuickSearch();

    public void setAutoStartQuickSearch(boolean autoStartQuickSearch);

    public String getIndexLocation();

    public void setIndexLocation(String indexLocation);

    public HashList<String, String> getStopWords();

    public void setStopWords(HashList<String, String> stopWords);

    public void save() throws WebObjectsException;
}
