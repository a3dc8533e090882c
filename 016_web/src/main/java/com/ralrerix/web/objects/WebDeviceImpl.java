package com.ralrerix.web.objects;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the delivery devices (type 9). Holds the transmission type, the transmitter the device
 * uses, the localized names and descriptions, and the delivery and transformation settings; the
 * settings are kept as a delimited string of key "++++" value entries separated by "***", which
 * subclasses write in generateDeliverySettings and read back in restoreDeliverySettings.
 */
public class WebDeviceImpl
    extends WebObjectInfoImpl
    implements WebDevice
{
    static final java.lang.String PROPERTY_SEPARATOR = "***";
    static final java.lang.String VALUE_SEPARATOR = "++++";

    private int transmissionType;
    private java.lang.String transmitter;
    private java.lang.String transmitterName;
    private Map<java.lang.String, java.lang.String> nameMap;
    private Map<java.lang.String, java.lang.String> descMap;
    java.lang.String deliverySettings;
    java.lang.String transformationSettings;

    /**
     * Creates a new device with a generated ID.
     */
    public WebDeviceImpl(com.ralrerix.web.objects.WebObjectsFactory factory)
    {
        super(factory, 9);
        init();
    }

    WebDeviceImpl(com.ralrerix.web.objects.WebObjectsFactory factory,
                  java.lang.String name,
                  int type)
    {
        super(factory, name, type);
        init();
    }

    void init()
    {
        nameMap = new HashMap<java.lang.String, java.lang.String>();
        descMap = new HashMap<java.lang.String, java.lang.String>();
        deliverySettings = "";
        transformationSettings = "";
    }

    public int getTransmissionType()
    {
        return transmissionType;
    }

    public void setTransmissionType(int newTransmissionType)
    {
        transmissionType = newTransmissionType;
    }

    public java.lang.String getTransmitter()
    {
        return transmitter;
    }

    public void setTransmitter(java.lang.String newTransmitter)
    {
        transmitter = newTransmitter;
    }

    public java.lang.String getTransmitterName()
    {
        return transmitterName;
    }

    public void setTransmitterName(java.lang.String newTransmitterName)
    {
        transmitterName = newTransmitterName;
    }

    Map<java.lang.String, java.lang.String> getNameMap()
    {
        return nameMap;
    }

    /**
     * Copies the entries, so the caller may clear and reuse its map.
     */
    void setNameMap(Map<java.lang.String, java.lang.String> newNameMap)
    {
        nameMap = new HashMap<java.lang.String, java.lang.String>(newNameMap);
    }

    Map<java.lang.String, java.lang.String> getDescMap()
    {
        return descMap;
    }

    void setDescMap(Map<java.lang.String, java.lang.String> newDescMap)
    {
        descMap = new HashMap<java.lang.String, java.lang.String>(newDescMap);
    }

    /**
     * The delivery settings as the current field values give them.
     */
    public java.lang.String getDeliverySettings()
    {
        return generateDeliverySettings();
    }

    void setDeliverySettings(java.lang.String newDeliverySettings)
    {
        deliverySettings = newDeliverySettings;
    }

    public java.lang.String getTransformationSettings()
    {
        return transformationSettings;
    }

    void setTransformationSettings(java.lang.String newTransformationSettings)
    {
        transformationSettings = newTransformationSettings;
    }

    /**
     * Reads the fields back from the delivery settings string last set.
     */
    void restoreSettings()
    {
        if(deliverySettings != null)
        {
            restoreDeliverySettings();
        }
    }

    /**
     * Subclasses write their own fields; the base device keeps the string as it was read.
     */
    java.lang.String generateDeliverySettings()
    {
        return deliverySettings;
    }

    void restoreDeliverySettings()
    {
    }

    java.lang.String addProperty(java.lang.String key, java.lang.String value)
    {
        return key + VALUE_SEPARATOR + (value == null ? "" : value) + PROPERTY_SEPARATOR;
    }

    java.lang.String addProperty(java.lang.String key, int value)
    {
        return addProperty(key, String.valueOf(value));
    }

    java.lang.String addProperty(java.lang.String key, boolean value)
    {
        return addProperty(key, String.valueOf(value));
    }
}
