package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The folder a synchronous quick search answers with: the objects found, in {@link #objectCollection},
 * and for each of them what the search found in it (highlighted name and description, version),
 * in {@link #searchResultObjs}, in the same order. When the answer is asked for as JSON it is kept
 * as it came.
 */
class WebSyncSearchFolder extends WebFolderImpl {

    final SearchResults searchResultObjs = new SearchResults();

    private long searchTime;

    private String jsonSearchResult;

    WebSyncSearchFolder(WebObjectsFactory factory) {
        super(factory);
    }

    protected WebOISAXParser createSAXParser() {
        return new WebSyncSearchFolderParser(this);
    }

    /**
     * @return how long the search took on the server, as the answer tells
     */
    long getSearchTime() {
        return searchTime;
    }

    void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    /**
     * @return the answer of the search when it was asked for as JSON, or null
     */
    String getJsonSearchResult() {
        return jsonSearchResult;
    }

    void setJsonSearchResult(String jsonSearchResult) {
        this.jsonSearchResult = jsonSearchResult;
    }

    /**
     * What the search found in each object of the folder, in the order of the objects.
     */
    static class SearchResults {

        private final List<WebSyncSearchResultObj> results = new ArrayList<WebSyncSearchResultObj>();

        /**
         * @param result what the search found in one object
         * @param index where to put it; -1 puts it at the end
         */
        void add(WebSyncSearchResultObj result, int index) {
            if (index < 0) {
                results.add(result);
            } else {
                results.add(index, result);
            }
        }

        int size() {
            return results.size();
        }

        WebSyncSearchResultObj get(int index) {
            return results.get(index);
        }

        List<WebSyncSearchResultObj> getResults() {
            return Collections.unmodifiableList(results);
        }
    }
}
