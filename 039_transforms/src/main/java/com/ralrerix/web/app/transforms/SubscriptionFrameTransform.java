package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.PromptsContainerBean;
import com.ralrerix.web.app.beans.SubscriptionFrameBean;
import com.ralrerix.web.app.gui.GuiComponent;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.TransformDoesNotExistException;

/**
 * This transform renders the frame for the subscription.  It renders the subscription gui
 * component and the prompts (if dhtml).
 */
public class SubscriptionFrameTransform extends AbstractAppTransform
{
	/**
	 * Set in initializeTransform; transform methods assume that call happened first.
	 */
	private SubscriptionFrameBean _subscriptionFrame;
	
	// * PROMPTS SWITCHES
	/**
     * Name of the parameter that controls the type of transform used to transform the prompts.
     */
	public static final String FP_PROMPTS_STYLE = "promptsStyle";

	/**
     * Name of the parameter that controls the type of transform used to transform the subscription specific prompts.
     */
	public static final String FP_SUBSCRIPTIONS_STYLE = "subscriptionStyle";

    /**
     * This parameter controls the type of transform used to transform the prompts.
     * <LI><em>Default Value:</em> <b>PromptsTransformSubscription</b>
     * 
     * @see #FP_PROMPTS_STYLE
     */
    public FormalParameter promptsStyle;
    
    /**
     * This parameter controls the type of transform used to transform the Subscription specific prompts.
     * <LI><em>Default Value:</em> <b>PromptsTransformSubscription</b>
     * 
     * @see #FP_SUBSCRIPTIONS_STYLE
     */
    public FormalParameter subscriptionsStyle;

	/**
	 * constructor called by AppBeanFactory
	 */
	public SubscriptionFrameTransform()
	{
		super();

		// Both parameters default to the same prompts transform style.
		promptsStyle = addFormalParameter(FP_PROMPTS_STYLE, 1, 
			"PromptsTransformSubscription", "Style to be used for prompts during subscription");


		subscriptionsStyle = addFormalParameter(FP_SUBSCRIPTIONS_STYLE, 1, 
				"PromptsTransformSubscription", "Style to be used for prompts during subscription");
	}

	/**
	 * @see com.ralrerix.web.transform.Transform#initializeTransform(Transformable)
	 */
	public void initializeTransform(Transformable webElement)
	{
		super.initializeTransform(webElement);
		// The cast throws unless the element is a SubscriptionFrameBean, matching
		// getSupportedBeanType.
		_subscriptionFrame = (SubscriptionFrameBean) webElement;
	}

	/**
	 * @see com.ralrerix.web.transform.Transform#getDescription()
	 */
	public String getDescription()
	{
		return "This transform renders the frame for the subscriptions";
	}
	
	/**
	 * @see com.ralrerix.web.transform.Transform#transformForRequestSuccessful(MarkupOutput)
	 */
	public void transformForRequestSuccessful(MarkupOutput markupOutput)
	{
		// Success and waiting-for-input states render identically.
		transformForRequestWaitingForUserInput(markupOutput);
	}

	/**
	 * @see com.ralrerix.web.transform.Transform#transformForRequestWaitingForUserInput(MarkupOutput)
	 */
	public void transformForRequestWaitingForUserInput(MarkupOutput out)
	{
		// A missing prompts transform ends output silently after whatever was already appended.
		try
		{
			SubscriptionBean subscriptionElement = _subscriptionFrame.getSubscriptionBean();

			GuiComponent message = GuiElementFactory.getInstance().newGuiComponent();
			message.setName(subscriptionElement.getName());
			message.setWebComponent(subscriptionElement);
			out.append(message.renderElement());
			if (shouldRenderPromptsInFrame())
			{
				out.append(_subscriptionFrame.getPromptsContainerBean().transform());
			}

		}
		catch (TransformDoesNotExistException tdnee)
		{
		}
	}

    /**
     * Prompts render in the frame only for DHTML when the container exists, uses web blocks and
     * has at least one child.
     */
    private boolean shouldRenderPromptsInFrame()
    {
        if (!isDhtml())
        {
            return false;
        }

        PromptsContainerBean promptsContainer = _subscriptionFrame.getPromptsContainerBean();

        if (promptsContainer == null)
        {
            return false;
        }

        //We explicitly transform the prompts container bean only if we render web blocks
        return promptsContainer.useWebBlocks() && promptsContainer.getChildCount() > 0;
    }

	public Class getSupportedBeanType()
	{
		return SubscriptionFrameBean.class;
	}
}
