/*
 * Editor transform for mobile subscriptions. renderSusbcriptionDialog builds a file widget from
 * the editor bean's triggers and app context, draws it, and adds hidden inputs. Subclasses change
 * the behaviour through hook methods: the widget factory, notification support, the supported
 * type, the update event and the save event argument. getSaveMessage and isDisabled read the same
 * editor bean state that the dialog uses.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SubscriptionEditorBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;

public class SubscriptionsEditorMobileTransform extends AbstractSubscriptionsEditorTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsEditorMobileTransform";

    public void renderSusbcriptionDialog(MarkupOutput markup) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "renderSusbcriptionDialog", markup);
        }
        SubscriptionEditorBean sub = getSubscriptionEditorBean();
        // With no editor bean nothing is rendered and nothing is logged.
        if (sub != null) {
            SubscriptionFileWidget w = getSubscriptionFileWidget();
            w.setAppContext(sub.getAppContext());
            SubscriptionBean sb=sub.getSubscriptionBean();
            WebEvent webEvent = sb.getWebEvent(256001);

            // The dialog needs triggers, no error on the bean, and web event 256001; if any of
            // these fails, only a warning is logged.
            if (sub.getSubscriptionTriggers() != null  && sub.getErrorMessage() == null && webEvent != null) {
                // Only the count message depends on at least one trigger existing; the widget
                // setup below runs even when the trigger list is empty.
                if (sub.getSubscriptionTriggers().size() > 0)
                    renderSubscriptionsCountMessage(markup);
                    setWidgetCommonProperties(w, webEvent);

                    // Subclasses turn on delivery notification by overriding
                    // isNotificationSupported; here it returns false, so the widget's notification
                    // flag is not set.
                    if(this.isNotificationSupported())
                        setWidgetDeliveryNotification(w);
                    
                    w.setTriggers(sub.getSubscriptionTriggers());
                    w.setIsNonSchedulable(sub.isNonSchedulable());

                    w.setIsSendNowAvailable(true);
                    w.setUseImmediateDelivery(true);
                    w.setUseSendPreviewNow(true);
                    markup.append(w.renderElement());
                    renderHiddenInputs(markup);
             } else {
                  Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSusbcriptionDialog",
                      "Could not retrieve the NC Schedules or Address list from the project, or the NC Subscribe Event is not defined.");
  
             }
         }
         if (Log.logger.isLoggable(Level.FINE)){
             Log.logger.exiting(CLASS_NAME, "renderSusbcriptionDialog");
         }
    }
    
    protected void initEditor(Editor editor)
    {
        super.initEditor(editor);
        editor.setHelpToolTip(editor.getTitle());
    }
    
    protected SubscriptionFileWidget getSubscriptionFileWidget() {
        return new SubscriptionMobileWidgetImpl();
    }
    
    boolean isNotificationSupported() {
        return false;
    }
    
    public String getSaveMessage()
    {
        String uiElementMessage = "";

        String selectedPageText = "";
        String message = getDescriptor(8194);

        WebComponent bean = getSubscriptionEditorBean().getTargetBean();

        // Default modes 2048 and 8192 use descriptor 15457, other RWBeans use 1876, and any other
        // target uses 1875; the chosen text replaces every "##" in descriptor 8194.
        if (bean instanceof RWBean
                && (((RWBean) bean).getViewMedia().getDefaultMode() == 2048
                        || ((RWBean) bean).getViewMedia().getDefaultMode() == 8192))
        {
            uiElementMessage = getDescriptor(15457);
            message = message.replace("##", uiElementMessage);

        } else if (bean instanceof RWBean)
        {

            uiElementMessage = getDescriptor(1876);
            message = message.replace("##", uiElementMessage);

        } else
        {

            uiElementMessage = getDescriptor(1875);

            message = message.replace("##", uiElementMessage);

        }
        
        return message;
        
    }
    
    /**
     * Checks whether this subscription type should be disabled.
     * 
     * @return true if the current NC type should be disabled, false - otherwise
     */

     public boolean isDisabled() {

         // Despite its name, this holds the result of isDisabled: true only when the bean's type
         // equals getSupportedSubscriptionType and there are no triggers or the user may not
         // subscribe.
         boolean enabled = false;
         SubscriptionEditorBean sub = getSubscriptionEditorBean();

         // A bean with a different type is never disabled by this check.
         if (sub.getSubscriptionType() == getSupportedSubscriptionType()) {
             enabled = sub.getSubscriptionTriggers() == null ||
                  sub.getSubscriptionTriggers().size() == 0 ||
                  !sub.isUserAllowedToSubscribe();
         }
         return enabled;
     }
     
     int getSupportedSubscriptionType() {
         return 6;
     }
     
     protected WebEvent getUpdatePropertiesEvent(SubscriptionBean sb) {
         return sb.getWebEvent(256020);
     }
     
     @Override
     public String getSubscriptionCountMessage() {
         SubscriptionEditorBean sub = this.getSubscriptionEditorBean();
         return WebSubscriptionTransformHelper.getSubscriptionCountMessage(sub, this);
     }
     
     //adds the mobile subscription type to the save event
     protected WebEvent getSaveEvent() {
         WebEvent saveEvent = super.getSaveEvent();
         if (saveEvent != null) {
             // Subclasses call this and then set 3031 again, so their value replaces "6".
             saveEvent.setArgumentValue(3031, "6");
         }
         return saveEvent;
     }
}
