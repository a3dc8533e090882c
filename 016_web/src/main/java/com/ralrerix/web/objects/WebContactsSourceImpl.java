/*
 * Caches one block of subscription contacts fetched from the subscription server, and also looks
 * up, creates, deletes, enables, disables and searches contacts. Setters for paging, search text,
 * delivery mode, contact types and security mark the cache stale only when the value really
 * changes. The getContacts overloads refetch through update only while the cache is stale. Each
 * server call sends the session id from the factory's server session, wraps MSTRWebAPIException in
 * WebObjectsException and passes the returned XML to ContactsParser, while filters for search and
 * bulk delete are built as XML with WebXMLBuilder.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.ObjectIdTypeAndProjectId;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.IDSSXMLSubscriptionServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.List;

/**
 * WebContactsSourceImpl
 *
 */
class WebContactsSourceImpl implements WebContactsSource
{
    /**
     * Start of the requested block. It is sent with blockCount on every full fetch and on
     * getContactsBySearch.
     */
    private int blockBegin = 0;
    /**
     * Starts at -1, the same literal that the name lookup in getContacts(String) passes in the
     * count position.
     */
    private int blockCount = -1;
    private String searchPattern = "";
    /**
     * Starts true so the first getContacts fetches. Only update clears it, and only the setters or
     * getContacts(true) make another fetch happen.
     */
    private boolean isStale = true;
    /**
     * The result of the last update, shared by all public getContacts overloads. It is null until
     * the first update assigns it.
     */
    private WebSubscriptionContacts contacts;
    /**
     * The default equals the literal that getContacts(String) sends in the same argument position.
     */
    private int deliveryMode = 28671;
    private static final String CLASSNAME = WebContactsSourceImpl.class.getName();
    private WebObjectsFactory factory;
    /**
     * Sent as the type filter by both update methods, and also handed to ContactsParser there and
     * in getContactsBySearch.
     */
    private int contactType = 63;
    /**
     * Sent by every GetAllContacts call, including the name lookup, but its setter leaves isStale
     * untouched.
     */
    private int enabledFlag = 1;
    private boolean securityEnabled = true;

    /**
     * The factory supplies the server session for each call and is passed to every contact and
     * parser created here.
     */
    WebContactsSourceImpl(WebObjectsFactory objFactory)
    {
        factory = objFactory;
    }

    /**
     * Equal values leave the cache valid, so repeating a call with the same page causes no
     * refetch.
     */
    public void setBlockBegin(int begin)
    {
        if (begin != blockBegin)
        {
            blockBegin = begin;
            isStale = true;
        }
    }

    public int getBlockBegin()
    {
        return blockBegin;
    }

    public void setBlockCount(int count)
    {
        if (count != blockCount)
        {
            blockCount = count;
            isStale = true;
        }
    }

    public int getBlockCount()
    {
        return blockCount;
    }

    /**
     * filter must be non-null because equals is called on it, and the value is read back through
     * getSearchPattern.
     */
    public void setSearchFilter(String filter)
    {
        if (!filter.equals(searchPattern))
        {
            searchPattern = filter;
            isStale = true;
        }
    }

    public String getSearchPattern()
    {
        return searchPattern;
    }

    public WebSubscriptionContacts getContacts() throws WebObjectsException
    {
        if (isStale)
            update();
        return contacts;
    }

    /**
     * All overloads share one cache. If it is fresh, the cached contacts are returned even when
     * they were fetched for another user or object list.
     */
    public WebSubscriptionContacts getContacts(String userID,
            int nSubScriptionType) throws WebObjectsException {
        if (isStale)
            update(userID, nSubScriptionType);

        return contacts;
    }

    public WebSubscriptionContacts getContacts(
            List<ObjectIdTypeAndProjectId> objects) throws WebObjectsException {
        if (isStale)
            update(objects);

        return contacts;
    }

    /**
     * A true bNeedFullRefresh forces the unfiltered update even when the cache is fresh.
     */
    public WebSubscriptionContacts getContacts(boolean bNeedFullRefresh)
            throws WebObjectsException {
        if (isStale || bNeedFullRefresh)
            update();
        return contacts;
    }

    /**
     * Looks up contacts by a name string without reading or writing the cache, the paging, the
     * search pattern or contactType. Only enabledFlag is taken from the instance.
     */
    WebSubscriptionContacts getContacts(String strNT_ORA_Name)
            throws WebObjectsException {
        WebSubscriptionContacts contacts = null;
        try {

            IDSSXMLSubscriptionServer id = (IDSSXMLSubscriptionServer) WebUtils.getSubscriptionServer();
            // Uses its own type literal instead of contactType, and the parser is built with the
            // same value.
            int nContactType = 59;

            String xml = id.GetAllContacts(factory.getIServerSession()
                    .getSessionID(), 28671, 0, 0, -1,
                    1, null, strNT_ORA_Name, nContactType, this.enabledFlag, false);

            ContactsParser parser = new ContactsParser(factory, nContactType);
            contacts = parser.getContacts(xml);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }

        return contacts;
    }

