package com.ralrerix.web.beans;

import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionContent;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeProperties;
import com.ralrerix.web.objects.WebSubscriptionNotification;
import org.w3c.dom.Document;

public interface SubscriptionBean extends WebBean {

    public boolean isPersonalized () throws WebBeanException;

    /**
     * Overload the (superclass) setSessionInfo to initialize the _wss.
     * @param sessionInfo the session info of parent session		  
     * @see com.ralrerix.web.beans.AbstractSubscriptionImpl#setSessionInfo(com.ralrerix.web.objects.WebSessionInfo)
     */
    public void setSessionInfo(final WebSessionInfo sessionInfo) throws java.lang.IllegalArgumentException;

    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#setSubscriptionID(String, int)
     */
    public void setSubscriptionID (final String ID, int editMode) throws WebBeanException;

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#setSubscriptionID(String)
     */
    public void setSubscriptionID (final String subscriptionID) throws WebBeanException;

    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#getEditMode()
     */
    public int getEditMode ();

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#getSubscriptionID()
     */
    public String getSubscriptionID();

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#setTriggerID(String)
     */
    public void setTriggerID (final String triggerID);

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#getTriggerID()
     */
    public String getTriggerID();

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#setContent(String, int)
     */
    public void setContent(final String contentID, final int contentType) throws WebBeanException;

    public int getType();

    /** 
     * @see com.ralrerix.web.beans.XMLSerializable#getDocument()
     */
    public Document getDocument() throws WebBeanException;

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#getContent()
     */
    public WebSubscriptionContent getContent() throws WebBeanException;

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#getAddresses()
     */
    public SimpleList getAddresses ();

    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#getAddressValues()
     */
    public String getAddressValues();

    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#setAddressValues(String, String)
     */
    public void setAddressValues(final String values, final String deviceID);

    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#getAddressValuesDeviceID()
     */
    public String getAddressValuesDeviceID();

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#save()
     */
    public void save() throws WebBeanException;

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#delete()
     */
    public void delete() throws WebBeanException;

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#getAvailableAddresses()
     */
    public SimpleList getAvailableAddresses() throws WebBeanException;

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#getAvailableDevices()
     */
    public SimpleList getAvailableDevices() throws WebBeanException;

    /**
     * @return the devices of the mobile delivery mode (128) the user may use
     */
    public SimpleList getAvailableMobileDevices() throws WebBeanException;

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#getAvailableTriggers()
     */
    public SimpleList getAvailableTriggers() throws WebBeanException;

    /**
     * Returns whether the trigger of the subscription's content cannot be scheduled; false when
     * no content is set.
     */
    public boolean isTriggerNonSchedulable() throws WebBeanException;

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#getCustomMessage()
     */
    public String getCustomMessage();

    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#setCustomMessage(String)
     */
    public void setCustomMessage(final String customMessage);

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#setSendNow(boolean)
     */
    public void setSendNow(final boolean flag);

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBean#isSendNowSet()
     */
    public boolean isSendNowSet();

    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#cancel()
     */
    public void cancel();

    public int getViewMode();

    public void setViewMode(int viewMode);

    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#setDeliveryMode(int)
     */
    public void setDeliveryMode(int deliveryMode);

    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#getDeliveryMode()
     */
    public WebSubscriptionDeliveryModeProperties getDeliveryMode();

    /** 
     * @see com.ralrerix.web.beans.SubscriptionBeanImpl#getAvailableLocations()
     */
    public SimpleList getAvailableLocations() throws WebBeanException;

    public void setLocationKey(String locationKey);

    /**
     * When no key has been set, it is derived from the first address by searching the available
     * locations; lookup failures are rethrown unchecked, so this getter can throw.
     */
    public String getLocationKey();

    public WebSubscriptionNotification getNotification();

    /**
     * Sets the staleness of the subscription bean. Also releases the object bean if the bean
     * is stale.
     *
     * @param stale boolean
     */
    public void setStale(boolean stale);

    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#getTarget()
     */
    public ObjectBean getTarget() throws WebBeanException;

    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#reprompt()
     */
    public void reprompt() throws WebBeanException;

    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#getSubscription()
     */
    public WebSubscription getSubscription () throws WebBeanException;

    /**
     * {@inheritDoc}
     */
    public int getDefaultStateLevel();

    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#setContent(ObjectBean)
     */
    public void setContent(final ObjectBean content) throws com.ralrerix.web.beans.WebBeanException;

    public boolean isDiffContentForAlertSelected();

    public void setIsDiffContentForAlertSelected(boolean isDiffContentForAlertSelected);

    /**
     * @return the bean holding the prompts of the subscribed object
     */
    public PromptsBean getPromptsBean();
}
