package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebDimty;
import com.ralrerix.web.objects.WebDimtyUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebSearch;

public interface DimtyPromptBean extends PromptBean {

    public WebDimty getAnswer();

    /**
     * A prompt with no answer object makes this a no-op, and the add methods return null.
     */
    public void clearAnswer();

    public WebDimtyUnit addDimtyUnit(int key);

    public WebDimtyUnit addDimtyUnit(WebObjectInfo log_object);

    public WebSearch getSearchObject();

    public void removeDimtyUnit(int key);

    /**
     * Suggested answers come before the display helper's units; on error the validation info is
     * set and null is returned.
     */
    public WebDisplayUnits getAvailableItems();

    public WebDisplayUnits getSelectedItems();

    /**
     * Uses suggested answers first, then the search restriction, and otherwise returns an empty
     * folder with no session info.
     */
    public FolderBean getAvailableItemsAsFolder();

    public WebDimtyUnit getReportLevelDimtyUnit();
}
