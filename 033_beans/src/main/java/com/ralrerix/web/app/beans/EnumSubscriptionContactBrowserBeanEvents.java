/*
 * Declares four contact browser event IDs, 106001–106004, and argument IDs that reuse those
 * values; implementers also inherit the constants of EnumContactBrowserBeanEvents.
 */
package com.ralrerix.web.app.beans;

public interface EnumSubscriptionContactBrowserBeanEvents extends EnumContactBrowserBeanEvents {
	public static final int SUBSCRIPTION_CONTACT_BROWSER_EVENT_OPEN_CONTACT_BROWSER = 106001;
	public static final int SUBSCRIPTION_CONTACT_BROWSER_EVENT_UPDATE_SELECTIONS = 106002;
	public static final int SUBSCRIPTION_CONTACT_BROWSER_EVENT_SAVE_SELECTIONS = 106003;
	public static final int SUBSCRIPTION_CONTACT_BROWSER_EVENT_ADD_NEW_PERSONAL_RECIPIENT = 106004;
	
	/**
	 * Each argument aliases the event in the same position, so SELECTIONS is 106001 and
	 * ADDRESS_DEVICE is 106004.
	 */
	public static final int SUBSCRIPTION_CONTACT_BROWSER_EVENT_ARGUMENT_SELECTIONS = SUBSCRIPTION_CONTACT_BROWSER_EVENT_OPEN_CONTACT_BROWSER;
	public static final int SUBSCRIPTION_CONTACT_BROWSER_EVENT_ARGUMENT_ADDRESS_NAME = SUBSCRIPTION_CONTACT_BROWSER_EVENT_UPDATE_SELECTIONS;
	public static final int SUBSCRIPTION_CONTACT_BROWSER_EVENT_ARGUMENT_ADDRESS_VALUE = SUBSCRIPTION_CONTACT_BROWSER_EVENT_SAVE_SELECTIONS;
	public static final int SUBSCRIPTION_CONTACT_BROWSER_EVENT_ARGUMENT_ADDRESS_DEVICE = SUBSCRIPTION_CONTACT_BROWSER_EVENT_ADD_NEW_PERSONAL_RECIPIENT;
	
	/**
	 * Gives 106004 + 1 = 106005. These compile-time constants are inlined, so renumbering an event
	 * moves its alias arguments too, and their users need recompiling.
	 */
	public static final int SUBSCRIPTION_CONTACT_BROWSER_EVENT_ARGUMENT_EMAIL_DESTINATION_TYPE = SUBSCRIPTION_CONTACT_BROWSER_EVENT_ARGUMENT_ADDRESS_DEVICE + 1;
	
}
