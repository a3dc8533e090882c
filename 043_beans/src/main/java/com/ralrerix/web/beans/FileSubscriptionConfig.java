package com.ralrerix.web.beans;

/**
 * File delivery settings; every value, flags included, is returned as a string.
 */
interface FileSubscriptionConfig extends SubscriptionConfig
{
	public String getFileName();
	public String getNotificationAddressID();
	public String getNotificationAddressValue();
	public String getNotificationDeviceID();
	public String getZip();
}
