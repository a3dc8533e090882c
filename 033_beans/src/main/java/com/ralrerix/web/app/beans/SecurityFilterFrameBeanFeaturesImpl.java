/*
 * Resolves web features for a security filter frame bean and adds one feature of its own. That
 * feature is on only when the bean's current project session has a non-empty project name; every
 * other feature is left to the base class.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.objects.WebObjectsException;

class SecurityFilterFrameBeanFeaturesImpl extends AbstractAppWebFeatures {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SecurityFilterFrameBeanFeaturesImpl"; //$NON-NLS-1$
    SecurityFilterFrameBean sfb = null;
    
	SecurityFilterFrameBeanFeaturesImpl(SecurityFilterFrameBean sfb)
			throws MSTRUncheckedException {
		super(sfb);
		this.sfb = sfb;
	}

	protected boolean resolveFeature(String feature) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "resolveFeature", feature);

		// Starts as true, so an unexpected exception from either branch, which the outer catch
		// only logs as a warning, leaves the feature on.
		boolean result = true;

		try {
			if (feature.equals("is-security-filter-manager-accessible")) {
				try {
					// Building the session can fail in the app or the object layer, and either
					// failure turns the feature off.
					result = StringUtils.isNotEmpty(this.sfb.getCurrentProjectSession().getProjectName());
				} catch (WebAppException e) {
					result = false;
				} catch (WebObjectsException e) {
					result = false;
				}
			} else {
				result = super.resolveFeature(feature);
			}
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveFeature", //$NON-NLS-1$
							"Unable to validate feature \"" + feature + "\"" + " (" + e.getLocalizedMessage() + ")");//$NON-NLS-1$		
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "resolveFeature", String.valueOf(result));//$NON-NLS-1$

		return result;
	}

}
