package com.ralrerix.web.objects.admin.users;

import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionContacts;
import com.ralrerix.web.objects.WebSubscriptionsFilter;

/**
 * 
 * WebUser is an interface to provide support for administrative tasks on objects of type User.
 * <p>
 * User objects can have security roles assigned to them. They can also have user groups (User-type
 * objects) as their parents, and can inherit security roles from them.
 * </p>
 * <p>
 * If this is created and used in an application server, we cannot guarantee this object still
 * reflects the reality of its source object. So refresh the object by
 * {@link com.ralrerix.web.objects.WebUserObjectInfo#refresh()} before doing any modifications. Or if this
 * object is got from a WebUserGroup object, doing refresh for that WebUserGroup object will
 * automatically refresh all the user data for you.
 * </p>
 * 
 * 
 * 
 */
public interface WebUser extends WebUserEntity {
    /**
     * Returns true if the user is enabled.
     */
    public boolean isEnabled();

    /**
     * Enables/disables the user based on value of the given parameter. Once user has been enabled,
     * he is able to login to the Intelligence Server and use its services.
     * <p>
     * <b>Note:</b>
     * <ul>
     * <li>You are allowed to disable the administrator user, but the adminstrator could not login
     * after disabling him/her</li>
     * 
     * <li>This will lock other instances of this object to ensure thread safety.</li>
     * </ul>
     * </p>
     * 
     * @param enabled
     *            The user is enable or not. <code>True</code> means the user is enabled.
     *            <code>False</code> means the user is disabled.
     */
    public void setEnabled(boolean enabled);

    /**
     * Returns the RDBMS login information for this user.
     *
     * @see WebRDBMSLoginInfo
     */
    public WebRDBMSLoginInfo getRDBMSLoginInfo();

    /**
     * Returns the standard login name for this user.
     * <p>
     * <b>Note:</b>
     * <ul>
     * <li>The standard login is one of the User authentication modes. If a user is not set to use
     * this authentication mode, a null value will be returned.</li>
     * 
     * <li>This only affects standard logins and will only modify the logins if it has already been
     * set by name. If a login has not been set by name, but has been set by ID or SID, it will not
     * convert and save the login by name on commit.</li>
     * 
     * <li>This will lock other instances of this object to ensure thread safety.</li>
     * </ul>
     * </p>
     *
     * @return WebUser standard login name.
     */
    public String getLoginName();

    /**
     * Sets the login name of this user. The name is used for standard authentication.
     * <p>
     * Following example sets a new login name for a user.
     * 
     * <pre>
     * // Assume the webFactory has been constructed already.
     * WebUser NewUser = (WebUser) webFactory.getAdminHelper().findObject;
     * &quot;new.user&quot;, EnumDSSXMLObjectTypes.DSSXMLTypeNTUser.getValue());
     * NewUser.setLoginName(&quot;NewUser&quot;);
     * NewUser.commit();
     * </pre>
     * 
     * </p>
     * <p>
     * <b>Note:</b>
     * <ul>
     * <li>This is for standard authentication mode. If a user is not set to use this authentication
     * mode, do not use this method.</li>
     * <li>Always call {@link com.ralrerix.web.objects.WebUserObjectInfo#commit()} to send the modification
     * to Intelligence Server.</li>
     * <li>This will lock other instances of this object to ensure thread safety.</li>
     * </ul>
     * </p>
     *
     * @param loginName
     *            Login Name of this user.
     */
    public void setLoginName(String loginName);

    /**
     * Returns the NT login name and password of this user, which is getting from Intelligence
     * Server authenticated by the Windows Server.
     *
     * @return WebNTLoginInfo for this user.
     * @see WebNTLoginInfo
     */
    public WebNTLoginInfo getNTLoginInfo();

    /**
     * Returns the standard login name and password of this user. It is the login information to
     * login the Intelligence Server.
     *
     * @return WebStandardLoginInfo for this user.
     * @see WebStandardLoginInfo
     */
    public WebStandardLoginInfo getStandardLoginInfo();

    /**
     * Gets contacts associated with this user or this device; if any.
     * <p>
     * </p>
     *
     * @return Returns a WebSubscriptionContacts object that properly initializes
     *         object.
     * @throws WebObjectsException
     * @see WebSubscriptionContacts
     */
    public WebSubscriptionContacts getContacts() throws WebObjectsException;