    public void setDeliveryMode(int nMode)
    {
        if (nMode != deliveryMode)
        {
            deliveryMode = nMode;
            isStale = true;
        }
    }

    /**
     * Unlike the other setters, this leaves isStale as it is, so the new flag is sent at the next
     * update that some other change or getContacts(true) causes.
     */
    public void setEnabledContactsFlag(int enabledFlag)
    {
        this.enabledFlag = enabledFlag;
    }

    public int getDeliveryMode()
    {
        return deliveryMode;
    }

    /**
     * A full refresh with no user id and subscription type 0.
     */
    private void update() throws WebObjectsException
    {
        update(null, 0);
    }

    /**
     * Sends every filter field plus the optional user id and subscription type, then marks the
     * parsed result read-only.
     */
    private void update(String userID, int nSubscriptionType)
            throws WebObjectsException {
        try {
            IDSSXMLSubscriptionServer id = (IDSSXMLSubscriptionServer) WebUtils.getSubscriptionServer();
            String xml = id.GetAllContacts(
                    factory.getIServerSession().getSessionID(), deliveryMode,
                    0, blockBegin, blockCount, 1, searchPattern, null,
                    contactType, this.enabledFlag, securityEnabled, userID,
                    nSubscriptionType);
            ContactsParser parser = new ContactsParser(factory, contactType);
            contacts = parser.getContacts(xml);
            ((WebIServerSubscriptionContactsImpl) contacts).setReadOnly(true);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        } finally {
            // Runs even when the call or parsing throws, so afterwards the cache keeps its earlier
            // contacts, or null if there were none. No retry happens until a setter or
            // getContacts(true) causes another update.
            isStale = false;
        }
    }

    /**
     * Sends the same request as update(String, int), but limited to the given objects instead of a
     * user.
     */
    private void update(List<ObjectIdTypeAndProjectId> objects)
            throws WebObjectsException {
        try {
            IDSSXMLSubscriptionServer id = (IDSSXMLSubscriptionServer) WebUtils.getSubscriptionServer();
            String xml = id.GetAllContacts(
                    factory.getIServerSession().getSessionID(), deliveryMode,
                    0, blockBegin, blockCount, 1, searchPattern, null,
                    contactType, this.enabledFlag, securityEnabled, objects);
            ContactsParser parser = new ContactsParser(factory, contactType);
            contacts = parser.getContacts(xml);
            ((WebIServerSubscriptionContactsImpl) contacts).setReadOnly(true);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        } finally {
            isStale = false;
        }
    }

    /**
     * Get an instance of WebSubscriptionContact given a contact id and type
     * 
     * @param sContactID
     *            The id of this contact
     * @param nType
     *            The contact type; 32 creates a dynamic recipient list
     * @return An instance of WebSubscriptionContact
     */
    public WebSubscriptionContact getContact(String sContactID, int nType)
    {
        WebIServerSubscriptionContactImpl ret = null;
        // Type 32 builds a dynamic recipient list without calling populate. Any other type is
        // loaded through getContact(String). Either way the contact gets nType as its contact
        // type.
        if (32 == nType)
        {
            ret = new WebIServerSubscriptionDynamicRecipientListImpl(factory, sContactID);

        } else
        {
            ret = (WebIServerSubscriptionContactImpl)getContact(sContactID);
        }
        ret.setContactType(nType);
        return (WebSubscriptionContact) ret;
    }

    /**
     * The contact is populated before it is returned, so its data is loaded at once.
     */
    public WebSubscriptionContact getContact(String contactID)
    {
        WebIServerSubscriptionContactImpl con = new WebIServerSubscriptionContactImpl(factory, contactID);
        con.populate();
        return con;
    }
    
    

    /**
     * Does nothing, without an error, for an empty user id or null contacts. Otherwise it
     * serializes contacts with buildXML and links them to the user on the server. contacts must be
     * a WebIServerSubscriptionContactsImpl.
     */
    void linkUserContacts(String strUserID, WebSubscriptionContacts contacts) throws WebObjectsException
    {
        if(com.ralrerix.utils.StringUtils.isEmpty(strUserID))
            return;
        if(contacts == null)
            return;
        
        try
        {
            WebIServerSubscriptionContactsImpl conList = (WebIServerSubscriptionContactsImpl) contacts;
            String strContactsXML = conList.buildXML();
            IDSSXMLSubscriptionServer id = (IDSSXMLSubscriptionServer)WebUtils.getSubscriptionServer();
            id.LinkContactsWithUser(factory.getIServerSession().getSessionID(), strUserID, strContactsXML);
        }
        catch (MSTRWebAPIException e)
        {            
            throw new WebObjectsException(e);
        }
    }

    
    public void setContactTypesFilter(int nFilterValue)
    {
        if(nFilterValue != contactType)
        {
            contactType = nFilterValue;
            isStale = true;
        }
    }

