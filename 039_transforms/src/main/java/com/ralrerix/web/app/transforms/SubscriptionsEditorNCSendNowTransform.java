/*
 * Drives the send-now variant of the subscription editor for editor beans whose subscription type
 * is 3. canTransform accepts only those beans, isDisabled decides whether the node can be used,
 * and renderSusbcriptionDialog draws a send-now widget fed by the editor bean's event 39001. The
 * save path is inherited: getSaveEvent sets argument 3031 to "2", and getSaveMessage picks the
 * confirmation text from the target bean's default view mode. Apart from its logging name the
 * class keeps no fields, and editor state comes from getSubscriptionEditorBean().
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SubscriptionEditorBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;

/**
 * Defines basic behaviour for Subscription Editor node.
 * 
 */
public class SubscriptionsEditorNCSendNowTransform extends AbstractSubscriptionsEditorTransform
{
    /**
     * Source class name passed to the entering, exiting and logp calls so that log records name
     * this transform.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsEditorNCSendNowTransform";

    /**
     * Constructor
     */
    public SubscriptionsEditorNCSendNowTransform()
    {
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform#getSubscriptionCountMessage()
     */
    @Override
    public String getSubscriptionCountMessage() {
        // Always returns an empty string, so this variant supplies no subscription count text.
        return "";
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform#getSaveEvent()
     */
    @Override
    public WebEvent getSaveEvent() {
        // The inherited event is only adjusted here. When the base returns null, the null is
        // passed on unchanged.
        WebEvent saveEvent = super.getSaveEvent();
        if (saveEvent != null) {
            saveEvent.setArgumentValue(3031, "2"); // NotifyCast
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
        // Starts from template 8196. Its "##" placeholder is filled in only for the RWBean modes
        // tested below, and every other path discards the template in favour of descriptor 2513.
        String returnMessage = getDescriptor(8196);
        
        // Logging is guarded by isLoggable so that no entry record is built when FINE is off.
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getSaveMessage");
        }
        
        // get the type of the target of the subscription
        SubscriptionEditorBean editorBean = getSubscriptionEditorBean();
        // Precondition: an editor bean is present, because this method uses it directly without a
        // null test.
        WebComponent targeBean = editorBean.getTargetBean();
        if (targeBean instanceof RWBean) {
            int mode = ((RWBean)targeBean).getViewMedia().getDefaultMode();
            // Example: an RWBean whose default mode is 8192 gets every "##" in descriptor 8196
            // replaced by descriptor 15457, since String.replace swaps all occurrences. An RWBean
            // in mode 4096, or a target that is not an RWBean, gets descriptor 2513 instead.
            if (mode == 2048
               || mode == 8192) {
                returnMessage = returnMessage.replace("##", getDescriptor(15457));
            } else {
                returnMessage = getDescriptor(2513);
            }
        } else {
            returnMessage = getDescriptor(2513);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getSaveMessage");
        }

        return returnMessage;
    }
    
    /**
     * Renders the send now dialog.
     * @param output the markup output
     */
    @Override
    public void renderSusbcriptionDialog(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderSusbcriptionDialog", output);
        }
        // A null editor bean renders nothing and leaves output untouched.
        SubscriptionEditorBean editorBean = getSubscriptionEditorBean();
        if (editorBean != null) {
           // A new widget is built on each call through the overridable getSendNowWidget and is
           // then bound to the bean's application context.
           SendNowWidget widget = getSendNowWidget();
           widget.setAppContext(editorBean.getAppContext());
           WebEvent event = editorBean.getWebEvent(39001);
           // All four conditions must hold before the widget renders. An empty trigger list still
           // passes, and no subscription count message is written in this variant.
           if (editorBean.getSubscriptionTriggers() != null && editorBean.getAddresses() != null
                 && editorBean.getErrorMessage() == null
                 && event != null) {
              // setup the widget common properties
              setWidgetCommonProperties(widget, event);

              // Render the element using the widget
              output.append(widget.renderElement());
              // The hidden inputs are appended after the widget markup in the same output.
              renderHiddenInputs(output);
           } else {
              // On failure the error markup is written into output as well as logged, so the user
              // still sees a message.
              WebSubscriptionTransformHelper.getInvalidSchedulesError(output, widget.getAppContext());
              Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSusbcriptionDialog", "Could not retrieve the NC Schedules list from the project, or the NC Subscribe Event is not defined.");
           }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderSusbcriptionDialog");
        }
    }
    
    /**
     * Get the NC Send Now Widget
     * @return a new send now widget
     */
    protected SendNowWidget getSendNowWidget() {
       // Overridable factory method; a subclass can return a different SendNowWidget.
       return new SendNowWidgetImpl();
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

        // Only type 3 beans are evaluated; a bean of any other type reports enabled.
        if (editorBean.getSubscriptionType() == 3) {
           // The null tests come first, so short-circuit evaluation skips the later size() calls
           // whenever a list is missing. Example: no addresses, one device and the
           // create-email-address feature turned off disables the node through the fifth clause.
           returnValue = (
                 editorBean.getAddresses() == null || editorBean.getDevices() == null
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
    public boolean canTransform(Transformable objToTransform)
    {
        boolean canTransform = false;
        if (objToTransform != null)
        {
            // The cast assumes that any non-null Transformable passed here is a
            // SubscriptionEditorBean; any other type throws ClassCastException.
            SubscriptionEditorBean editorBean = (SubscriptionEditorBean)objToTransform;
            if (editorBean.getSubscriptionType() == 3) {
               canTransform = true;
            }
        }
        return canTransform;
    }
    
    @Override
    public String getDescription()
    {
        // The description text is returned as is and is logged only at FINE level.
        String desc = "This transform used by the subscriptions NC Send Now bean," +
            " will allow the user to edit or rename derived metrics or template units in currently selected grid or graph.";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", desc);
        }
        return desc;
    }

   
 }
