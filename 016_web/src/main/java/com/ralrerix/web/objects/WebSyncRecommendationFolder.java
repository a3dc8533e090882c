package com.ralrerix.web.objects;

/**
 * The folder a recommendation search answers with: the objects recommended for a source object,
 * each with its recommendation score (read into its recommendation info), in the block of the
 * search.
 *
 * @see WebRecommendationProvider#getResults()
 */
public class WebSyncRecommendationFolder extends WebSyncSearchFolder {

    WebSyncRecommendationFolder(WebObjectsFactory factory) {
        super(factory);
    }
}
