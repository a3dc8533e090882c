package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestPersistable;
import com.ralrerix.web.beans.UserEntitiesBean;
import com.ralrerix.web.objects.Scrollable;
import com.ralrerix.web.objects.WebSearch;

/*
 * Bean used to browse the groups or users available for selection.
 */

public interface UserEntitiesBrowserBean extends AppComponent, RequestPersistable, Scrollable
{
    /*
     * Returns the bean holding the available user entities.
     */
    public UserEntitiesBean getAvailableItems();

    /*
     * This method returns the GroupID of the current group being viewed in
     * the browser.
     */
    public String getCurrentGroupID();

    /**
     * This method sets the GroupID for the current group being viewed in
     * the browser.
     *
     * @param sGroupID -- ID of the group 'selected'
     *
     */
    public void setCurrentGroupID(String sGroupID);

    /*
     * This method causes the browser to clear its current group.
     */
    public void clearCurrentGroup();

    /**
     * Returns true if a search is defined.
     *
     */
    public boolean isSearchDefined();

    /**
     * Returns the search object,
     *
     */
    public WebSearch getSearchObject();

    /**
     * Clears the search criteria.
     *
     */
    public void clearSearch();

    /**
     * Sets the top level groups for the user entity bean.
     *
     * @param topLevelGroups the top level groups
     */
    public void setTopLevelGroupsUserEntityBean(String topLevelGroups);
}
