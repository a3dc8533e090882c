/*
 * Chooses a page's screen mode from the frame bean named by setBeanName, once the page's data has
 * been collected. postCollectData finds the bean under the page root and classifies it as an RW
 * frame or a report frame. It forces normal mode when isFullScreenModeSupported rejects the bean.
 * Otherwise it keeps the page's explicit screen mode, unless this is an execute event or no
 * explicit mode is recorded. In that case it derives a mode from a preference for that bean type
 * plus feature checks, and stores it as both the current and the explicit mode so later requests
 * reuse it.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.RWFrameBean;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.preferences.Preferences;

public class PageFullScreenModeAddOn extends AbstractAppAddOn {

	private static final String CLASS_NAME = "com.ralrerix.web.app.addons.PageFullScreenModeAddOn";

	/**
	 * Set through setBeanName and looked up under the page root on each postCollectData call.
	 */
	private String _beanName = "";

	private static final int BEANTYPE_REPORTFRAME = 1;
	private static final int BEANTYPE_RWFRAME = 2;

	/**
	 * An explicit mode equal to this value makes postCollectData recompute the mode from
	 * preferences instead of reusing it.
	 */
	private static final int DEFAULT_SCREEN_MODE = 0;
	private static final int NORMAL_SCREEN_MODE = 1;
	private static final int FULL_SCREEN_MODE = 2;

	@Override
	public void postCollectData(PageComponent component) {
		WebComponent bean = component.getRoot().searchChild(this._beanName);
		// A missing bean or an unrecognised bean type returns without touching the page's screen
		// mode at all.
		if (bean == null) {
			return;
		}

		int beanType;
		// RWFrameBean is tested first, so a bean matching both types is treated as an RW frame.
		if (bean instanceof RWFrameBean) {
			beanType = BEANTYPE_RWFRAME;
		} else if (bean instanceof ReportFrameBean) {
			beanType = BEANTYPE_REPORTFRAME;
		} else {
			return;
		}

		if (!isFullScreenModeSupported(component, bean, beanType)) {
			component.setScreenMode(NORMAL_SCREEN_MODE);
			return;
		}

		int explicitScreenMode = component.getExplicitScreenMode();
		// On an execute event the preference is re-read even when an explicit mode is already
		// stored, which overrides a mode chosen on an earlier request.
		if (isExecuteEvent(component) || explicitScreenMode == DEFAULT_SCREEN_MODE) {
			int screenMode = NORMAL_SCREEN_MODE;
			String fullScreenPref = getFullScreenPreference(bean, beanType);
			// Example: an RW frame with preference "0" and "rw-analysis-view-mode" available
			// becomes 2. A report frame with "0" stays 1. Any other value, including "" or null,
			// stays 1, because equals on a literal tolerates null.
			if ("1".equals(fullScreenPref)) {
				screenMode = FULL_SCREEN_MODE;
			} else if ("0".equals(fullScreenPref)) {
				if (beanType == BEANTYPE_RWFRAME && bean.isFeatureAvailable("rw-analysis-view-mode")) {
					screenMode = FULL_SCREEN_MODE;
				}
			} else if ("2".equals(fullScreenPref)) {
				if (bean.isFeatureAvailable("execution-full-screen-mode")) {
					screenMode = FULL_SCREEN_MODE;
				}
			}
			component.setScreenMode(screenMode);
			// Recording the result as the explicit mode makes later non-execute requests take the
			// else branch and keep this mode.
			component.setExplicitScreenMode(screenMode);
		} else {
			component.setScreenMode(explicitScreenMode);
		}
	}
	
	private boolean isExecuteEvent(PageComponent component) {
		boolean result = false;
		RequestKeys rk = this.getRequestKeys(component);
		// A null RequestKeys gives a null event name, so the method returns false rather than
		// failing.
		String eventName = (rk != null) ? rk.getValue(GenericWebEvent.URL_EVENT_NAME) : null;
		// 4001 is the execute event
		if (String.valueOf(4001).equals(eventName)) {
			result = true;
		}
		return result;
	}
	
	private String getFullScreenPreference(WebComponent bean, int beanType) {
		String mode = "";
		// Only the two bean types are ever passed in. Any other value would return "", which
		// postCollectData treats as normal mode.
		if (beanType == BEANTYPE_RWFRAME) {
			mode = this.getPreferenceValue(bean, "fullScreenModeDocuments");
		} else if (beanType == BEANTYPE_REPORTFRAME) {
			mode =  this.getPreferenceValue(bean, "fullScreenModeReports");
		}
		return mode;
	}

	private boolean isFullScreenModeSupported(PageComponent component, WebComponent bean, int beanType) {
		//do not set full screen on a report opened in design mode
		if(bean.isFeatureAvailable("check-design-mode")){
			return false;
		}
		
		if(beanType == BEANTYPE_REPORTFRAME && !bean.isFeatureAvailable("is-viewable-report")) {
			return false;
		}
		
		boolean result = false;
		// Only XML status 3 or 4 allows full screen. Every other status returns false after the
		// two feature checks pass.
		switch (component.getXMLStatus()) {
		case 3:
		case 4:
			result = true;			
			break;
		}
		return result;
	}

	private String getPreferenceValue(WebComponent bean, String preferenceName) {
		String pref = "";
		// Returns "" when the bean context is not an AppContext or has no preferences, so the
		// caller falls back to normal mode.
		if (bean.getBeanContext() instanceof AppContext) {
			AppContext appContext = (AppContext) bean.getBeanContext();
			if (appContext != null) {
				Preferences preferences = appContext.getPreferences();
				if (preferences != null) {
					pref = preferences.getValue(preferenceName);
				}
			}
		}
		return pref;
	}

	/**
	 * Set the frame bean used for determining the screen mode for this component.
	 * @param bean String the name of the frame bean
	 */
	public void setBeanName(String bean) {
		final String METHOD_NAME = "setBeanName";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {bean});
		}
		
		_beanName = bean;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	@Override
	public String getAddOnDescription() {
		final String METHOD_NAME="getAddOnDescription";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		String description = "This add on set execution flag to retrieve full screen mode property from a report/RWD before execution, and set the full screen mode of the page.";
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, description);
		}
		return description;
	}
}
