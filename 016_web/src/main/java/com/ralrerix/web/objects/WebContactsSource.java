package com.ralrerix.web.objects;

import com.ralrerix.utils.ObjectIdTypeAndProjectId;
import java.util.List;

public interface WebContactsSource {

    public void setBlockBegin(int begin);

    public int getBlockBegin();

    public void setBlockCount(int count);

    public int getBlockCount();

    public void setSearchFilter(String filter);

    public String getSearchPattern();

    public WebSubscriptionContacts getContacts() throws WebObjectsException;

    /**
     * The user ID and subscription type are used only when a refresh happens; if the list is not
     * stale, the cached contacts are returned even if they were fetched for another user.
     */
    public WebSubscriptionContacts getContacts(String userID, int nSubScriptionType) throws WebObjectsException;

    /**
     * As with the user overload, the object list is ignored when the cache is still fresh.
     */
    public WebSubscriptionContacts getContacts( List<ObjectIdTypeAndProjectId> objects) throws WebObjectsException;

    /**
     * Passing true forces a refetch with no user or object scoping, even when no setting changed.
     */
    public WebSubscriptionContacts getContacts(boolean bNeedFullRefresh) throws WebObjectsException;

    public void setDeliveryMode(int nMode);

    /**
     * Unlike the other setters this does not mark the cache stale, so a new flag takes effect only
     * after another setting changes or a full refresh is forced.
     */
    public void setEnabledContactsFlag(int enabledFlag);

    public int getDeliveryMode();

    /**
     * Get an instance of WebSubscriptionContact given a contact id and type
     * 
     * @param sContactID
     *            The id of this contact
     * @param nType
     *            The contact type; 32 creates a dynamic recipient list
     * @return An instance of WebSubscriptionContact
     */
    public WebSubscriptionContact getContact(String sContactID, int nType);

    public WebSubscriptionContact getContact(String contactID);

    public void setContactTypesFilter(int nFilterValue);

    public void setSecurityEnabledOnly(boolean bEnabledOnly);

    public void deleteContact(String sContactID) throws WebObjectsException;

    /**
     * An empty filter list returns without a server call, so it never means delete all; a null
     * list throws.
     */
    public void deleteContacts(List<WebContactSearchFilter> filters, boolean checkForSessionUse) throws WebObjectsException;

    public void disableContact(String strContactID) throws WebObjectsException;

    public void enableContact(String strContactID) throws WebObjectsException;

    /**
     * Modes 1 and 2 get a new GUID at once, type 32 gives an empty dynamic recipient list, and any
     * other mode leaves the ID to the contact implementation.
     */
    public WebSubscriptionContact getNewObject(int nDeliveryMode) throws WebObjectsException;

    /**
     * Empty or null filter and order lists are sent as empty strings; this search uses the current
     * block settings but does not touch the cached list.
     */
    public WebSubscriptionContacts getContactsBySearch(List<WebContactSearchFilter> webContactList, List<WebContactSearchOrderInfo> webOrderList, int nRequestedContactTypes) throws WebObjectsException;

    public WebContactSearchFilter getNewContactSearchFilter();

    public WebContactSearchOrderInfo getNewContactSearchOrderInfo();

    public void deleteContacts(List<String> contactIDs) throws WebObjectsException;
}
