package com.ralrerix.web.objects.admin.users;

import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionContacts;
import com.ralrerix.web.objects.WebSubscriptionsFilter;

/**
 * Interface which represents a user
 * */
public interface WebUser extends WebUserEntity {

	/**
	 * Get user enabled
	 * @return <code>true</code> if this user is enabled, otherwise <code>false</code>
	 * */
	public boolean isEnabled();
	
	/**
	 * Set user enabled
	 * @param enabled <code>true</code> if this user is enabled, otherwise <code>false</code>
	 * */
	public void setEnabled(boolean enabled);

	/**
	 * Returns the login info for the relational database. Its fields and when it can be null are
	 * set by the implementation, not by this interface.
	 */
	public WebRDBMSLoginInfo getRDBMSLoginInfo();
	
	/**
	 * Get login name of this user
	 * @return the login name of this user
	 * */
    public String getLoginName();
    
    /**
     * Sets the login name of this user
     * */
    public void setLoginName(String loginName);
    
    /**
     * Get NT login info of this user
     * @return the NT login info of this user
     * */
    public WebNTLoginInfo getNTLoginInfo();
    
    /**
     * Get info about standard login mode
     * @return the info about standard login
     * */
    public WebStandardLoginInfo getStandardLoginInfo();
    
    /**
     * Get contacts of this user
     * @return the {@link WebSubscriptionContacts}s of this user
     * */
    public WebSubscriptionContacts getContacts() throws WebObjectsException;

    /**
     * Get {@link WebSubscriptionUserAddresses}es of this user
     * @return a collection of user addresses of this user
     * */
    public WebSubscriptionUserAddresses getAddresses() throws WebObjectsException;

    /**
     * Get the collection of subscriptions of this user
     * @param type the subscription type
     */
    public SimpleList getSubscriptions(int type) throws WebObjectsException;
    
    /**
     * Get the collection of subscriptions of this user in specified window
     * @param type the subscription type
     * @param offset the offset of entries
     * @param count the total number of entries
     * */
    public SimpleList getSubscriptions(int type, int offset, int count) throws WebObjectsException;
    
    /**
     * Get the collection of subscriptions filtered with specified filter in specified window
     * @param filter the filter to filter results with
     * @param offset the offset of entries
     * @param count the total number of entries
     * */
    public SimpleList getSubscriptions(WebSubscriptionsFilter filter, int offset, int count) throws WebObjectsException;

    /**
     * Create personal folder for this user
     * */
    public void createProfile() throws WebObjectsException;
    
    /**
     * Delete the personal folder for this user
     * */
    public void deleteProfile() throws WebObjectsException;
    
    /**
     * Get personal folder for this user
     * @return the {@link WebFolder} that wraps the personal folder for this user
     * */
    public WebFolder getProfile() throws WebObjectsException;
}
