/*
 * Delivery properties for the file mode, reported as mode 2, where only the names listed in
 * fileDelProps count as delivery settings and the space delimiter is kept in a plain field.
 */
package com.ralrerix.web.objects;

import java.util.HashMap;

class WebIServerSubscriptionDeliveryModeFilePropertiesImpl extends WebIServerSubscriptionDeliveryModePropertiesImpl implements WebSubscriptionDeliveryModeFileProperties,Cloneable
{
    private static final HashMap<String,String> fileDelProps;
    /**
     * SpaceDelimiter is listed as a delivery setting name, yet its value lives in this field and
     * not in propsMap.
     */
    private String _spaceDelimiter;

    static
    {
        fileDelProps = new HashMap<String,String>(5);
        fileDelProps.put("fileName", null);
        fileDelProps.put("zipFileName", null);
        fileDelProps.put("zipPassword", null);
        fileDelProps.put("ProtectZipFile", null);
        fileDelProps.put("expiration_date", null);
        fileDelProps.put("zip", null);
        fileDelProps.put("ExecutionFlags", null);
        fileDelProps.put("ContactCollectionMode", null);
        fileDelProps.put("SpaceDelimiter", null);
    }


    public int getMode()
    {
        return 2;
    }

    @Override
    public Object clone()
    {
        // Returns a new default instance; no values, the space delimiter included, are copied.
        return new WebIServerSubscriptionDeliveryModeFilePropertiesImpl();
    }

    boolean isDeliverySettingsProperty(String name)
    {
        return fileDelProps.containsKey(name);
    }

    public String getSpaceDelimiter()
    {
        return _spaceDelimiter;
    }

    public void setSpaceDelimiter(String spaceDelimiter)
    {
        _spaceDelimiter = spaceDelimiter;
    }
}
