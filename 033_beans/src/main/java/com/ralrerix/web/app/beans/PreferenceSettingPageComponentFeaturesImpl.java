/*
 * Resolves page features for a preferences page, overriding one feature and leaving the rest to
 * the base class.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.web.beans.WebComponent;

public class PreferenceSettingPageComponentFeaturesImpl extends PageComponentFeaturesImpl {

    private PreferencesPageComponentImpl _prefsPage;

    /**
     * The page must be a PreferencesPageComponentImpl, or the cast throws ClassCastException.
     */
    public PreferenceSettingPageComponentFeaturesImpl(PageComponent page) throws MSTRUncheckedException {
        super(page);
        this._prefsPage = (PreferencesPageComponentImpl) page;
    }

    @Override
    public boolean resolveFeature(String feature) {
        boolean isEnabled = true;
        // This feature is disabled only while a PreferencesBean child is editing the group named
        // general, and it stays enabled when there is no such child; a null feature throws
        // NullPointerException here.
        if (feature.equals("only-load-theme-specific-css")) {
            WebComponent prefBean = _prefsPage.getChildByClass(PreferencesBean.class);
            if (prefBean != null) {
                String groupToEdit = ((PreferencesBean) prefBean).getCurrentGroupName();
                if ("general".equals(groupToEdit)) {
                    isEnabled = false;
                }
            }
        } else {
            isEnabled = super.resolveFeature(feature);
        }
        return isEnabled;
    }

}
