package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;

/**
 * Interface for delivery Mode Propperties.
 * 
 */
public abstract interface WebSubscriptionDeliveryModeProperties extends EnumWebSubscriptionDeliveryMode, Persistable {
    
    /**
     * Gets the ID of the delivery mode.
     * @return The ID of the delivery mode.
     */
    public abstract int getMode();
    
    /**
     * @exclude
     * Clones the properties
     * @return A copy of the properties.
     */
    public abstract Object clone();
    
    /**
     * Gets the Expiration date that corresponds to this document
     * @return The Expiration time
     */
    public String getExpiration();
     /**
     * Gets the Contact Security that corresponds to this document
     * @return The contact security
     */
    public String getContactSecurity();

    /**
     * Sets the Expiration date that corresponds to this document
     */
    public void setExpiration(String time);
    /**
     * Gets the ExpirationTime zone data that corresponds to this document
     * @return The Expiration time zone
     */
    public String getExpirationTimeZone();
    /**
     * Sets the ExpirationTime Zone data that corresponds to this document
     */
    public void setExpirationTimeZone(String time, String id);
    /**
     * Sets the execution flags.
     * @param iExecFlags - The execution flags. 
     */
    public void setExecutionFlags(int iExecFlags); 
    /**
     * Gets the execution flags.
     * @return The execution flags.
     */
    public int getExecutionFlags();
    /**
     * sets the security option for managing contact groups
     */
    public void setContactSecurity(String option);
}
