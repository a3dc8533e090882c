package com.ralrerix.web.objects;

/**
 * Email delivery device.
 */
public interface WebEmailDevice extends WebDevice
{
}
