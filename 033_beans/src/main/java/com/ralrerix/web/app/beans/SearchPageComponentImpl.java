package com.ralrerix.web.app.beans;

public class SearchPageComponentImpl extends PageComponentImpl {
    public static String PAGE_KEY = "srch";

    protected String getPageHistoryKey() {
        return PAGE_KEY;
    }

    /**
     * Returns an empty string when there is no child named "sb". A child of another type fails the
     * cast.
     */
    private String getSearchPattern() {
        String pattern = "";
        SearchBeanImpl bean = (SearchBeanImpl) getChild("sb");
        if (bean != null) {
            pattern = bean.getNamePattern();
        }

        return pattern;
    }

    /**
     * Marks the history list as out of bounds and saves the page only when
     * it is tracked.
     */
    protected void saveToPageHistory() {
        // The list is marked out of bounds even when the page is not tracked and so is not saved.
        if (getPageHistoryList() != null)
            getPageHistoryList().setOutOfBounds(true);
        if (getPageInfo().isTrack())
            doSaveToPageHistory();
    }
}
