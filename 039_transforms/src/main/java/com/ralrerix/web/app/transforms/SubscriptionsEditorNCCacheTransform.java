/*
 * Editor transform for cache subscriptions. Its dialog follows the same steps as the mobile
 * editor, but it uses a cache widget and also turns on dataset caching. Notification depends on
 * bean and feature flags. The save event is tagged with its own type value. The count message
 * changes with the target's type and subtype and with whether the count is one.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SubscriptionEditorBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;

public class SubscriptionsEditorNCCacheTransform extends AbstractSubscriptionsEditorTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsEditorNCCacheTransform";
    
    boolean isNotificationSupported() {
        return true;
    }
    
    protected WebEvent getUpdatePropertiesEvent(SubscriptionBean sb) {
        return sb.getWebEvent(256091);
    }
    
    /**
     * This factory replaces the file widget hook; the dialog below calls it to get a
     * SubscriptionCacheWidgetImpl.
     */
    protected SubscriptionFileWidget getSubscriptionCacheWidget() {
        return new SubscriptionCacheWidgetImpl();
    }
    
    void setWidgetDeliveryNotification(SubscriptionFileWidget widget) {
        
        // All three must hold: the bean reports notification available, the cache notification
        // feature is on, and the distribution services feature is on.
        boolean isDeliveryNotificationAvailable =
            getSubscriptionEditorBean().getIsDeliveryNotificationAvailable()&&
            isFeatureAvailable("cache-subscription-notification") &&
            isFeatureAvailable("use-distribution-services");
        widget.setIsDeliveryNotificationAvailable(isDeliveryNotificationAvailable);
    }
    
    public void renderSusbcriptionDialog(MarkupOutput markup) {
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderSusbcriptionDialog", markup);

        SubscriptionEditorBean sub = getSubscriptionEditorBean();

        // A null editor bean renders nothing.
        if (sub != null) {
            SubscriptionFileWidget w = getSubscriptionCacheWidget();
            w.setAppContext(sub.getAppContext());
            
            SubscriptionBean sb=sub.getSubscriptionBean();
            WebEvent webEvent = sb.getWebEvent(256001);
            
            // The same three conditions as the mobile dialog gate the widget; otherwise only a
            // warning is logged.
            if (sub.getSubscriptionTriggers() != null  && sub.getErrorMessage() == null && webEvent != null) {
                // Only the count message needs a non-empty trigger list; the widget is still
                // rendered with zero triggers.
                if (sub.getSubscriptionTriggers().size() > 0)
                    renderSubscriptionsCountMessage(markup);
                
                setWidgetCommonProperties(w, webEvent);
                
                if(this.isNotificationSupported())
                    setWidgetDeliveryNotification(w);
                
                w.setTriggers(sub.getSubscriptionTriggers());
                w.setIsNonSchedulable(sub.isNonSchedulable());                                 
                w.setIsSendNowAvailable(true);
                w.setUseImmediateDelivery(true);
                w.setUseSendPreviewNow(true);
                
                // This is the only widget setting here that the mobile dialog does not make.
                w.setUseDatasetCache(true);
                
                markup.append(w.renderElement());
                renderHiddenInputs(markup);
            } else {
                Log.logger
                        .logp(
                                Level.WARNING,
                                CLASS_NAME,
                                "renderSusbcriptionDialog",
                                "Could not retrieve the NC Schedules or Address list from the project, or the NC Subscribe Event is not defined.");

            }
        }
    }
    
    protected WebEvent getSaveEvent() {
        WebEvent saveEvent = super.getSaveEvent();
        if (saveEvent != null) {
            // A null save event from the parent is returned unchanged, with no argument set.
            saveEvent.setArgumentValue(3031, "17");
        }
        return saveEvent;
    }
    
    public String getSaveMessage() {
        
        String uiElementMessage = "";
        
        String selectedPageText = "";
        
        // The "##" placeholder in descriptor 8194 gets 15457 for RWBean default modes 2048 and
        // 8192, 1876 for other RWBeans, and 1875 for any other target.
        String message = getDescriptor(8194);
         
         WebComponent bean = getSubscriptionEditorBean().getTargetBean();
         
         if (bean instanceof RWBean && (
                 ((RWBean) bean).getViewMedia().getDefaultMode() == 2048
                 || ((RWBean) bean).getViewMedia().getDefaultMode() == 8192 
                 ) 
                   ) {
             uiElementMessage = getDescriptor(15457);  
             message = message.replace("##", uiElementMessage);
            
         } else if (bean instanceof RWBean)  {
             
             uiElementMessage = getDescriptor(1876);
             message = message.replace("##", uiElementMessage);
             
         } else {
             
             uiElementMessage = getDescriptor(1875);
        
             message = message.replace("##", uiElementMessage);
             
         }
         
         return message;
     }

     @Override
    public String getDescription() {
        
        String desc = "This transform used by the subscriptions NC bean, will allow the user to " +
                "edit or rename derived metrics or template units in currently selected grid or graph.";
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription",
                    "Property value", desc);
        return desc;
    }
    
     int getSupportedSubscriptionType() {
         return 9;
     }
     
     public boolean isDisabled(){  
         
          // Despite its name, this is the value returned as "disabled": true when the types match
          // and there are no triggers or the user may not subscribe.
          boolean enabled = false;
      
          SubscriptionEditorBean sub = getSubscriptionEditorBean();
          
          if (sub.getSubscriptionType() == getSupportedSubscriptionType()) {
          		enabled = sub.getSubscriptionTriggers() == null || 
                		  sub.getSubscriptionTriggers().size() == 0 ||
                		  !sub.isUserAllowedToSubscribe();     		  
          }
          return enabled;
     }

     @Override
     public String getSubscriptionCountMessage() {
         
         String message = "";
         // Singular text is used only when the count is exactly 1; a count of 0 or 2 picks the
         // plural descriptor.
         int count = getSubscriptionEditorBean().getSubscriptionsCount();

         // Report targets choose between the cube pair (14375/14376) and the other report pair
         // (14370/14372); all other targets use 14371/14373.
         if (getSubscriptionEditorBean().getTargetBean() instanceof ReportBean) {
             try {
                 // 776: report cube subtype
                 if (((ReportBean) getSubscriptionEditorBean().getTargetBean()).getObjectInfo().getSubType() == 776) {
                     message = (count != 1 ? getDescriptor(14375)
                             : getDescriptor(14376));
                 } else {
                     message = (count != 1 ? getDescriptor(14370)
                             : getDescriptor(14372));
                 }
             } catch (WebBeanException e) {
                 // If the report's object info cannot be read, the failure is logged at INFO level
                 // and the method returns an empty string.
                 Log.logger.logp(Level.INFO, CLASS_NAME, "getSubscriptionCountMessage",
                         "Error retrieving the target object from the subscriptions folder object: " + e.getMessage());
             }
         } else {
             message = (count != 1 ? getDescriptor(14371)
                     : getDescriptor(14373));
         }
          
         return message;
     }
}
