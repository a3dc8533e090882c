package com.ralrerix.web.app.beans;

/**
 * Page component used by the Desktop kernel.
 * <P>
 */
public class DesktopPageComponentImpl  extends PageComponentImpl
{
	/*
	 * Marks the page history as out of bounds; for tracked pages the page
	 * is saved to the history when the XML status is 6, and the history is
	 * put back in bounds when the XML status is 3.
	 */
	    public void saveToPageHistory()
	    {
	    	// The history list may be null. The out-of-bounds flag is set before the status
	    	// checks, so untracked pages and statuses other than 3 leave it set.
	    	if (getPageHistoryList() != null)
	    	{
	    		getPageHistoryList().setOutOfBounds(true);
	    	}

	    	if (getPageInfo().isTrack())
	    	{
	    		if (getXMLStatus() == 6)
	    		{
	    			doSaveToPageHistory();
	    		}
	    		else if (getXMLStatus() == 3 && getPageHistoryList() != null)
	    		{
	    			getPageHistoryList().setOutOfBounds(false);
	    		}
	    	}
	    }

}
