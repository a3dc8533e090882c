package com.ralrerix.web.app.beans;

/**
 * this bean instance is for the history list page
 */
public class HistoryListPageComponentImpl extends PageComponentImpl 
{

    public String getPageHistoryKey () {
        // The history key that identifies the history list page.
        return "hl";
    }

}
