/*
 * Builds and saves a mobile-delivery subscription for a report or document result set in the
 * caller's I-Server session, then writes the subscription IDs as a small XML fragment. The
 * constructor registers the request parameters and their defaults. processRequest reads those
 * parameters, assembles the subscription through the session's subscriptions source, adds the
 * session user as a recipient and saves it. It then passes the subscription to
 * prepareSubscriptionXML, which chooses which ID to report.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeMobileProperties;
import com.ralrerix.web.objects.WebSubscriptionRecipient;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.objects.WebSubscriptionTrigger;
import com.ralrerix.web.objects.WebSubscriptionsSource;

/**
 * This task creates subscription for I-Server objects based on the object
 * types.
 * this task is also used by iphone application
 * 
 */
public class IPhoneMobileSubscribeTask extends AbstractBaseTask {

	private static String TASK_DESC = "This task creates a subscription for a report or a document";

	/** Task parameters. */
	private TaskParameterMetadata messageIDParam;
	private TaskParameterMetadata stateIDParam;
	private TaskParameterMetadata triggerIDParam;
	private TaskParameterMetadata nameParam;
	private TaskParameterMetadata objectTypeParam;
	private TaskParameterMetadata mobileClientTypeParam;

	private static final String PARAM_NAME_MESSAGE_ID = "messageID";
	private static final String PARAM_NAME_STATE_ID = "stateID";
	private static final String PARAM_NAME_TRIGGER_ID = "triggerID";
	private static final String PARAM_NAME_SUBSCRIPTION_NAME = "subscriptionName";
	private static final String PARAM_NAME_OBJECT_TYPE = "objectType";
	private static final String PARAM_NAME_MOBILE_CLIENT_TYPE = "mobileClientType";

	/** Creates a task with a default description. */
	public IPhoneMobileSubscribeTask() {
		this(TASK_DESC);
	}

	public IPhoneMobileSubscribeTask(String description) {
		super(TASK_DESC);
		addSessionStateParam(false, null);
        // Only messageID is required; every other parameter falls back to the default given here.
        messageIDParam = addParameterMetadata(PARAM_NAME_MESSAGE_ID,"The message ID of the report.", true, null);
        stateIDParam = addParameterMetadata(PARAM_NAME_STATE_ID,"The state ID of the report.", false, "-1");
        triggerIDParam = addParameterMetadata(PARAM_NAME_TRIGGER_ID, "The state ID of the report.", false, "395FB8F242A3CFC175BF5EB75423CE9F");
        // An empty default name leaves the subscription's own name untouched, because the name is
        // only set when non-empty.
        nameParam = addParameterMetadata(PARAM_NAME_SUBSCRIPTION_NAME, "The name of the subscription", false, "");
        objectTypeParam = addParameterMetadata(PARAM_NAME_OBJECT_TYPE, "The type of the object", false, 3);
        mobileClientTypeParam = addParameterMetadata(PARAM_NAME_MOBILE_CLIENT_TYPE, "The type of the mobile client", false, 2);
    }

	/**
	 * @see com.ralrerix.web.tasks.AbstractBaseTask#processRequest(com.ralrerix.web.tasks.TaskRequestContext,
	 *      com.ralrerix.web.beans.MarkupOutput)
	 */

	public void processRequest(TaskRequestContext requestContext, MarkupOutput output) throws TaskException {
		RequestKeys requestKeys = requestContext.getRequestKeys();
		// Required parameters are checked before any value is read or any server object is built.
		checkForRequiredParameters(requestKeys);
		// Retrieving parameters using Parameter object
		String messageID = messageIDParam.getValue(requestKeys);
		int stateID = stateIDParam.getIntValue(requestKeys);
		String triggerID = triggerIDParam.getValue(requestKeys);
		String name = nameParam.getValue(requestKeys);
		int objectType = objectTypeParam.getIntValue(requestKeys);
		int mobileClientType = mobileClientTypeParam.getIntValue(requestKeys);
		
		// This session supplies both the factory used to build the content and the user added as
		// recipient.
		WebIServerSession session = requestContext.getWebIServerSession(sessionStateParam.getName(), null);

		try {
			WebObjectsFactory factory = requestContext.getWebIServerSession("sessionState", null).getFactory();
			WebSubscriptionsSource subscriptionsSource = factory.getSubscriptionsSource();
			// 1018: subscription object type
			WebSubscription webSubscription = (WebSubscription) subscriptionsSource.getNewObject(1018);
			// 128: mobile delivery mode
			webSubscription.setDeliveryMode(128);
			// The delivery mode is set before this call, and the returned properties are cast to
			// the mobile type, so the mobile client type can be applied.
			WebSubscriptionDeliveryModeMobileProperties pp = (WebSubscriptionDeliveryModeMobileProperties) webSubscription.getDeliveryMode();
			pp.setMobileClientType(mobileClientType);
			
			// Content is the result set identified by message ID, state ID and object type, so
			// with defaults a call with only messageID uses state -1 and object type 3.
			webSubscription.setContent(AnswerPromptsTask.getResultSetInstance(session.getFactory(), messageID, stateID, objectType));
			// The trigger is looked up by the triggerID value, or its default when that parameter
			// is absent.
			webSubscription.setTrigger((WebSubscriptionTrigger) (Object) subscriptionsSource.getObject(triggerID, 18));
			if (StringUtils.isNotEmpty(name))
				webSubscription.setName(name);
			// The recipient is the logged-in session user, identified by user ID.
			webSubscription.getRecipients().add(session.getUserInfo().getID());
			// Saving happens before the XML is written, so the reported IDs are read from the
			// stored subscription.
			webSubscription.save();
			prepareSubscriptionXML(webSubscription, output);
		} catch (WebObjectsException e) {
			// Any WebObjectsException from building, saving or reading the subscription is wrapped
			// as a TaskInternalException.
			throw new TaskInternalException(e);
		}
	}

	private void prepareSubscriptionXML(WebSubscription webSubscription, MarkupOutput output) throws WebObjectsException {
		Long smsId = null;
		Long userId = null;
		String subId;

		// sub_id starts as the subscription's own ID and is replaced only for types 1 and 2 when a
		// default-contact recipient exists.
		subId = webSubscription.getID();
		// Compound subscriptions report the subscription of the user's default contact
		if ((webSubscription.getSubscriptionType() == 1) || (webSubscription.getSubscriptionType() == 2)) {
			WebSubscriptionRecipientList recipientList = webSubscription.getRecipients();
			WebSubscriptionRecipient recipient;
			// The first default-contact recipient wins; for example, a parent with ID P and a
			// default-contact recipient with subscription S reports sub_id S, while with no such
			// recipient sub_id stays P.
			for (int i = 0; i < recipientList.size(); i++) {
				recipient = recipientList.get(i);
				if (recipient.isUserDefaultContact()) {
					subId = recipient.getSubscriptionID();
					break;
				}
			}
		}
		// parent_subscription_id always carries the subscription's own ID, so both elements match
		// unless a default-contact recipient was found.
		output.append("<subscriptionResults>");
		output.append("<sub_id>");
		output.append(subId);
		output.append("</sub_id>");
		output.append("<parent_subscription_id>");
		output.append(webSubscription.getID());
		output.append("</parent_subscription_id>");
		output.append("</subscriptionResults>");
	}
}
