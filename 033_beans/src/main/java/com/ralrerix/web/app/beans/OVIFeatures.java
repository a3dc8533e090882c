package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.web.beans.WebComponent;

/**
 * A special features class for the OVI component.  This overrides the features resolved by RWOIVMFeatures.
 * 
 */

public class OVIFeatures extends RWOIVMFeatures
{
   
   /**
    * Package-private, so instances come from OVIPageComponent rather than outside code.
    */
   OVIFeatures ( WebComponent component) throws MSTRUncheckedException {
      super (component);
   }
   
   /**
    * Resolve an individual feature
    * @param feature Name of the feature 
    * @return True if the feature is available
    */
   public boolean resolveFeature (String feature) {
      // Selectively disable or enable features for the page
      if (feature.equals ("rw-analysis-view-mode")) {
         return true;
      }
      // Analysis view mode is forced on and optimized interactive view mode forced off, so this
      // component always uses analysis mode regardless of what the parent class would decide.
      if (feature.equals ("rw-optimized-interactive-view-mode")) {
          return false;
       }
      // Every other feature name falls through unchanged to the parent's resolution.
      return super.resolveFeature(feature);
   }

   private static final String CLASS_NAME = "com.ralrerix.web.app.beans.OVIFeatures";
}
