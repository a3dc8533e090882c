/*
 * Serves a paged, filtered list of subscription contacts fetched from the subscription server, and
 * also creates single contact objects and removes, enables, disables or links contacts on the
 * server. Query settings such as the block range, search pattern, delivery mode, contact types and
 * security flag live in fields. Most setters raise isStale only when the value really changes, and
 * getContacts queries again through update only when that flag is set or a refresh is asked for.
 * update sends the current settings with the session ID to GetAllContacts, parses the XML reply
 * into a read-only collection, caches it and clears the flag. Server failures surface as
 * WebObjectsException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.IDSSXMLSubscriptionServer;
import com.ralrerix.webapi.MSTRWebAPIException;

class WebContactsSourceImpl
    implements WebContactsSource
{
    /**
     * blockBegin and blockCount go straight to the server as the paging window; a new instance
     * starts with 0 and -1, the same pair getContacts(String) uses for no paging.
     */
    private int blockBegin = 0;
    private int blockCount = -1;
    private String searchPattern = "";
    /**
     * Starts true, so the first getContacts call always queries the server.
     */
    private boolean isStale = true;
    private WebSubscriptionContacts contacts;
    private int deliveryMode = 4095;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebContactsSourceImpl";
    private WebObjectsFactory factory;
    private int contactType = 63;

    /**
     * Passed to every GetAllContacts call; setEnabledContactsFlag changes it without setting
     * isStale, so a new value takes effect only at the next update triggered some other way.
     */
    private int enabledFlag = 1;
    
    
    WebContactsSourceImpl(WebObjectsFactory factory)
    {
        this.factory = factory;
    }
    
    @Override
    public void setBlockBegin(int beginPos)
    {
        // Setting the same position returns early, so the cached list stays valid and no extra
        // server call follows.
        if (beginPos == blockBegin)
            return;
        blockBegin = beginPos;
        isStale = true;
    }

    @Override
    public int getBlockBegin()
    {
        return blockBegin;
    }

    @Override
    public void setBlockCount(int count)
    {
        if (count == blockCount)
            return;
        blockCount = count;
        isStale = true;
    }

    @Override
    public int getBlockCount()
    {
        return blockCount;
    }

    @Override
    public void setSearchFilter(String filter)
    {
        // filter must not be null, because equals is called on it; a null argument throws
        // NullPointerException.
        if (filter.equals(searchPattern))
        {
            return;
        }
        
        searchPattern = filter;
        isStale = true;
    }

    @Override
    public String getSearchPattern()
    {
        return searchPattern;
    }

    @Override
    public WebSubscriptionContacts getContacts() throws WebObjectsException
    {
        // Lazy fetch: after setBlockBegin(50) the flag is set and this call reloads, while a
        // second call with no setting changed returns the cached list.
        if (isStale)
            update();
        return contacts;
    }

    
    public WebSubscriptionContacts getContacts(boolean refresh) throws WebObjectsException
    {
        // refresh set to true forces a server round trip even when no setting changed.
        if (isStale || refresh)
            update();
        return contacts;
    }
    
    /**
     * Looks up contacts by ID with fixed settings of its own, because the locals shadow the
     * fields; the search pattern is null, the security flag is false and only enabledFlag comes
     * from the instance. The result is neither cached nor does it touch isStale.
     */
    WebSubscriptionContacts getContacts(String contactId) throws WebObjectsException
    {
        WebSubscriptionContacts contactList = null;
        IDSSXMLSubscriptionServer modelServer = WebUtils.getSubscriptionServer();
        try
        {
            int deliveryMode = 4095;
            int blockCount = -1;
            int blockBegin = 0; // no paging
            int contactType = 59;
            String contactsXML = modelServer.GetAllContacts(factory.getIServerSession().getSessionID(), deliveryMode, 0, blockBegin, blockCount, 1, null, contactId, contactType, enabledFlag, false);
            ContactsParser parser = new ContactsParser(factory, contactType);
            contactList = parser.getContacts(contactsXML);
            return contactList;
        }
        catch (MSTRWebAPIException e)
        {
            throw new WebObjectsException(e);
        }
    }
    
    @Override
    public void setDeliveryMode(int mode)
    {
        if (mode == deliveryMode)
            return;
        deliveryMode = mode;
        isStale = true;
    }

    
    public void setEnabledContactsFlag(int enabledFlag)
    {
        this.enabledFlag = enabledFlag;
    }
    
    @Override
    public int getDeliveryMode()
    {
        return deliveryMode;
    }

    private void update() throws WebObjectsException
    {
        IDSSXMLSubscriptionServer modelServer = WebUtils.getSubscriptionServer();
        try
        {
            // Passes null as the contact ID, so the results are narrowed by searchPattern and
            // contactType instead.
            String contactsXML = modelServer.GetAllContacts(factory.getIServerSession().getSessionID(), deliveryMode, 0, blockBegin, blockCount, 1, this.searchPattern, null, contactType, enabledFlag, securityEnabled);
            ContactsParser parser = new ContactsParser(factory, contactType);
            // The parsed collection is cast to WebIServerSubscriptionContactsImpl and set
            // read-only before callers can see it.
            contacts = parser.getContacts(contactsXML);
            
            ((WebIServerSubscriptionContactsImpl) contacts).setReadOnly(true);
        }
        catch (MSTRWebAPIException e)
        {
            throw new WebObjectsException(e);
        }
        finally
        {
            // Cleared in finally, so after a failed fetch the next getContacts does not try again
            // and returns whatever contacts already held, or null if nothing was ever loaded.
            isStale = false;
        }
    }


    @Override
    public WebSubscriptionContact getContact(String id, int contactType)
    {
        // Builds a local object for the ID without calling the server; the given type is set on
        // both kinds of contact.
        WebIServerSubscriptionContactImpl temp = null;
        // 32 is the dynamic recipient list contact type
        if(32==contactType)
        {
           temp = new WebIServerSubscriptionDynamicRecipientListImpl(this.factory, id);
        }
        else
        {
            temp = (WebIServerSubscriptionContactImpl)getContact(id);
        }
        temp.setContactType(contactType);
        return temp;
    }

    @Override
    public WebSubscriptionContact getContact(String id)
    {
        return new WebIServerSubscriptionContactImpl(factory, id);
    }
    

    /**
     * Does nothing for an empty user ID or null contacts; otherwise it serializes the collection
     * with buildXML and sends it to LinkContactsWithUser.
     */
    void linkUserContacts(String userID, WebSubscriptionContacts contacts) throws WebObjectsException
    {
        if(StringUtils.isEmpty(userID) )
        {
            return;
        }
        if(contacts==null)
        {
            return;
        }
        try
        {
            WebIServerSubscriptionContactsImpl contactsImpl = (WebIServerSubscriptionContactsImpl)contacts;
            String contactsXML = contactsImpl.buildXML();
            IDSSXMLSubscriptionServer sub = WebUtils.getSubscriptionServer();
            sub.LinkContactsWithUser(factory.getIServerSession().getSessionID(), userID, contactsXML);
        }
        catch (MSTRWebAPIException e)
        {
            throw new WebObjectsException(e);
        }
    }
    
    private boolean securityEnabled = true;
    /**
     * The same value returns early; a different one marks the cached list stale.
     */
    public void setContactTypesFilter(int types)
    {
        if(types == contactType)
        {
            return;
        }
        contactType = types;
        isStale = true;
    }

    public void setSecurityEnabledOnly(boolean authOnly)
    {
        if(this.securityEnabled == authOnly)
        {
            return;
        }
        this.securityEnabled = authOnly;
        this.isStale = true;
    }

    /**
     * Only removes the contact on the server; the cached list is not marked stale and keeps
     * showing the contact until the next update.
     */
    public void deleteContact(String id) throws WebObjectsException
    {
        IDSSXMLSubscriptionServer modelServer = WebUtils.getSubscriptionServer();
        try
        {
            modelServer.RemoveContact(this.factory.getIServerSession().getSessionID(), id);
        }
        catch (MSTRWebAPIException e)
        {
            throw new WebObjectsException(e);
        }
    }
    
    @Override
    public void disableContact(String id) throws WebObjectsException
    {
        IDSSXMLSubscriptionServer modelServer = WebUtils.getSubscriptionServer();
        try
        {
            modelServer.DisableContact(this.factory.getIServerSession().getSessionID(), id);
        }
        catch (MSTRWebAPIException e)
        {
            throw new WebObjectsException(e);
        }
    }

    @Override
    public void enableContact(String id) throws WebObjectsException
    {
        IDSSXMLSubscriptionServer modelServer = WebUtils.getSubscriptionServer();
        try
        {
            modelServer.EnableContact(this.factory.getIServerSession().getSessionID(), id);
        }
        catch (MSTRWebAPIException e)
        {
            throw new WebObjectsException(e);
        }
    }

    @Override
    public WebSubscriptionContact getNewObject(int conatctType) throws WebObjectsException {
        // Creates the object from the factory alone; unlike getContact(String, int), no contact
        // type is set on it.
        if(32==conatctType)
        {
           return new WebIServerSubscriptionDynamicRecipientListImpl(this.factory);
        }
        else
        {
            return new WebIServerSubscriptionContactImpl(this.factory);
        }
    }
}
