/*
 * Deletes one subscription, named by the required subscriptionID parameter, through the
 * subscriptions source of the caller's I-Server session. On success it writes "true"; on a server
 * error it writes "false" and then fails the task.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionsSource;

/**
 * This task deletes a subscription of a report or a document.
 */
public class IPhoneMobileUnsubscribeTask extends AbstractMobileTask {

	private static String TASK_DESC = "This task unsubscribes a subscription for a report or a document";

	/** Task parameters. */
	private TaskParameterMetadata subscriptionIDParam;
	
	private static final String PARAM_NAME_SUBSCRIPTION_ID = "subscriptionID";

	/** Creates a task with a default description. */
	public IPhoneMobileUnsubscribeTask() {
		this(TASK_DESC);
	}

	public IPhoneMobileUnsubscribeTask(String description) {
		super(description);
		addSessionStateParam(false, null);
		subscriptionIDParam = addParameterMetadata(PARAM_NAME_SUBSCRIPTION_ID, "The subscription ID of the report or the document to unsubscribe", true, null);
	}

	/**
	 * @see com.ralrerix.web.tasks.AbstractBaseTask#processRequest(com.ralrerix.web.tasks.TaskRequestContext,
	 *      com.ralrerix.web.beans.MarkupOutput)
	 */

	public void processRequest(TaskRequestContext requestContext, MarkupOutput output) throws TaskException {
		RequestKeys requestKeys = requestContext.getRequestKeys();
		// Required parameters are checked first, so subscriptionID is present when read below.
		checkForRequiredParameters(requestKeys);
		// Retrieving parameters using Parameter object
		String subscriptionID = subscriptionIDParam.getValue(requestKeys);
		WebIServerSession session = requestContext.getWebIServerSession(sessionStateParam.getName(), null);
		// A missing session is reported as a malformed request before any server object is
		// touched.
		if (session == null) {
			throw new TaskRequestMalformedException("Unable to obtain I-Server session.");
		}
		try {
			WebObjectsFactory factory = requestContext.getWebIServerSession("sessionState", null).getFactory();
			WebSubscriptionsSource subscriptionsSource = factory.getSubscriptionsSource();
			WebSubscription subscription = null;
			// 1018: subscription object type
			subscription = (WebSubscription) subscriptionsSource.getObject(subscriptionID, 1018, false);
			subscription.delete();
			// "true" is appended only after delete returns without an exception.
			output.append("true");
		} catch (WebObjectsException e) {
			// "false" is appended before the exception is rethrown, so output already holds it
			// when the TaskInternalException propagates.
			output.append("false");
			throw new TaskInternalException(e);
		}
	}

}