    /**
     * Returns a list of addresses assigned to this User.
     * <p>
     * <b>Notes:</b>
     * <ul>
     * <li>New list of addresses is fetched every call; changes to prior list will not be persisted.
     * <li>Elements of underlying list can be modified by calls to the list object; call
     * {@link com.ralrerix.web.objects.WebObjectInfo#commit} on those objects to store changes in the
     * repository.</li>
     * <li>Use {@link com.ralrerix.web.objects.WebObjectList#deleteAll} to delete all addresses</li>
     * <li>Every call to create a new address affects repository immediately.</li>
     * <li>This will lock other instances of this object to ensure thread safety.</li>
     * </ul>
     * </p>
     *
     * @return List of addresses assigned to this user :
     *         <ul>
     *         <li> <code>null</code> if the list is obtained from WebUser.createNew</li>
     *         <li>WebSubscriptionUserAddresses object that properly initializes <code>forObjectID</code>.
     *         </ul>
     * @throws WebObjectsException
     * @see WebSubscriptionUserAddresses
     */
    public WebSubscriptionUserAddresses getAddresses() throws WebObjectsException;

    /**
     * Returns all the subscriptions created by the current user, sorted by the specified index to
     * make sure subscriptions are sorted by this index; and gives back the filtered object list
     * based on the specified subscription type and other filtering parameters if specified.
     * <p>
     * An empty list will be returned if <b>aType</b> is outside of specified range, if the folder
     * does not exist or has been removed.
     * <p>
     * If a valid object is returned one should call
     * {@link com.ralrerix.web.objects.WebObjectList#getObject(int)} passing the index as a
     * parameter to get the individual {@link WebSubscriptionObjectInfo} object.
     * <p>
     * <b>Note:</b>
     * <ul>
     * <li><b>aType</b> determines whether to retrieve only immediate or scheduled subscriptions.
     * </ul>
     * </p>
     *
     * @param type
     *            The subscription type to filter the searching with. (1:Schedule
     *            based Subscriptions, 0: Event based subscriptions, -1: both type)
     *
     * @return A list of all the immediate subscriptions for the current user without specified
     *         sort index.
     *
     *         If a valid object is returned one should call
     *         {@link com.ralrerix.web.objects.WebObjectList#getObject(int)} passing the index as a
     *         parameter to get the individual {@link WebSubscriptionObjectInfo} object.
     *
     * @throws WebObjectsException
     */
    public SimpleList getSubscriptions(int type) throws WebObjectsException;

    /**
     * Returns the subscription objects based on above parameters.
     * <p>
     * <b>See:</b> {@link WebUser#getSubscriptions} . This method requires a list offset and size. It
     * is used when the object list is larger than the maximum number that can be returned per
     * XML-API call.
     * </p>
     */
    public SimpleList getSubscriptions(int type, int listOffset, int listSize) throws WebObjectsException;

    /**
     * Returns the subscription objects based on the SubscriptionFilter parameters.
     * <p>
     * <b>Note</b>
     * <ul>
     * <li>The SubscriptionFilter is used to filter subscriptions, such as type, name, id, etc. This
     * method can also be used to fetch snapshot subscriptions (null value for type, project, device
     * and start) the SubscriptionFilter constructor with only the aUserID set.
     *
     * <li>This method requires a list offset and size. It is used when the object list is larger
     * than the maximum number that can be returned per XML-API call.
     * 
     * </ul>
     * </p>
     */
    public SimpleList getSubscriptions(WebSubscriptionsFilter subFilter, int listOffset, int listSize)
            throws WebObjectsException;

    /**
     * Creates the profile object, which is a place to put the personal object of the specified
     * user.
     * <p>
     * <b>Note:</b>
     * <ul>
     * <li>By design of the Intelligence Server, every user should have only one personal folder.
     * Once the folder is found, this method returns without doing anything.</li>
     * 
     * <li>This will lock other instances of this object to ensure thread safety.</li>
     * </ul>
     * </p>
     *
     * @throws WebObjectsException
     */
    public void createProfile() throws WebObjectsException;

    /**
     * Deletes the personal folder of the user and all of the contents within the folder will be
     * deleted.
     * <p>
     * <b>Note:</b>
     * <ul>
     * <li>If neither profile folder nor profile object is existing, this method will silently
     * return without doing anything.</li>
     * 
     * <li>This will lock other instances of this object to ensure thread safety.</li>
     * </ul>
     * </p>
     *
     * @throws WebObjectsException
     */
    public void deleteProfile() throws WebObjectsException;

