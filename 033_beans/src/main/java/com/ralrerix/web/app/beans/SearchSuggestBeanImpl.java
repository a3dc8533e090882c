package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;

/**
 * This is a light weight version of SearchBeanImpl that will not work for
 * executing an advanced search. The only override is doCollectData, which
 * performs no search.
 */
class SearchSuggestBeanImpl extends SearchBeanImpl {
    /**
     * Logged as the class name in entry and exit records.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SearchSuggestBeanImpl";

    /*
     * Does nothing apart from entry and exit logging; no search is run here.
     */
    public void doCollectData() {

        // Entry and exit records are built only when FINE is enabled. Since no search runs, the
        // bean keeps whatever state was set on it.
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "doCollectData");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "doCollectData");
    }

}
