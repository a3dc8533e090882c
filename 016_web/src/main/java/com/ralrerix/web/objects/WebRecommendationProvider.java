/*
 * Hands out one block of recommendation results: getResults returns the folder of results, which
 * may fail with WebObjectsException, and the other two methods give the block's begin index and
 * count.
 */
package com.ralrerix.web.objects;

public interface WebRecommendationProvider {

    /**
     * @see com.ralrerix.web.objects.WebRecommendationProvider#getResults()
     */
    public WebSyncRecommendationFolder getResults() throws WebObjectsException;

    /**
     * @see com.ralrerix.web.objects.WebRecommendationProvider#getBlockBegin()
     */
    public int getBlockBegin();

    /**
     * @see com.ralrerix.web.objects.WebRecommendationProvider#getBlockCount()
     */
    public int getBlockCount();
}
