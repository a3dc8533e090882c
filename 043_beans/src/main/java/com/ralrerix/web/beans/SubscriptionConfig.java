package com.ralrerix.web.beans;

/**
 * The settings of a subscription made from a request; every value is returned as the string the
 * request holds, null when it holds none.
 */
interface SubscriptionConfig
{
	public String getAddressID();
	public String getLocationKey();
	public String getAddressValues();
	public String getSendNow();
	public String getCustomMessage();
	public String getFormatModeAllPages();
	public String getFormatModeSeparatedPages();
	public String getFormatState();
	public String getTriggerID();
}