    /**
     * Sent as securityEnabled by both update methods, while the name lookup always sends false.
     */
    public void setSecurityEnabledOnly(boolean bEnabledOnly)
    {
        if(securityEnabled != bEnabledOnly)
        {
            securityEnabled = bEnabledOnly;
            isStale = true;
        }
    }

    /**
     * Removes the contact on the server only. isStale is not set, so a fresh cache can still list
     * the contact.
     */
    public void deleteContact(String sContactID) throws WebObjectsException
    {
        IDSSXMLSubscriptionServer id = (IDSSXMLSubscriptionServer)WebUtils.getSubscriptionServer();
        try
        {
            id.RemoveContact(factory.getIServerSession().getSessionID(),sContactID);
        }
        catch (MSTRWebAPIException e)
        {            
            throw new WebObjectsException(e);
        }        
    }

    /**
     * filters must be non-null. An empty list returns without a server call, and
     * checkForSessionUse is forwarded unchanged.
     */
    public void deleteContacts(List<WebContactSearchFilter> filters, boolean checkForSessionUse) throws WebObjectsException
    {
        if(filters.isEmpty())
            return;
        try
        {
            String deleteFilterXML = buildDeleteContactsXML(filters);
            IDSSXMLSubscriptionServer id = (IDSSXMLSubscriptionServer)WebUtils.getSubscriptionServer();
            id.RemoveContacts(factory.getIServerSession().getSessionID(), deleteFilterXML, checkForSessionUse);
        }
        catch (MSTRWebAPIException e)
        {           
            throw new WebObjectsException(e);
        }
    }

    /**
     * For two filters, where the first has values a and b, this builds a srch element with cn=2
     * and two f elements. Each f carries filter_field and filter_type, and the first holds value
     * elements a and b.
     */
    private String buildDeleteContactsXML(List<WebContactSearchFilter> filters)
    {
        WebXMLBuilder builder = new WebXMLBuilder();
        builder.addChild("srch");
        builder.addAttribute("cn", filters.size());
        for(WebContactSearchFilter filter : filters)
        {
            builder.addChild("f");
            builder.addAttribute("filter_field", filter.getSearchFilterField());
            builder.addAttribute("filter_type", filter.getSearchFilterType());
            List<String> values = filter.getSearchFilterValueList();
            if(values != null && values.size() > 0)
            {
                for(int i = 0; i < values.size(); i++)
                {
                    builder.addChild("value");
                    builder.addText(values.get(i));
                    builder.closeElements("value", true);
                }
            }
            builder.closeElements("f", true);
        }
        builder.closeAll();
        return builder.toString();
    }
    
    /**
     * For ids x and y this builds a contacts element with cn=2 and one contact element per id,
     * with the id in its id attribute.
     */
    private String buildDeleteContactsXMLBasedOnID(List<String> contactIDs)
    {
        WebXMLBuilder builder = new WebXMLBuilder();
        builder.addChild("contacts");
        builder.addAttribute("cn", contactIDs.size());
        for(String id : contactIDs)
        {
            builder.addChild("contact");
            builder.addAttribute("id", id);
            builder.closeElements("contact", true);
        }
        builder.closeAll();
        return builder.toString();        
    }

    /**
     * Disable and enable act on the server by id only and leave isStale unchanged.
     */
    public void disableContact(String strContactID) throws WebObjectsException
    {
        IDSSXMLSubscriptionServer id = (IDSSXMLSubscriptionServer)WebUtils.getSubscriptionServer();
        try
        {
            id.DisableContact(factory.getIServerSession().getSessionID(),strContactID);
        }
        catch (MSTRWebAPIException e)
        {            
            throw new WebObjectsException(e);
        } 
    }

    public void enableContact(String strContactID) throws WebObjectsException
    {
        IDSSXMLSubscriptionServer id = (IDSSXMLSubscriptionServer)WebUtils.getSubscriptionServer();
        try
        {
            id.EnableContact(factory.getIServerSession().getSessionID(),strContactID);
        }
        catch (MSTRWebAPIException e)
        {            
            throw new WebObjectsException(e);
        }        
    }

