package com.ralrerix.web.objects;

import java.util.HashMap;

/**
 * This implementation of the WebSubscriptionDeliveryModeMobileProperties stores the properties in a hashlist to be sent back to iserver
 *
 */
public class WebIServerSubscriptionDeliveryModeMobilePropertiesImpl extends WebIServerSubscriptionDeliveryModePropertiesImpl implements WebSubscriptionDeliveryModeMobileProperties, Cloneable {

    //default value set to 2 for mobile client type
    private int mobileClientType = 2;  
  
    private String mobileAppDeviceId;

    private String mobileAppId;
      
   /**
    * Keys listed here are reported as delivery settings by isDeliverySettingsProperty; only the
    * keys matter, every value is null.
    */
   private final static HashMap mobileDelProps = new HashMap(12); 
    
    static
    {
        //properties specified in this hashmap are delivery settings properties
        
        mobileDelProps.put("DoNotCreateUpdateCaches", null);
        mobileDelProps.put("ReuseHL", null);
        mobileDelProps.put("ReRunHistoryList", null);
        mobileDelProps.put("ExecutionFlags", null);    
        mobileDelProps.put("expiration_date", null);
        mobileDelProps.put("expiration_timezone", null);
        
        //Message Title
        mobileDelProps.put("Subject", null);
        //contact_security
        mobileDelProps.put("ContactCollectionMode", null);
        
    }
    
    /**
     * Seeds defaults so the getters return set values: ReuseHL "1", DoNotCreateUpdateCaches "0",
     * ReRunHistoryList "0".
     */
    WebIServerSubscriptionDeliveryModeMobilePropertiesImpl()
    {
        setOverwriteOlderVersion(true);
        setDoNotCreateUpdateCaches(false);
        setReRunHL(false);
    }    
    
    /**
     * Membership test on the static key set; a key absent from mobileDelProps, such as "zip" or
     * "fileName", returns false.
     */
    boolean isDeliverySettingsProperty(String key)
    {
        return mobileDelProps.containsKey(key);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModeMobileProperties#setOverwriteOlderVersion(boolean)
     */
    public void setOverwriteOlderVersion(boolean overwrite)
    {
        setBooleanValue("ReuseHL", overwrite);
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModeMobileProperties#isOverwriteOlderVersion()
     */
    public boolean isOverwriteOlderVersion()
    {
        return getBooleanValue("ReuseHL");
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModeMobileProperties#setDoNotCreateUpdateCaches(boolean)
     */
    public void setDoNotCreateUpdateCaches(boolean set)
    {
        setBooleanValue("DoNotCreateUpdateCaches", set);
    }    
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModeMobileProperties#isDoNotCreateUpdateCaches()
     */
    public boolean isDoNotCreateUpdateCaches()
    {
        return getBooleanValue("DoNotCreateUpdateCaches");
    }

    /**
     * Sets the re-run history list property
     * @param reRunHL         if set to true, common history list will not be reused.
     */
    public void setReRunHL(boolean reRunHL)
    {
        setBooleanValue("ReRunHistoryList", reRunHL);
    }
    
    /**
     * Returns true if the re-run history list property is set
     * @return     true if common history list will not be used.
     *        false otherwise
     */
    public boolean isReRunHL()
    {
        return getBooleanValue("ReRunHistoryList");
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.Persistable#getMode()
     */
    public int getMode()
    {
        // Fixed mode code for mobile delivery; the print subclass returns 4.
        return 128;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebObjectInfoBase#clone()
     */
    public Object clone()
    {
        // Returns a fresh object with constructor defaults only; none of this instance's
        // properties, client type or app ids are carried over.
        Object o = new WebIServerSubscriptionDeliveryModeMobilePropertiesImpl();
        return o;
    }
    
    @Override
    public int getMobileClientType() {
      // Held in a field rather than in propsMap, so saveXMLState never writes it.
      return mobileClientType;
    }

    @Override
    public void setMobileClientType(int clientType) {
      mobileClientType = clientType;     
    }

    @Override
    public String getMessageTitle() {
      return getStringValue("Subject");
    }

    @Override
    public void setMessageTitle(String messageTitle) {
        setStringValue("Subject", messageTitle);
    }

    @Override
    public String getMobileAppDeviceId() {      
      // Held in a field rather than in propsMap, so it is not serialized with the other
      // properties.
      return mobileAppDeviceId;
    }

    @Override
    public void setMobileAppDeviceId(String mobileAppDeviceId) {
     this.mobileAppDeviceId = mobileAppDeviceId;
    }

    @Override
    public String getMobileAppId() {
      return mobileAppId;
    }

    public void setMobileAppId(String mobileAppId) {
      this.mobileAppId = mobileAppId;
    }    
}
