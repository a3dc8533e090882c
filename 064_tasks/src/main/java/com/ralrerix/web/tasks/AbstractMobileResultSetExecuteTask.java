package com.ralrerix.web.tasks;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebContentStatement;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebSchedules;
import com.ralrerix.web.objects.WebStatement;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionRecipient;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.objects.WebSubscriptionsSource;

/**
 * This abstract class collapses common functionality for execution tasks that
 * generate a result set.
 */
abstract class AbstractMobileResultSetExecuteTask extends AbstractMobileTask
{
	/**
	 * When set to true, will always execute. When set to false, will return the
	 * last finished history list message for the execution of the given
	 * subscription.
	 */
	protected static final String PARAM_NAME_FORCE_EXECUTE = "forceExecute";
	/**
	 * Default "1" forces re-execution; only an explicit other value makes the tasks reuse the
	 * inbox message.
	 */
	protected final TaskParameterMetadata forceExecuteParam = this.addParameterMetadata(PARAM_NAME_FORCE_EXECUTE,
			"Indicates whether the report or document needs to be re-executed or whether we return the history list message associated with the schedule",
			false, "1");

	/**
	 * Constructs the task.
	 * 
	 * @param name Task name.
	 */
	protected AbstractMobileResultSetExecuteTask(String name)
	{
		super(name);
	}

	/**
	 * Returns the mobile {@link WebSubscription} for the given
	 * {@link WebObjectInfo}.
	 * 
	 * @param objectInfo
	 *            The {@link WebObjectInfo} to get the mobile subscription for.
	 * @param factory
	 *            The {@link WebObjectsFactory} to use.
	 * @return The mobile {@link WebSubscription} for the given
	 *         {@link WebObjectInfo}.
	 * @throws WebObjectsException
	 */
	protected WebSubscription getMobileSubscription(WebObjectInfo objectInfo,
			WebObjectsFactory factory) throws WebObjectsException, TaskException
	{
		WebSubscription subscription = null;

		// first get the delivery subscription.
		WebSubscriptionsSource subscriptionSource = factory.getSubscriptionsSource();
		// Takes the first usable subscription in list order; a multi-recipient entry with no
		// default-contact recipient is skipped and the next is tried.
		SimpleList subscriptions = subscriptionSource.getSubscriptions(objectInfo,
				128);

		// Loop through the list and find the first usable subscription.
		if (subscriptions != null && subscriptions.size() >= 1)
		{
			for (int i = 0; i < subscriptions.size(); i++)
			{
				WebSubscription currentSubscription = (WebSubscription) subscriptions
						.item(i);

				// Set up the subscription to use. If this is a multi-recipient
				// subscription, get the default subscription. In other cases,
				// set this as the subscription.
				if (currentSubscription.getSubscriptionType() == 2)
				{
					// parse the recipient list to find the user default contact
					// and set it as the new subscription.
					WebSubscriptionRecipientList recList = currentSubscription.getRecipients();
					for (int j = 0; j < recList.size(); j++)
					{
						WebSubscriptionRecipient rec = recList.get(j);
						if (rec.isUserDefaultContact())
						{
							// attempt to get the recipient subscription
							subscription = (WebSubscription) subscriptionSource
									.getObject(rec.getSubscriptionID(),
											1018,
											true);
							break;
						}
					}
				}
				else
				{
					subscription = currentSubscription;
				}

				// if we have a non-null subscription, we were successful. Break
				// out of the loop.
				if (subscription != null)
				{
					break;
				}
			}
		}

		if (subscription != null)
		{
			return subscription;
		}

		// No usable subscription raises error -2147205001 with the object ID, so callers never
		// receive null.
		String errorDetail = ErrorMsgLib.getAndFormatString(factory.getIServerSession()
				.getDisplayLocale(), -2147205001, new String[]{
			objectInfo.getID() });

		throw new TaskInternalException(-2147205001, errorDetail);
	}
	
	protected WebSchedule getMobileSchedule(WebObjectInfo objectInfo,
			WebObjectsFactory factory) throws WebObjectsException, TaskException
	{
		WebSchedule schedule = null;
		WebSchedules schedules = factory.getScheduleSource().getUserSchedules(objectInfo);
		
		if (schedules != null)
		{
			for (int i = 0; i < schedules.size(); i++)
			{
				WebSchedule s = schedules.get(i);
				WebStatement statement = s.getRequest().getStatement();
				//check if it is mobile requests.
				if ((statement instanceof WebContentStatement) && ((WebContentStatement)statement).isMobileEnabled())
				{
					schedule = s;
					break;
				}
			}
		}

		if (schedule != null)
		{
			return schedule;
		}

		String errorDetail = ErrorMsgLib.getAndFormatString(factory.getIServerSession()
				.getDisplayLocale(), -2147205001, new String[]{
			objectInfo.getID() });

		// Reuses the same error code as the subscription lookup when no mobile schedule exists.
		throw new TaskInternalException(-2147205001, errorDetail);
	}

	/**
	 * Builds the execution response XML.
	 * 
	 * @param messageID the message ID
	 * @param stateID the state ID
	 * @param status the status
	 * @return the response XML
	 */
	protected String getResponseXML(String messageID, int stateID, int status)
	{
		XMLBuilder builder = new XMLBuilder();
		builder.addChild("execution");
		builder.addAttribute("mid", messageID);
		builder.addAttribute("st", status);
		builder.addAttribute("stid", stateID);
		builder.closeElements("execution", true);

		return builder.getBuffer().toString();
	}
}
