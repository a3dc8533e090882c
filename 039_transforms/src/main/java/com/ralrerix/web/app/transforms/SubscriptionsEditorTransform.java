/*
 * Drives the schedule-based subscription editor for type 1 beans, which are the only type
 * canTransform accepts; rendering and saving also treat type 6 as a mobile case.
 * renderSusbcriptionDialog configures a factory-made ScheduleWidget with triggers, argument names
 * taken from event 39001 and an object type derived from the target bean. getSaveEvent sets
 * argument 3031 to "6" for type 6 and to "3" otherwise. getSaveMessage picks its text by target
 * bean and view mode, and count text is delegated to WebSubscriptionTransformHelper.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SubscriptionEditorBean;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.ScheduleWidget;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;

/**
 * Defines basic behaviour for Subscription Editor node.
 * 
 */
@Deprecated
public class SubscriptionsEditorTransform extends AbstractSubscriptionsEditorTransform
{
    /**
     * Source class name, used here only by the warning logged when rendering cannot proceed.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsEditorTransform";

    /**
     * Constructor
     */
    public SubscriptionsEditorTransform()
    {
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform#getSubscriptionCountMessage()
     */
    @Override
    public String getSubscriptionCountMessage()
    {
        // Passes both the editor bean and this transform to the helper, which builds the whole
        // count text.
        return WebSubscriptionTransformHelper.getSubscriptionCountMessage(getSubscriptionEditorBean(), this);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform#isDisabled()
     */
    @Override
    public boolean isDisabled()
    {
        boolean returnValue = false;
        SubscriptionEditorBean bean = getSubscriptionEditorBean();
        // Only type 1 is evaluated, and it is disabled when getTriggers() is null or empty. Every
        // other type stays enabled.
        if (bean.getSubscriptionType() == 1)
        {
            returnValue = (
                    bean.getTriggers() == null || bean.getTriggers().size() == 0
                    );
        }
        return returnValue;
    }

    /**
     * Renders the schedule dialog.
     * @param output the markup output
     */
    @Override
    public void renderSusbcriptionDialog(MarkupOutput output)
    {
        SubscriptionEditorBean editorBean = getSubscriptionEditorBean();
        if (editorBean != null)
        {

            // Each render gets a fresh widget from the factory singleton, bound to the bean's
            // application context.
            ScheduleWidget widget = GuiElementFactory.getInstance().newScheduleWidget(editorBean.getAppContext());

            WebEvent event = editorBean.getWebEvent(39001);
            // Both the trigger list and event 39001 must exist. Otherwise only a warning is logged
            // and output is left unchanged.
            if (editorBean.getTriggers() != null && event != null)
            {
                // The count message needs non-empty triggers and type 1 together, so a type 6 bean
                // never shows it.
                if (editorBean.getTriggers().size() > 0 && editorBean.getSubscriptionType() == 1)
                {
                    // show the subscription count accordingly
                    renderSubscriptionsCountMessage(output);
                }
                widget.setWebComponent(editorBean);
                widget.setTriggers(editorBean.getTriggers());
                widget.setTriggerId("");
                widget.setObjectName(editorBean.getSubject());
                // The widget receives the argument names, not the values, that the event uses for
                // ids 39001 and 39008.
                widget.setTriggerArg(event.getArgumentName(39001));
                widget.setReuseMessageArg(event.getArgumentName(39008));

                // A rwd requires this arg. Other types don't, but it doesn't hurt if we put it on other types.
                widget.setRWDFormatArg(event.getArgumentName(39029));
                if (editorBean.getSubscriptionType() == 6)
                {
                    // taking care of mobile subscriptions so using mobile arg
                    widget.setMobileArg(event.getArgumentName(39040));
                }
                // Set the object type according to the target bean.
                if (editorBean.getTargetBean() instanceof DocumentBean)
                {
                    widget.setSubscriptionObjectType(55);
                }
                else if (editorBean.getTargetBean() instanceof ReportBean)
                {
                    widget.setSubscriptionObjectType(3);
                }
                else if (editorBean.getTargetBean() instanceof RWBean)
                {
                    widget.setSubscriptionObjectType(14081);
                }
                output.append(widget.renderElement());
            }
            else
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSusbcriptionDialog", "Could not retrieve the Schedule Triggers from the project, or the Subscribe Event is not defined.");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform#getSaveMessage()
     */
    @Override
    public String getSaveMessage()
    {
        String returnValue = "";
        String msg="";
        // Example: an RWBean target in default mode 2048 returns template 8194 with "##" replaced
        // by descriptor 15457. An RWBean in any other mode returns the empty string, and any other
        // target returns descriptor 2510.
        String displayMsg = getDescriptor(8194);
        WebComponent targetBean = getSubscriptionEditorBean().getTargetBean();
        if (targetBean instanceof RWBean)
        {
            int mode = ((RWBean) targetBean).getViewMedia().getDefaultMode();
            if (mode == 2048
                || mode == 8192)
            {
                msg = getDescriptor(15457);
                returnValue = displayMsg.replace("##", msg);
            }
        }
        else
        {
            returnValue = getDescriptor(2510);
        }

        return returnValue;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform#canTransform(com.ralrerix.web.beans.Transformable)
     */
    @Override
    public boolean canTransform(Transformable transformable)
    {
        boolean canTransform = false;
        if (transformable != null)
        {
            // The cast assumes that a non-null argument is a SubscriptionEditorBean; any other
            // type throws ClassCastException.
            SubscriptionEditorBean subsEditorBean = (SubscriptionEditorBean) transformable;
            if (subsEditorBean.getSubscriptionType() == 1)
            {
                canTransform = true;
            }
        }
        return canTransform;
    }

    @Override
    public String getDescription()
    {
        return "This transform used by the subscriptions bean," +
            " will allow the user to edit or rename derived metrics or template units in currently selected grid or graph.";
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform#getSaveEvent()
     */
    @Override
    public WebEvent getSaveEvent() {
        WebEvent saveEvent = super.getSaveEvent();
        if (saveEvent != null) {

           // Type 6 is tagged "6", and every other type, type 1 included, is tagged "3".
           if (getSubscriptionEditorBean().getSubscriptionType() == 6) {
              
           saveEvent.setArgumentValue(3031, "6");//Mobile Subscription
           } else {
              
           saveEvent.setArgumentValue(3031, "3");//E-mail Subscription
           }
        }
        return saveEvent;
    }
    
}
