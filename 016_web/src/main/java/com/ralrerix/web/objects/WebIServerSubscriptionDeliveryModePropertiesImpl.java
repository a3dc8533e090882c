package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumCipher;

/**
 * This class stores properties for subscription delivery modes in a string HashList that makes it easy
 * to serialize them. Subclasses call getStringValue and getIntValue and
 * these properties are serialized automatically.
 *
 */

abstract class WebIServerSubscriptionDeliveryModePropertiesImpl extends AbstractPersistableWebObject {

	/**
	 * Ordered map of string values; insertion order is the order of elements in saveXMLState.
	 */
	protected HashList 		propsMap 			= new HashList();

    private static final String key = "ZIP_PASSWORD_KEY_PLACEHOLDER";

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSubscriptionDeliveryModePropertiesImpl";
    
    /**
     * Lets each delivery mode declare which of its keys count as delivery settings.
     */
    abstract boolean isDeliverySettingsProperty(String key);
    
    /**
     * Only overwritable by the subclass
     */
	protected String getStringValue(String key)
	{		
        String str = null;
        str = (String) propsMap.get(key);
       
        return str;
	}
	
    /**
     * Only overwritable by the subclass
     */
	protected boolean getBooleanValue(String key)
	{	   
        boolean toReturn = false;
	    String newString = (String)propsMap.get(key);
        
	    // Only "1" (any case) means true; null, empty, "0" or "true" all give false.
	    if(StringUtils.isNotEmpty(newString))
	    {
	        toReturn = newString.equalsIgnoreCase("1")? true : false;
	    }
        return toReturn;
	}
	/**
     * Only overwritable by the subclass
     */
	protected int getIntValue(String key)
	{
        // -1 marks a missing or empty value. A non-numeric string throws NumberFormatException.
        int 	result = -1;
        String str = (String)propsMap.get(key);
        
        if(StringUtils.isNotEmpty(str)){
            result = Integer.parseInt(str);
        }

        return result;
	}

	protected void setBooleanValue(String key, boolean value)
	{
        // Booleans are stored as "1"/"0" so getBooleanValue can read them back.
        String valueStr = (value==true)?"1":"0";
		propsMap.put(key, valueStr);
	}
	
	protected void setStringValue(String key, String value)
	{
		propsMap.put(key, value);
	}
	
	protected void setIntValue(String key, int value)
	{
		propsMap.put(key, String.valueOf(value));
	} 

    /**
     * Saves the object information to an XML builder.
     * @param xmlBuilder    the XML builder to which the object 
     * information is saved.
     * @param saveMode      the save mode. 
     */
    protected void saveXMLState(WebXMLBuilder xmlBuilder, int saveMode)
    {
        // Writes one child element per entry, named by the key with the value as text, in map
        // order.
        for(int i=0;i<propsMap.size();i++)
        {
            String value   = (String) propsMap.get(i);
			String name    = (String)propsMap.getKey(i);
			xmlBuilder.addChild(name).addText(value);
			xmlBuilder.closeElement();
        }
    }
    
    /**
     * Returns the value of the compression property. If the property has not been set using 
     * setCompression method, this method returns false.
     */
    public boolean isCompressed()
    {
    	return getBooleanValue("zip");
    }

    /**
     * Sets the compression property. If the property is true, the result file will be compressed.
     */ 
    public void setCompression(boolean isCompressed)
    {
    	setBooleanValue("zip", isCompressed);
    }

    /**
     * Returns the Expiration property. This returns null if not set.
     */
    public String getExpiration()
    {
        return getStringValue("expiration_date");
    }
    
    /**
     * Sets the expiration date.
     * Parameter expiration: The expiration date.
     */ 
    public void setExpiration(String expiration)
    {
    	setStringValue("expiration_date", expiration);
    }
    
    /**
     * Returns the expiration timezone property.
     * @return the expiration timezone property
     */
    public String getExpirationTimeZone()
    {
    	return getStringValue("expiration_timezone");
    }

