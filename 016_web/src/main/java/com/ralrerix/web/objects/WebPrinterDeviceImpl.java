package com.ralrerix.web.objects;

/**
 * Printer delivery device (transmission type 4). Its delivery settings are kept as read.
 */
public class WebPrinterDeviceImpl
    extends WebDeviceImpl
    implements WebPrinterDevice
{
    public WebPrinterDeviceImpl(com.ralrerix.web.objects.WebObjectsFactory factory)
    {
        super(factory);
        setTransmissionType(4);
    }

    WebPrinterDeviceImpl(com.ralrerix.web.objects.WebObjectsFactory factory,
                     java.lang.String name)
    {
        super(factory, name, 9);
        setTransmissionType(4);
    }
}
