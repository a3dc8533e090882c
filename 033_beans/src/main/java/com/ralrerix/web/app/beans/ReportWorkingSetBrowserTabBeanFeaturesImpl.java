/*
 * Decides feature availability for a report working set browser tab bean: the view-report feature
 * is taken from the bean's target bean, and every other feature name goes to the superclass.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;

public class ReportWorkingSetBrowserTabBeanFeaturesImpl extends AbstractAppWebFeatures {

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ReportWorkingSetBrowserTabBeanFeaturesImpl";
	/**
	 * Same bean handed to the superclass, kept with its narrower type so getTargetBean can be
	 * called.
	 */
	ReportWorkingSetBrowserTabBean _ob = null;
	
	ReportWorkingSetBrowserTabBeanFeaturesImpl(ReportWorkingSetBrowserTabBean obj) throws MSTRUncheckedException {
		super(obj);
		_ob = obj;
	}
	
    /**
     * Resolves "is-view-report" through the target bean; other features are
     * resolved by the superclass.
     * 
     * @param strFeatureName name of the feature
     * @return Is the feature available. 
     */
    public boolean resolveFeature(String strFeatureName) {
        // Starts true, so a null target bean, or any exception caught and logged below, leaves the
        // feature reported as available.
        boolean isAvailable = true;
        try {
            if (strFeatureName.equals("is-view-report")) {
            	if (_ob.getTargetBean() != null) {
            		isAvailable = _ob.getTargetBean().isFeatureAvailable("is-view-report");
            	}
            } else {
                isAvailable = super.resolveFeature(strFeatureName);
            }
        } catch (Exception e) {
        	final String METHOD_NAME = "resolveFeature";
        	Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, e.getMessage());        	
        }
        return isAvailable;
    }
}
