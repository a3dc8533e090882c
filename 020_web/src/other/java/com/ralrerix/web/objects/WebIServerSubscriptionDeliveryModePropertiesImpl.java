/*
 * Stores delivery settings as string name/value pairs in a HashList that can be read by key or by
 * position, and offers typed getters and setters over it. Booleans are kept as "1" or "0",
 * integers as decimal strings, and the zip password is encrypted when stored and decrypted when
 * read. saveXMLState writes each pair as a child element named after its key, in map order.
 * Subclasses decide through isDeliverySettingsProperty which names count as delivery settings, and
 * clone gives the copy its own map.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumCipher;

abstract class WebIServerSubscriptionDeliveryModePropertiesImpl extends AbstractPersistableWebObject
{

    /**
     * Every setter here stores a String, and every getter casts the stored value back to String.
     */
    protected HashList propsMap;
    private static final String key = "aec55lm464z02m1b";
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSubscriptionDeliveryModePropertiesImpl";

    WebIServerSubscriptionDeliveryModePropertiesImpl()
    {
        propsMap = new HashList();
    }

    protected String getStringValue(String name)
    {
        String value = null;
        value = (String)propsMap.get(name);
        return value;
    }

    /**
     * Only "1", in any letter case, reads as true; a missing or empty value, "0" or any other text
     * reads as false.
     */
    protected boolean getBooleanValue(String name)
    {
        boolean result = false;
        String value = (String)propsMap.get(name);
        if(StringUtils.isNotEmpty(value))
            result = value.equalsIgnoreCase("1");
        return result;
    }

    protected int getIntValue(String name)
    {
        // Missing or empty values read as -1, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        int result = -1;
        String value = (String)propsMap.get(name);
        if(StringUtils.isNotEmpty(value))
            result = Integer.parseInt(value);
        return result;
    }

    protected void setBooleanValue(String name, boolean enabled)
    {
        // Stored as "1" or "0" so that getBooleanValue reads the value back correctly.
        String value = "0";
        if(enabled)
            value = "1";
        propsMap.put(name, value);
    }

    protected void setStringValue(String name, String value)
    {
        propsMap.put(name, value);
    }

    protected void setIntValue(String name, int value)
    {
        propsMap.put(name, String.valueOf(value));
    }

    protected void saveXMLState(WebXMLBuilder builder, int flags)
    {
        // Each pair becomes one element, so zip=1 writes a zip element with text 1, and each
        // element is closed before the next key is added.
        for(int index = 0; index < propsMap.size(); index++)
        {
            String value = (String)propsMap.get(index);
            WebXMLBuilder child = builder.addChild((String)propsMap.getKey(index));
            child.addText(value);
            builder.closeElement();
        }

    }

    /**
     * Each delivery-mode subclass implements this to say which property names belong to its
     * delivery settings.
     */
    abstract boolean isDeliverySettingsProperty(String name);

    public boolean isCompressed()
    {
        return getBooleanValue("zip");
    }

    public void setCompression(boolean compressed)
    {
        setBooleanValue("zip", compressed);
    }

    public String getExpiration()
    {
        return getStringValue("expiration_date");
    }

    public void setExpiration(String expiration)
    {
        setStringValue("expiration_date", expiration);
    }

    public void setExecutionFlags(int flags)
    {
        setIntValue("ExecutionFlags", flags);
    }

    public void setContactSecurity(String contactSecurity)
    {
        setStringValue("ContactCollectionMode", contactSecurity);
    }

    public String getContactSecurity()
    {
        return getStringValue("ContactCollectionMode");
    }

    public int getExecutionFlags()
    {
        return getIntValue("ExecutionFlags");
    }

    public String getFileName()
    {
        return getStringValue("fileName");
    }

    public void setFileName(String fileName)
    {
        setStringValue("fileName", fileName);
    }

    public void setZipFilePassword(String password)
    {
        // Only the encrypted form, made with the best supported cipher version, enters propsMap
        // and the XML written by saveXMLState.
        String encrypted = DSSXMLClassFactory.getEncryptorInstance().Encrypt("aec55lm464z02m1b", password, EnumCipher.getBestSupported().getVersion());
        setStringValue("zipPassword", encrypted);
    }

    public String getZipFileName()
    {
        return getStringValue("zipFileName");
    }

    public void setZipFileName(String zipFileName)
    {
        setStringValue("zipFileName", zipFileName);
    }

    public String getZipFilePassword()
    {
        // Returns an empty string, not null, when no password is stored.
        String password = "";
        String encrypted = getStringValue("zipPassword");
        if(StringUtils.isNotEmpty(encrypted))
            password = DSSXMLClassFactory.getEncryptorInstance().Decrypt("aec55lm464z02m1b", encrypted);
        return password;
    }

    public boolean isZipFileProtected()
    {
        return getBooleanValue("ProtectZipFile");
    }

    public void setProtectZipFile(boolean protect)
    {
        setBooleanValue("ProtectZipFile", protect);
    }

    public Object clone()
    {
        Object result = null;
        try
        {
            WebIServerSubscriptionDeliveryModePropertiesImpl copy = (WebIServerSubscriptionDeliveryModePropertiesImpl)super.clone();
            // The map is cloned separately so that setters on the copy do not change this object's
            // values.
            copy.propsMap = (HashList)propsMap.clone();
            result = copy;
        }
        catch(CloneNotSupportedException e)
        {
            // A clone failure is logged as a warning and rethrown unchecked, so clone never
            // returns null.
            MSTRUncheckedException wrapped = new MSTRUncheckedException(e);
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebIServerSubscriptionDeliveryModePropertiesImpl", "clone", "clone failed", wrapped);
            throw wrapped;
        }
        return result;
    }
}