    /**
     * Returns the profile object, which is a place to put the personal object of the specified
     * user.
     * <p>
     * This will find the personal folder of the user. If there is no such kind of folder in the
     * metadata, then nothing is returned.
     * </p>
     *
     * @return Profile object of this user. If there is no such kind of folder in the metadata, then
     *         nothing is returned.
     *
     * @throws WebObjectsException
     */
    public WebFolder getProfile() throws WebObjectsException;

    /**
     * Sets the new user ID, which is just the ID field in the user.
     * <p>
     * This cannot be set until the user is committed.
     * </p>
     *
     * @param ObjectId
     *            The new ID of this user.
     */
    public void setNewObjectID(String ObjectId);

    /**
     * Returns the first default email address of the user. If user has multiple addresses and
     * default is not set then first email address in the list is chosen.
     * <p>
     * This will be a user wide address if and when it overloads this address.
     * </p>
     * <p>
     * <b>Note</b>
     * <ul>
     * <li>An value compatible with the email RFC 822 standard, but not checked, is returned as the
     * default email is got.</li>
     * 
     * <li>This will lock other instances of this object to ensure thread safety.</li>
     * </ul>
     * </p>
     *
     * @return This user's first default email address. If an email address is not found it returns
     *         null.
     */
    public String getDefaultEmailAddress() throws WebObjectsException;

    /**
     * Returns the eddress of the user using the visibility flag for the personal address. If flag
     * is set to true then first public personal address is retrieved, if none present then first
     * personal address is returned. If flag is set to false then first personal address in list is
     * returned.
     *
     * @param mustBePublic
     *            based on the visibility state of address; if null is passed as flag then defaut is
     *            shared-flag is set in overloaded call to this method.
     *
     * @see getDefaultEmailAddress()
     */
    public String getDefaultEmailAddress(boolean mustBePublic) throws WebObjectsException;

    /**
     * Returns a default timezone Web Object.
     * <p>
     * This represents the user timezone Web Object, which is will be used if user has not specified
     * a timezone for the address and subscription. If no timezone is specified the <b>null</b>
     * value will be returned.
     * </p>
     *
     * @return The webobject of default timezone that is defined against this user. It is null if
     *         there is no default timezne.
     *
     * @see WebObjectInfo
     */
    public WebObjectInfo getDefaultTimezone();

    /**
     * Sets Default timezone for this user,such timezone will be used in user's subscription any
     * time.
     * <p>
     * The default timezone must be added to the user using this method in order for a timezone to
     * be retrieved with getDefaultTimezone() method.
     * </p>
     * <p>
     * <b>Note</b>
     * <ul>
     * <li>commit() should be called in order for the setting to take effect.</li>
     * <li>This will lock other instances of this object to ensure thread safety.</li>
     * </ul>
     * </p>
     *
     * @param timezone
     *            This must be an WebObjectInfo for a default timezone
     *
     * @see WebObjectInfo
     * @see WebUser#getDefaultTimezone()
     */
    public void setDefaultTimezone(WebObjectInfo timezone);

    /**
     * Sets default timezone by id for this User
     * <p>
     * This will connect to Intelligence server and acquire list of available timezones at
     * Intelligence Server. If valid timezone ID is passed then default timezone is set for this
     * User.
     * </p>
     *
     * @param timezoneID
     *            This takes an ID that identifies valid timezone object at Intelligence server.
     * @throws WebObjectsException
     *             This is thrown when invalid timezone ID is specified.
     *
     * @see WebUser#setDefaultTimezone(WebObjectInfo)
     */
    public void setDefaultTimezoneId(String timezoneID) throws WebObjectsException;

    /**
     * This removes the default timezone for the user.
     * <p>
     * This is valid object after removeDefaultTimezone() is done.
     * </p>
     * <p>
     * This will lock other instances of this object to ensure thread safety.
     * </p>
     */
    public void removeDefaultTimezone();

    /**
     * Returns false when a valid, existing timezone ID is not passed as a param; otherwise, returns
     * true.
     * <p>
     * This carries out an actual check at Intelligence Server to verify if timezone exists; a null
     * param is possible in this case.
     * </p>
     *
     * @param timezoneID
     *            takes a string ID that represents a timezone ID as a parameter.
     *
     * @throws WebObjectsException
     */
    public void validateDefaultTimezone(String timezoneID) throws WebObjectsException;

}
