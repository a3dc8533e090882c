/*
 * Builds XML fragments for mobile subscription responses and appends them to a task's primary
 * content. prepareSubscriptionXML fetches the subscription again through the session and picks
 * which subscription ID to report. It then writes that ID, the parent ID, the project ID and the
 * target's mobile view value. preparePromptXML renders the prompts through a container bean styled
 * for mobile, then renders the subscription bean through the nested SimpleSubscriptionTransform,
 * wrapping both in one subscriptionInstance element.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.beans.PromptsContainerBean;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionContent;
import com.ralrerix.web.objects.WebSubscriptionContentDocument;
import com.ralrerix.web.objects.WebSubscriptionContentReport;
import com.ralrerix.web.objects.WebSubscriptionRecipient;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.objects.WebSubscriptionsSource;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.Transform;

/**
 * Subclasses call the protected helpers to write XML into a TaskOutput; neither helper returns a
 * value, and both write to getPrimaryContent(true).
 */
public class AbstractMobileSubscriptionTask extends BeanTask
{
	protected void prepareSubscriptionXML(SubscriptionBean subscriptionBean, TaskOutput taskOutput,
		BeanTaskRequestContext taskRequestContext)
		throws MSTRCheckedException, TaskException
	{
		Object serverTimeLib = null;
		Object localeBeanLib = null;
		Object mobileTransformLib = null;
		WebSubscription wsubscription = subscriptionBean.getSubscription();
		WebIServerSession wiserverSession = taskRequestContext.getWebIServerSession("sessionState", null);
		String subscriptionID = wsubscription.getID();
		WebSubscriptionsSource wsubScriptionSource = wiserverSession.getFactory().getSubscriptionsSource();
		// The subscription is fetched again by ID from the session's subscriptions source and
		// populated before its type, recipients and content are read.
		WebSubscription newWS = (WebSubscription)wsubScriptionSource.getObject(subscriptionID, 1018, true);
		newWS.populate();
		String newSubID = newWS.getID();
		// parentSubID keeps the fetched subscription's own ID, while newSubID may be replaced
		// below by a recipient's subscription ID.
		String parentSubID = newSubID;
		if ((newWS.getSubscriptionType() == 1) || (newWS.getSubscriptionType() == 2))
		{
			WebSubscriptionRecipientList srl = newWS.getRecipients();
			// Only the first recipient flagged as the user's default contact is used. If the type
			// is 1 and the second recipient is the default contact with subscription B on
			// subscription A, subscriptionId becomes B and parentSubId stays A; with no match, or
			// another type, both are A.
			for (int i = 0; i < srl.size(); i++)
			{
				WebSubscriptionRecipient curSR = (WebSubscriptionRecipient)srl.get(i);
				if (curSR.isUserDefaultContact())
				{
					newSubID = curSR.getSubscriptionID();
					break;
				}
			}
		}
		String projectID = taskRequestContext.getWebIServerSession("sessionState", null).getProjectID();
		// IDs and the view value are appended as raw text, with no XML escaping.
		MarkupOutput subscriptionMarkupOutput = taskOutput.getPrimaryContent(true);
		subscriptionMarkupOutput.append("<subscriptionResults>");
		subscriptionMarkupOutput.append("<subscriptionId>");
		subscriptionMarkupOutput.append(newSubID);
		subscriptionMarkupOutput.append("</subscriptionId>");
		subscriptionMarkupOutput.append("<parentSubId>");
		subscriptionMarkupOutput.append(parentSubID);
		subscriptionMarkupOutput.append("</parentSubId>");
		subscriptionMarkupOutput.append("<projectId>");
		subscriptionMarkupOutput.append(projectID);
		subscriptionMarkupOutput.append("</projectId>");
		subscriptionMarkupOutput.append("<mobileView>");
		subscriptionMarkupOutput.append(getMobileView(newWS));
		subscriptionMarkupOutput.append("</mobileView>");
		subscriptionMarkupOutput.append("</subscriptionResults>");
		// After subscriptionResults closes, another subscriptionId element with the same newSubID
		// is appended to the same primary content.
		taskOutput.getPrimaryContent(true).append("<subscriptionId>");
		taskOutput.getPrimaryContent(true).append(newSubID);
		taskOutput.getPrimaryContent(true).append("</subscriptionId>");
	}

	/**
	 * Reads the View property of the Mobile property set on the content target; content types
	 * other than 3 and 14081, or a missing group, set or property, yield "1".
	 */
	private String getMobileView(WebSubscription ws) throws WebObjectsException
	{
		WebSubscriptionContent wsc = ws.getContent();
		WebObjectInfo wObjectInfo = null;
		switch (wsc.getContentType())
		{
		case 3:
			wObjectInfo = ((WebSubscriptionContentReport)wsc).getTarget();
			break;
		case 14081:
			wObjectInfo = ((WebSubscriptionContentDocument)wsc).getTarget();
		}
		if (wObjectInfo != null)
		{
			WebPropertyGroup wpg = wObjectInfo.getPropertySets();
			if (wpg != null)
			{
				WebPropertySet wps = (WebPropertySet)wpg.findItemByName("Mobile");
				if (wps != null)
				{
					WebProperty wp = (WebProperty)wps.findItemByName("View");
					if (wp != null)
					{
						return wp.getValue();
					}
				}
			}
		}
		return "1";
	}

