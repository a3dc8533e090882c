package com.ralrerix.web.objects;

/**
 * File delivery device (transmission type 2). Its delivery settings are kept as read.
 */
public class WebFileDeviceImpl
    extends WebDeviceImpl
    implements WebFileDevice
{
    public WebFileDeviceImpl(com.ralrerix.web.objects.WebObjectsFactory factory)
    {
        super(factory);
        setTransmissionType(2);
    }

    WebFileDeviceImpl(com.ralrerix.web.objects.WebObjectsFactory factory,
                     java.lang.String name)
    {
        super(factory, name, 9);
        setTransmissionType(2);
    }
}
