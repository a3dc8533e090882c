/*
 * Resolves feature availability for a filter frame bean by deferring entirely to the shared
 * feature base class, adding only logging around the call.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;

class FilterFrameBeanFeaturesImpl extends AbstractAppWebFeatures {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FilterFrameBeanFeaturesImpl";

    FilterFrameBeanFeaturesImpl(final FilterFrameBean bean)
            throws MSTRUncheckedException {
        super(bean);
    }

    public boolean resolveFeature(String featureName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "resolveFeature", featureName);
        }

        // The answer comes unchanged from the superclass. Each resolution is also logged at INFO
        // together with the feature name.
        boolean resolveFeature = super.resolveFeature(featureName);

        if (Log.logger.isLoggable(Level.INFO)) {
            Log.logger.logp(Level.INFO, CLASS_NAME, "resolveFeature",
                    featureName + ": " + resolveFeature);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "resolveFeature",
                    String.valueOf(resolveFeature));
        }

        return resolveFeature;
    }

}
