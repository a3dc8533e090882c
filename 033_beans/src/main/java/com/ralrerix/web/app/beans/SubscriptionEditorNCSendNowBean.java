/*
 * Immediate-delivery variant of the subscription editor, with type code 3, enabled only when the
 * base check passes and the editor reports the use-immediate-delivery feature.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;

class SubscriptionEditorNCSendNowBean
  extends SubscriptionEditorBeanType
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SubscriptionEditorNCSendNowBean";
  
  int getTypeCode()
  {
    return 3;
  }
  
  protected boolean isEnabled(SubscriptionEditorBean editor)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "isEnabled");
    }
    boolean enabled = super.isEnabled(editor);
    
    // Because of short-circuiting, the feature lookup is skipped once the base check returns
    // false.
    enabled = (enabled) && (editor.isFeatureAvailable("use-immediate-delivery"));
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(enabled));
    }
    return enabled;
  }
}
