/*
 * Changes the prompt answers and/or the name of a saved subscription. When either answerXML or
 * subscriptionName is supplied, the subscription is loaded, using parentSubscriptionId if present
 * and subscriptionId otherwise. Answers are applied only to report or document content that
 * returns prompts. save runs only when at least one change was made, and nothing is written to the
 * markup output.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionContentDocument;
import com.ralrerix.web.objects.WebSubscriptionContentReport;

public class MobileSaveSubscriptionTask extends AbstractMobileTask
{
	private static final String PARAM_NAME_SUBSCRIPTION_ID = "subscriptionId";
	private static final String PARAM_NAME_PARENT_SUBSCRIPTION_ID = "parentSubscriptionId";
	private static final String PARAM_NAME_ANSWER_XML = "answerXML";
	private static final String PARAM_NAME_SUBSCRIPTION_NAME = "subscriptionName";

	private final TaskParameterMetadata subscriptionIdTaskParam;
	private final TaskParameterMetadata parentSubscriptionIDTaskParam;
	private final TaskParameterMetadata answerXMLTaskParam;
	private final TaskParameterMetadata subscriptionNameTaskParam;
	private final static String CLASSNAME = "com.ralrerix.web.tasks.MobileSaveSubscriptionTask";
	
	private int maxWait;

	public MobileSaveSubscriptionTask()
	{
		super("This task is used to refresh the inbox message of a mobile subscription.");
		addSessionStateParam(false, null);
		subscriptionIdTaskParam = addParameterMetadata(PARAM_NAME_SUBSCRIPTION_ID, "Id of the subscription.", true, null);
		parentSubscriptionIDTaskParam = addParameterMetadata(PARAM_NAME_PARENT_SUBSCRIPTION_ID, "Id of parent subscription for single recipient subscriptions.", false, null);
		answerXMLTaskParam = addParameterMetadata(PARAM_NAME_ANSWER_XML, "The answer XML to apply to the subscription.", false, null);
		subscriptionNameTaskParam = addParameterMetadata(PARAM_NAME_SUBSCRIPTION_NAME, "Name of the parent subscription for single recipient subscriptions.", false, null);
	}

	@Override
	public void processRequest(TaskRequestContext ctx, MarkupOutput paramMarkupOutput) throws TaskException
	{
		RequestKeys keys = ctx.getRequestKeys();
		checkForRequiredParameters(keys);

		String subscriptionId = subscriptionIdTaskParam.getValue(keys);
		String parentSubscriptionId = parentSubscriptionIDTaskParam.getValue(keys);

		WebIServerSession webIServerSession = ctx.getWebIServerSession("sessionState", null);

		// A missing session is reported as a malformed request before the factory is used.
		if (webIServerSession == null)
			throw new TaskRequestMalformedException("Unable to obtain I-Server session.");

		WebObjectsFactory factory = webIServerSession.getFactory();

		try {
			String answerXML = answerXMLTaskParam.getValue(keys);
			String subscriptionName = subscriptionNameTaskParam.getValue(keys);
			WebSubscription subscription = null;
			// 1018 = subscription object type
			if (StringUtils.isNotEmpty(answerXML) || StringUtils.isNotEmpty(subscriptionName))
			{
				// A non-empty parent ID takes precedence over subscriptionId.
				if (StringUtils.isNotEmpty(parentSubscriptionId))
					subscription = (WebSubscription)factory.getSubscriptionsSource().getObject(parentSubscriptionId, 1018, true);
				else
					subscription = (WebSubscription)factory.getSubscriptionsSource().getObject(subscriptionId, 1018, true);
			}
			
			boolean changed = false;
			
			if(StringUtils.isNotEmpty(answerXML) && subscription != null)
			{
				WebPrompts prompts = null;
				
				// For any other content type, prompts stays null and the answer XML is ignored.
				if(subscription.getContent() instanceof WebSubscriptionContentReport)
					prompts = ((WebSubscriptionContentReport)subscription.getContent()).getPrompts();
				else if(subscription.getContent() instanceof WebSubscriptionContentDocument)
					prompts = ((WebSubscriptionContentDocument)subscription.getContent()).getPrompts();
				
				if(prompts != null)
				{
					prompts.populateAnswers(answerXML);
					// The subscription is set to include prompts once answers are filled in.
					subscription.setIncludePrompts(true);
					changed = true;
				}
			}
			
			if(StringUtils.isNotEmpty(subscriptionName) && subscription != null)
			{
				subscription.setName(subscriptionName);
				changed = true;
			}
			
			// changed is set only inside blocks that require a non-null subscription, so save
			// never runs on null.
			if(changed)
				subscription.save();
			
		} catch (WebObjectsException e) {
			throw new TaskInternalException(e);
		}
	}
}
