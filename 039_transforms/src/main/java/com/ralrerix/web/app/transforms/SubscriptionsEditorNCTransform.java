/*
 * Drives the scheduled subscription editor for type 2 editor beans. isDisabled gates the node,
 * renderSusbcriptionDialog draws an email subscription widget bound to event 256001 of the
 * subscription bean, and the inherited save path gets argument 3031 set to "1". Editor text comes
 * from descriptors chosen by target bean type and by subscription count or default view mode. The
 * widget's triggers and feature switches are set just before it renders, and all editor state is
 * read through getSubscriptionEditorBean().
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SubscriptionEditorBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;

/**
 * Defines basic behaviour for Subscription Editor node.
 * 
 */
public class SubscriptionsEditorNCTransform extends AbstractSubscriptionsEditorTransform
{
    /**
     * Source class name used in this class's log records.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsEditorNCTransform";

    /**
     * Constructor
     */
    public SubscriptionsEditorNCTransform()
    {
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform#getSubscriptionCountMessage()
     */
    @Override
    public String getSubscriptionCountMessage()
    {
        String retVal = "";
        // One descriptor is chosen for exactly one subscription and another for every other count,
        // zero included, separately for ReportBean and other targets. Example: a ReportBean with 0
        // subscriptions yields descriptor 2340, and a non-ReportBean target with 1 subscription
        // yields 11880.
        int count = getSubscriptionEditorBean().getSubscriptionsCount();
        if (getSubscriptionEditorBean().getTargetBean() instanceof ReportBean)
        {
            if (count != 1)
            {
                retVal = getDescriptor(2340);
            }
            else
            {
                retVal = getDescriptor(11879);
            }
        }
        else
        {
            if (count != 1)
            {
                retVal = getDescriptor(2341);
            }
            else
            {
                retVal = getDescriptor(11880);
            }
        }
        return retVal;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform#getSaveEvent()
     */
    @Override
    public WebEvent getSaveEvent() {
        // The inherited event is only adjusted here, and a null from the base is returned
        // unchanged.
        WebEvent saveEvent = super.getSaveEvent();
        if (saveEvent != null) {
            saveEvent.setArgumentValue(3031, "1"); // NotifyCast
        }
        return saveEvent;
    }

    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform#getSaveMessage()
     */
    @Override
    public String getSaveMessage()
    {
        String documentMessage = "";
        String reportMessage = "";
        // Template 8195 is kept, with "##" filled by descriptor 15457, only for RWBean targets in
        // default mode 2048 or 8192. Every other case returns descriptor 2512 outright.
        String returnMessage = getDescriptor(8195);
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getSaveMessage");
        }
        
        // get the type of the target of the subscription
        SubscriptionEditorBean editorBean = getSubscriptionEditorBean();
        // Precondition: an editor bean is present, because it is used here without a null test.
        WebComponent targeBean = editorBean.getTargetBean();
        if (targeBean instanceof RWBean) {
            int mode = ((RWBean)targeBean).getViewMedia().getDefaultMode();
            if (mode == 2048
               || mode == 8192) {
                returnMessage = returnMessage.replace("##", getDescriptor(15457));
            } else {
                returnMessage = getDescriptor(2512);
            }
        } else {
            returnMessage = getDescriptor(2512);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getSaveMessage");
        }

        return returnMessage;
    }
    
    /**
     * Renders the subscription dialog.
     * @param output the markup output
     */
    @Override
    public void renderSusbcriptionDialog(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderSusbcriptionDialog", output);
        }
        SubscriptionEditorBean editorBean = getSubscriptionEditorBean();
        if (editorBean != null) {
           // The widget comes from the overridable getSubscriptionWidget and is created anew on
           // each render.
           SubscriptionWidget widget = getSubscriptionWidget();
           widget.setAppContext(editorBean.getAppContext());
           // The subscribe event is read from the editor's subscription bean, not from the editor
           // bean itself as the send-now variant does.
           WebEvent webEvent = editorBean.getSubscriptionBean().getWebEvent(256001);
           // A non-schedulable bean goes straight to the schedules-disabled error before any other
           // check, so no widget is rendered.
           if (editorBean.isNonSchedulable()) {
              WebSubscriptionTransformHelper.getSchedulesDisabledError(output, widget.getAppContext());
           } else if (editorBean.getSubscriptionTriggers() != null && editorBean.getAddresses() != null
                 && editorBean.getErrorMessage() == null
                 && webEvent != null) {
              // The count message is written ahead of the widget, and only when at least one
              // trigger exists.
              if (editorBean.getSubscriptionTriggers().size() > 0) {
                 renderSubscriptionsCountMessage(output);
              }
              // setup the widget common properties
              setWidgetCommonProperties(widget, webEvent);

              // Render the element using the widget
              widget.setTriggers(editorBean.getSubscriptionTriggers());
              // The send-now and use-immediate-delivery features are checked on the editor bean,
              // while use-send-preview-now is checked through this transform's own
              // isFeatureAvailable.
              widget.setIsSendNowAvailable(editorBean.isFeatureAvailable("send-now"));
              widget.setUseImmediateDelivery(editorBean.isFeatureAvailable("use-immediate-delivery"));
              widget.setUseSendPreviewNow(isFeatureAvailable("use-send-preview-now"));
              output.append(widget.renderElement());
              // The hidden inputs follow the widget markup.
              renderHiddenInputs(output);
           } else {
              // This branch writes nothing to output; the problem is only logged as a warning.
              Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSusbcriptionDialog", "Could not retrieve the NC Schedules or Address list from the project, or the NC Subscribe Event is not defined.");
           }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderSusbcriptionDialog");
        }
    }
    
