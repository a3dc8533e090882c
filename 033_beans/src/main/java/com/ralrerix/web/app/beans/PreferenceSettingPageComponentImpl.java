/*
 * Preferences page whose features manager is created lazily, once, so its feature checks use the
 * preference-setting override.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebFeatures;

public class PreferenceSettingPageComponentImpl extends PreferencesPageComponentImpl {

    @Override
    public WebFeatures getFeaturesManager() {
        if (_features == null) {
            _features = new PreferenceSettingPageComponentFeaturesImpl(this);
        }
        return _features;
    }
}
