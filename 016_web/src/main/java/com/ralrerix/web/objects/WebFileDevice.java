package com.ralrerix.web.objects;

/**
 * File delivery device.
 */
public interface WebFileDevice extends WebDevice
{
}
