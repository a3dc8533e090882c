package com.ralrerix.web.objects;

/**
 * Printer delivery device.
 */
public interface WebPrinterDevice extends WebDevice
{
}
