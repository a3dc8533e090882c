package com.ralrerix.web.objects;

/**
 * Interface for managing WebSubscriptionDevice objects.
 * 
 * 
 */
public interface WebSubscriptionDevice extends WebSubscriptionComponent {
  

    /**
     * Gets the subtype of the device.
     * 
     */
    public int getSubtype();
    
    /**
     * Gets the delivery mode properties of the device.
     * @return The delivery mode properties of the device.
     */
    @Deprecated
    public WebSubscriptionDeliveryModeProperties getDeliveryModeProperties();

    /**
     * Returns the delivery mode id of the device, undocumented here; the property classes return
     * 1, 2, 4 and 8192.
     */
    public int getDeliveryMode();

    /**
     * This indicates if the FRAME MHT trans prop was set.
     * @return Will return True if the FRAME property for the MHT trans prop was set to something other 
     * than "no" Will return False if the FRAME property for the MHT trans prop was set to "no" or was not 
     * set.
     */
    public boolean htmlSwf();
}
