/*
 * Page component that lazily builds one OVIFeatures object for itself on first request and returns
 * that cached object afterwards, logging entry and exit at FINE.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebFeatures;

public class OVIPageComponent extends RWOIVMPageComponent {
   /**
    * Overrides WebComponent.getFeaturesManager
    * 
    * @return the WF manager for this component
    */
   public WebFeatures getFeaturesManager()
   {
      if (Log.logger.isLoggable(Level.FINE))
      {
         Log.logger.entering(CLASS_NAME, "getFeaturesManager");
      }
      // Later calls reuse this object, so analysis view mode stays enabled and optimized
      // interactive view mode disabled.
      if (_features == null)
      {
         _features = new OVIFeatures(this);
      }
      if (Log.logger.isLoggable(Level.FINE))
      {
         Log.logger.exiting(CLASS_NAME, "getFeaturesManager", _features);
      }
      return _features;
   }

   private static final String CLASS_NAME = "com.ralrerix.web.app.beans.OVIPageComponent";
   /**
    * Null until the first getFeaturesManager call.
    */
   private AbstractAppWebFeatures _features = null;
}
