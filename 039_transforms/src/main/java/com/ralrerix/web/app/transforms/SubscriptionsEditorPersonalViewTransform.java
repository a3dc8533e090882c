/*
 * Drives the personal-view variant of the subscription editor. The save path sets argument 3031 to
 * "10", the dialog renders a personal-view file widget bound to event 256021 of the subscription
 * bean, and getUpdatePropertiesEvent supplies event 256022 to the inherited logic. Message text is
 * chosen from descriptors by target bean type and subscription count. Whether the node is enabled
 * depends only on whether the user may subscribe.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.SubscriptionEditorBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;

/**
 * Defines the personal view node of the subscription editor.
 * 
 */
public class SubscriptionsEditorPersonalViewTransform extends
        AbstractSubscriptionsEditorTransform {
    
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsEditorPersonalViewTransform";
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform#getSaveMessage()
     */
    @Override
    public String getSaveMessage()
    {
        WebComponent targeBean = getSubscriptionEditorBean().getTargetBean();
        String documentMessage = "";
        String reportMessage = "";
        // Template 8194 is always used. Its "##" is filled with descriptor 1876 for RWBean targets
        // and with 1875 for any other target, so view mode plays no part here, unlike in the NC
        // variants.
        String returnMessage = getDescriptor(8194);

        if (targeBean instanceof RWBean)
        {
            reportMessage = getDescriptor(1876);
            returnMessage = returnMessage
                    .replace("##", reportMessage);
        }
        else
        {
            documentMessage = getDescriptor(1875);
            returnMessage = returnMessage
                    .replace("##",
                            documentMessage);
        }
        return returnMessage;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform#getSubscriptionCountMessage()
     */
    @Override
    public String getSubscriptionCountMessage()
    {
        String retVal = "";
        // Example: a ReportBean with 2 subscriptions yields descriptor 14127 and one with exactly
        // 1 yields 14126. Other targets get 14128 for any count but 1, and 14129 for 1.
        int count = getSubscriptionEditorBean().getSubscriptionsCount();
        if (getSubscriptionEditorBean().getTargetBean() instanceof ReportBean)

        {
            if (count != 1)
            {
                retVal = getDescriptor(14127);
            }
            else
            {
                retVal = getDescriptor(14126);
            }
        }
        else
        {
            if (count != 1)
            {
                retVal = getDescriptor(14128);
            }
            else
            {
                retVal = getDescriptor(14129);
            }
        }
        return retVal;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform#isDisabled()
     */
    @Override
    public boolean isDisabled()
    {
        boolean returnValue = false;
        SubscriptionEditorBean editorBean = getSubscriptionEditorBean();
        // A missing editor bean leaves the node enabled. Otherwise the node is disabled exactly
        // when the user may not subscribe, whatever the subscription type.
        if (editorBean != null)
        {
            return !editorBean.isUserAllowedToSubscribe();
        }
        else
        {
            return returnValue;
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform#getSaveEvent()
     */
    @Override
    protected WebEvent getSaveEvent()
    {
        // The inherited event is only tagged here, and a null from the base is passed through
        // unchanged.
        WebEvent saveEvent = super.getSaveEvent();
        if (saveEvent != null)
        {
            saveEvent.setArgumentValue(3031, "10"); // personal view
        }
        return saveEvent;
    }

    /**
     * Method overridden to render custom dialog for personal view kind of subscription
     */
    @Override
    public void renderSusbcriptionDialog(MarkupOutput output)
    {
        SubscriptionEditorBean editorBean = getSubscriptionEditorBean();
        if (editorBean != null)
        {
            SubscriptionFileWidget widget = getSubscriptionFileWidget();
            widget.setAppContext(editorBean.getAppContext());
            // If event 256021 is missing or the bean carries an error message, nothing is written
            // to output and nothing is logged.
            WebEvent webEvent = editorBean.getSubscriptionBean().getWebEvent(256021);
            if (editorBean.getErrorMessage() == null && webEvent != null)
            {
                // The count message is rendered whenever the widget is, even with zero
                // subscriptions, because getSubscriptionCountMessage has text for every count.
                renderSubscriptionsCountMessage(output);

                // setup the widget common properties
                setWidgetCommonProperties(widget, webEvent);

                // Render the element using the widget
                output.append(widget.renderElement());
                renderHiddenInputs(output);
            }
        }
    }

    /**
     * @return overridden subscription file widget
     */
    protected SubscriptionFileWidget getSubscriptionFileWidget()
    {
        // Reuses the widget class nested in SubscriptionPersonalViewTransform; subclasses can
        // override this method to supply another.
        return new SubscriptionPersonalViewTransform.SubscriptionPersonalViewWidgetImpl();
    }

    /**
     * Overriden to get the suitable update properties event for the necessary subscribe event
     */
    @Override
    protected WebEvent getUpdatePropertiesEvent(SubscriptionBean bean)
    {
        // The event is looked up on the bean passed in, so the caller decides which subscription
        // bean provides it.
        return bean.getWebEvent(256022);
    }
}
