package com.ralrerix.web.objects;

/**
 * Email delivery device (transmission type 1). Its delivery settings are kept as read.
 */
public class WebEmailDeviceImpl
    extends WebDeviceImpl
    implements WebEmailDevice
{
    public WebEmailDeviceImpl(com.ralrerix.web.objects.WebObjectsFactory factory)
    {
        super(factory);
        setTransmissionType(1);
    }

    WebEmailDeviceImpl(com.ralrerix.web.objects.WebObjectsFactory factory,
                     java.lang.String name)
    {
        super(factory, name, 9);
        setTransmissionType(1);
    }
}
