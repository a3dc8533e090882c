/*
 * Wraps a component's existing features manager so the "writeback" feature can be toggled per
 * component while every other feature keeps its original answer. aggregateReportBeanFeatures
 * installs the wrapper once on a component and returns the installed instance, on which the caller
 * sets the enabled flag. resolveFeature asks the wrapped manager first, so writeback is on only
 * when both that manager and the flag allow it.
 */
package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.web.beans.AbstractWebFeatures;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFeatures;

public class WritebackFeatures extends AbstractWebFeatures {

	public static final String ENUM_WRITEBACK_FEATURE = "writeback";

	protected boolean _isWritebackEnabled = false;
	protected WebFeatures _originalFeaturesManager = null;
	protected WebComponent _webComponent = null;

	/**
	 * Private so wrappers come only through aggregateReportBeanFeatures; wrapping an existing
	 * wrapper is refused so the stored original is never itself a wrapper.
	 */
	private WritebackFeatures(WebComponent component) {

		if (component.getFeaturesManager() instanceof WritebackFeatures) {

			throw new IllegalArgumentException("Cannot set the WebFeatures to aggregate of DisableDesignModeWebFeature");
		}

		_originalFeaturesManager = component.getFeaturesManager();
		_webComponent = component;
	}

	public void setIsWritebackEnabled(boolean isEnabled) {

		_isWritebackEnabled = isEnabled;
	}

	public boolean isWritebackEnabled() {

		return _isWritebackEnabled;
	}

	/**
	 * Overrides the resolveFeature method in AbstractWebFeatures
	 */
	public boolean resolveFeature(String feature) {

		boolean isFeatureAvailable = _originalFeaturesManager.isFeatureAvailable(feature);

		// if the original features manager says it's not available, nothing else we can do - it returns false regardless
		if (!isFeatureAvailable) {

			return false;

		} else if (ENUM_WRITEBACK_FEATURE.equals(feature)) {

			return _isWritebackEnabled;

		} else {

			// leave all other features at the original setting
			return true;
		}
	}
	
	public static WritebackFeatures aggregateReportBeanFeatures(WebComponent webComponent) {
        
        // only aggregate once the component's XML status is 3
        if (webComponent == null || webComponent.getXMLStatus() != 3) {

            return null;
        }
        
        WritebackFeatures writebackFeatures = null;
        // Reusing the installed wrapper keeps its enabled flag and original manager instead of
        // creating a new one.
        if (webComponent.getFeaturesManager() instanceof WritebackFeatures) {

            writebackFeatures = (WritebackFeatures)webComponent.getFeaturesManager();
        } else {
        
            writebackFeatures = new WritebackFeatures(webComponent);
            webComponent.setFeaturesManager(writebackFeatures);
        }
        
        return writebackFeatures;
        
    }

}
