/*
 * Declares what a subscriptions source offers: fetching and creating subscription parts
 * (addresses, devices, triggers, locations, formats) by id, type, delivery mode or owner;
 * rebuilding them from saved state; listing and filtering subscriptions; and holding sort, block
 * and flag settings. In this document the user address list calls getAddressesByDeliveryMode with
 * a user, getNewObject, getObject and restoreObject with its address type, and isIServerNCSSource
 * to decide whether a new address is tied to its user. Several older listing methods are
 * deprecated beside forms keyed by delivery mode.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.ObjectIdTypeAndProjectId;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebUser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public interface WebSubscriptionsSource extends WebFeatures {

	/**
	 * Address name is 0 and every other sort field is a distinct single bit from 0x0002 to 0x0100,
	 * with 0x0001 unused; these are the values passed to setSortField.
	 */
	public int SORT_FIELD_ADDRESS_NAME = 0x0000;  // Address name.
	public int SORT_FIELD_ADDRESS_PHYSICAL_VALUE = 0x0002;  // Physical address. For example, an email address.
	public int SORT_FIELD_SCHEDULE_NAME = 0x0004;  // Schedule name.
	public int SORT_FIELD_DEVICE_NAME = 0x0008;  // Device name.
	public int SORT_FIELD_TARGET_NAME = 0x0010;  // Target name.
	public int SORT_FIELD_PERSONALIZATION = 0x0020;  // Personalization information.
	public int SORT_FIELD_OWNER_NAME = 0x0040;  // Subscription owner name.
	public int SORT_FIELD_RECIPIENT_NAME = 0x0080;  // Recipient name.
	public int SORT_FIELD_SUBSCRIPTION_NAME = 0x0100;  // Subscription name.

	/**
	 * This option specifies that subscriptions can be used for the destination
	 * addresses in the system.
	 */
    public int SUBSCRIPTION_SETUP_STATUS_ENABLED = 0x0001;

	/**
	 * This option specifies that subscriptions cannot be used for the
	 * destination addresses in the system.
	 */
	public int SUBSCRIPTION_SETUP_STATUS_DISABLED = 0x0002;

	/**
	 * This option specifies that Distribution Services is not installed on the
	 * system.
	 */
	public int SUBSCRIPTION_SETUP_STATUS_NOT_INSTALLED = 0x0003;

	/**
	 * This option specifies that the engine is not configured.
	 */
	public int SUBSCRIPTION_SETUP_STATUS_ENGINE_NOT_CONFIGURED = 0x0004;

	/**
	 * This option specifies that no project is configured.
	 */
	public int SUBSCRIPTION_SETUP_STATUS_PROJECT_NOT_CONFIGURED = 0x0005;
    void removeSubscription(String subscriptionID)
      throws WebObjectsException;

    /**
     * The user address list loads through getAddressesByDeliveryMode rather than these deprecated
     * forms.
     */
    @Deprecated
    SimpleList getAddresses()
      throws WebObjectsException;

    @Deprecated
    SimpleList getAddresses(int deliveryMode)
      throws WebObjectsException;

    WebSubscriptionContentFormat restoreFormatFromState(String stateIn)
      throws WebObjectsException;

    SimpleList getDevices()
      throws WebObjectsException;

    SimpleList getDevices(int typeMask)
      throws WebObjectsException;

    @Deprecated
    SimpleList getTriggers(int typeMask)
      throws WebObjectsException;

    SimpleList getSubscriptions()
      throws WebObjectsException;

    SimpleList getSubscriptions(WebObjectInfo direct)
      throws WebObjectsException;

    /**
     * The user address list passes the id read from XML state with its address type, and then
     * restores saved state onto the object returned.
     */
    WebSubscriptionComponent getObject(String id, int type)
      throws WebObjectsException;

    WebSubscriptionComponent getObject(String id, int type, boolean clear)
      throws WebObjectsException;

    /**
     * The user address list casts what this returns for its address type to the address class and
     * sets its delivery mode.
     */
    WebSubscriptionComponent getNewObject(int type)
      throws WebObjectsException;

    WebSubscriptionComponent getNewObject(int type, boolean clear)
      throws WebObjectsException;

    /**
     * The user address list passes each flat-state token here; when this throws, that token is
     * skipped.
     */
    WebSubscriptionComponent restoreObject(String state, int type)
      throws WebObjectsException;

    WebSubscription restoreSubscriptionFromState(SAXSupport parser, String namespaceURI, String localName, String qName, Attributes atts)
      throws WebObjectsException;

    /**
     * setSortField and setSortAscending pair with getSortField and isSortAscending below.
     */
    void setSortField(int sortField);

    void setSortAscending(boolean sortAscending);

    int getSortField();

    boolean isSortAscending();

    WebSubscription getCopy(WebSubscription s)
      throws WebObjectsException;

    /**
     * The SUBSCRIPTION_SETUP_STATUS_ constants above are consecutive values 1 to 5, not bits, so
     * they are compared for equality rather than masked.
     */
    int getSubscriptionSetupStatus();

    SimpleList getSubscriptions(WebObjectInfo direct, int filterFlags)
        throws WebObjectsException;

    /**
     * getNewSubscriptionsFilter, declared below, returns the WebSubscriptionsFilter type this
     * overload takes.
     */
    SimpleList getSubscriptions(WebObjectInfo direct, WebSubscriptionsFilter filter)
        throws WebObjectsException;

    SimpleList getSubscriptionsByDeliveryMode(int deliveryMode)
        throws WebObjectsException;

    @Deprecated
    SimpleList getLocations(int deliveryMode, int type)
        throws WebObjectsException;

    @Deprecated
    SimpleList getLocations(int deliveryMode)
        throws WebObjectsException;
    
    SimpleList getLocationsByDeliveryMode(int deliveryMode)
            throws WebObjectsException;

    @Deprecated
    SimpleList getAddresses(int addrClassMask, int filterFlags)
        throws WebObjectsException;

    SimpleList getAddressesByDeliveryMode(int deliveryMode) throws WebObjectsException;

    /**
     * The user address list calls this with its full delivery-mode mask, and only for a user that
     * is not new.
     */
    SimpleList getAddressesByDeliveryMode(int deliveryMode, WebUser user) throws WebObjectsException;

    SimpleList getDevices(int typeMask, int filterFlags)
      throws WebObjectsException;

    SimpleList getDevicesByDeliveryMode(int deliveryMode)
      throws WebObjectsException;

    void refreshDeviceCache() throws WebObjectsException;

    @Deprecated
    SimpleList getTriggers(int typeMask, int filterFlags)
      throws WebObjectsException;

    SimpleList getTriggers(String ownerID, int ownerType, int typeMask, String searchPattern)
      throws WebObjectsException;

    WebFolder getTriggers()
      throws WebObjectsException;

    SimpleList getSubscriptionTriggers(String ownerID, int ownerType, String searchPattern)
      throws WebObjectsException;

    SimpleList getSubscriptionTriggers(List<ObjectIdTypeAndProjectId> ids)
      throws WebObjectsException;

    WebFolder getTriggersWithDetail(String ownerID, int ownerType, String searchPattern)
      throws WebObjectsException;

    void removeTriggerCache()
      throws WebObjectsException;

    SimpleList getSubscriptionTriggersWithDetail(String ownerID, int ownerType, String searchPattern)
      throws WebObjectsException;

    /**
     * Takes a start and an end, each given as minute, hour, day of month, month and year; the
     * forms below take a start hour only, plus a start day for the weekly and monthly patterns.
     */
    WebSubscriptionTrigger getTriggerByTimePattern(int startMin, int startHour, int startDayOfMonth, int startMonth, int startYear, int endMin, int endHour, int endDayOfMonth, int endMonth, int endYear)
      throws WebObjectsException;

    WebSubscriptionTrigger getTriggerByTimePatternDaily(int startHour)
      throws WebObjectsException;

    WebSubscriptionTrigger getTriggerByTimePatternWeekday(int startHour)
      throws WebObjectsException;

    WebSubscriptionTrigger getTriggerByTimePatternWeekly(int startDay, int startHour)
      throws WebObjectsException;

    WebSubscriptionTrigger getTriggerByTimePatternMonthly(int startDay, int startHour)
      throws WebObjectsException;

    WebFolder getTriggers(String ownerID, int ownerType, String searchPattern)
      throws WebObjectsException;

    SimpleList getAvailableFormats(int deliveryMode, int objectType)
      throws WebObjectsException;

    @Deprecated
    SimpleList getAvailableFormats(WebResultSetInstance resultSet, int deliveryMode, int objectType)
      throws WebObjectsException;

    WebSubscriptionLocation getLocation(String locID, int locMode, int format)
      throws WebObjectsException;

    WebSubscriptionDevice getDevice(String devID)
      throws WebObjectsException;

    SimpleList getNotificationAddresses(int objectType, int typeMask)
      throws WebObjectsException;

    SimpleList getNotificationDevices(int objectType, int typeMask)
      throws WebObjectsException;

    void init(String svcMgrID);

    /**
     * The user address list checks this before calling setUser on a new address.
     */
    boolean isIServerNCSSource();

    /**
     * setBlockBegin and setBlockCount pair with getBlockBegin and getBlockCount below.
     */
    void setBlockBegin(int blockBegin);

    void setBlockCount(int blockCount);

    int getBlockBegin();

    int getBlockCount();

    boolean checkNCSCSConfigured()
      throws WebObjectsException;

    WebProjectSettings getProjectSettings(int deliveryMode, int objectFormatID)
      throws WebObjectsException;

    int getSubscriptionCount(WebObjectInfo direct, int filterFlags)
      throws WebObjectsException;
    
    WebSubscriptionsFilter getNewSubscriptionsFilter();
    
    WebSubscriptionRecipientList getNewRecipientList(int mode) throws WebObjectsException;
    
    void addRecipientsToSubscription(WebSubscriptionRecipientList list, String subscriptionID) throws WebObjectsException;

    /**
     * getFlags and setFlags form a get and set pair for one int value.
     */
    int getFlags();
    void setFlags(int flags);
    boolean hasAnySubscription();
    boolean isUserAllowedToSubscribe(String targetSubTypeIdentifier, int ownerType, String ownerID, String ownerProjectID ) throws WebObjectsException;
    /**
     * Differs from the one-argument form by also taking a user id as a string.
     */
    public SimpleList getSubscriptionsByDeliveryMode(int deliveryMode, String userID) throws WebObjectsException;

    WebScheduledMaintenances getScheduledMaintenances() throws WebObjectsException;
    
    /**
     * Takes the parameter list as a concrete ArrayList rather than a List.
     */
    WebScheduledMaintenance createScheduledMaintenance(WebScheduleTrigger trigger, WebProject project, int objectID, ArrayList<ScheduledMaintenanceParameter> parameterList) throws WebObjectsException;
}
