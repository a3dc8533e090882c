/*
 * Pages through subscription contacts, keeping a 1-based block start, a block size and a search
 * pattern. getAvailableContacts pushes these settings, together with fixed delivery-mode,
 * enablement, type and security filters, into the active session's contacts source and then
 * fetches the contacts. doFlatState persists the three paging and search values so they survive
 * between requests. resetBlockBeginCount returns to the first block at the default size.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebContactsSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebSubscriptionContacts;

class ContactsBrowserBeanImpl extends AbstractPersistableAppComponent implements ContactsBrowserBean{

    /**
     * 1-based, whereas the contacts source expects a 0-based offset, so the value is shifted when
     * it is passed on.
     */
    private int blockBegin = 1;
    /**
     * MAX_CONTACTS is a compile-time constant, so this initializer already sees 15 even though the
     * constant is declared below.
     */
    protected int blockCount = MAX_CONTACTS;
    private String searchPattern = "";
    
    //Final data members
    private static final int MAX_CONTACTS = 15;
    /**
     * Passed unchanged to the contacts source on every fetch.
     */
    protected int deliveryMode = 28671;
    public ContactsBrowserBeanImpl(){
    }
    
    protected void resetBlockBeginCount(){
        this.setBlockBegin(1);
        this.setBlockCount(MAX_CONTACTS);
    }
    
    protected WebEventHandler newDefaultEventHandler() {
        return new ContactsBrowserEventHandlerImpl();
    }

 
    public WebSubscriptionContacts getAvailableContacts() {
        WebContactsSource contactsSource = getContactsSource();
        try {
            contactsSource.setDeliveryMode(deliveryMode);
            // Example: with blockBegin 16 and blockCount 15, the source is asked for 15 contacts
            // starting at offset 15, which is the second block.
            contactsSource.setBlockBegin(blockBegin - 1);
            contactsSource.setBlockCount(blockCount);
            contactsSource.setSearchFilter(searchPattern);
            contactsSource.setEnabledContactsFlag(getEnabledContactsFlag());
            contactsSource.setContactTypesFilter(getContactsTypeFilter());
            contactsSource.setSecurityEnabledOnly(showSecurityEnabledContactsOnly());
            
            this.getParent().getTargetBean();
            
            // Only the fetch declares WebObjectsException, and the catch below turns that failure
            // into a null result.
            return getAssociatedContacts();
            
        } catch (WebObjectsException exc) {
            //On failure, send back a null object.
        }
        
        // Reached only after a WebObjectsException, so callers must handle a null result.
        return null;
    }

    public WebSubscriptionContacts getAssociatedContacts() throws WebObjectsException{
        // Reads from the contacts source directly and applies none of this bean's paging or filter
        // settings itself.
        return getContactsSource().getContacts();
    }
 
    /**
     * Protected hooks such as this one and the two below supply fixed filter values, and
     * subclasses can override them to change what getAvailableContacts requests.
     */
    protected int getContactsTypeFilter() {
        return 63;
    }

    protected int getEnabledContactsFlag() {
        return 1;
    }

    protected boolean showSecurityEnabledContactsOnly() {
        return true;
    }

    protected WebContactsSource getContactsSource() {
        // Resolves the source through the active session on each call, and the cast fails with
        // ClassCastException if that session is not a WebSessionInfo.
        return ((WebSessionInfo)getAppContext().getAppSessionManager().getActiveSession())
                .getFactory().getObjectSource().getUserServicesSource().getContactsSource();
    }

    protected void doFlatState(FlatStateSerializer pSerializer, int pOptions, FlatStateTokenizer pTokenizer) {
        super.doFlatState(pSerializer, pOptions, pTokenizer);
        if(pSerializer != null)
        {
            // On serialize, add to the serializer the read-write attribute values
            // that we want to persist in this object's flat state.
            pSerializer.addInt(this.blockBegin);
            pSerializer.addInt(this.blockCount);
            pSerializer.addStr(this.searchPattern);
        }
        else
        {
            // On de-serialize, get values from the de-serializer in the same
            // order that they were put in on serialize.  
            this.setBlockBegin(pTokenizer.nextInt());
            this.setBlockCount(pTokenizer.nextInt());
            this.setSearchPattern(pTokenizer.nextStr());            
        }        
    }

    /**
     * No range check, so any value from events or restored state is stored as is.
     */
    public void setBlockBegin(int blockBegin) {
        this.blockBegin = blockBegin;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public void setSearchPattern(String searchPattern) {
        this.searchPattern = searchPattern;
    }
    public String getSearchString() {
        return searchPattern;
    }
    public int getBlockBegin() {
        return blockBegin;
    }
    public int getBlockCount() {
        return blockCount;
    }
}
