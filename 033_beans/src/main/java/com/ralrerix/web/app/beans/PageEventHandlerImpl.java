/*
 * Routes page-level web events for a PageComponent. handleRequest reads the event named in the
 * request keys, looks up its WebEvent on the page and dispatches on the numeric ID to a private
 * handler. Afterwards it always passes the same keys to delegateRequest. Some handlers act
 * directly on state reached through the page: preferences, browser settings, HTTP session values,
 * the root's page history list and child components. Others, such as the prompt file-load and
 * save-answer paths, only add or overwrite request keys so that the later delegation does the
 * actual work. IDs without a case are turned by the page's event maps into new events for the
 * superclass, and setWebComponent must run first because every handler reads the page field it
 * sets.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.validator.ValidationUtils;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.EventMap;
import com.ralrerix.web.app.PageInfo;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.platform.PostedFile;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.PreferenceAllowableValue;
import com.ralrerix.web.preferences.PreferenceLevel;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.StringTokenizer;

/*package*/ class PageEventHandlerImpl extends AbstractAppComponentEventHandler {
    private final static String CLASS_NAME = "com.ralrerix.web.app.beans.PageEventHandlerImpl";
    /**
     * The page this handler serves, set by casting in setWebComponent. Every handler reaches the
     * app context, the root's page history and child beans through it, so it stays null until that
     * call has run.
     */
    private PageComponent _pg;

    PageEventHandlerImpl() {
		// Registers a fixed handler type code with the superclass; every instance gets the same
		// value.
		setHandlerType(5);
	}

    @Override
	public void setWebComponent(WebComponent wc) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setWebComponent", wc);
		}

        super.setWebComponent(wc);
		// The cast throws a ClassCastException for any component that is not a PageComponent,
		// which matches the type reported by getSupportedWebComponentType.
		_pg = (PageComponent)wc;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setWebComponent");
		}
	}

    /**
     * The result is the OR of the dispatched handler's result and the delegation result, so a
     * handler that returns false does not keep the request from being reported as handled.
     * Handlers that return nothing, or whose result is ignored, depend on delegation alone.
     */
    public boolean handleRequest(RequestKeys keys) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleRequest", keys);
        }
        boolean handled = false;
        try {
            String src = keys.getValue(GenericWebEvent.URL_EVENT_NAME);
            // Without an event name only delegation runs. With a name whose ID has no WebEvent
            // registered on the page, the switch is skipped as well.
            if (src != null) {
                int id = getEventID(keys);
                WebEvent event = _pg.getWebEvent(id);
                if (event != null) {
                switch (event.getID()) {
                    case 5005:
                        handled = handleRefresh();
                        break;
                    case 5002:
                        handled = handleSetFolderViewMode(keys, event);
                        break;
                    case 5003:  // existing app.beans event
                        handled = handleUpdatePreferences(keys, event);
                        break;
                    case 5008:  // existing app.beans event
                    	handled = handleUpdatePermanentBrowserSettings(keys, event);
                    	break;
                    case 4064:
                        ((ServletWebComponent)_pg.getRoot()).getPageHistoryList().getPage(1);  // double events to force current page forward
                        handled = handleEventMapping(keys, event);  // app.beans event -> Page Event
                        break;
                    case 4065:
                        ((ServletWebComponent)_pg.getRoot()).getPageHistoryList().getPage(-1);
                        handled = handleEventMapping(keys, event);  // app.beans event -> Page Event
                        break;
                    case 5009:
                        handled = handleSetSubscriptionsViewMode(keys, event);
                        break;
                    case 8001:
                    case 8008:
                    case 8015:
                        handled = handlePromptEvent(keys, event);
                        break;
                    case 3008:
                        // This branch runs only when a session manager exists and never sets
                        // handled. Preferences are saved first, and a failed save is only logged
                        // so that the sessions are still removed.
                        WebAppSessionManager mgr = _pg.getAppContext().getAppSessionManager();
                        if (mgr != null) {
                            try {
                                try {
                                    Preferences preferences = _pg.getAppContext().getPreferences();
                                    if (preferences != null)
                                        preferences.save();
                                } catch (Exception e) {
                                    Log.logger.logp(Level.WARNING, PageEventHandlerImpl.class.getName(), "handleRequest", e.getMessage());
                                }
                                mgr.removeAllSessions();
                                // When the system default preference allows it, the session value
                                // "autoLogin" is set to "0" after the sessions are removed.
                                if (showLoginPageAfterLogout()) {
                                    _pg.getAppContext().getBrowserSettings().setHttpSessionValue(
                                            "autoLogin", "0");
                                }
                            } finally {
                                // Because this runs in a finally block, the cached preferences are
                                // dropped and the output format is recomputed from the context
                                // even if removing the sessions throws.
                                _pg.getAppContext().setPreferences(null);  // reset the preferences object cached in the AppContext
                                _pg.setOutputFormat(HTTPHelper.getOutputFormatToUse(_pg.getAppContext()));
                            }
                        }
                        break;

                    case 5028:  // existing app.beans event
                        handled = handleUpdateSessionBrowserSettings(keys, event);  // app.beans event -> Page Event
                        break;
                    case 5020:
                        handled = handleSetUserManagerViewModeType(keys, event);
                        break;
                    case 5021:
                        handled = handleSetSecurityRolesViewMode(keys, event);
                        break;
                    case 5010:
                        handled = handleShowBean(keys, event);
                        break;
                    case 5019:
                    	handled = handleUpdateBoneProperty(keys, event);
                    	break;
                    case 3193:
                        // The error code is read from the request key named by the event's 3186
                        // argument and is 0 when absent. The lambda lets EventManager resolve
                        // descriptor text through this page, and handled stays false.
                        String key = event.getArgumentName(3186);
                        int errorCode = keys.getIntValue(key, 0);

                        EventManager.EventDescriptorHelper eventDescriptorHelper = descriptorId -> _pg.getDescriptor(descriptorId);
                        String errorMessage = EventManager.getMessageByErrorCode(errorCode, eventDescriptorHelper);
                        _pg.setErrorInfo(new AppBeanError(errorMessage));
                        break;
                    case 5026:
                        handled = handleSwitchScreenMode(keys, event);
                        break;
                    case 4048:
                        // handleResetState returns nothing, so only delegation can report this
                        // request as handled.
                        handleResetState();
                      break;
        			case 5027:
        				handled = handleSetSaveFolderID(keys, event);
        				break;
                    case 3124:  // existing app.beans event
                        // The history handler's result is discarded here and for 3198, so handled
                        // stays false for both.
                        handleOpenHistoryPage(keys, event, false);
                        break;
                    case 3198:  // existing app.beans event
                        handleOpenHistoryPage(keys, event, true);
                        break;
                    default:
                        // Any other ID, including the two history-moving cases above, goes through
                        // the page's event map list.
                        handled = handleEventMapping(keys, event);
                        break;
                }
                }
            }

            // Delegation runs on every path, even after a handler succeeded, and it sees any keys
            // a handler added or rewrote. An IllegalArgumentException from it is wrapped in a
            // WebException with code -33.
            try {
                handled |= delegateRequest(keys);
            } catch (IllegalArgumentException e) {
                throw new WebException(-33, e);
            }

            return handled;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "handleRequest", String.valueOf(handled));
            }
        }
    }

    /**
     * Handles the reset state event.
     */
    private void handleResetState() {
        // Only the first ReportBean child is used. Without one, the history is left unchanged.
        ReportBean bean = (ReportBean) _pg.getChildByClass(ReportBean.class);
        if (bean != null) {
            try {
                String key = bean.getMessageID();
                PageHistoryList pageHistoryList = ((ServletWebComponent)_pg.getRoot()).getPageHistoryList();
                if (pageHistoryList != null) {  // pop all the history items belonging to this report
                    // Walks back from offset 0 while each entry's key starts with the report's
                    // message ID. If offsets 0, -1 and -2 match and -3 does not, the loop stops at
                    // -3, getPage(-2) moves to the oldest matching entry and the forward entries
                    // are cleared. If offset 0 does not match, index stays 0 and getPage(1) is
                    // called.
                    int index = 0;
                    PageHistoryItem item = null;
                    while ((item = pageHistoryList.peekPage(index)) != null) {
                        if (item.getKey().startsWith(key))  // back to the first history item
                            index--;
                        else
                            break;
                    }
                    pageHistoryList.getPage(index + 1);
                    pageHistoryList.clearForwardPages();
                }
            } catch (WebBeanException e) {
                // A WebBeanException raised inside the try is only logged, so the rest of the
                // request still proceeds.
                Log.logger.logp(Level.WARNING, PageEventHandlerImpl.class.getName(), "handleResetState", e.getMessage());
            }
        }
    }

    /**
     * Handles the switch screen mode event.
     */
    private boolean handleSwitchScreenMode(RequestKeys keys, WebEvent event) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleSwitchScreenMode", new Object[] { keys, event });
        }
        // The mode comes from the request key named by the event's 5028 argument. A missing or
        // non-numeric value makes parseInt throw NumberFormatException, which is logged and leaves
        // the page's mode unchanged. The method returns true either way.
        String screenModeKey = event.getArgumentName(5028);
        String value = keys.getValue(screenModeKey);

        try {
            _pg.setExplicitScreenMode(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            Log.logger.logp(Level.WARNING, PageEventHandlerImpl.class.getName(), "handleSwitchScreenMode", "Error when parsing the screen mode: " + e.getMessage());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleSwitchScreenMode", String.valueOf(true));
        }

        return true;
    }

	/*
	 * Handles the set save folder ID event.
	 */
	private boolean handleSetSaveFolderID(RequestKeys keys, WebEvent event)
	{
        // The folder ID is stored as the HTTP session value "sFldr" only when it is non-empty and
        // both the app context and its browser settings exist. True is returned in every case.
        final String SESSION_SAVE_FOLDER_KEY = "sFldr";
		String folderID = keys.getValue (event.getArgumentName(5029));
		if (StringUtils.isNotEmpty (folderID))
		{
			if (_pg.getAppContext() != null)
			{
				if (_pg.getAppContext().getBrowserSettings() != null)
				{
					_pg.getAppContext().getBrowserSettings().setHttpSessionValue(SESSION_SAVE_FOLDER_KEY, folderID);
				}
			}
		}
        return true;
	}

	/**
	 * Reads the flag from the system default preferences, not the user's. A PreferencesException
	 * or a missing value gives false, and "true" in any letter case gives true.
	 */
	private boolean showLoginPageAfterLogout() {
        String value = null;
        Preferences preferences = null;
        try {
            preferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
        } catch (PreferencesException e) {
        }

        if (preferences != null) {
            value = preferences.getValue("showLoginPageAfterLogout");
        }
        return value != null && value.equalsIgnoreCase("true");
    }

    /**
     * Update preferences.
     */
    @Deprecated
    private boolean handleUpdatePreferences(RequestKeys keys, WebEvent event) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleUpdatePreferences", new Object[]{keys, event});
        }

        boolean handled = false;
        try {
            // What we do is simply update the user preferences object with what we have.
            // We don't need to do much more.

            // Start to read from the arugment list:
            // 1) Preference Name
            // 2) Preference Value
            String preferenceName = keys.getValue(event.getArgumentName(5003));
            String preferenceValue = keys.getValue(event.getArgumentName(5004));

            // Returns false without writing when the context, its preferences or either request
            // value is missing. Otherwise it writes at USER_PROJECT level and reports whether the
            // write succeeded.
            AppContext ctx = _pg.getAppContext();
            if (ctx == null) {
                return handled;
            }

            Preferences preferences = ctx.getPreferences();
            if (preferences == null) {
                return handled;
            }

            if (preferenceName == null || preferenceValue == null) {
                return handled;
            }

            try {
                preferences.setValue(preferenceName, EnumPreferenceLevels.USER_PROJECT, preferenceValue);
                handled = true;
            } catch (PreferencesException e) {
                handled = false;
            }

            // Now, we're done here.
            return handled;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASS_NAME, "handleUpdatePreferences", String.valueOf(handled));
            }
        }
    }

	/**
	 * Update permanent browser settings.
	 */
	@Deprecated
	private boolean handleUpdatePermanentBrowserSettings(RequestKeys keys, WebEvent event)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleUpdatePermanentBrowserSettings", new Object[] { keys, event });
        }
        
        boolean handled = false;
        
        // What we do is simply update the browser settings object with what we have.
        // We don't need to do much more.

        // Start to read from the arugment list:
        // 1) Browser Setting Name
        // 2) Browser Setting Value
        AppContext ctx = _pg.getAppContext();

        // Stores the name and value through BrowserSettings.setValue. handled becomes true only
        // when the context, the settings and both values are present.
        if (ctx != null) {

            BrowserSettings bs = ctx.getBrowserSettings();

            if (bs != null) {
                String browserSettingName = keys.getValue(event.getArgumentName(5005));
                String browserSettingValue = keys.getValue(event.getArgumentName(5007));

                if (browserSettingName != null && browserSettingValue != null) {
                    bs.setValue(browserSettingName, browserSettingValue);
                    handled = true;
                }
            }
        }

        // Now, we're done here.

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleUpdatePermanentBrowserSettings");
        }
        return handled;
    }

    private boolean handleUpdateSessionBrowserSettings(RequestKeys keys, WebEvent event) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleUpdateSessionBrowserSettings", new Object[]{keys, event});
        }

        boolean handled = false;

        // What we do is simply update the browser settings object with what we have.
        // We don't need to do much more.

        // Start to read from the arugment list:
        // 1) Browser Setting Name
        // 2) Browser Setting Value
        AppContext ctx = _pg.getAppContext();

        // Reads the same 5005 and 5007 arguments as the permanent variant above, but stores
        // through setHttpSessionValue instead of setValue.
        if (ctx != null) {

            BrowserSettings bs = ctx.getBrowserSettings();

            if (bs != null) {
                String browserSettingName = keys.getValue(event.getArgumentName(5005));
                String browserSettingValue = keys.getValue(event.getArgumentName(5007));

                if (browserSettingName != null && browserSettingValue != null) {
                    bs.setHttpSessionValue(browserSettingName, browserSettingValue);
                    handled = true;
                }
            }
        }

        // Now, we're done here.

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleUpdateSessionBrowserSettings");
        }
        return handled;
    }

    /**
     * Runs every EventMap on the page whose event ID matches, so one request can fire several
     * mapped events in list order. handled is the OR of the superclass results.
     */
    private boolean handleEventMapping(RequestKeys keys, WebEvent event) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleEventMapping", new Object[]{keys, event});
        }
        boolean handled = false;
        PageInfo pageInfo = _pg.getPageInfo();
        for (int i = 0; i < pageInfo.getEventMapList().size(); i++) {
            EventMap map = (EventMap) pageInfo.getEventMapList().get(i);
            // A root-only map is skipped whenever getNextSourceName returns a value for these
            // keys.
            if (map.getEventId() == event.getID() && !(map.isRootOnly() && getNextSourceName(keys) != null)) {
                // The map may return null, in which case nothing is dispatched for it.
                WebEvent engEvent = map.map(keys, _pg);
                if (engEvent != null) {
                    StringRequestKeys engKeys = new StringRequestKeys(engEvent, 352);
                    // Original keys are copied only for names the new key set lacks, so the mapped
                    // event's own arguments win. The presence check is repeated before each value,
                    // so once the first value of a name is in, later values are not added. For
                    // example, a name with values "1" and "2" arrives as "1" alone.
                    for (int j = 0; j < keys.getNameCount(); j++) {
                        for (int k = 0; k < keys.getValueCount(keys.getName(j)); k++) {
                            if (engKeys.getValue(keys.getName(j)) == null)
                                engKeys.addKey(keys.getName(j), keys.getValue(keys.getName(j), k));
                        }
                    }
                    handled |= super.handleRequest(engKeys);
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleEventMapping", String.valueOf(handled));
        }
        return handled;
    }

    /**
     * Returns false without writing when the context, its preferences or the style name is null. A
     * null level uses the setValue overload without a level; otherwise the given level is used. A
     * PreferencesException is logged at SEVERE and reported as false.
     */
    private boolean setViewModePreference(String styleName, String preferenceName,PreferenceLevel level) {
        boolean success = false;
        AppContext ctx = _pg.getAppContext();

        if (ctx != null) {

            Preferences preferences = ctx.getPreferences();

            if (preferences != null) {
                if (styleName != null) {
                    try {
                        if (level != null) {
                            preferences.setValue(preferenceName, level, styleName);
                        } else {
                            preferences.setValue(preferenceName, styleName);
                        }
                        success = true;
                    } catch (PreferencesException e) {
                        success = false;
                        Log.logger.logp(Level.SEVERE,
                                "com.ralrerix.web.app.beans.PageEventHandlerImpl",
                                "setViewModePreference",
                                e.getMessage(),
                                e);
                    }
                }
            }
        }

        return success;
    }

    /**
     * The candidate is compared with each allowable value of "folderViewMode" using case-sensitive
     * equals. An empty list or a null viewMode gives false.
     */
    private boolean isAllowableValue(String viewMode, String preferenceName) {
        boolean isAllowable = false;
        // We need to check if the viewMode parameter is one of the allowable values.
        // Fetch all of the allowable values for the preference, then look for a match for the viewMode.

        List aValues = _pg.getAppContext().getPreferences().getAllowableValues("folderViewMode");

        for (int i=0;i<aValues.size();i++) {
            if (((PreferenceAllowableValue)aValues.get(i)).getValue().equals(viewMode)) {
                // The viewMode value matches.
                isAllowable = true;
                break;
            }
        }

        return isAllowable;
    }

    private boolean handleSetFolderViewMode(RequestKeys keys, WebEvent event) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleSetFolderViewMode", new Object[]{keys, event});
        }

        boolean handled = false;

        // Modify the application context's user preferences settings
        String result = keys.getValue(event.getArgumentName(5002));
        // Only a value found among the allowable values is stored, at USER_PROJECT level. Any
        // other value leaves the preference untouched and returns false.
        if (isAllowableValue(result,"folderViewMode")) {
            handled = setViewModePreference(result, "folderViewMode", EnumPreferenceLevels.USER_PROJECT);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleSetFolderViewMode", String.valueOf(handled));
        }
        return handled;
    }

    private boolean handleSetSubscriptionsViewMode(RequestKeys keys, WebEvent event) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleSetSubscriptionsViewMode", new Object[]{keys, event});
        }

        boolean handled = false;
        // Two style names are each checked against the context's style catalog and stored at the
        // default level. The "subscriptionsViewMode" write does not affect the result, which
        // reflects only the "ncSubscriptionsViewMode" write.
        String subViewMode = keys.getValue(event.getArgumentName(5008));

        if (ValidationUtils.isValidStyleName(getAppComponent().getAppContext().getStyleCatalog(), subViewMode)) {
            setViewModePreference(subViewMode, "subscriptionsViewMode", null);
        }

        subViewMode = keys.getValue(event.getArgumentName(5009));

        if (ValidationUtils.isValidStyleName(getAppComponent().getAppContext().getStyleCatalog(), subViewMode)) {
            handled = setViewModePreference(subViewMode, "ncSubscriptionsViewMode", null);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleSetSubscriptionsViewMode", String.valueOf(handled));
        }
        return handled;
    }

    private boolean handleSetUserManagerViewModeType(RequestKeys keys, WebEvent event) {
        // This value and the security roles value are not checked against any allowed list before
        // being stored at USER level. A missing value returns false because setViewModePreference
        // rejects a null style name.
        String result = keys.getValue(event.getArgumentName(5022));
        return setViewModePreference(result, "userManagerViewModeType", EnumPreferenceLevels.USER);
    }

    private boolean handleSetSecurityRolesViewMode(RequestKeys keys, WebEvent event) {
        String result = keys.getValue(event.getArgumentName(5023));
        return setViewModePreference(result, "securityRolesViewMode", EnumPreferenceLevels.USER);
    }

    /**
     * Get argument index from keys.  The name is from argument code without {index}.
     * It returns -1 if not found.
     * @param keys
     * @param argumentName
     */
    private int getArgumentIndex(RequestKeys keys, java.lang.String argumentName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getArgumentIndex", new Object[] { keys, argumentName });
        }

        // Scans key names in order and returns on the first one that starts with argumentName. The
        // index is the text after the first underscore: "abc_3" gives 3, while "abc" or "abc_x"
        // give 0. -1 means no key started with the name.
        int index = -1;
        try {
            for (int i = 0, ic = keys.getNameCount(); i < ic; i++) {
                String key = keys.getName(i);
                if (key.startsWith(argumentName)) {
                    int indx = key.indexOf("_");
                    if (indx > 0) {
                        try {
                            return Integer.parseInt(key.substring(indx + 1));
                        } catch (java.lang.NumberFormatException ex) {
                            index = 0; // return 0 since prompt can always be the 1st one
                            return index;
                        }
                    } else {
                        index = 0; // return 0 since prompt can always be the 1st one
                        return index;
                    }
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASS_NAME, "getArgumentIndex", String.valueOf(index));
            }
        }

        return -1;
    }

    private boolean handlePromptEvent(RequestKeys keys, WebEvent event) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handlePromptEvent", new Object[]{keys, event});
        }
        
        boolean handled = false;
        
        // File upload takes precedence: if any key starts with the 5014 argument name, the file is
        // loaded. Only otherwise are keys starting with "3013", and then "3102", used to mark a
        // prompt answer for saving. Both paths return false and act only by editing the keys that
        // handleRequest then delegates.
        try {
            // First find out if a file was really loaded, and if so, what the index
            // of the load file operation is. The way to find out is looking to see
            // if the prompt file event argument has a value.
            String argumentName = event.getArgumentName(5014);
            int promFileIdx = getArgumentIndex(keys, argumentName);
            if (promFileIdx >= 0) // file is loaded
            {
                handled = handleLoadFileEvent(keys, event, promFileIdx);
            } else // we don't want to process PAGE_LOAD from the same source as FILE_LOAD
            {
                int promptIndex = getArgumentIndex(keys, String.valueOf(3013));
                if (promptIndex < 0) {
                    promptIndex = getArgumentIndex(keys, String.valueOf(3102));
                }

                if (promptIndex >= 0) // prompt is saved
                {
                    handled = handleSavePromptEvent(keys, event, promptIndex);
                }
            }

            // now, we're done here
            return handled;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASS_NAME, "handlePromptEvent", String.valueOf(handled));
            }
        }
    }

    private boolean handleSavePromptEvent(RequestKeys keys, WebEvent event, int promptIdx) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleSavePromptEvent", new Object[]{keys, event});
        }
        
        // Mark the prompt answer to be saved by adding its argument to the request keys.
        String saveAnswer = event.getArgumentName(5015, promptIdx);
        // The indexed 5015 argument name receives "1". Returning false leaves the actual saving to
        // the delegation step in handleRequest.
        keys.add(saveAnswer, "1");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleSavePromptEvent", Boolean.FALSE);
        }
        return false;
    }

    private boolean handleRefresh() throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleRefresh");
        }
        // Flags every direct child as changed. It returns true even for a page without children.
        for (int i = 0; i < _pg.getChildCount(); i++)
            _pg.getChild(i).setChanged(true);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleRefresh", Boolean.FALSE);
        }
        return true;
    }

    private boolean handleShowBean(RequestKeys keys, WebEvent event) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleShowBean", new Object[] { keys, event });
        }
        boolean handled = false;
        // The bean name comes from the 5018 argument, and the search starts at the root, so the
        // bean can sit anywhere under it, not only on this page.
        String beanName = keys
                .getValue(event.getArgumentName(5018));
        if (beanName != null && beanName.length() > 0) {
            WebComponent child = getWebComponent().getRoot().searchChild(
                    beanName);
            if (child instanceof AppComponent) {
                String isOpen = keys.getValue(event
                        .getArgumentName(5017));
                // Any value other than exactly "false", including a missing key, opens the bean.
                // setHasJustOpened is set only on a change from closed to open, so reopening an
                // open bean does not flag it again.
                boolean value = !"false".equals(isOpen);
                if (value && !((AppComponent) child).isOpen()) {
                    ((AppComponent) child).setHasJustOpened(true);
                }
                ((AppComponent) child).setIsOpen(value);
                child.setChanged(true);
                String childProperties = keys.getValue(event.getArgumentName(5024));
                if (StringUtils.isNotEmpty(childProperties)) {
                    // Each nested tokenizer yields a property name and then its value, which
                    // ReflectionHelper sets on the bean. The string format is defined by
                    // FlatStateTokenizer.
                    FlatStateTokenizer pt = new FlatStateTokenizer(childProperties);
                    while (pt.hasMoreTokens()) {
                        FlatStateTokenizer t = pt.nextTokenizer();
                        ReflectionHelper.set(child, t.nextStr(), t.nextStr());
                    }
                }

                int mode = ((AppComponent) child).getResultFilterMode();

                // The filter mode is copied only when opening and when it is 4, 5 or 6. It goes to
                // the RW instance of the first RWBean found under this handler's component, and
                // child refers to that bean from here on.
                if (value && (mode >= 4 && mode <= 6)) {
                    child = getWebComponent().getChildByClass(RWBean.class);
                    if (child != null) {
                        RWBean rwBean = (RWBean) child;
                        try {
                            RWInstance rwInstance = rwBean.getRWInstance();
                            if (rwInstance != null) {
                                rwInstance.setResultFilterMode(mode);
                            }
                        } catch (WebBeanException e) {
                            Log.logger.logp(Level.WARNING, PageEventHandlerImpl.class.getName(), "handleShowBean","Could not find an instance of RW instance from RW bean.");
                        }
                    }
                }

                handled = true;
            } else {
                // A name that is not found, or one that resolves to something other than an
                // AppComponent, is only logged and returns false.
                Log.logger.logp(Level.WARNING, PageEventHandlerImpl.class.getName(), "handleShowBean", "Could not find an instance of an AppComponent for '"
                        + beanName + "'. Please make sure the bean is defined in page '" + _pg.getName() + "'.");
            }
        } else {
            Log.logger.logp(Level.WARNING, PageEventHandlerImpl.class.getName(), "handleShowBean", "Cannot execute showbean method. BeanName argument '5018' was null or empty.");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleShowBean", String.valueOf(handled));
        }
        return handled;
    }

    /**
     * Checks an uploaded prompt file, turns its lines into one delimited answer string, and writes
     * that string and the load event name into the request keys for the later delegation. It
     * always returns false. It throws WebAppException on a size or extension error after attaching
     * the error to the prompt object, if one was found.
     */
    private boolean handleLoadFileEvent(RequestKeys keys, WebEvent event,
            int fileIdx) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleLoadFileEvent",
                    new Object[] { keys, event, String.valueOf(fileIdx) });
        }

        try {
            // try to get the files
            if (fileIdx >= 0) {
                String fileName = event
                        .getArgumentName(5010, fileIdx);

                // The posted file is looked up by the 5010 argument name indexed with fileIdx.
                PostedFile file = _pg.getAppContext().getContainerServices()
                        .getPostedFile(fileName);

                //user preferences for prompts
                Preferences preferences = _pg.getAppContext().getPreferences();

                // Each limit falls back to 0 when its preference is missing or not numeric, since
                // parseInt also throws NumberFormatException for null. A size limit of 0 rejects
                // every non-empty file, and an element limit of 0 stops before the first token.
                int maxImportElements = 0;
                try {
                    maxImportElements = Integer
                            .parseInt(preferences.getValue("promptsMaxElementsToImport"));
                } catch (NumberFormatException nfe) {
                }

                int maxFileSize = 0;
                try {
                    maxFileSize = Integer
                            .parseInt(preferences.getValue("promptsMaxUploadFileSize"));//In kb
                } catch (NumberFormatException nfe) {
                }

                int preserveWhiteSpace = 0;
                try {
                    preserveWhiteSpace = Integer
                            .parseInt(preferences.getValue("promptsPreserveWhiteSpace"));
                } catch (NumberFormatException nfe) {
                }

                //If the user didn't check any file field on the page for upload, the file length would be 0
                long fileSize = file.getLength();
                // A zero-length file skips all processing, so the keys are left unchanged.
                if (fileSize > 0) {//File field is not empty
                    PromptObject promptObject = null;
                    PromptsBean promptsBean = null;
                    WebPrompt webPrompt = null;
                    
                    //get the name of the PromptsBean firstly
                    String pathToEventTarget = getPathToEventTarget(keys);

                    // The prompts bean is looked up by the path cut from the source name. Failing
                    // that, the first child of type 4 is used. Without a bean there is no prompt
                    // object to receive errors.
                    promptsBean = (PromptsBean) _pg.getChild(pathToEventTarget);
                    if (promptsBean == null) //in case promptsBean is not a child at that path, look it up by type
                        promptsBean = (PromptsBean) _pg.getChildByType(4);

                    try {
                        if (promptsBean != null) {
                            promptObject = promptsBean
                                    .getPromptObject(fileIdx);
                            if (promptObject != null) {
                                webPrompt = promptObject.getWebPrompt();

                            }
                        }
                    } catch (com.ralrerix.web.beans.WebBeanException e) {
                        Log.logger.logp(Level.WARNING, PageEventHandlerImpl.class.getName(), "handleLoadFileEvent", e.getMessage(),e);
                    }

                    //check file size is not over limit
                    if (fileSize > maxFileSize * 1024L) {
                        String fileSizeError = StringUtils
                                .replaceString(_pg
                                        .getDescriptor(1312), "##",
                                        String.valueOf(maxFileSize));

                        WebAppException ex = new WebAppException(fileSizeError);

                        if (promptObject != null) {
                            promptObject
                                    .setValidationInfo(new WebAppBeanErrorImpl(
                                            ex));//setting file size error
                        }

                        throw ex;
                    }

                    //check file extension is legit
                    String legalExtensions = preferences
                            .getValue("promptsUploadFileExtensions");

                    String fileExtension = "";
                    String uploadedFileName = file.getName();
                    int extensionPosition = uploadedFileName.lastIndexOf(".");

                    // The extension is the text after the last dot, so "list.txt" gives "txt". It
                    // passes when indexOf finds it anywhere in the "promptsUploadFileExtensions"
                    // string.
                    if (extensionPosition != -1
                            && extensionPosition != uploadedFileName.length()) {
                        fileExtension = uploadedFileName
                                .substring(extensionPosition + 1);
                    }

                    if (legalExtensions.indexOf(fileExtension) == -1) {
                        String extensionsError = StringUtils
                                .replaceString(_pg
                                        .getDescriptor(1261), "##",
                                        legalExtensions);

                        WebAppException ex = new WebAppException(
                                extensionsError);

                        if (promptObject != null) {
                            promptObject
                                    .setValidationInfo(new WebAppBeanErrorImpl(
                                            ex));//setting extension error
                        }

                        throw ex;
                    }

                    //read from the input stream
                    BufferedInputStream in = (BufferedInputStream) file
                            .getInputStream();
                    BufferedReader reader = null;

                    try {
                        reader = new BufferedReader(new InputStreamReader(in));

                        String line = null;

                        StringBuffer answer = new StringBuffer();

                        //get delimit firstly
                        String delimit = keys.getValue(event.getArgumentName(
                                5022,
                                fileIdx));

                        //if delimit is not set, default to use semicolon delimit
                        if (delimit == null || delimit.length() == 0)
                            delimit = ";";

                        String[] toks = null;
                        String tok = null;
                        boolean completedAnswer = true;
                        int count = 0;//Element count

                        // Each line is split on the delimiter, and each token is appended followed
                        // by the delimiter. With a limit of 3, delimiter ";" and lines "a;b" and
                        // "c;d", the answer is "a;b;c;" and completedAnswer becomes false. The
                        // break leaves only the token loop, so later lines are still read but each
                        // stops at its first token.
                        while ((line = reader.readLine()) != null) {
                            //get all tokens between delimits
                            toks = StringUtils.split(line, delimit);

                            for (int i = 0; i < toks.length; i++) {
                                if (count == maxImportElements) {
                                    completedAnswer = false; //break the loop when match or exceed the headcount limit
                                    break;
                                }

                                tok = toks[i];

                                //append the token
                                if (preserveWhiteSpace == 0)
                                    answer.append(tok.trim());
                                else
                                    answer.append(tok);

                                //append delimit
                                answer.append(delimit);

                                count++;
                            }
                        }

                        String uploadFileContents = answer.toString();

                        // The contents key (5013) and event name (5012) are both indexed with
                        // fileIdx, so each file field on the page has its own pair.
                        String fileKey = event
                                .getArgumentName(
                                        5013,
                                        fileIdx);

                        //default to use EVENT_PROMPT_LOAD
                        String eventId = event
                                .getArgumentName(5012, fileIdx);

                        try {
                            //if this is an Expression Prompt, look to update the current operation being used to load the file's contents
                            if (promptsBean != null && promptsBean.getPromptObject() != null && webPrompt != null && webPrompt.hasAnswer()
                                    && webPrompt.getPromptType() == 3) {

                                // determine the expression type
                                int expressionType = ((WebExpressionPrompt)webPrompt).getExpressionType();
                                WebExpression webExpression = ((WebExpressionPrompt)webPrompt).getAnswer();

                                if (webExpression != null) {
                                    if (ExpressionHelper.isExpressionAnswerComplex(webExpression, expressionType)) {
                                        //retrieve the event to operation being user to load file
                                        String uploadFileEventToOp = keys.getValue(
                                                event.getArgumentName(
                                                        5024,
                                                        fileIdx), fileIdx);

                                        //check if user is trying to use Insert Event for the operation when the expression is already complex
                                        if (uploadFileEventToOp != null && uploadFileEventToOp.length() > 0) {
                                            String insertEvent = String.valueOf(1);
                                            String replaceEvent = String.valueOf(2);

                                            if (uploadFileEventToOp.equals(insertEvent)) {
                                                //if so then the only operation available is to replace the current expression with the contents
                                                keys.setValue(
                                                        event.getArgumentName(
                                                                5025,
                                                                fileIdx),
                                                        String.valueOf(2),
                                                        0);
                                            } else if (uploadFileEventToOp.equals(replaceEvent)) {
                                                //else use the replace event argument to load the file
                                                String replaceEventTemp = event.getArgumentName(
                                                        5023,
                                                        fileIdx);
                                                eventId = replaceEventTemp != null && replaceEventTemp.length() > 0 ? replaceEventTemp : eventId;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (WebBeanException e) {
                            // A WebBeanException here is logged, and loading continues with the
                            // default event name.
                            Log.logger.logp(Level.WARNING, PageEventHandlerImpl.class.getName(), "handleLoadFileEvent", e.getMessage(),e);
                        }

                        //var to hold supplied type
                        String imprtValueTypeVal = String.valueOf(22);
                        //get the type from the user if they chose to provide
                        String imprtValueTypeKey = event.getArgumentName(5016, fileIdx);

                        if (imprtValueTypeKey != null && imprtValueTypeKey.length() > 0) {
                            String imprtValueTypeKeyTemp = keys.getValue(imprtValueTypeKey);
                            imprtValueTypeVal = imprtValueTypeKeyTemp != null && imprtValueTypeKeyTemp.length() > 0 ? imprtValueTypeKeyTemp : imprtValueTypeVal;
                        }

                        //attach which type we were supplied here
                        keys.setValue(imprtValueTypeKey, (imprtValueTypeVal + "~" + String.valueOf(1)), 0);

                        //set fileContents and event
                        keys.setValue(fileKey, uploadFileContents, 0);
                        // Adding the event name with "1" is what makes the later delegation treat
                        // the request as a prompt load with the contents set above.
                        keys.add(eventId, "1"); //EVENT_PROMPT_LOAD

                        // A truncated answer does not throw. The keys already carry the partial
                        // contents, and the 3348 descriptor error, with "##" replaced by the
                        // limit, is only attached to the prompt object.
                        if (completedAnswer == false) {
                            Log.logger
                                    .logp(Level.WARNING,
                                            PageEventHandlerImpl.class
                                                    .getName(),
                                            "handleLoadFileEvent",
                                            "Didn't load completely prompt's answer file: number elements exceed maximum preference size ("
                                                    + maxImportElements + ").");

                            String importError = StringUtils
                                    .replaceString(
                                            _pg.getDescriptor(3348),
                                            "##", String
                                                    .valueOf(maxImportElements));

                            WebAppException ex = new WebAppException(
                                    importError);

                            if (promptObject != null) {
                                promptObject
                                        .setValidationInfo(new WebAppBeanErrorImpl(
                                                ex));//setting headcount error
                            }

                        }
                    } finally {
                        // Closing the reader also closes the posted file's input stream beneath
                        // it.
                        if (reader != null) {
                            reader.close();
                        }
                    }//end try-finally
                }
            }
        } catch (IOException ex) {
            // An IOException from reading or closing surfaces as a WebAppException with the same
            // message.
            throw new WebAppException(ex.getMessage());
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASS_NAME, "handleLoadFileEvent",
                        Boolean.FALSE);
            }
        }

        return false;
    }

    private String getPathToEventTarget(RequestKeys keys) {
        String srcName = keys.getValue(GenericWebEvent.URL_SOURCE_NAME);

        String promPathName = _pg.getPath();
        String eventName = keys.getValue(GenericWebEvent.URL_EVENT_NAME);

        // Assumes the source name starts with the page path plus one separator character and ends
        // with one separator plus the event name. For a 2-character path, a 3-character event name
        // and a 9-character source name, the substring from 3 to 5 is kept.
        String pathToEventTarget = srcName.substring(promPathName.length() + 1, srcName.length() - (eventName.length() + 1));
        return pathToEventTarget;
    }

    /**
     * Save bone properties.
     * @param keys
     *            The requestkeys.
     * @param event
     *            The WebEvent.
     * @return True or False, depending on whether the event was handled or not.
     */
	private boolean handleUpdateBoneProperty(RequestKeys keys, WebEvent event) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleUpdateBoneProperty", new Object[] { keys, event });
		}

		boolean handled = false;
		try {
			String preferenceName = "boneProperty";
			// start to read from the arugment list:
			// 1) bone name
			// 2) bone propertyName
			// 3) boolean value
			String boneName = keys.getValue(event.getArgumentName(5019));
			String propertyName = keys.getValue(event.getArgumentName(5020));
			String booleanValue = keys.getValue(event.getArgumentName(5021));

			StringBuffer buffer = new StringBuffer();
			boolean newToken = false;

			AppContext context = _pg.getAppContext();
			if (context == null) {
				return handled;
			}

			Preferences preferences = context.getPreferences();
			if (preferences == null) {
				return handled;
			}

			// Returns false without writing when the context, its preferences, the property name
			// or the boolean value is missing.
			if (preferenceName == null || propertyName == null || booleanValue == null) {
				return handled;
			}

			try {
				// existing parameters are found in tokens separated by @. Valid existing token is found in this format:
				// bonename:propertyName:T or F.
				String tokens = preferences.getValue(preferenceName);
				// new token value for bone property
				String newValue = boneName + ":" + propertyName + ":" + booleanValue;
				// no previous bone was set as property
				if (tokens == null) {
					// When no "boneProperty" value is stored yet, nothing is written and false is
					// returned, so an entry must already exist before one can be added here.
					return handled;
				}

				// bone name exist as property
				if (tokens.indexOf(boneName) > -1) {
					// tokenize by @ and look through for existing bone properties
					StringTokenizer tokenizer = new StringTokenizer(tokens, "@");
					while (tokenizer.hasMoreTokens()) {
						String token = tokenizer.nextToken();
						if (token.indexOf(boneName) > -1 && newToken == false) {
							// token that matches bone name found, parse to make sure exact match, not substring
							// eg. quicksearch and quicksearchbones
							StringTokenizer tempTokenizer = new StringTokenizer(token, ":");
							String tempBoneName = tempTokenizer.nextToken();
							if (tempBoneName.equalsIgnoreCase(boneName)) {
								buffer.append(newValue);
								buffer.append("@");
								newToken = true;
							} else {
								buffer.append(token);
							}
							buffer.append("@");
						} else {
							buffer.append(token);
						}
						// On the next read, consecutive "@" separators give no empty tokens,
						// because StringTokenizer skips empty text between delimiters.
						buffer.append("@");
					}
					// The new entry is appended at the end only when no exact bone name match was
					// found in any token.
					if (!newToken) {
						buffer.append(newValue);
					}
					buffer.append("@");
				} else {
					buffer.append(tokens);
					buffer.append(newValue);
					buffer.append("@");
				}
				// The whole rebuilt string replaces the stored value at USER_PROJECT level. A
				// PreferencesException makes the result false.
				preferences.setValue(preferenceName, EnumPreferenceLevels.USER_PROJECT, buffer.toString());
				handled = true;
			} catch (PreferencesException e) {
				handled = false;
			}
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleUpdateBoneProperty", String.valueOf(handled));
			}
		}
	}

    /**
     * Picks a history offset either by message ID or from a relative number, then dispatches a
     * page-opening event to the root with plain request keys. It returns the root's result, or
     * false when the browser settings or root are missing or the root throws.
     */
    private boolean handleOpenHistoryPage(RequestKeys keys,WebEvent event, boolean openPageByMessageID) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleOpenHistoryPage",new Object[] { event, keys });
        }
        boolean handled = false;

        int relativePageNumber = 0;
        String pageMessageID = "";
        BrowserSettings bs = _pg.getAppContext().getBrowserSettings();
               
        ServletWebComponent root = (ServletWebComponent)_pg.getRoot();
        if (bs != null && root != null) {
            if (openPageByMessageID) {
            	// keys: pageMessageID
                pageMessageID = (String)keys.getValue(event.getArgumentName(3010));       
                if (!StringUtils.isEmpty(pageMessageID)) {
                    // The search starts at the furthest forward entry and steps back until an
                    // entry's target message ID matches or none is left. With no forward pages,
                    // current entry "A" and entry -1 "B", searching for "B" leaves the offset at
                    // -2.
                    if(root.getPageHistoryList().getForwardHistoryPages() != null)
                        relativePageNumber += root.getPageHistoryList().getForwardHistoryPages().size();                    
                    PageHistoryItem page = null;
                    do {
                        page = root.getPageHistoryList().peekPage(relativePageNumber);
                        relativePageNumber--;
                    } while (page != null && StringUtils.isNotEqual(pageMessageID, page.getTargetMessageID()));
                } else
                {
                    // pageMessageID is empty
                    relativePageNumber = -1;
                }
            
                // need to go back until a non skipType page is found, to avoid breaking the page history
                PageHistoryItem skipPage = null;
                // From that offset, steps back past entries marked as skip type and then adds one
                // back. In the example, if entry -2 is not skip type the result stays -2. If
                // nothing matched, the offset lands where no entry exists.
                do {
                    skipPage = root.getPageHistoryList().peekPage(relativePageNumber);
                    relativePageNumber--;
                } while (skipPage != null && skipPage.isSkipType());
                relativePageNumber++;
            } else { //keys: relativePageNumber
                String relNumberKey  = event.getArgumentName(3140);            
                // The offset comes from the request key named by the 3140 argument. When that key
                // is missing or not numeric, it stays 0, the current entry.
                if (StringUtils.isNotEmpty(relNumberKey) && StringUtils.isNotEmpty(keys.getValue(relNumberKey))) {
                    try { 
                        relativePageNumber = Integer.parseInt((String)keys.getValue(relNumberKey)); 
                    } catch (NumberFormatException nfe) {                     
                        Log.logger.logp(Level.WARNING,PageEventHandlerImpl.class.getName(),"handleOpenHistoryPage",
                                "Argument 'relativePageNumber' is not a number",nfe);
                    }                    
                }
            }
            
            // When the offset has an entry, the page is cleaned up and the history moves there.
            // Event 3004 then carries the entry's name, its state and 3173 = "1". With no entry,
            // the root's event 3010 is sent instead.
            PageHistoryItem targetPage = root.getPageHistoryList().peekPage(relativePageNumber);
            WebEvent webEvent = null;
            if (targetPage != null) {
                _pg.cleanUp();
                PageHistoryItem page = root.getPageHistoryList().getPage(relativePageNumber);
                webEvent = root.getWebEvent(3004);
                
                if (StringUtils.isNotEmpty(page.getName())) {
                    webEvent.setArgumentValue(3004, page.getName());
                }
                if (StringUtils.isNotEmpty(page.getState())) {
                    webEvent.setArgumentValue(3018, page.getState());
                }
                webEvent.setArgumentValue(3173, "1");
            } else {
                webEvent = root.getWebEvent(3010);
            }
            StringRequestKeys reqKeys = new StringRequestKeys(webEvent, 352);            
            try { 
                // A WebException from the root is logged, leaving handled false.
                handled = root.handleRequest(reqKeys);
            } catch (WebException e) { 
                Log.logger.logp(Level.WARNING,PageEventHandlerImpl.class.getName(),
                        "handleOpenHistoryPage","Error handling event", e);            
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleOpenHistoryPage", String.valueOf(handled));
        }
        return handled;
    }

	/**
	 * Reports PageComponent as the only component type this handler accepts, matching the cast in
	 * setWebComponent.
	 */
	public Class getSupportedWebComponentType() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE,PageEventHandlerImpl.class.getName(),"getSupportedWebComponentType","Property value",PageComponent.class);
		return PageComponent.class;
	}

    @Override
    public boolean delegateRequest(RequestKeys keys) throws WebException {
        // Delegates first. Only when a child handled the request and its event ID is 4046, 2048028
        // or 32006 does a result-set page store its prompts page in the history.
        boolean delegated = super.delegateRequest(keys);
        if (delegated) {
            int id = getEventID(keys);
            if ((id == 4046) || (id == 2048028) || (id == 32006)) {
                if (_pg instanceof ResultSetPageComponentImpl) {
                    ((ResultSetPageComponentImpl)_pg).savePromptsPageToHistory();
                }
            }
        }
        return delegated;
    }
	
	
}