    /**
     * Get the NC Subscription Widget
     * @return a new subscription widget
     */
    protected SubscriptionWidget getSubscriptionWidget() {
       // Overridable factory method; a subclass can supply a different SubscriptionWidget.
       return new EmailSubscriptionWidgetImpl();
    }

    /**
     * Checks whether this node needs to be disabled.
     * @return Boolean value indicating disabled status.
     */
    @Override
    public boolean isDisabled()
    {
        if (Log.logger.isLoggable(Level.FINE))
           Log.logger.entering(CLASS_NAME, "isDisabled");

        boolean returnValue = false;
        SubscriptionEditorBean editorBean = getSubscriptionEditorBean();

        // Only type 2 beans are evaluated; beans of other types stay enabled.
        if (editorBean.getSubscriptionType() == 2) {
           // The rules match the send-now variant, except that a null or empty trigger list also
           // disables the node. Each null test precedes the size() call that depends on it.
           // Example: three triggers, two addresses, an empty device list, no error and a
           // permitted user leave the node enabled.
           returnValue = (
                 editorBean.getSubscriptionTriggers() == null
                 || editorBean.getSubscriptionTriggers().size() == 0
                 || editorBean.getAddresses() == null || editorBean.getDevices() == null
                 || editorBean.getErrorMessage() != null
                 || (editorBean.getAddresses().size() == 0 && editorBean.getDevices().size() == 0)
                 || (editorBean.getAddresses().size() == 0 && !isFeatureAvailable("create-email-address"))
                 || !editorBean.isUserAllowedToSubscribe());
        }

        if (Log.logger.isLoggable(Level.FINE))
           Log.logger.exiting(CLASS_NAME, "isDisabled", returnValue ? Boolean.TRUE : Boolean.FALSE);

        return returnValue;
    }
    
    @Override
    public String getDescription()
    {
        // The description text is returned as is and is logged only at FINE level.
        String desc = "This transform used by the subscriptions NC bean," +
            " will allow the user to edit or rename derived metrics or template units in currently selected grid or graph.";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", desc);
        }
        return desc;
    }

 }
