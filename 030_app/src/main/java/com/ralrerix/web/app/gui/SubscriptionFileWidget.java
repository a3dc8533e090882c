package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.SimpleList;

/**
 * Subscription File Widget.
 */
@Deprecated
public interface SubscriptionFileWidget extends SubscriptionWidget
{
    /**
     * In bulk export the trigger list is rendered in bulk mode, the format choice is left out, and
     * the send-now trigger is preferred when no trigger is selected.
     */
    public void setIsBulkExport(boolean isBulkExport);

    /**
     * Renders the location drop-down. The last two strings are the id to preselect and the request
     * argument used as the select id.
     */
    public void  renderAvailableLocations(MarkupOutput output, SimpleList availableLocations, String LocationIdArg, String LocationArg);

    /**
     * The file widget passes, as the last flag, the delivery-notification setting in DHTML mode
     * and true otherwise.
     */
    public void renderNotificationAddressList(MarkupOutput output, SimpleList addresses, String addressId,
            String addressArg, String addressTypeArg, String newAddressValue, String newAddressArg, SimpleList devices, String deviceId, String deviceArg, boolean isDHTML);

    /**
     * Plain accessors for the delivery-notification values that renderElement reads when delivery
     * notification is available.
     */
    public void setNotificationDevices(SimpleList devices);
    public SimpleList getNotificationDevices();
    public void setNotificationAddresses(SimpleList addresses);
    public SimpleList getNotificationAddresses();
    public void setNotificationAddressId(String notificationAddressId);
    public String getNotificationAddressId();
    public void setNotificationNewAddressValue(String notificationNewAddressValue);
    public String getNotificationNewAddressValue();
    public void setNotificationDeviceId(String notificationDeviceId);
    public String getNotificationDeviceId();
    public void setNotificationAddressArg(String notificationAddressArg);
    public String getNotificationAddressArg();
    public void setNotificationAddressTypeArg(String notificationAddressTypeArg);
    public String getNotificationAddressTypeArg();
    public void setNotificationDeviceArg(String notificationDeviceArg);
    public String getNotificationDeviceArg();
    public void setNotificationNewAddressArg(String notificationNewAddressArg);
    public String getNotificationNewAddressArg();
    public void setUseDeliveryNotification(boolean useDeliveryNotification);
    public boolean getUseDeliveryNotification();
    public void setUseDeliveryNotificationArg(String useDeliveryNotificationArg);
    public String getUseDeliveryNotificationArg();
    public void setIsDeliveryNotificationAvailable(boolean isDeliveryNotificationAvailable);
    public boolean getIsDeliveryNotificationAvailable();
    

    /** 
     * Sets the bean displays the default filename for the subscribed report. 
     *  
     * @param result   filename 
     */ 
    public void setFileName( String result );
    /** 
     * Gets the bean displays the user-specified filename for the subscribed report. 
     *  
     * @return  The filename
     */ 
    public String getFileName();
    
    /** 
     * Sets the request argument passed to the bean that gets the custom filename from the user.. 
     *  
     * @param result   The key string identifying the filename custom macro 
     */     
    public void setFileNameArg( String result );
    /** 
     * Gets the request argument passed to the bean that gets the custom filename from the user.. 
     *  
     * @return  The key string identifying the filename custom macro 
     */      
    public String getFileNameArg();

}