    /**
     * Sets the expiration timezone property.
     * @param timeZoneName     the time zone name
     * @param timeOffset     the time offset from the time zone
     */
    public void setExpirationTimeZone(String timeZoneName, String timeOffset)
    {
    	setStringValue("expiration_timezone", timeZoneName);
    	// The offset is stored under its own key but has no getter here and is not in either
    	// subclass's delivery settings set.
    	setStringValue("expiration_timeoffset", timeOffset);
    }

    /**
     * Sets the execution flags
     */
    public void setExecutionFlags(int flags)
    {
    	setIntValue("ExecutionFlags", flags);
    }

    /**
     * Sets the contact security.
     * @param contactSecurity         str specifying contact security 
     */
    public void setContactSecurity(String contactSecurity)
    {
        setStringValue("ContactCollectionMode", contactSecurity);
    }

    /**
     * Returns the contact security status.
     * @return     the contact security status.
     */
    public String getContactSecurity()
    {
        return getStringValue("ContactCollectionMode");
    }    
 
   
    public int getExecutionFlags()
    {
    	return getIntValue("ExecutionFlags");
    }

    /**
     * Returns the file name of the subscribed document.
     * @return file name of the subscribed document
     */
    public String getFileName()
    {
        return getStringValue("fileName");
    }
    
    /**
     * Sets the file name of the subscribed document.
     * @param fileName file name of the subscribed document
     */
    public void setFileName(String fileName)
    {
        setStringValue("fileName", fileName);
    }
    
    /**
     * Sets the password for the zip file; the password is stored encrypted.
     * @param password       Clear text password that will be encrypted
     */
    public void setZipFilePassword(String password)
    {
    	// Stored only in encrypted form with the class-wide key and best supported cipher version;
    	// getZipFilePassword decrypts with the same key.
    	setStringValue("zipPassword", DSSXMLClassFactory.getEncryptorInstance().Encrypt(key, password, EnumCipher.getBestSupported().getVersion()));
    }

    /**
     * Returns zip file name
     */
    public String getZipFileName()
    {
        return getStringValue("zipFileName");
    }
    
    /**
     * Sets the zip file name for the subscribed document.
     */
    public void setZipFileName(String zipName)
    {
        setStringValue("zipFileName", zipName);
    }
    
    /**
     * Returns the decrypted zip file password, or an empty string if none is set
     * @return password
     */
    public String getZipFilePassword()
    {
    	String encryptedString = getStringValue("zipPassword");
    	String resString = "";
    	
    	// An unset or empty value returns "" without calling the decryptor.
    	if (StringUtils.isNotEmpty(encryptedString)){
        	resString = DSSXMLClassFactory.getEncryptorInstance().Decrypt(key, encryptedString);
    	}
    	
    	return resString;
    }
    
    /**
     * Returns true if zip file is protected;  otherwise, returns false
     */
    public boolean isZipFileProtected()
    {
    	return getBooleanValue("ProtectZipFile");
    }    
    
    /**
     * Sets zip file is protected or not
     * @param blnProtect 
     */
    public void setProtectZipFile(boolean blnProtect)
    {
    	setBooleanValue("ProtectZipFile", blnProtect);
    }    
    

    /**
     * Returns a copy of this object, including a copy of its properties.
     */
    public Object clone()
    {
        try
        {
            WebIServerSubscriptionDeliveryModePropertiesImpl  obj
                = (WebIServerSubscriptionDeliveryModePropertiesImpl)super.clone();
            // The map is cloned so the copy and the original do not share property storage.
            obj.propsMap = (HashList)propsMap.clone();
            return obj;
        }
        catch(CloneNotSupportedException e)
        {
            // Wrapped as unchecked so callers need not handle it; it is logged before being
            // thrown.
            final MSTRUncheckedException ex = new MSTRUncheckedException(e);
            Log.logger.logp(Level.WARNING, CLASSNAME, "clone", "clone failed", ex);
            throw ex;
        }
	}
}
