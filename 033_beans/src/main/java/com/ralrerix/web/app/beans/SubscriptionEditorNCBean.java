/*
 * Email subscription type with code 2, enabled only when the base type's check passes and the
 * editor has the "scheduled-email" feature; entry and exit are logged at FINE level.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;

/**
 * Encapsulates Email subscription data collection and validation.
 */
class SubscriptionEditorNCBean extends SubscriptionEditorBeanType
{
	private static final String CLASS_NAME ="com.ralrerix.web.app.beans.SubscriptionEditorNCBean"; //$NON-NLS-1$
	
	  int getTypeCode()
	  {
	    return 2;
	  }
	  
	  protected boolean isEnabled(SubscriptionEditorBean bean) 
	  {
	      if (Log.logger.isLoggable(Level.FINE)) {
	          Log.logger.entering(CLASS_NAME, "isEnabled"); //$NON-NLS-1$
	      }

	      boolean used = true;
	      used &= super.isEnabled(bean);
	      
	      // && short-circuits, so the feature is not queried once the base check has failed.
	      used = used && bean.isFeatureAvailable("scheduled-email");
	      
	      if (Log.logger.isLoggable(Level.FINE)) {
	          Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(used)); //$NON-NLS-1$
	      }

	      return used;
	  }	
}
