package com.ralrerix.web.objects;

/**
 * A transmitter: a named object holding the transmission type and the delivery and transformation
 * settings its devices start from.
 */
public interface WebTransmitter extends WebObjectInfo
{
    public int getTransmissionType();

    public int getTransmitterSubType();

    public String getDeliverySettings();

    public String getTransformationSettings();
}
