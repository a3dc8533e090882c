package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebComponent;

public class PreferencesPageComponentImpl extends PageComponentImpl {

    /**
     * String representation of the class
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PreferencesPageComponentImpl";

    @Override
    protected String getPageHistoryKey() {
        return "pref";
    }

    /**
     * The page is put out of history bounds first; it comes back into bounds only when tracked and
     * in status 3. In status 6 it is saved to history and stays out of bounds.
     */
    public void saveToPageHistory() {
        
        if (getPageHistoryList() != null) {
            // By default, this page's content is kept out of the page history list
            // It may be changed to false below.  
            getPageHistoryList().setOutOfBounds(true);
        }
        if (getPageInfo().isTrack()) {
            if (getXMLStatus() == 6) {
                doSaveToPageHistory();
            } else if (getXMLStatus() == 3){
                // Beans in status 3: keep the page within the history bounds
                if (getPageHistoryList() != null) {
                    getPageHistoryList().setOutOfBounds(false);
                }
            }
        }
    }

    public String getTitle() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getTitle");
        }
        // The title is computed once and cached. Another title bean, or a PreferencesBean with an
        // empty group set, falls back to the page's own title.
        if (_title == null) {
            if (StringUtils.isNotEmpty(_page.getTitleBean())) {
                // Get the page title from the PreferencesBean if it has one
                WebComponent webComponent = searchChild(_page.getTitleBean());
                if ( (webComponent != null) &&
                    (webComponent instanceof PreferencesBean)) {
                    // Get the title from the PreferenceBean
                    PreferencesBean preferenceBean = (PreferencesBean) webComponent;
                    _title = preferenceBean.getCurrentGroupSet();
                }
            }
            if (StringUtils.isEmpty(_title)) {
                // Get the page title from the page component itself
                _title = super.getTitle();
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getTitle", _title);
        }
        return _title;
    }

}