    public WebSubscriptionContact getNewObject(int nDeliveryMode)
            throws WebObjectsException {
        // modes 1 and 2 get a freshly generated id
        if (nDeliveryMode == 1
                || nDeliveryMode == 2) {
            String sGUID = GUID_Generator.getGUID();
            WebSubscriptionContact contact = new WebIServerSubscriptionContactImpl(
                    factory, sGUID, nDeliveryMode);
            return contact;
        }
        else if (32 == nDeliveryMode)
        {
            // Type 32 gets a dynamic recipient list with no id passed. Any mode other than 1, 2 or
            // 32 gets a contact built from the mode alone.
            WebSubscriptionContact contact = new WebIServerSubscriptionDynamicRecipientListImpl(factory);
            return contact;
        }
        else
        {
            WebSubscriptionContact contact = new WebIServerSubscriptionContactImpl(factory, nDeliveryMode);
            return contact;
        }
    }

    /**
     * Bypasses the cache and leaves contacts and isStale unchanged. A null or empty filter list or
     * order list is sent as an empty string. Paging comes from blockBegin and blockCount, and
     * parsing uses the contactType field, not nRequestedContactTypes.
     */
    public WebSubscriptionContacts getContactsBySearch(List<WebContactSearchFilter> webContactList, List<WebContactSearchOrderInfo> webOrderList, int nRequestedContactTypes) throws WebObjectsException
    {
        String searchFilter = "";
        String orderByFilter = "";
        if(webContactList != null && !webContactList.isEmpty())
        {
            searchFilter = buildSearchXML(webContactList);
        }
        if(webOrderList != null && !webOrderList.isEmpty())
            orderByFilter = buildOrderByXML(webOrderList);
        IDSSXMLSubscriptionServer id = (IDSSXMLSubscriptionServer)WebUtils.getSubscriptionServer();
        try
        {
            String xml = id.GetContactsBySearch(factory.getIServerSession().getSessionID(), nRequestedContactTypes, blockBegin, blockCount, searchFilter, orderByFilter);
            ContactsParser parser = new ContactsParser(factory, contactType, true);
            return parser.getContacts(xml);
        }
        catch (MSTRWebAPIException e)
        {            
            throw new WebObjectsException(e);
        }     
    }

    private String buildSearchXML(List<WebContactSearchFilter> webContactList)
    {
        WebXMLBuilder builder = new WebXMLBuilder();
        builder.addChild("srch");
        builder.addAttribute("cn", webContactList.size());
        for(WebContactSearchFilter filter : webContactList)
        {
            builder.addChild("f");
            builder.addAttribute("filter_field", filter.getSearchFilterField());
            builder.addAttribute("filter_type", filter.getSearchFilterType());
            List<String> values = filter.getSearchFilterValueList();
            if(values != null && values.size() > 0)
            {
                for(int i = 0; i < values.size(); i++)
                {
                    builder.addChild("value");
                    builder.addText(values.get(i));
                    builder.closeElements("value", true);
                }
            }
            builder.closeElements("f", true);
        }
        builder.closeAll();
        return builder.toString();
    }

    /**
     * For one entry this builds an orderby element with cn=1 and one orderby_info element carrying
     * orderby_field and order attributes.
     */
    private String buildOrderByXML(List<WebContactSearchOrderInfo> webOrderList)
    {
        WebXMLBuilder builder = new WebXMLBuilder();
        builder.addChild("orderby");
        builder.addAttribute("cn", webOrderList.size());
        for(WebContactSearchOrderInfo orderByInfo : webOrderList)
        {
            builder.addChild("orderby_info");
            builder.addAttribute("orderby_field", orderByInfo.getOrderByField());
            builder.addAttribute("order", orderByInfo.getOrderType());
            builder.closeElement();
        }
        builder.closeAll();
        return builder.toString();
    }

    public WebContactSearchFilter getNewContactSearchFilter()
    {
        return new WebContactSearchFilterImpl();
    }

    public WebContactSearchOrderInfo getNewContactSearchOrderInfo()
    {
        return new WebContactSearchOrderInfoImpl();
    }

    /**
     * contactIDs must be non-null, and an empty list returns early. The session-use argument is
     * always false, unlike in the filter overload.
     */
    @Override
    public void deleteContacts(List<String> contactIDs) throws WebObjectsException
    {
        if(contactIDs.isEmpty())
            return;
        try
        {
            String deleteFilterXML = buildDeleteContactsXMLBasedOnID(contactIDs);
            IDSSXMLSubscriptionServer id = (IDSSXMLSubscriptionServer)WebUtils.getSubscriptionServer();
            id.RemoveContacts(factory.getIServerSession().getSessionID(), deleteFilterXML, false);
        }
        catch (MSTRWebAPIException e)
        {           
            throw new WebObjectsException(e);
        }        
    }
}
