/*
 * Personal view variant of the subscription editor, with type code 7, whose enablement is exactly
 * the base class result wrapped in logging. doCollectData asks the subscriptions source whether
 * the user may subscribe to the target object in the session's project. On the editor's first
 * opening it also stores how many subscriptions already exist.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSubscriptionsSource;

public class SubscriptionEditorPersonalViewBean
  extends SubscriptionEditorBeanType
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SubscriptionEditorPersonalViewBean";
  
  int getTypeCode()
  {
    return 7;
  }
  
  protected boolean isEnabled(SubscriptionEditorBean bean)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "isEnabled");
    }
    boolean enabled = super.isEnabled(bean);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(enabled));
    }
    return enabled;
  }
  
  protected void doCollectData(SubscriptionEditorBean editor)
    throws WebObjectsException, WebBeanException
  {
    ObjectBean objectBean = (ObjectBean)editor.getTargetBean();
    if (objectBean != null)
    {
      WebObjectsFactory factory = objectBean.getSessionInfo().getFactory();
      WebSubscriptionsSource source = factory.getSubscriptionsSource();
      
      // Unlike the print variant, this check uses the target's own ID and object type rather than
      // a derived report type; a null source throws NullPointerException.
      setAllowSubscribe(source.isUserAllowedToSubscribe(objectBean
        .getObjectID(), objectBean
        .getObjectType(), null, factory
        .getIServerSession().getProjectID()));
      // The count is set only when the editor has just opened, so later collections keep the
      // earlier value.
      if (editor.hasJustOpened()) {
        setSubscriptionsCount(source.getSubscriptionCount(objectBean
          .getObjectInfo(), 4096));
      }
    }
  }
}
