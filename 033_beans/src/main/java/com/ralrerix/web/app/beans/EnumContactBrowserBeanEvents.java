package com.ralrerix.web.app.beans;

/**
 * Event constants for the contact browser bean.
 */

public interface EnumContactBrowserBeanEvents 
{
    /**
     * Set the search string for contacts.
     */
    public final int CONTACT_BROWSER_EVENT_SET_SEARCH           = 100001;
       
    /**
     * Set the value of the Incremental Flag.
     */
    public final int CONTACT_BROWSER_EVENT_SET_INCREMENTAL_FETCH = 100002;

    /**
     * A search string
     */
    public final int CONTACT_BROWSER_EVENT_ARGUMENT_SEARCH_STRING = 100001;

    /**
     * Block begin index in the list of contacts that needs to be dislayed.
     */
    public final int CONTACT_BROWSER_EVENT_ARGUMENT_BLOCK_BEGIN = 100002;
    
    /**
     * Number of contacts that needs to be displayed in the list.
     */
    public final int CONTACT_BROWSER_EVENT_ARGUMENT_BLOCK_COUNT = 100003;
}
