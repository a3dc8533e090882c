package com.ralrerix.web.objects;

/**
 * A delivery device: a named object holding the transmission type, the transmitter it uses and its
 * delivery and transformation settings.
 */
public interface WebDevice extends WebObjectInfo
{
    public int getTransmissionType();

    public String getTransmitter();

    public String getTransmitterName();

    public String getDeliverySettings();

    public String getTransformationSettings();
}
