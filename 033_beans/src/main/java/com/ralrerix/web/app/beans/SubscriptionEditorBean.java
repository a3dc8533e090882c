package com.ralrerix.web.app.beans;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebScheduleTrigger;

/**
 * Exposes the state of a subscription editor: type, schedule and event triggers, addresses,
 * formats, devices, notification settings and expand options.
 */
public interface SubscriptionEditorBean extends ViewBeanParserBean, ReportFrameElement {

    /**
     * Values passed to setSubscriptionType and returned by getSubscriptionType. Each type has its
     * own value from 1 to 9.
     */
    public final static int SUBSCRIPTION_DEFAULT = 1;
    public final static int SUBSCRIPTION_NARROWCAST = 2;
    public final static int SUBSCRIPTION_SEND_NOW = 3;
    public final static int SUBSCRIPTION_NARROWCAST_FILE = 4;
    public final static int SUBSCRIPTION_NARROWCAST_PRINT = 5;
    public final static int SUBSCRIPTION_MOBILE = 6;
    public final static int SUBSCRIPTION_PERSONAL_VIEW = 7;
    public final static int SUBSCRIPTION_NARROWCAST_FTP = 8;
    public final static int SUBSCRIPTION_NARROWCAST_CACHE = 9;


    /**
     * @return The current subscription type
     */
    public int getSubscriptionType();

    /**
     * Specifies the type of current subscription
     * <p>
     * SUBSCRIPTION_DEFAULT - General narrowcast or file-based deliveries <br>
     * SUBSCRIPTION_MOBILE - Mobile deliveries <br>
     * SUBSCRIPTION_PERSONAL_VIEW - Personal view deliveries
     */
    public void setSubscriptionType(int subscriptionType);

    /**
     * Gets the id of the target parent bean
     * 
     * @return The id of the object that exposed this bean (if any)
     */
    public String getTargetBeanParentID();

    /**
     * Gets a list of WebScheduleTriggers to be displayed as the trigger drop-down.
     * 
     * @return A list of triggers
     */
    public SimpleListObj getTriggers();

    /**
     * Reports whether the editor offers a custom message.
     */
    public boolean getIsCustomMessageAvailable();

    /**
     * Returns the set of addresses that have attached to the subscription.
     * 
     * @return SimpleList of WebSubscriptionLocations
     */
    public SimpleList getAddresses();

    /**
     * Returns the set of image formats that can be delivered in the current subscription type.
     * 
     * @return list of WebCartElement
     */
    public SimpleList getAvailableFormats();

    /**
     * Returns the set of locations that can be attached to a file-based subscription.
     * 
     * @return List of WebSubscriptionLocations
     */
    public SimpleList getAvailableLocations();

    /**
     * Returns the set of devices that can be attached to a subscription.
     * 
     * @return List of WebSubscriptionDevices
     */
    public SimpleList getDevices();

    /**
     * Returns a list of event triggers.
     * 
     * @return List of WebEventTrigger objects
     */
    public SimpleList getSubscriptionTriggers();

    /**
     * Gets the message subject as a String
     */
    public String getSubject();

    /**
     * Returns the number of subscriptions as an int.
     */
    public int getSubscriptionsCount();

    /**
     * Returns a list of WebScheduleTriggers that are available for the subscription
     * 
     * @return List of WebScheduleTriggers
     */
    public SimpleListObj getScheduleTriggers();

    /**
     * Gets the object view type that the subscription delivers.
     * 
     * @return The object view type
     */
    public int getSubscriptionObjectViewType();

    /**
     * Paired with setIsOverwriteNeeded, which sets the value this returns.
     */
    public boolean isOverwriteNeeded();

    public void setIsOverwriteNeeded(boolean isNeeded);

    /**
     * Gets the schedule trigger id
     * 
     * @return String containing the id of the trigger
     */
    public String getTriggerId();

    /**
     * Sets the current subscription's trigger
     * 
     * @param id The id of the trigger
     */
    public void setTriggerId(String id);

    /**
     * Paired with setReuseMsg, which sets the value this returns.
     */
    public String reuseMsg();

    public void setReuseMsg(String reuseMsg);

    public WebScheduleTrigger getScheduleTrigger();

    /**
     * Paired with setApplyEventId, which sets the event id this returns.
     */
    public int getApplyEventId();

    public void setApplyEventId(int eid);

    /**
     * If true then this editor has different values than the parent editor
     */
    public boolean isSaveNeeded();

    /**
     * Gets the current error message associated with this bean.
     * 
     * @return The error message, or null if none is assigned.
     */
    public String getErrorMessage();


    /**
     * Takes the message as a string named displayXML and returns it through getEditorMessage.
     */
    public void setEditorMessage(String displayXML);

    public String getEditorMessage();

    /**
     * Retrieves the set of addresses to which email delivery notifications are sent.
     * 
     * @return List of WebEmailSubscriptionAddresses
     */
    public SimpleList getNotificationAddresses();

    /**
     * Returns the devices as a SimpleList.
     */
    public SimpleList getNotificationDevices();

    /**
     * delivery notification setting
     */
    public boolean getUseDeliveryNotification();

    public boolean getIsDeliveryNotificationAvailable();

    /**
     * Each of these three expand checks takes another editor as its argument.
     */
    public boolean getIsExpandPageByAvailable(SubscriptionEditorBean reportSubEditor);

    public int getExpandPageBy(SubscriptionEditorBean reportSubEditor);

    public int getExpandUseSeparateSheets(SubscriptionEditorBean reportSubEditor);

    /**
     * @return The name of the resulting file
     */
    public String getFileName();


    /**
     * @return true if this is a mobile subscription
     */
    public boolean isMobile();

    /**
     * Sets whether this is a mobile subscription.
     * 
     * @param isMobile
     */
    public void setMobile(boolean isMobile);

    /**
     * Paired with setHasDuplicate, which sets the flag this returns.
     */
    public boolean hasDuplicate();

    public void setHasDuplicate(boolean hasDuplicate);

    /**
     * Paired with setMobileDuplicate and getMobileDuplicate, which set and return the duplicate
     * schedule.
     */
    public boolean hasMobileDuplicate();

    public void setMobileDuplicate(WebSchedule duplicateSchedule);

    public WebSchedule getMobileDuplicate();

    public SubscriptionBean getSubscriptionBean();

    /**
     * Gets expand layouts settings
     * 
     * @return true if the expand layout option is enabled, false otherwise
     */
    public boolean getExpandLayouts();
    
    /**
     * @return true if the object cannot be scheduled
     */
    public boolean isNonSchedulable();

    /**
     * Tests if expand layouts should be shown in GUI
     * 
     * @return true if expand layouts should be shown in GUI
     */
    public boolean isExpandLayoutsAvailable();
    
    /**
     * Gets if a user is allowed to subscribe to the object or not
     */
    public boolean isUserAllowedToSubscribe();
    

    /**
     * Reports whether the page-by setting changed.
     */
    public boolean isPageByChanged();

}
