package com.ralrerix.web.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebMessages;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionContent;
import com.ralrerix.web.objects.WebSubscriptionContentDocument;
import com.ralrerix.web.objects.WebSubscriptionContentReport;
import com.ralrerix.web.objects.WebSubscriptionContentReportProperties;
import com.ralrerix.web.objects.WebSubscriptionRecipient;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.objects.WebSubscriptionsSource;
import com.ralrerix.web.objects.WebViewMediaSettings;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Base for tasks that list mobile subscriptions as a "report_list" XML of "oi" elements;
 * subclasses only choose which subscriptions to list.
 */
abstract class AbstractGetMobileSubscriptionsTask extends AbstractMobileTask
{
	private static final String PARAM_NAME_ALLOW_MULTI_RECIP_EDIT = "allowMultiRecipEdit";

	// Optional parameter.
	private final TaskParameterMetadata allowMultiRecipEditParam = addParameterMetadata(PARAM_NAME_ALLOW_MULTI_RECIP_EDIT,
			"Whether to consider a multi-recipient report editable.", false, "0");

	/**
	 * Constructs the task
	 * 
	 * @param name
	 *            Task name
	 */
	protected AbstractGetMobileSubscriptionsTask(String name)
	{
		super(name);
	}

	/**
	 * This is the method that subclasses must implement to return the
	 * subscriptions that this task will process when
	 * {@link #processRequest(TaskRequestContext, MarkupOutput)} is called. The
	 * subscriptions list that is returned from this method will be processed
	 * and returned as XML.
	 * 
	 * @param webIServerSession
	 *            Session to be used to get the subscriptions.
	 * @param requestKeys
	 *            RequestKeys to be used to get the subscriptions.
	 * @return A list of subscriptions to process.
	 * @throws WebObjectsException
	 *             Raised for any Web Objects exceptions.
	 * @throws TaskRequestMalformedException
	 *             If the request is not valid for this task.
	 */
	protected abstract SimpleList getSubscriptions(WebIServerSession webIServerSession, RequestKeys requestKeys)
			throws WebObjectsException, TaskRequestMalformedException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.tasks.Task#processRequest(com.ralrerix.
	 * web.tasks.TaskRequestContext,
	 * com.ralrerix.web.beans.MarkupOutput)
	 */
	@SuppressWarnings("deprecation")
	public void processRequest(TaskRequestContext context, MarkupOutput out) throws TaskException
	{
		RequestKeys requestKeys = context.getRequestKeys();

		checkForRequiredParameters(requestKeys);

		try
		{
			// get the session
			WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);
			if (webIServerSession == null)
			{
				throw new TaskConfigurationException("Invalid Session");
			}

			String projectID = webIServerSession.getProjectID();
			WebObjectsFactory factory = webIServerSession.getFactory();
			boolean hasSchedPriv = false;
			try
			{
				// A failed privilege check is swallowed and leaves hasSchedPriv false, which hides
				// every document-content subscription below instead of failing the request.
				hasSchedPriv = webIServerSession.getFactory().checkUserPrivilege(138);
			}
			catch (WebObjectsException e)
			{
			}
			// Only the exact string "1" enables multi-recipient editing; the default "0", any
			// other value or an absent parameter leaves it off.
			boolean allowMultiRecipEdit = "1".equals(this.allowMultiRecipEditParam.getValue(requestKeys));

			// get subscriptions that subclasses have provided
			SimpleList subscriptions = getSubscriptions(webIServerSession, requestKeys);

			WebSubscriptionsSource subscriptionSource = factory.getSubscriptionsSource();
			XMLBuilder builder = new XMLBuilder();
			builder.addChild("report_list");

			// add messages to subscription
			HashMap<String, WebMessage> subscriptionMap = this.getSubscriptionMap(factory);

			for (int i = 0; i < subscriptions.size(); i++)
			{
				WebSubscription sub = (WebSubscription) subscriptions.item(i);
				// originalSub keeps the parent subscription even after sub is swapped for the
				// recipient's own copy; ownership, editability and sub_type are judged on the
				// parent.
				WebSubscription originalSub = sub;
				// If subscription is broadcast or multi-recipient
				if (sub.getSubscriptionType() == 1
						|| sub.getSubscriptionType() == 2)
				{
					WebSubscriptionRecipientList recList = originalSub.getRecipients();

					// parse the recipient list to find the user default
					// contact and set it as the new subscription.
					for (int j = 0; j < recList.size(); j++)
					{
						WebSubscriptionRecipient rec = recList.get(j);
						if (rec.isUserDefaultContact())
						{
							// attempt to get the recipient subscription
							sub = (WebSubscription) subscriptionSource.getObject(rec.getSubscriptionID(), 1018, true);
							// Only the first default-contact recipient is used; if none exists,
							// sub stays the parent subscription.
							break;
						}
					}
				}

				WebSubscriptionContent content = sub.getContent();

				WebObjectInfo objectInfo = null;
				// Only content types 3 and 14081 yield a target; any other type leaves objectInfo
				// null and the subscription is skipped silently.
				switch (content.getContentType())
				{
				case 3:
					objectInfo = ((WebSubscriptionContentReport) content).getTarget();
					break;
				case 14081:
					objectInfo = ((WebSubscriptionContentDocument) content).getTarget();
					break;
				default:
					break;
				}
				if (objectInfo != null)
				{
					// Type 14081 content is listed only with the privilege checked earlier; type 3
					// content is always listed.
					if (content.getContentType() != 14081
							|| hasSchedPriv)
					{
						builder.addChild("oi");
						builder.addAttribute("id", objectInfo.getID());
						builder.addAttribute("tp", objectInfo.getType());
						WebViewMediaSettings webViewMediaSettings = objectInfo.getViewMediaSettings();
						if (!webViewMediaSettings.isDefault())
						{
							builder.addAttribute("dvm", webViewMediaSettings.getDefaultMode());
						}
						builder.addAttribute("avm", webViewMediaSettings.getAvailableModes());
						builder.addAttribute("n", sub.getName());
						builder.addAttribute("isp", sub.isPersonalized() ? "1" : "0");
						builder.addAttribute("stp", getEffectiveSubType(content, objectInfo));
						builder.addAttribute("des", objectInfo.getDescription());
						builder.addAttribute("sub_id", sub.getID());
						builder.addAttribute("sub_name", sub.getName()); // subscription
																			// name
						builder.addAttribute("target_mod_time", String.valueOf(this.convertToMillis(webIServerSession, objectInfo.getModificationTime())));
						// isSubscriptionEditable is evaluated twice with the same arguments, so
						// parent_sub_id is present exactly when isSubEditable is "1".
						if (this.isSubscriptionEditable(originalSub, webIServerSession, allowMultiRecipEdit))
						{
							builder.addAttribute("parent_sub_id", originalSub.getID());
						}
						// Any type other than 1, including a single-recipient type, is reported as
						// "2".
						builder.addAttribute("sub_type", originalSub.getSubscriptionType() == 1 ? "1" : "2");
						builder.addAttribute("target_name", objectInfo.getName());
						builder.addAttribute("isSubEditable", this.isSubscriptionEditable(originalSub, webIServerSession, allowMultiRecipEdit) ? "1" : "0");
						builder.addAttribute("is_prompt_editable", this.isSubscriptionPromptEditable(originalSub, webIServerSession) ? "1" : "0");
						builder.addAttribute("is_sub_u", this.isSubscriptionUnsubscribable(originalSub, webIServerSession) ? "1" : "0");
						String access = "0";
						// Bit 8 of the granted access mask decides acg; for example a mask of 12
						// gives "1" and a mask of 4 gives "0".
						if ((objectInfo.getAccessGranted() & 8) > 0)
						{
							access = "1";
						}
						builder.addAttribute("acg", access);
						builder.addAttribute("pid", projectID);
						builder.addAttribute("abbr", objectInfo.getAbbreviation());
						builder.addAttribute("icp", objectInfo.getIconPath());

						// Gets message from subscription-message map
						WebMessage msg = subscriptionMap.get(sub.getID());
						if (msg != null)
						{
							String messageID = msg.getID();
							builder.addAttribute("imt", String.valueOf(this.convertToMillis(webIServerSession, msg.getModificationTime())));
							builder.addAttribute("rst", String.valueOf(this.convertToMillis(webIServerSession, msg.getRequestStartTime())));
							builder.addAttribute("rct", String.valueOf(this.convertToMillis(webIServerSession, msg.getRequestFinishTime())));
							builder.addAttribute("mid", messageID);
							builder.addAttribute("rtp", msg.getRequestType());

							String deltaXml = null;
							if (content.getContentType() == 3)
							{
								deltaXml = ((WebSubscriptionContentReport) content).getDeltaXML();
							}
							int requestStateID = msg.getStateID();
							// Without report delta XML, getStateID returns 0, so stid becomes 0
							// whenever the message state ID is positive.
							int dotStateID = getStateID(deltaXml);
							// The smaller of the two IDs is reported; for example message state 5
							// and 3 delta sections give stid 3.
							builder.addAttribute("stid", String.valueOf(Math.min(dotStateID, requestStateID)));
						}

						try
						{
							// add value of Mobile.View object property
							if (null != objectInfo.getPropertySetFilter())
							{
								// The "Mobile" set is added to the filter before getPropertySets
								// so the View property can be found in it.
								objectInfo.getPropertySetFilter().add("Mobile");
							}
							WebPropertyGroup webPropertySetGroup = objectInfo.getPropertySets();
							if (null != webPropertySetGroup)
							{
								WebPropertySet webPropertySet = webPropertySetGroup.findItemByName("Mobile");
								if (null != webPropertySet)
								{
									WebProperty webProperty = webPropertySet.findItemByName("View");
									if (null != webProperty)
									{
										builder.addAttribute("mv", webProperty.getValue());
									}
								}
							}
						}
						catch (Exception e)
						{
							// don't do anything if this fails.
						}

						if (originalSub.isAlertingSubscription())
						{
							builder.addAttribute("is_alert", "1");
							WebObjectInfo alertObjInfo = originalSub.getContentForAlert();
							// A nested alert_target is written only when the alert object differs
							// from the listed target, avoiding a duplicate entry.
							if (alertObjInfo != null && !alertObjInfo.equals(objectInfo))
							{
								builder.addChild("alert_target");
								builder.addAttribute("id", alertObjInfo.getID());
								builder.addAttribute("n", alertObjInfo.getName());
								builder.addAttribute("tp", alertObjInfo.getType());
								builder.addAttribute("stp", alertObjInfo.getSubType());
								builder.addAttribute("acg", alertObjInfo.getAccessGranted());
								builder.addAttribute("des", alertObjInfo.getDescription());
								builder.addAttribute("abbr", alertObjInfo.getAbbreviation());
								builder.addAttribute("icp", alertObjInfo.getIconPath());
								WebViewMediaSettings alertViewMediaSettings = alertObjInfo.getViewMediaSettings();
								if (!alertViewMediaSettings.isDefault())
								{
									builder.addAttribute("dvm", alertViewMediaSettings.getDefaultMode());
								}
								builder.closeElement();
							}
						}

						// Closes any child still open as well as "oi", so each subscription
						// element is complete before the next starts.
						builder.closeElements("oi", true);
					}
				}
			}

			builder.closeElements("report_list", true);
			out.append(builder.getBuffer().toString());

		}
		catch (WebObjectsException e)
		{
			throw new TaskInternalException(e);
		}
	}

	/**
	 * For targets of type 3 the sub type follows the subscription's view mode; view mode 0 keeps
	 * the object's own sub type and unknown modes fall back to 768. The content is cast to report
	 * properties, so a type 3 target must come with such content.
	 */
	static int getEffectiveSubType(WebSubscriptionContent content, WebObjectInfo objectInfo)
	{
		if (objectInfo.getType() == 3)
		{
			switch (((WebSubscriptionContentReportProperties) content).getViewMode())
			{
			case 0:
				return objectInfo.getSubType();
			case 2:
				return 769;
			case 3:
				return 774;
			case 4:
				return 775;
			default:
				return 768;
			}
		}
		return objectInfo.getSubType();
	}

	static int getStateID(String deltaXml)
	{
		if (deltaXml != null && deltaXml.length() > 0)
		{
			int indexOfManipulations = deltaXml.indexOf("report_manipulations");
			if (indexOfManipulations != -1)
			{
				// StringTokenizer treats "report_manipulations" as a set of delimiter characters,
				// not as a word, so the count is of text runs between any of those characters; it
				// is at least 1.
				StringTokenizer manipulationList = new StringTokenizer(deltaXml, "report_manipulations");
				return Math.max(manipulationList.countTokens(), 1);
			}
			else if (deltaXml.indexOf("dlt") != -1)
			{
				// Delta XML that holds "dlt" but no manipulations counts as one state; null, empty
				// or other XML yields 0.
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Non-broadcast subscriptions need bit 0x2 of the recipients' changeable mask or ownership;
	 * all then also need privilege 4.
	 */
	private boolean isSubscriptionPromptEditable(WebSubscription subscription, WebIServerSession session) throws WebObjectsException
	{
		if (subscription.getSubscriptionType() != 1)
		{
			// Check owner if it's not broadcast type
			boolean isCanChangePrompt = (subscription.getRecipients().getChangeableMask() & 0x2) != 0;
			if (!isCanChangePrompt && !this.isCurrentUserSubscriptionOwner(session, subscription))
			{
				return false;
			}
		}

		return session.getFactory().checkUserPrivilege(4);
	}

	/**
	 * Non-broadcast subscriptions need bit 0x4 of the changeable mask or ownership; no privilege
	 * is checked.
	 */
	private boolean isSubscriptionUnsubscribable(WebSubscription subscription, WebIServerSession session) throws WebObjectsException
	{
		if (subscription.getSubscriptionType() != 1)
		{
			// Check owner if it's not broadcast type
			boolean isCanChangePrompt = (subscription.getRecipients().getChangeableMask() & 0x4) != 0;
			if (!isCanChangePrompt && !this.isCurrentUserSubscriptionOwner(session, subscription))
			{
				return false;
			}
		}

		// Always return true, no matter what privs we have
		return true;
	}

	/**
	 * Broadcast (type 1) passes straight to the privilege check; type 2 also needs the request
	 * flag and ownership; all other types are never editable.
	 */
	private boolean isSubscriptionEditable(WebSubscription subscription, WebIServerSession session, boolean allowMultiRecipEdit) throws WebObjectsException
	{
		// Subscriptions of type 1 are editable; others only under the
		// conditions below.
		if (subscription.getSubscriptionType() != 1)
		{
			// Allow multi-recipient if we set the flag AND
			// if the user is the owner of the subscription.
			if (!allowMultiRecipEdit
					|| subscription.getSubscriptionType() != 2
					|| !this.isCurrentUserSubscriptionOwner(session, subscription))
			{
				return false;
			}
		}

		if (!session.getFactory().checkUserPrivilege(4))
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns whether the current user is the subscription owner.
	 * 
	 * @param session
	 *            the session to use.
	 * @param subscription
	 *            the subscription to check.
	 * @return True if the current user is the subscription owner.
	 * @throws WebObjectsException
	 */
	protected boolean isCurrentUserSubscriptionOwner(WebIServerSession session, WebSubscription subscription) throws WebObjectsException
	{
		// Relies on the user info's equals; a null owner gives false rather than an exception.
		return session.getUserInfo().equals(subscription.getOwner());
	}

	/**
	 * Builds and returns a map of subscription ID to inbox message for the
	 * current user. Not all subscriptions have inbox messages.
	 * 
	 * Only messages with request status 1 or 21 are considered; for each
	 * subscription the most recently modified of them is kept.
	 * 
	 * @param factory
	 *            The WebObjectFactory to use.
	 * @return the subscription-message map.
	 * @throws WebObjectsException
	 */
	private HashMap<String, WebMessage> getSubscriptionMap(WebObjectsFactory factory) throws WebObjectsException
	{
		HashMap<String, WebMessage> subscriptionMap = new HashMap<String, WebMessage>();
		WebMessages messages = factory.getInboxSource().getInboxMessages();

		WebIServerSession session = factory.getIServerSession();

		int messageCount = 0;
		if (messages != null)
		{
			messageCount = messages.size();
		}

		for (int j = 0; j < messageCount; j++)
		{
			WebMessage inboxMessage = messages.get(j);

			WebSubscription subscription = inboxMessage.getSubscription();

			if (subscription != null && subscription.getID() != null)
			{
				// Messages whose subscription ID is all zeros belong to no real subscription and
				// are skipped.
				if (!subscription.getID().equals("00000000000000000000000000000000"))
				{
					if (inboxMessage.getRequestStatus() == 1 || inboxMessage.getRequestStatus() == 21)
					{
						String id = subscription.getID();

						// If message map doesn't contain an entry for this
						// message, then add it.
						if (subscriptionMap.get(id) == null)
						{
							subscriptionMap.put(id, inboxMessage);
						}
						// otherwise, check if the new message has a newer
						// modification date.
						else
						{
							long newModTime = this.convertToMillis(session, inboxMessage.getModificationTime());

							long existingModTime = this.convertToMillis(session, subscriptionMap.get(id).getModificationTime());

							// if the new message has a newer modification time
							// than existing message, then update the map with
							// the new message.
							if (newModTime >= existingModTime)
							{
								subscriptionMap.put(id, inboxMessage);
							}
						}
					}
				}
			}
		}
		return subscriptionMap;
	}
}
