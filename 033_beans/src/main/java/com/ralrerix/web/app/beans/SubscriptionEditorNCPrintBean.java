/*
 * Supplies the print variant of the subscription editor, with type code 5. isEnabled decides
 * whether the variant is offered. doCollectData fills the editor's option state from the session's
 * subscriptions source, using the setters inherited from SubscriptionEditorBeanType. Data flows
 * from the editor's target bean and subscription bean, through the factory and the source, into
 * that state. Collection stops without error when the target, the source or the subscription bean
 * is null.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSubscriptionsSource;

class SubscriptionEditorNCPrintBean
  extends SubscriptionEditorBeanType
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SubscriptionEditorNCPrintBean";
  
  int getTypeCode()
  {
    return 5;
  }
  
  protected void doCollectData(SubscriptionEditorBean editor)
    throws WebObjectsException, WebBeanException
  {
    // The cast assumes the target is an ObjectBean; any other WebComponent throws
    // ClassCastException here.
    ObjectBean objectBean = (ObjectBean)editor.getTargetBean();
    if (objectBean != null)
    {
      WebObjectsFactory factory = objectBean.getSessionInfo().getFactory();
      WebSubscriptionsSource source = factory.getSubscriptionsSource();
      SubscriptionBean subscriptionBean = editor.getSubscriptionBean();
      if ((source != null) && (subscriptionBean != null))
      {
        setIsCustomMessageAvailable(source.isFeatureAvailable("subscription-cust-msg"));
        
        setIsDeliveryNotificationAvailable(source.isFeatureAvailable("subscription-notification"));
        // Notification addresses and devices are read only when the notification feature is on and
        // a subscription exists; otherwise the values already set are kept.
        if ((getIsDeliveryNotificationAvailable()) && 
          (subscriptionBean.getSubscription() != null))
        {
          setNotificationAddresses(subscriptionBean.getSubscription().getNotification().getAvailableAddresses());
          setNotificationDevices(subscriptionBean.getSubscription().getNotification().getAvailableDevices());
        }
        // 55 is the default when the target is neither a ReportBean nor an RWBean, and in that
        // case reportID stays null for the permission and trigger lookups.
        int subObjType = 55;
        String reportID = null;
        WebComponent targetBean = editor.getTargetBean();
        if ((targetBean instanceof ReportBean))
        {
          subObjType = 3;
          reportID = ((ReportBean)targetBean).getObjectID();
          // The report branch passes the editor itself, while the RWBean branch passes the RW
          // bean, so two different setExpandPageByOptions overloads apply.
          setExpandPageByOptions(editor);
        }
        else if ((targetBean instanceof RWBean))
        {
          subObjType = 14081;
          reportID = ((RWBean)targetBean).getObjectID();
          setExpandPageByOptions((RWBean)targetBean);
        }
        // Type 14081 is queried as 55 and every other type as itself: an RWBean target gives
        // 14081, then 55, while a report target gives 3, then 3.
        int maxSubObjType = subObjType == 14081 ? 55 : subObjType;
        
        String projectID = factory.getIServerSession().getProjectID();
        
        setAllowSubscribe(source.isUserAllowedToSubscribe(reportID, maxSubObjType, null, projectID));
        
        setSubscriptionTriggers(source.getSubscriptionTriggers(reportID, maxSubObjType, projectID));
        
        setSubscriptionNonSchedulable(
          source.getTriggers(reportID, maxSubObjType, projectID).isNonSchedulable());
        
        setAddresses(subscriptionBean.getAvailableAddresses());
        setDevices(subscriptionBean.getAvailableDevices());
        
        setAvailableLocations(subscriptionBean.getAvailableLocations());
        
        // The count is requested with 4 as the second argument, while the personal view variant
        // passes 4096.
        setSubscriptionsCount(source.getSubscriptionCount(objectBean.getObjectInfo(), 4));
      }
    }
  }
  
  protected boolean isEnabled(SubscriptionEditorBean editor)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "isEnabled");
    }
    // The base result is discarded, so enablement depends only on the two feature flags below.
    super.isEnabled(editor);
    
    // Either scheduled printing or print-send-now is enough to enable the variant.
    boolean enabled = (editor.isFeatureAvailable("scheduled-print")) || 
      (editor.isFeatureAvailable("print-send-now"));
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(enabled));
    }
    return enabled;
  }
}
