package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.SimpleList;

/**
 * SubscriptionWidget is an interface for subscriptions.
 */
@Deprecated
public interface SubscriptionWidget extends DefaultSubscriptionWidget {

	/*
	 * Location Address Types
	 */
	public static final int ADDRESS_EXISTING = 0;
	/**
	 * These address type codes are fixed int values; changing them changes what is submitted and
	 * read for address types.
	 */
	public static final int ADDRESS_NEW = 1;
	/**
	 * Contact addresses use code 2, following existing (0) and new (1).
	 */
	public static final int ADDRESS_CONTACT = 2;


	/**
	 * Renders the Trigger list
	 * 
	 * @param output The MarkupOutput object
	 * @param triggers A SimpleList object containing the triggers
	 * @param curTriggerId The current trigger ID
	 * @param triggerArg The trigger argument
	 */
	public void renderTriggerList(MarkupOutput output, SimpleList triggers, String curTriggerId, String triggerArg);


	/**
	 * Sets the list of triggers
	 * 
	 * @param triggers A SimpleList object that contains the triggers
	 */
	public void setTriggers(SimpleList triggers);

	/**
	 * Gets the list of triggers
	 * 
	 * @return A SimpleList object that contains the triggers
	 */
	public SimpleList getTriggers();

	/**
	 * Sets the subscription trigger ID
	 * 
	 * @param triggerId The subscription trigger ID
	 */
	public void setTriggerId(String triggerId);

	/**
	 * Gets the subscription trigger ID
	 * 
	 * @return The subscription trigger ID
	 */
	public String getTriggerId();

	/**
	 * Sets whether "Send Now" is available
	 * 
	 * @param isSendNowAvailable <code>true</code> if "Send Now" is available, otherwise <code>false</code>
	 */
	public void setIsSendNowAvailable(boolean isSendNowAvailable);

	/**
	 * Checks if "Send Now" is available
	 * 
	 * @return <code>true</code> if "Send Now" is available, otherwise <code>false</code>
	 */
	public boolean getIsSendNowAvailable();

	/**
	 * Sets "Send Now"
	 * 
	 * @param isSendNow <code>true</code> if "Send Now" is on, otherwise <code>false</code>
	 */
	public void setSendNow(boolean isSendNow);

	/**
	 * Checks if "Send Now" is on
	 * 
	 * @return <code>true</code> if "Send Now" is on, otherwise <code>false</code>
	 */
	public boolean isSendNowSet();

	/**
	 * Sets the trigger argument
	 * 
	 * @param triggerArg The trigger argument
	 */
	public void setTriggerArg(String triggerArg);

	/**
	 * Gets the trigger argument
	 * 
	 * @return The trigger argument
	 */
	public String getTriggerArg();

	/**
	 * Sets the "Send Now" argument
	 * 
	 * @param sendNowArg The "Send Now" argument
	 */
	public void setSendNowArg(String sendNowArg);

	/**
	 * Gets the "Send Now" argument
	 * 
	 * @return The "Send Now" argument
	 */
	public String getSendNowArg();

}
