package com.ralrerix.web.beans;

/**
 * Email delivery settings; every value, flags included, is returned as a string.
 */
interface EmailSubscriptionConfig extends SubscriptionConfig
{
	public String getDeviceID();
	public String getSubject();
	public String getZip();
}
