package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestPersistable;
import com.ralrerix.web.objects.WebSubscriptionContacts;

/**
 * Browses subscription contacts in blocks, filtered by a search pattern; selections and contacts
 * are joined by the separators below.
 */
public interface ContactsBrowserBean extends AppComponent, RequestPersistable{
	public static final String SELECTIONS_SEPARATOR = "!";
	public static final String CONTACT_SEPARATOR = "|~";
	/**
	 * Regex form of the contact separator, escaping the pipe for use with split.
	 */
	public static final String CONTACT_SEPARATOR_REGEXP = "\\|~";
    /**
     * Returns the list of available contacts from which to choose.
     * Can be overridden to change the default behavior.
     * @return the available contacts
     */
    public abstract WebSubscriptionContacts getAvailableContacts();
    
    public String getSearchString();
    
    public int getBlockBegin();
    
    public int getBlockCount();
    
    public void setBlockBegin(int blockBegin) ;
    
    public void setBlockCount(int blockCount);
    
    public void setSearchPattern(String searchPattern);
}