	/**
	 * The app bean context gets localRequestKeys before the container bean receives it. Transforms
	 * are cleared and the mobile style added before init and collectData, so transform() renders
	 * with that style alone.
	 */
	protected void preparePromptXML(SubscriptionBean subscriptionBean, TaskOutput taskOutput, RequestKeys localRequestKeys,
		BeanTaskRequestContext taskRequestContext)
		throws MSTRCheckedException
	{
		PromptsContainerBean pcb = (PromptsContainerBean)BeanFactory.getInstance().newBean("PromptsContainerBean");
		BeanContext beanContext = taskRequestContext.getAppContext();
		beanContext.setRequestKeys(localRequestKeys);
		pcb.setBeanContext(beanContext);
		pcb.clearTransforms();
		pcb.setUseWebBlocks(true);
		pcb.addTransformByStyle("PromptMobileStyle");
		PromptsBean promptsBean = subscriptionBean.getPromptsBean();
		pcb.setMobile(true);
		pcb.init(promptsBean);
		pcb.collectData();
		taskOutput.getPrimaryContent(true).append("<subscriptionInstance>");
		taskOutput.getPrimaryContent(true).append("<pcb>");
		taskOutput.getPrimaryContent(true).append(pcb.transform());
		taskOutput.getPrimaryContent(true).append("</pcb>");
		// The subscription bean's output follows the pcb element inside the same
		// subscriptionInstance wrapper.
		subscriptionBean.addTransform(new SimpleSubscriptionTransform());
		taskOutput.getPrimaryContent(true).append(subscriptionBean.transform());
		taskOutput.getPrimaryContent(true).append("</subscriptionInstance>");
	}

	/**
	 * A transform that writes one sb element with the bean's name, prompt path, saved-state ID
	 * and, when its target has a message, that message's IDs.
	 */
	protected static class SimpleSubscriptionTransform
		implements Transform
	{
		public void transform(Transformable trans, MarkupOutput markupOutput)
			throws ClassCastException
		{
			// A Transformable that is not a SubscriptionBean throws ClassCastException here;
			// canTransform tests the same type beforehand.
			SubscriptionBean subscriptionBean = (SubscriptionBean)trans;
			XMLBuilder xmlBuilder = new XMLBuilder();
			xmlBuilder.addChild("sb");
			xmlBuilder.addAttribute("n", subscriptionBean.getName());
			xmlBuilder.addAttribute("path", subscriptionBean.getPromptsBean().getPath());
			String saveStateID = subscriptionBean.saveState(0);
			xmlBuilder.addAttribute("bs", saveStateID);
			try
			{
				ResultSetBean targetBean = (ResultSetBean)subscriptionBean.getTarget();
				String messageID = targetBean.getMessageID();
				// mid and sid are written only for a non-empty message ID; a WebBeanException
				// while reading the target omits both but still writes the element.
				if (StringUtils.isNotEmpty(messageID))
				{
					xmlBuilder.addAttribute("mid", messageID);
					xmlBuilder.addAttribute("sid", targetBean.getStateID());
				}
			}
			catch (WebBeanException e)
			{
			}
			// closeAll closes the open sb element before the buffer is copied into the output.
			xmlBuilder.closeAll();
			markupOutput.append(xmlBuilder.getBuffer().toString());
		}

		/**
		 * The transform declares no formal parameters, no ID and no preview, and always reports
		 * itself resolved.
		 */
		public FormalParameters getFormalParams()
		{
			return null;
		}

		public String getDescription()
		{
			return "";
		}

		public boolean isResolved()
		{
			return true;
		}

		public String getID()
		{
			return null;
		}

		public boolean isPreviewAvailable()
		{
			return false;
		}

		public MarkupOutput getPreview()
			throws UnsupportedOperationException
		{
			return null;
		}

		public boolean supports(Transformable transformable)
		{
			return transformable instanceof SubscriptionBean;
		}

		public boolean canTransform(Transformable transformable)
		{
			return transformable instanceof SubscriptionBean;
		}

		/**
		 * Unlike the instanceof checks above, this matches only the exact SubscriptionBean class,
		 * so subclasses return false.
		 */
		public boolean supports(Class bean)
		{
			return bean == SubscriptionBean.class;
		}

		public Class getSupportedBeanType()
		{
			return SubscriptionBean.class;
		}
	}
}
