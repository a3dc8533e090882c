/*
 * Decides, one feature name at a time, whether the web application should offer that feature to
 * the current user and request. The answer comes back as a boolean from resolveFeature. Most
 * answers come from user privilege checks, user and system preferences, browser settings, the
 * subscription source of the session, server and metadata version comparisons, or feature flags
 * asked of the object server. Many features are built from other features through
 * isFeatureAvailable. Two sessions are used: the one held by the browser settings and the active
 * session of the app session manager, and each helper reads one or the other. Several static
 * helpers take a session as an argument, so callers can use them without an instance.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.ExportFormat;
import com.ralrerix.web.app.ExportFormatList;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.usher.UsherProjectUtils;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.config.esri.ESRIWebMapsInfoList;
import com.ralrerix.web.objects.EmptySchemaSearchCache;
import com.ralrerix.web.objects.ServerDefBypassAclCache;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebIServerSessionList;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectSetting;
import com.ralrerix.web.objects.WebProjectSettings;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebServerDef;
import com.ralrerix.web.objects.WebServerSettings;
import com.ralrerix.web.objects.WebSubscriptionsSource;
import com.ralrerix.web.platform.CSRFHelper;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.DSSXMLClassFactory;

import javax.annotation.CheckForNull;

/**
 * The _appContext field used everywhere is inherited. Most branches and helpers read it without a
 * null check; getIServerSession, getPreferences, getBrowserSettings, isCompressXMLState,
 * getActiveIServerSession and resolveIframe accept it being null.
 */
public class GlobalFeaturesImpl extends AbstractAppWebFeatures {
    /**
     * Passed as the source class to the logp, entering and exiting calls, so log lines point here.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.GlobalFeaturesImpl";

    /**
     * Property set name, read both from a document's own properties and from the project
     * properties when the single-source-grid features are resolved.
     */
    private static final String ANALYTICAL_ENGINE_PROPERTIES = "AnalyticalEngineProperties";
    /**
     * Property looked up inside that set; the value "-1" is read as single source by both
     * resolveRWSingleSourceGrid and resolveProjectSingleSourceGrid.
     */
    private static final String SINGLE_SOURCE_GRID = "SingleSourceGrid";
    /**
     * Lowest server version for which shouldShowBaseViewInLibrary goes on to read the metadata
     * version; a server reported below it gives false.
     */
    private static final String ISERVER_VERSION_11_3_1 = "11.3.0100.0000";
    /**
     * Lowest "Version" value of the System Objects Version project properties for which
     * shouldShowBaseViewInLibrary returns true.
     */
    private static final String MD_VERSION_11_3_GA = "11.03.00.01";
  
    /**
     * Adds no state of its own; all setup happens in the superclass constructor.
     */
    public GlobalFeaturesImpl(AppContext appContext) throws MSTRUncheckedException {
        super(appContext);
    }

    /**
     * When the browser settings hold a session, that session's canChangePassword answer is
     * returned unchanged. Without one, the request and the session manager decide, as the steps
     * below show.
     */
    private boolean canChangePassword() {
        boolean canChangePassword = false;
        WebIServerSession session = getIServerSession();
        if (session != null) {
            canChangePassword = session.canChangePassword();
        } else {
            // When the request carries a Uid key, the event code is parsed from the request's
            // event key. Events 10001 and 3042 grant the link at once, before any session is
            // validated.
            if (_appContext.getRequestKeys().getValue("Uid") != null) {
                int currentEventCode = Integer.parseInt(_appContext.getRequestKeys().getValue(GenericWebEvent.URL_EVENT_NAME));
                if (currentEventCode == 10001 || 
                    currentEventCode == 3042) {
                    return true;
                }
            }
            // Validation is attempted only for the error code it may raise. Two specific codes
            // return true; any other code, or success, falls through to the active session's own
            // answer.
            try {
                _appContext.getAppSessionManager().validateSession(false);
            } catch (WebAppException e) {
                // expired login or password that must be changed: offer the change password link
                if (e.getErrorCode() == -2147216960 
                    || e.getErrorCode() == -2147216963) {
                    return true;
                }
            }
            // Reached after validation succeeded or failed with some other code. The active
            // session of the manager, not the browser-settings session, decides here.
            if (_appContext.getAppSessionManager().getActiveSession().canChangePassword()) {
                canChangePassword = true;
            }
        }
        return canChangePassword;
    }

    /**
     * Returns true only when a browser-settings session exists, the folder type passes the
     * profile-range rule, and the object source returns a non-empty folder ID. For example, type
     * 20 for a user with auth mode 8 gives false without asking the server, while type 7 for the
     * same user still asks. A WebObjectsException also gives false.
     */
    private boolean isFolderAvailable(int folderType) {
        boolean available = false;
        WebIServerSession session = getIServerSession();
        if (session != null) {
            // Users who fail isNormalUser may still see folders outside types 19 to 23; only the
            // range itself is closed to them.
            if (isNormalUser(session) || !isFolderNameinProfileRange(folderType)) {
                WebObjectSource source = session.getFactory().getObjectSource();
                try {
                    String folderID = source.getFolderID(folderType);
                    if ((folderID != null) && (folderID.length() > 0)) {
                        available = true;
                    }
                } catch (WebObjectsException e) {
                    // ignore - the feature is not available through the current session.
                }
            }
        }
        return available;
    }

    /**
     * @param session - Web IServer Session
     * @return flag if schema is empty or not
     */
    public static boolean isSchemaEmpty(WebIServerSession session) {
        Boolean rs = new Boolean(false);
        try {
            if (session != null && session.isAlive()) {
                try {
                    // The cache entry is cast to Boolean; when the cache throws, the initial false
                    // object is what gets unboxed at the end.
                    rs = (Boolean) EmptySchemaSearchCache.getInstance().get(session);
                } catch (CacheException e) {
                    Log.logger
                        .logp(com.ralrerix.utils.log.Level.WARNING, GlobalFeaturesImpl.CLASS_NAME, "isSchemaEmpty", e.getMessage());
                }
            }
        } catch (WebObjectsException e) {
            Log.logger
                .logp(com.ralrerix.utils.log.Level.WARNING, GlobalFeaturesImpl.CLASS_NAME, "isSchemaEmpty", e.getMessage());
        }
        return rs.booleanValue();
    }

    /**
     * Folder types 19 through 23 inclusive form the range closed to users who fail isNormalUser.
     * Type 20, used by profile-reports and save-report, lies inside it, while 7, used by
     * public-reports, lies outside.
     */
    private boolean isFolderNameinProfileRange(int folderType) {
        return (19 <= folderType && folderType <= 23);
    }


    /**
     * @param session - Web IServer Session
     * @return flag - Normal user or not
     */
    private boolean isNormalUser(WebIServerSession session) {
        boolean isNormalUser = true;
        int authMode = session.getAuthMode();
        switch (authMode) {
            case 8:
                isNormalUser = false;
                break;
            case 16:
                try {
                    isNormalUser = session.getUserInfo().getSubType() == 8704;
                } catch (WebObjectsException e) {
                    isNormalUser = false;
                }
                break;
        }
        return isNormalUser;
    }

    /**
     * Runs a chain of equals tests on the name, so only the first matching branch applies. retVal
     * starts as true, so a name that matches no branch resolves true. An exception inside a branch
     * is logged at WARNING and leaves retVal as it was at that moment; that is true unless the
     * branch had already assigned something. The branches for is-portlet, is-cloud-unified,
     * disable-html-doc, enable-offline-UC-on-cube-config and enable-login-editor (null session)
     * return directly and skip the exit trace.
     */
    @Override
    protected boolean resolveFeature(String name) {
        // Entry and exit are traced only when FINE logging is enabled, so the argument array is
        // not built otherwise.
        if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "resolveFeature", new Object[] {name});
        }
        boolean retVal = true;
        try {
            if (name.equals("report-services")) {
                // True when any one of the three document features resolves true. Each name passed
                // to isFeatureAvailable here is itself handled by a branch of this method.
                retVal = isFeatureAvailable("document-execution") || isFeatureAvailable("documents-design-mode") || isFeatureAvailable("manage-datasets");
            } else if (name.equals("document-execution")) {
                retVal = checkUserPrivilege(112);
            } else if (name.equals("public-reports")) {
                retVal = isFolderAvailable(7);
            } else if (name.equals("profile-reports")) {
                // Needs the folder of type 20 and then either privilege 24 or a hideMyReports
                // preference other than "1". For example, with the folder present, no privilege 24
                // and hideMyReports "1", the result is false.
                retVal = isFolderAvailable(20) && (checkUserPrivilege(24) || !checkPreference("hideMyReports", "1"));
            } else if (name.equals("template-reports")) {
                retVal = checkUserPrivilege(21);
            } else if (name.equals("create-view-reports")) {
                retVal = checkUserPrivilege(21) || checkUserPrivilege(163);
            } else if (name.equals("new-report")) {
                retVal = checkUserPrivilege(21);
            } else if (name.equals("create-folder")) {
                retVal = checkUserPrivilege(90);
            } else if (name.equals("change-view-mode")) {
                retVal = checkUserPrivilege(37);
            } else if (name.equals("administrator")) {
                retVal = checkUserPrivilege(17);
            } else if (name.equals("any-iserver-admin-from-web")) {
                // Starts false so an empty session list yields false. It scans every session of
                // the session manager, not only the current one, and stops at the first session
                // with privilege 198.
                retVal = false;
                // stop at the first session that has the privilege
                WebIServerSessionList sessions = _appContext.getAppSessionManager().getSessionList();
                for (int i = 0; i < sessions.size(); i++) {
                    retVal = ((WebIServerSession) sessions.get(i)).checkUserPrivilege(198);
                    if (retVal) {
                        break;
                    }
                }
                
            } else if (name.equals("iserver-admin-from-web")) {
                retVal = checkUserPrivilege(198);
            } else if (name.equals("web-use-sharing-editor")) {
                retVal = checkUserPrivilege(232);
            } else if (name.equals("preferences")) {
                // With no browser-settings session, privilege 23 alone decides. With a session and
                // the privilege granted, isMDUser has the final say.
                retVal = checkUserPrivilege(23);
                if (getIServerSession() != null && retVal == true) {
                    retVal = getIServerSession().isMDUser();
                }
            } else if (name.equals("scheduling")) {
                // Also requires resolveIsNCSCSConfigured, which gives false when there is no
                // browser-settings session.
                retVal = checkUserPrivilege(41) && resolveIsNCSCSConfigured();
            } else if (name.equals("use-immediate-delivery")) {
                // The send-now and delivery features combine a privilege, nc-enabled (driven by
                // getNCSConfigStatus) and a subscription-source feature flag. Java's && stops at
                // the first false, so the subscription source is not queried when the privilege is
                // missing.
                retVal = checkUserPrivilege(197) && isFeatureAvailable("nc-enabled") && checkSubscriptionsourceFeature("subscription-sendnow-email");
            } else if (name.equals("use-send-preview-now")) {
                retVal = checkUserPrivilege(239) && isFeatureAvailable("nc-enabled") && checkSubscriptionsourceFeature("subscription-sendnow-email");
            } else if (name.equals("use-distribution-services")) {
                retVal = checkUserPrivilege(196);
            } else if (name.equals("send-now")) {
                retVal = checkUserPrivilege(60) && isFeatureAvailable("nc-enabled") && checkSubscriptionsourceFeature("subscription-sendnow-email") && checkUserPrivilege(49);
            } else if (name.equals("file-send-now")) {
                retVal = checkUserPrivilege(118) && isFeatureAvailable("nc-enabled") && checkSubscriptionsourceFeature("subscription-delivery-file");
            } else if (name.equals("print-send-now")) {
                retVal = checkUserPrivilege(115) && isFeatureAvailable("nc-enabled") && checkSubscriptionsourceFeature("subscription-delivery-print");
            } else if (name.equals("menu-grid-mode") || name.equals("show-subtotals") || name.equals("menu-graph-mode") || name.equals("menu-grid-graph-mode")) {
                retVal = checkUserPrivilege(37);
            } else if (name.equals("html-document-scheduled-email")) {
                retVal = getNCSForHTMLDocuments();
            } else if (name.equals("rw-document-scheduled-email")) {
                retVal = getNCSForRWDocuments();
            } else if (name.equals("scheduled-email")) {
                retVal = checkUserPrivilege(49) && isFeatureAvailable("nc-enabled") && checkSubscriptionsourceFeature("subscription-delivery-email");
            } else if (name.equals("scheduled-file-export-menu")) {
                retVal = isFeatureAvailable("scheduled-file-export") || isFeatureAvailable("file-send-now");
            } else if (name.equals("scheduled-file-export-page")) {
                retVal = isFeatureAvailable("scheduled-file-export") || isFeatureAvailable("bulk-export-execution");
            } else if (name.equals("scheduled-file-export")) {
                retVal = checkUserPrivilege(119) && isFeatureAvailable("nc-enabled") && checkSubscriptionsourceFeature("subscription-delivery-file");
            } else if (name.equals("multi-subscribe-menu")) {
                // True only when at least two subscription modes are available. The document
                // variant passes true so its mobile mode also needs mobile-view-document.
                retVal = resolveAvailableSubscriptionModes(false);
            } else if (name.equals("document-multi-subscribe-menu")) {
                retVal = resolveAvailableSubscriptionModes(true);
            } else if (name.equals("scheduled-print-menu")) {
                retVal = isFeatureAvailable("scheduled-print") || isFeatureAvailable("print-send-now");
            } else if (name.equals("scheduled-print")) {
                retVal = checkUserPrivilege(116) && isFeatureAvailable("nc-enabled") && checkSubscriptionsourceFeature("subscription-delivery-print");
            } else if (name.equals("scheduled-ftp")) {
                retVal = checkUserPrivilege(250) && isFeatureAvailable("nc-enabled") && checkSubscriptionsourceFeature("subscription-delivery-ftp");
            } else if (name.equals("use-mobile")) {
                retVal = checkUserPrivilege(137);
            } else if (name.equals("mobile-view-document")) {
                retVal = checkUserPrivilege(138);
            } else if (name.equals("create-email-address")) {
                retVal = checkUserPrivilege(114);
            } else if (name.equals("create-file-location")) {
                retVal = checkUserPrivilege(120);
            } else if (name.equals("create-print-location")) {
                retVal = checkUserPrivilege(117);
            } else if (name.equals("create-ftp-location")) {
                retVal = checkUserPrivilege(251);
            } else if (name.equals("create-dynamic-address-list")) {
                retVal = checkUserPrivilege(237);
            } else if (name.equals("subscribe-dynamic-address-list")) {
                retVal = checkUserPrivilege(238);
            } else if (name.equals("save-report")) {
                // Reduces to this: privilege 29 alone is enough. With only privilege 24, the
                // folder of type 20 must also be available. With neither privilege, the result is
                // false. For example, 24 without 29 and no profile folder gives (true) && (false
                // || false || false), which is false.
                retVal = (checkUserPrivilege(24) || checkUserPrivilege(29)) && (checkUserPrivilege(29) || !checkUserPrivilege(24) || isFolderAvailable(20));
            } else if (name.equals("show-totals")) {
                retVal = checkUserPrivilege(72);
            } else if (name.equals("web-user")) {
                retVal = checkUserPrivilege(18);
            } else if (name.equals("report-details")) {
                retVal = checkUserPrivilege(6);
            } else if (name.equals("history-list")) {
                retVal = checkUserPrivilege(19);
            } else if (name.equals("report-manipulations")) {
                retVal = checkUserPrivilege(20);
            } else if (name.equals("object-search")) {
                retVal = checkUserPrivilege(22);
            } else if (name.equals("manage_objects")) {
                retVal = checkUserPrivilege(28);
            } else if (name.equals("add-to-history-list")) {
                retVal = checkUserPrivilege(36);
            } else if (name.equals("add-history-list")) {
                retVal = checkUserPrivilege(36);
            } else if (name.equals("auto-add-history-list")) {
                // True only when history-list addition is allowed and the inboxMode preference is
                // "1".
                retVal = isFeatureAvailable("add-history-list") && checkPreference("inboxMode", "1");
            } else if (name.equals("filteronselection-editor")) {
                retVal = checkUserPrivilege(47);
            } else if (name.equals("switch-pageby-element")) {
                retVal = checkUserPrivilege(43);
            } else if (name.equals("object-browser-editor")) {
                retVal = checkUserPrivilege(73) || checkUserPrivilege(74);
            } else if (name.equals("show-grid-format-editor")) {
                retVal = isFeatureAvailable("grid-graph-formatting") || isFeatureAvailable("number-formatting") || isFeatureAvailable("use-basoradv-threshold-editor");
            } else if (name.equals("grid-graph-formatting")) {
                retVal = checkUserPrivilege(40);
            } else if (name.equals("simple-graph-formatting")) {
                retVal = checkUserPrivilege(100);
            } else if (name.equals("show-graph-format-editor")) {
                retVal = checkUserPrivilege(40) || checkUserPrivilege(100);
            } else if (name.equals("web-pivot")) {
                retVal = checkUserPrivilege(20);
            } else if (name.equals("modify-report-list")) {
                retVal = checkUserPrivilege(73);
            } else if (name.equals("check-show-pivot-buttons")) {
                retVal = checkPreference("showPivot", "1");
            } else if (name.equals("web-sort")) {
                retVal = checkUserPrivilege(44);
            } else if (name.equals("check-show-sort-buttons")) {
                retVal = checkPreference("sSrt", "1");
            } else if (name.equals("check-show-graph-zones")) {
                retVal = checkPreference("showGraphZones", "1");
            } else if (name.equals("show-add-report-objects")) {
                retVal = checkUserPrivilege(20) && (checkUserPrivilege(73) || checkUserPrivilege(74));
            } else if (name.equals("change-drill-preferences")) {
                // False whenever drillOption equals "4", whatever the privileges; otherwise
                // privilege 38 decides.
                retVal = (!checkPreference("drillOption", "4")) && checkUserPrivilege(38);
            } else if (name.equals("web-remove-from-grid")) {
                retVal = checkUserPrivilege(20) && checkUserPrivilege(74);
            } else if (name.equals("menu-toolbar")) {
                retVal = checkUserPrivilege(78);
            } else if (name.equals("web-remove-from-report")) {
                retVal = checkUserPrivilege(20) && checkUserPrivilege(73);
            } else if (name.equals("i-frame")) {
                retVal = resolveIframe();
            } else if (name.equals("document-html-view-mode")) {
                retVal = checkPreference("documentExecMode", "0");
            } else if (name.equals("is-document-center-align")) {
                retVal = checkPreference("documentLayoutAlignMode", "0");
            } else if (name.equals("dhtml")) {
                // resolveOutputMode yields 4, 2 or 1. dhtml is true only for 2, accessibility only
                // for 4, and enable-outline-mode for anything but 4. So plain mode 1 gives dhtml
                // false and outline true.
                retVal = (resolveOutputMode() == 2);
            } else if (name.equals("doubleByte")) {
                retVal = _appContext.isDoubleByte();
            } else if (name.equals("accessibility")) {
                retVal = (resolveOutputMode() == 4);
            } else if (name.equals("enable-outline-mode")) {
                retVal = (resolveOutputMode() != 4);
            } else if (name.equals("design-mode")) {
                retVal = checkUserPrivilege(76);
            } else if (name.equals("IE")) {
                // Browser settings are compared as strings, hence String.valueOf on the browser
                // type value. The IE version names below call resolveFeature directly rather than
                // isFeatureAvailable.
                retVal = checkBrowserSetting("wbt", String.valueOf(256));
            } else if (name.equals("IE6")) {
                retVal = resolveFeature("IE") && checkBrowserSetting("wbv", "6");
            } else if (name.equals("IE7")) {
                retVal = resolveFeature("IE") && checkBrowserSetting("wbv", "7");
            } else if (name.equals("IE8")) {
                retVal = resolveFeature("IE") && checkBrowserSetting("wbv", "8");
            } else if (name.equals("IE9Pre")) {
                // IE9Pre is true for IE with wbv 6, 7 or 8. IE10Pre adds wbv 9. For example, IE
                // with wbv "9" gives IE9Pre false and IE10Pre true.
                retVal = resolveFeature("IE") && (resolveFeature("IE6") || resolveFeature("IE7") || resolveFeature("IE8"));
            } else if (name.equals("IE10Pre")) {
                retVal = resolveFeature("IE") && (resolveFeature("IE9Pre") || checkBrowserSetting("wbv", "9"));
            } else if (name.equals("netscape")) {
                retVal = checkBrowserSetting("wbt", String.valueOf(0));
            } else if (name.equals("check-mode-list-view")) {
                retVal = checkPreference("folderViewMode", "FolderStyleList");
            } else if (name.equals("check-mode-icon-view")) {
                retVal = checkPreference("folderViewMode", "FolderStyleIcon");
            } else if (name.equals("check-user-manager-mode-list-view")) {
                retVal = checkPreference("userManagerViewModeType", "0");
            } else if (name.equals("check-security-roles-mode-list-view")) {
                retVal = checkPreference("securityRolesViewMode", "SecurityRoleFolderListStyle");
            } else if (name.equals("check-show-related-reports")) {
                retVal = checkBrowserSetting("lTbar", "1");
            } else if (name.equals("check-show-left-toolbar")) {
                retVal = checkBrowserSetting("lTbar", "1");
            } else if (name.equals("click-menu")) {
                retVal = checkPreference("ddMenu", "1");
            } else if (name.equals("insert-new-metric")) {
                retVal = checkUserPrivilege(71);
            } else if (name.equals("rename-edit-object")) {
                retVal = checkUserPrivilege(77);
            } else if (name.equals("show-detailed-attribute-form-options")) {
                retVal = isFeatureAvailable("set-attributeform-display") && (checkUserPrivilege(74) || checkUserPrivilege(73));
            } else if (name.equals("print")) {
                retVal = checkUserPrivilege(27);
            } else if (name.equals("export")) {
                retVal = checkUserPrivilege(26);
            } else if (name.equals("use-view-filter-editor")) {
                retVal = checkUserPrivilege(75);
            } else if (name.equals("export-new-window")) {
                retVal = checkPreference("exportReuseNewWindow", "0");
            } else if (name.equals("pdf")) {
                retVal = isFeatureAvailable("print");
            } else if (name.equals("subscriptions")) {
                // When no subscription privilege path is open, a user who already owns at least
                // one subscription still gets true. The browser-settings session's subscriptions
                // source is asked for this; without a session the result stays false.
                retVal = isFeatureAvailable("any-subscriptions");
                if (!retVal) {
                    WebIServerSession session = getIServerSession();
                    if (session != null) {
                        retVal = session.getFactory().getSubscriptionsSource().hasAnySubscription();
                    }
                }
            } else if (name.equals("object-subscriptions")) {
                retVal = isFeatureAvailable("subscriptions") || isFeatureAvailable("scheduled-file-export-menu") || isFeatureAvailable("scheduled-print-menu");
            } else if (name.equals("nc-installed")) {
                // Only setup statuses 2 and 3 make nc-installed false. getNCSConfigStatus reports
                // 2 when there is no session or source, so that case also reads as not installed.
                switch (getNCSConfigStatus()) {
                    case 2:
                    case 3:
                        retVal = false;
                        break;
                    default:
                        retVal = true;
                        break;
                }
            } else if (name.equals("useOffice")) {
                retVal = checkUserPrivilege(113);
            } else if (name.equals("nc-configured") || name.equals("nc-enabled")) {
                // Stricter than nc-installed: statuses 4 and 5 also give false. Every feature that
                // requires nc-enabled therefore fails for them.
                switch (getNCSConfigStatus()) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        retVal = false;
                        break;
                    default:
                        retVal = true;
                        break;
                }
            } else if (name.equals("enable-folder-icon-view")) {
                // Each enable-*-view feature is the negation of its check-*-view counterpart, so
                // the mode already selected is the one offered as disabled.
                retVal = ! checkPreference("folderViewMode", "FolderStyleIcon");
            } else if (name.equals("enable-folder-list-view")) {
                retVal = ! checkPreference("folderViewMode", "FolderStyleList");
            } else if (name.equals("enable-subscriptions-icon-view")) {
                retVal = ! checkPreference("subscriptionsViewMode", "SubscriptionsIconStyle");
            } else if (name.equals("enable-subscriptions-list-view")) {
                retVal = ! checkPreference("subscriptionsViewMode", "SubscriptionsListStyle");
            } else if (name.equals("graph-show-grid-graph")) {
                retVal = checkPreference("graphShowGridGraph", "1");
            } else if (name.equals("grid-layout")) {
                retVal = checkUserPrivilege(102);
            } else if (name.equals("datamart-execution")) {
                retVal = checkUserPrivilege(106);
            } else if (name.equals("bulk-export-execution")) {
                retVal = checkUserPrivilege(129);
            } else if (name.equals("show-logout-options")) {
                retVal = checkPreference("promptCancelRequests", "1") || checkPreference("promptRemoveRequests", "1");
            } else if (name.equals("drill-open-in-same-window")) {
                retVal = checkPreference("drillOpenInNewWindow", "0");
            } else if (name.equals("grid-drill-hyperlink")) {
                retVal = checkUserPrivilege(38);
            } else if (name.equals("drill-right-mouse-click")) {
                retVal = checkUserPrivilege(38);
            } else if (name.equals("grid-drill-advanced")) {
                retVal = checkUserPrivilege(25);
            } else if (name.equals("drill-show-metricvalue-link")) {
                retVal = checkPreference("drillShowMetricValueLink", "1");
            } else if (name.equals("drill-show-metricvalue-rmc")) {
                retVal = checkPreference("drillShowMetricValueRMC", "1");
            } else if (name.equals("drill-show-hyperlink")) {
                retVal = checkPreference("drillDisableHyperlinkDrill", "0");
            } else if (name.equals("show-grid-options-drill")) {
                retVal = checkUserPrivilege(210);
            } else if (name.equals("sort-drill-paths")) {
                retVal = checkPreference("sortSetNamesAndDrillPaths", "1");
            } else if (name.equals("auto-pageby")) {
                retVal = checkPreference("autoPageBy", "1");
            } else if (name.equals("check-merge-col-header")) {
                retVal = resolveOutputMode() != 4;
            } else if (name.equals("enable-grid-format-editor")) {
                retVal = !checkPreference("useBuiltInFormat", "0");
            } else if (name.equals("change-grid-autostyle")) {
                retVal = !checkPreference("useBuiltInFormat", "0");
            } else if (name.equals("lock-grid-headers")) {
                // && binds tighter than ||, so privilege 137 alone is enough. Without it, the
                // feature needs enableLockHeaders "1", dhtml and privilege 101 together.
                retVal = checkUserPrivilege(137) || 
                        checkPreference("enableLockHeaders", "1") && isFeatureAvailable("dhtml") && checkUserPrivilege(101);
            } else if (name.equals("enable-lock-grid-headers")) {
                retVal = isFeatureAvailable("lock-grid-headers");
            } else if (name.equals("check-lock-row-headers")) {
                // Both lock-header checks reduce to lock-grid-headers, since
                // enable-lock-grid-headers simply repeats that feature.
                retVal = isFeatureAvailable("lock-grid-headers") && isFeatureAvailable("enable-lock-grid-headers");
            } else if (name.equals("check-lock-column-headers")) {
                retVal = isFeatureAvailable("lock-grid-headers") && isFeatureAvailable("enable-lock-grid-headers");
            } else if (name.equals("check-lock-row-column-headers")) {
                retVal = isFeatureAvailable("check-lock-row-headers") || isFeatureAvailable("check-lock-column-headers");
            } else if (name.equals("disable-dhtml-printing")) {
                // Reads the preferences held by the browser settings directly instead of going
                // through checkPreference.
                retVal = "1".equals(_appContext.getBrowserSettings().getPreferences().getValue("printDisableDHTMLPrinting"));
            } else if (name.equals("show-attribute-forms")) {
                retVal = "3".equals(_appContext.getBrowserSettings().getPreferences().getValue("showSubtitle"));
            } else if (name.equals("enable-client-logging")) {
                // These three branches return fixed answers regardless of user or session.
                retVal = false;
            } else if (name.equals("pdf-print")) {
                retVal = true;
            } else if (name.equals("use-user-manager")) {
                retVal = checkUserPrivilege(50);
            } else if (name.equals("1031") || name.equals("1033") || name.equals("2057") || name.equals("1036") || name.equals("1040") || name.equals("1041") || name.equals("1042")
                    || name.equals("1046") || name.equals("2052") || name.equals("3082") || name.equals("1053") || name.equals("2055") || name.equals("2064") || name.equals("4108")
                    || name.equals("1043") || name.equals("1028")) {
                if (_appContext != null) {
                    retVal = name.equals(_appContext.getBrowserServerLocaleId());
                } else {
                    Log.logger.logp(Level.WARNING, GlobalFeaturesImpl.CLASS_NAME, "resolveFeature",
                        "AppContext instance not available, server locale information might not be accurate.");
                    retVal = checkPreference("sLoc", name);
                }
            } else if (name.equals("number-formatting")) {
                retVal = checkUserPrivilege(130);
            } else if (name.equals("documents-design-mode")) {
                retVal = checkUserPrivilege(125);
            } else if (name.equals("manage-datasets")) {
                retVal = checkUserPrivilege(126) && isFeatureAvailable("documents-design-mode");
            } else if (name.equals("set-attributeform-display")) {
                retVal = checkUserPrivilege(128);
            } else if (name.equals("save-report-privilege")) {
                retVal = checkUserPrivilege(24);
            } else if (name.equals("publish")) {
                retVal = checkUserPrivilege(29);
            } else if (name.equals("savetemplatefilter")) {
                retVal = checkUserPrivilege(46);
            } else if (name.equals("dataset-objects-list")) {
                retVal = checkUserPrivilege(127) || isFeatureAvailable("documents-design-mode");
            } else if (name.equals("change-password")) {
                retVal = canChangePassword();
            } else if (name.equals("CompressXMLState")) {
                retVal = isCompressXMLState();
            } else if (name.equals("show-prompt-details")) { 
                retVal = checkPreference("showPromptDetails", "1");
            } else if(name.equals("iserver-supports-excel-formatting")) {
            	retVal = doesIServerSupportExportToExcelWithFormatting();
            } else if(name.equals("document-uses-excel-export-format")) {
            	retVal = isExcelDocumentDefaultFormat();
            } else if(name.equals("define-query-report-builder")) {
            	retVal = checkUserPrivilege(136);
            } else if (name.equals("visualizations-supported")) {
                retVal = doesApplicationSupportVisualizations();
            } else if (name.equals("visualizations-available-for-reports")) {
                retVal = areVisualizationsAvailable(1, -1);
            } else if (name.equals("visualizations-available-for-rw")) {
                retVal = areVisualizationsAvailable(4, -1);
            } else if (name.equals("visualizations-available-for-rw-grids")) {
                retVal = areVisualizationsAvailable(2, -1);
            } else if (name.equals("enable-vis-editor")) {
            	retVal = checkPreference("enableVisEditor", "1");
            } else if (name.equals("orionIServer")) {
                retVal = resolveIServerVersion("8.1.000.031");
            } else if (name.equals("false")) {
            	retVal = false;
            } else if (name.equals("web-define-view-report")) {
                retVal = checkUserPrivilege(163);
            } else if (name.equals("web-execute-cube-report")) {
                retVal = checkUserPrivilege(164);
            } else if (name.equals("is-ncs-cs-configured")) {
                retVal = resolveIsNCSCSConfigured();
            } else if (name.equals("web-export-to-excel-privilege") || name.equals("web-export-to-excelPlainText-privilege")) {
                retVal = checkUserPrivilege(190) || checkUserPrivilege(26);
            } else if (name.equals("web-export-to-plainText-privilege") || name.equals("web-export-to-csv-privilege")) {
                retVal = checkUserPrivilege(191) || checkUserPrivilege(26);
            } else if (name.equals("web-export-to-pdf-privilege")) {
                retVal = checkUserPrivilege(188) || checkUserPrivilege(26);
            } else if (name.equals("web-export-to-html-privilege")) {
                retVal = checkUserPrivilege(189) || checkUserPrivilege(26);
            } else if (name.equals("web-export-to-pdf")) {
                retVal = isFeatureAvailable("web-export-to-pdf-privilege");
            } else if (name.equals("html5-export-to-pdf")) {
                retVal =isFeatureAvailable("web-export-to-pdf-privilege");
            } else if (name.equals("web-export-to-excel")) {
                retVal = isFeatureAvailable("web-export-to-excel-privilege");
            } else if (name.equals("web-export-to-plaintext")) {
                retVal = isFeatureAvailable("web-export-to-plainText-privilege");
            } else if (name.equals("web-export-to-csv")) {
                retVal = isFeatureAvailable("web-export-to-csv-privilege");
            } else if (name.equals("web-export-to-excelPlainText")) {
                retVal = isFeatureAvailable("web-export-to-excelPlainText-privilege");
            } else if (name.equals("web-export-to-flash")) {
                retVal = checkUserPrivilege(192) || checkUserPrivilege(26);
            } else if (name.equals("web-export-to-html")) {
                retVal = isFeatureAvailable("web-export-to-html-privilege");
            } else if (name.equals("any-export")) {
                retVal = isFeatureAvailable("export") || isFeatureAvailable("web-export-to-excel") || isFeatureAvailable("web-export-to-plaintext")
                        || isFeatureAvailable("web-export-to-csv") || isFeatureAvailable("web-export-to-excelPlainText") || isFeatureAvailable("web-export-to-html") || isFeatureAvailable("web-export-to-pdf");
            } else if (name.equals("subscribe-others")) {
                retVal = checkUserPrivilege(185);
            } else if (name.equals("subscribe-to-alert")) {
                retVal = checkUserPrivilege(186) && resolveIsNCSCSConfigured();
            } else if (name.equals("send-link-in-email")) {
                retVal = checkUserPrivilege(187);
            } else if (name.equals("iserver-supports-full-plaintext-export")) {
                retVal = doesIServerSupportFullExportToPlaintext();
            } else if (name.equals("web-is-notes-available")) {
                retVal = checkUserPrivilege(215) ||
                        checkUserPrivilege(194) ||
                        checkUserPrivilege(193);
            } else if (name.equals("web-edit-notes")) {
                retVal = checkUserPrivilege(215);
            } else if (name.equals("web-add-notes")) {
                retVal = checkUserPrivilege(194);
            } else if (name.equals("web-view-notes")) {
                retVal = checkUserPrivilege(193);
            } else if (name.equals("check-show-empty-axis")) {
                // Only the exact string "1" from the app context preferences gives true.
                retVal = _appContext.getPreferences().getValue("showEmptyGridAxesInViewMode").equals("1");
            } else if (name.equals("any-subscriptions")) {
                // True when any subscription route is open: scheduling, mobile, email, file
                // export, bulk export or print.
                retVal = isFeatureAvailable("scheduling") || isFeatureAvailable("use-mobile") || isFeatureAvailable("scheduled-email") || isFeatureAvailable("scheduled-file-export")
                        || isFeatureAvailable("bulk-export-execution") || isFeatureAvailable("scheduled-print");
            } else if (name.equals("any-object-subscriptions")) {
                retVal = isFeatureAvailable("scheduling") || isFeatureAvailable("use-mobile") || isFeatureAvailable("scheduled-email") || isFeatureAvailable("scheduled-print-menu") || isFeatureAvailable("scheduled-file-export-menu");
            } else if (name.equals("create-html-container")) {
            	retVal = checkUserPrivilege(218) || checkUserPrivilege(201);
            } else if (name.equals("drill-within-intelligent-cube")) {
                retVal = checkUserPrivilege(134);
            } else if (name.equals("use-prompt-editor")) {
                retVal = checkUserPrivilege(200);
            } else if (name.equals("save-personal-answers")) {
                retVal = checkUserPrivilege(204);
            } else if (name.equals("use-report-filter-editor")) {
                retVal = checkUserPrivilege(79);
            } else if (name.equals("file-subscription-notification")) {
                // Each delivery kind passes its subscription-source code together with the setting
                // id that checkEmailNotificationEnabled reads: 1 with 101, up to 5 with 501.
                retVal = checkEmailNotificationEnabled(1, 101);
            } else if (name.equals("print-subscription-notification")) {
                retVal = checkEmailNotificationEnabled(2, 201);
            } else if (name.equals("history-list-subscription-notification")) {
                retVal = checkEmailNotificationEnabled(3, 301);
            } else if (name.equals("email-subscription-notification")) {
                retVal = checkEmailNotificationEnabled(4, 401);
            } else if (name.equals("mobile-subscription-notification")) {
                retVal = checkEmailNotificationEnabled(5, 501);
            } else if (name.equals("insert-into-panel")) {
            	retVal = checkUserPrivilege(125);
            } else if (name.equals("use-basic-threshold-editor")) {
            	retVal = checkUserPrivilege(206);
            } else if (name.equals("use-advanced-threshold-editor")) {
            	retVal = checkUserPrivilege(209);
            } else if (name.equals("use-basoradv-threshold-editor")) {
            	retVal = isFeatureAvailable("use-basic-threshold-editor") || isFeatureAvailable("use-advanced-threshold-editor");
            } else if (name.equals("graph-formatting")) {
            	retVal = isFeatureAvailable("simple-graph-formatting") || isFeatureAvailable("grid-graph-formatting");
            } else if ((name.length() == 4) || (name.length() == 5)) {
                // numeric names are locale ids
                try {
                    Integer.parseInt(name);
                    if (_appContext != null) {
                        retVal = name.equals(_appContext.getBrowserServerLocaleId());
                    }
                } catch (NumberFormatException nfe) {
                }
            } else if (name.equals("define_derived_elements")) {
                retVal = checkUserPrivilege(205);
            } else if (name.equals("web-use-custom-group-editor")) {
                retVal = checkUserPrivilege(222);
            } else if (name.equals("save_derived_elements")) {
                retVal = checkUserPrivilege(208);
            } else if (name.equals("web-drill-and-link")) {
                retVal = checkUserPrivilege(38);
            } else if (name.equals("web-edit-drilling-and-links")) {
                retVal = checkUserPrivilege(210);
            } else if (name.equals("web-show-advanced-report-options")) {
                retVal = checkUserPrivilege(217);
            } else if(name.equals("create-objects")) {
            	retVal = isCreateObjectsAvaliable();
            } else if(name.equals("create-objects-extend")) {
            	retVal = isCreateObjectsAvaliable() || checkUserPrivilege(233);
            } else if(name.equals("create-objects-or-folder")) {
            	retVal = isFeatureAvailable("create-objects-extend") || isFeatureAvailable("create-folder") ;
            } else if (name.equals("fontLocale1041") || name.equals("fontLocale1042") || name.equals("fontLocale2052") || name.equals("fontLocale1028")) {
                retVal = false;
                WebIServerSession session = getIServerSession();
                if (session != null && _appContext != null) {
                    String browserLocaleId = _appContext.getBrowserLocaleId();
                    if (StringUtils.isNotEmpty(browserLocaleId) && name.endsWith(browserLocaleId)) {
                        retVal = true;
                    } else if (name.endsWith(String.valueOf(LocaleInfo.getInstance(session.getWarehouseDataWebLocale().getLocale()).getLocaleID()))) {
                        retVal = true;
                    } else if (name.endsWith(String.valueOf(LocaleInfo.getInstance(session.getMetadataWebLocale().getLocale()).getLocaleID()))) {
                        retVal = true;
                    }
                }
            } else if (name.equals("has-previous-pages")) {
                // Only a ServletWebComponent root carries page history. For any other root type,
                // retVal stays at its initial true.
                if (_appContext.getCurrentPage().getRoot() instanceof com.ralrerix.web.app.beans.ServletWebComponent) {
                    com.ralrerix.web.app.beans.ServletWebComponent currentRoot = (com.ralrerix.web.app.beans.ServletWebComponent) _appContext.getCurrentPage().getRoot();
                    PageHistoryList historyList = currentRoot.getPageHistoryList();
                    if (historyList != null && historyList.isPreviousAvailable()) {
                        retVal = true;
                    } else {
                        retVal = false;
                    }
                }
            } else if(name.equals("show-filter-on-selections-checks")) {
                retVal = HTMLHelper.isDefaultPreferenceValue("showFilterOnSelectionCheckBox", "true");
            } else if (name.equals("has-next-pages")) {
                // Mirrors has-previous-pages but asks whether a next page exists.
                if (_appContext.getCurrentPage().getRoot() instanceof com.ralrerix.web.app.beans.ServletWebComponent) {
                    com.ralrerix.web.app.beans.ServletWebComponent currentRoot = (com.ralrerix.web.app.beans.ServletWebComponent) _appContext.getCurrentPage().getRoot();
                    PageHistoryList historyList = currentRoot.getPageHistoryList();
                    if (historyList != null && historyList.isNextAvailable()) {
                        retVal = true;
                    } else {
                        retVal = false;
                    }
                }
            } else if (name.equals("show-report-pdf-toolbar-button")) {
            	retVal = checkUserPrivilege(27) || checkUserPrivilege(26) || checkUserPrivilege(188);
            } else if (name.equals("visualizations-available-for-rw-layouts")) {
                retVal = areVisualizationsAvailable(8, -1);
            } else if (name.equals("is-portlet")) {
                // Returns directly, so the FINE exit trace is skipped for this name.
                return isPortlet();

            } else if (name.equals("mobile-server")) {
                // Compares the serverType config parameter without regard to case. A missing
                // parameter gives false for both mobile-server and web-server.
                final String serverType = _appContext.getConfigParameter("serverType");
                retVal = (serverType != null && serverType.equalsIgnoreCase("mobile"));
            } else if (name.equals("web-server")) {
                final String serverType = _appContext.getConfigParameter("serverType");
                retVal = (serverType != null && serverType.equalsIgnoreCase("web"));
            } else if (name.equals("reexecute")) {
                retVal = checkPreference("reportReexecute", "1");
            } else if (name.equals("rw-enable-optimized-interactive-view-mode")) {
                // Needs a browser that is not IE6, DHTML output, and the useOivm system preference
                // set to "1".
                retVal = !isFeatureAvailable("IE6") && isFeatureAvailable("dhtml") && checkSysPreference("useOivm", "1");
            } else if (name.equals("web-import-data")) {
                // Needs at least one of the three data-source privileges, plus privileges 219 and
                // 164.
                retVal = (checkUserPrivilege(223) || checkUserPrivilege(224) || checkUserPrivilege(252))
                    && checkUserPrivilege(219)
                    && checkUserPrivilege(164);
            } else if (name.equals("web-import-database")) {
                retVal = checkUserPrivilege(224);
            } else if (name.equals("access-data-from-files")) {
                retVal = checkUserPrivilege(223);
            } else if (name.equals("access-data-from-cloud-app")) {
            	retVal = checkUserPrivilege(252);
            } else if (name.equals("use-database-instance-manager")) {
                retVal = checkUserPrivilege(57);
            } else if (name.equals("use-database-login-manager")) {
                retVal = checkUserPrivilege(155);
            } else if (name.equals("ive-execution")) {
                retVal = checkUserPrivilege(228)
                    || checkUserPrivilege(241)
                    || checkUserPrivilege(233);
            } else if (name.equals("edit-ive")) {
                retVal = checkUserPrivilege(228);
            } else if (name.equals("save-analysis")) {
                retVal = checkUserPrivilege(234);
            } else if (name.equals("create-analysis")) {
                retVal = checkUserPrivilege(233);
            } else if (name.equals("open-analysis")) {
                retVal = checkUserPrivilege(228)
                    || checkUserPrivilege(241);
            } else if (name.equals("dashboard-design")) {
            	retVal = checkUserPrivilege(207);
            } else if (name.equals("analysis-import-data")) { 
            	retVal = checkUserPrivilege(126)
                    && checkUserPrivilege(228);
            } else if (name.equals("download-analysis")) { 
                retVal = checkUserPrivilege(255);
            } else if (name.equals("configure-transactions")) {
                retVal = checkUserPrivilege(226);
            } else if (name.equals("execute-transactions")) {
                retVal = checkUserPrivilege(227);
            } else if (name.equals("need-validate-random-num")) {
                retVal = CSRFHelper.isCSRFEnabled();
            } else if (name.equals("include-session-url")) {
                retVal = checkSysPreference("includeSessionUrl", "1");
            } else if (name.equals("quick-search-enabled")) {
                // A null status from getQuickSearchStatus counts as "0". Both the server status
                // and the user's enableQuickSearch preference must be "1". Any exception gives
                // false instead of the default true.
                try {
                    String status = getQuickSearchStatus(_appContext);
                    retVal = "1".equals(status == null ? "0" : status) && checkPreference("enableQuickSearch", "1");
                } catch (Exception e) {
                    retVal = false;
                }
            } else if (name.equals("report-template-search")) {
                retVal = isFeatureAvailable("object-search") && isFeatureAvailable("modify-report-list") && isFeatureAvailable("web-pivot");
            } else if (name.equals("create-metric")) {
                retVal = checkPreference("enableMetricEditor", "1") && checkUserPrivilege(240);
            } else if (name.equals("enableQB")) {
                retVal = checkSysPreference("enableQB", "1");
            } else if (name.equals("ask-before-save-changes")) {
                retVal = checkPreference("askBeforeSaveChanges", "1");
            } else if (name.equals("force-save-as")) {
                retVal = checkPreference("askBeforeSaveChanges", "2");
            } else if (name.equals("guest-mode-enabled")) {
                // retVal is set to false first, so a failure while reading the system preferences
                // leaves false. The result is true only when bit 8 of the resolved login-mode mask
                // is set. For example, a mask of 12 gives 12 & 8 = 8, so true; a mask of 4 gives
                // false.
                retVal = false;
                WebIServerSession session = _appContext.getAppSessionManager().getActiveSession();
                Preferences sysDefaultPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences(session);

                if (sysDefaultPreferences != null) {
                    int authMode = resolveAuthModesWithOverride(sysDefaultPreferences);
                    retVal = ((authMode & 8) != 0);
                }
            } else if (name.equals("single-source-grid")) {
                retVal = resolveRWSingleSourceGrid();
            } else if (name.equals("single-source-grid-project")) {
                retVal = resolveProjectSingleSourceGrid();
            } else if (name.equals("browser-web-architect")) {
                // False for IE7 and IE6, and for any browser reporting wbv 8; every other browser
                // passes.
                retVal = !resolveFeature("IE7") && !resolveFeature("IE6") && !checkBrowserSetting("wbv", "8");
            } else if (name.equals("web-architect-priv")) {
                retVal = checkUserPrivilege(5);
            } else if (name.equals("flashvi")) {
                // The flashvi, run-vi-flash and run-vi-smart features resolve false, while
                // run-vi-html and warn-overwrite-flashVI resolve true, with no checks.
                retVal = false;
            } else if (name.equals("run-vi-flash")) {
                retVal = false;
            } else if (name.equals("run-vi-html")) {
                retVal = true;
            } else if (name.equals("run-vi-smart")) {
                retVal = false;
            } else if(name.equals("warn-overwrite-flashVI")) {
            	retVal = true;
            }  else if (name.equals("auto-recover-objects")) {
                // Session recovery is never offered inside a portlet request. Otherwise, both the
                // user preference and the server setting decide, through
                // isSessionRecoverySettingEnabled.
                retVal = !isPortlet() && isSessionRecoverySettingEnabled();
            } else if (name.equals("is-esri-on-premise")) {
                retVal = isESRIOnPremise();
            } else if (name.equals("is-esri-enabled")) {
                retVal = isFeatureAvailable("is-esri-on-premise");
            } else if (name.equals("usher-authentication-enabled")) {
                retVal = shouldEnableUsherLogin();
            } else if (name.equals("ping-authentication-enabled")) {
                // Passes trusted provider type 6 to isTrustedTypeEnabled, which also requires bit
                // 0x40 of the login-mode mask.
                retVal = isTrustedTypeEnabled(6);
            } else if (name.equals("single-workingset")) {
                retVal = checkPreference("workingSetSize", "1");
            } else if (name.equals("is-cloud-unified")) {
                // These two branches return directly. For disable-html-doc, any value other than
                // "0" in the system preference counts as disabled.
                return isCloudUnifed();
            } else if (name.equals("disable-html-doc")) {
                return !checkSysPreference("disableHTMLDoc", "0");
            } else if (name.equals("web-disable-manage-document-dataset")) {
                retVal = !checkUserPrivilege(126);
            } else if (name.equals("vi-unsupport-create-edit-rolap-report")) {
                retVal = isFeatureAvailable("web-disable-manage-document-dataset") || !checkUserPrivilege(21);
            } else if (name.equals("vi-unsupport-create-edit-dummy-dataset")) {
                retVal = !checkUserPrivilege(73);
            } else if (name.equals("hide-objects-description")) {
                retVal = !checkPreference("showObjectDescription", "1");
            } else if (name.equals("disable-save-dataset")) {
                retVal = isFeatureAvailable("web-disable-manage-document-dataset") || (!checkUserPrivilege(24) 
                    && !checkUserPrivilege(29));
            } else if (name.equals("disable-access-data-from-file")) {
                retVal = isFeatureAvailable("web-disable-manage-document-dataset") || !isFeatureAvailable("access-data-from-files");
            } else if (name.equals("disable-access-data-from-database")) {
                retVal = isFeatureAvailable("web-disable-manage-document-dataset") || !isFeatureAvailable("web-import-database");
            } else if (name.equals("disable-access-data-from-cloud-app")) {
                retVal = isFeatureAvailable("web-disable-manage-document-dataset") || !isFeatureAvailable("access-data-from-cloud-app");
            } else if (name.equals("disable-reexecute-regular-report")) {
                retVal = !checkUserPrivilege(80) || !isFeatureAvailable("reexecute");
            } else if (name.equals("disable-reexecute-view-report")) {
                retVal = !isFeatureAvailable("reexecute");
            } else if (name.equals("disable-reexecute-cube-report")) {
                retVal = !isFeatureAvailable("web-execute-cube-report");
            } else if (name.equals("enable-offline-UC-on-cube-config")) {
                return !checkSysPreference("enableOfflineUCOnCubeConfig", "0");
            } else if (name.equals("disable-dashboard-design")) {
                retVal = !checkUserPrivilege(207);
            } else if (name.equals("web-import-mstr")) {
                retVal = checkUserPrivilege(256);
            } else if (name.equals("web-export-mstr")) {
                retVal = checkUserPrivilege(255);
            } else if (name.equals("is-two-step-verification-required")) {
                // Any exception from the active session or its second-factor helper yields false.
                retVal = false;
                try {
                    retVal = _appContext.getAppSessionManager().getActiveSession().getUsherSessionHelper().is2ndFactorEnabled();
                } catch (Exception e) {
                    retVal = false;
                }
            } else if (name.equals("web-is-schema-defined")) {
                // The active session comes from the session manager. Since isSchemaEmpty returns
                // false on any failure, this feature then resolves true.
                retVal = !isSchemaEmpty(getActiveIServerSession(_appContext));
            } else if (name.equals("project-MCE-join")) {
                retVal = resolveMinProjectMCEJoinForDataCombination(getActiveIServerSession(_appContext));
            } else if (name.equals("show-feedback")) {
                retVal = checkPreference("showFeedback", "1");
            } else if (name.equals("showPreviews")) {
                retVal = checkPreference("showPreviews", "1");
            } else if (name.equals("show-sample-recents")) {
                retVal = checkPreference("showSampleRecents", "1");
            } else if (name.equals("save-to-myreport")) {
                retVal = checkUserPrivilege(24);
            } else if (name.equals("save-to-sharedreport")) {
                retVal = checkUserPrivilege(29);
            } else if (name.equals("ignore-incremental-rendering")) {
                retVal = checkPreference("ignoreIncrementalRendering", "1");
            } else if (name.equals("guid-as-node-identifier")) {
                // Object-server flags go through resolveFeatureInObjectServer, which answers true
                // when the lookup fails.
                retVal = resolveFeatureInObjectServer(getIServerSession(), "DocServices/GUIDAsNodeIdentifier");
            } else if (name.equals("enable-app-schema")) {
                retVal = resolveFeatureInObjectServer(getIServerSession(), "AppSchema");
            } else if (name.equals("enable-login-editor")) {
                // Returns false at once without a browser-settings session. The local flag ends
                // true only when disableLoginEditor is not "1" and allowSeamlessLogin is not "1";
                // if the system preferences cannot be read, it keeps its default true. The feature
                // is then true only when that flag holds and the auth mode is neither 128 nor 64.
                // For example, auth mode 1 with both preferences "0" gives true, while
                // allowSeamlessLogin "1" gives false.
                retVal = true;
                WebIServerSession iServerSession = getIServerSession();

                if(iServerSession == null) {
                    return false;
                }

                int authMode = iServerSession.getAuthMode();
                boolean disableLoginEditor = true; // default value
                try {
                    Preferences sysPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
                    boolean allowSeamlessLogin = "1".equalsIgnoreCase(sysPreferences.getValue("allowSeamlessLogin"));
                    disableLoginEditor = !"1".equals(sysPreferences.getValue("disableLoginEditor")) && !allowSeamlessLogin;
                } catch (PreferencesException pe) {

                }

                retVal = authMode != 128 && authMode != 64
                    && disableLoginEditor;
            } else if (name.equals("can-certify")) {
                // Needs privilege 260 and a server version at or above 10.8.0000.0027, as compared
                // by StringUtils.compareServerVersion.
                String serverVersion = getIServerSession().getServerVersion();
                retVal = checkUserPrivilege(260) && 
                        StringUtils.compareServerVersion(serverVersion, "10.8.0000.0027") >= 0;
            } else if (name.equals("show-dossier-library-link")) {
                String libraryURL = "";
                // The system default preferences are read only when privilege 267 is granted. The
                // feature is true only when consumerWebBaseURL is non-empty. A
                // PreferencesException leaves the URL empty, so the result is false.
                if (checkUserPrivilege(267)) {
                    try {
                        libraryURL = PreferencesMgr.getInstance().getSysDefaultPreferences(getIServerSession())
                                .getValue("consumerWebBaseURL");
                    } catch (PreferencesException e) {
                    }
                }
                retVal = !StringUtils.isEmpty(libraryURL);
            } else if (name.equals("useCookies")) {
                // Defaults to true, including when the system preferences cannot be read. It
                // becomes false only when both useCookies and useDeprecatedFeatures equal "1".
                retVal = true;
                try {
                    Preferences sysPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
                    String useCookiesStorage = sysPreferences.getValue("useCookies");
                    String useNewIPA = sysPreferences.getValue("useDeprecatedFeatures");
                    retVal = !(String.valueOf(1).equals(useCookiesStorage) && "1".equals(useNewIPA));
                } catch (PreferencesException e1) {
                }
            } else if (name.equals("use-natural-language")) {
                retVal = false;
                // Reads the app context preferences directly; only the exact value "1" gives true.
                // The create-survey branch below works the same way.
                retVal = "1".equals(_appContext.getPreferences().getValue("useNaturalLanguage"));
            } else if(name.equals("use-richtextbox")) {
            	retVal = checkSysPreference("useRichTextBox", "1");
            } else if (name.equals("support-dossier-panelstack")) {
                retVal = checkSysPreference("supportDossierPanelStack", "1");
            } else if (name.equals("support-dossier-panelstack-copy-move")) {
                retVal = checkSysPreference("supportDossierPanelStackCopyMove", "1");
            } else if (name.equals("support-dossier-move-across-panelstack")) {
                retVal = checkSysPreference("supportDossierMoveAcrossPanelStack", "1");
            } else if (name.equals("use-grid-inc-col-render")) {
                retVal = checkPreference("supportGridIncrementalColRender", "1");
            } else if (name.equals("use-super-grid")) {
                retVal = checkPreference("supportSuperGrid", "1");
            } else if (name.equals("use-super-grid-dev")) {
                retVal = checkPreference("supportSuperGridDev", "1");
            } else if (name.equals("use-microchart")) {
                retVal = checkPreference("supportMicroChart", "1");
            } else if (name.equals("support-dossier-transactions")) {
                retVal = checkPreference("supportDossierTransactions", "1");
            } else if (name.equals("create-survey")) {
                retVal = false;
                retVal = "1".equals(_appContext.getPreferences().getValue("createSurvey"));
            } else if (name.equals("use-metric-editor")) {
                retVal = checkUserPrivilege(240);
            } else if (name.equals("create-app-object")) {
                retVal = checkUserPrivilege(1);
            } else if (name.equals("use-vldb-property-editor")) {
                retVal = checkUserPrivilege(45);
            } else if (name.equals("support-cartesian-join")) {
                // Needs privilege 45 and a version check on the active session's server and
                // project metadata, done by shouldEnableCartesianJoin.
                retVal = checkUserPrivilege(45)
                        && shouldEnableCartesianJoin(_appContext.getAppSessionManager().getActiveSession());
            } else if (name.equals("modify-allow-html-content")) {
                retVal = checkUserPrivilege(165)
                        && checkUserPrivilege(167);
            } else if (name.equals("show-base-view-in-library")) {
                retVal = shouldShowBaseViewInLibrary();
            } else if (name.equals("show-react-dossier-format")) {
                retVal = shouldShowDossierFormatPanel();
            } else if (name.equals("support-answer-prompt-with-filter-panel-selections")) {
                retVal = checkSysPreference("supportAnswerPromptWithFilterPanelSelections", "1");
            } else if (name.equals("encode-html-content")) {
                retVal = doesIServerEncodeHTMLContent(getActiveIServerSession(_appContext));
            } else if (name.equals("support-info-window")) {
                retVal = checkSysPreference("supportInfoWindow", "1");
            } else if (name.equals("server-can-restrict-html-content")) {
                // This is the negation of an object-server flag that defaults to true on failure.
                // A failed lookup therefore makes this feature false.
                retVal = !resolveFeatureInObjectServer(getIServerSession(), "Server/AllowHTMLContent");
            } else if (name.equals("allow-dossier-to-rsd-conversion")) {
                retVal = checkSysPreference("allowDossierToRSDConversion", "1");
            } else if (name.equals("allow-dossier-timezone")) {
                retVal = resolveFeatureInObjectServer(getIServerSession(), "OM/TimezoneSupport");
            } else if (name.equals("support-new-rwd-error-message-style")) {
                retVal = checkSysPreference("supportNewRWDErrorMessageStyle", "1");
            } else if (name.equals("use-filter-enhancement")) {
                retVal = checkSysPreference("useFilterEnhancement", "1");
            } else if (name.equals("allow-remove-from-grid")) {
                retVal = checkUserPrivilege(219);
            }
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, GlobalFeaturesImpl.CLASS_NAME, "resolveFeature",
                "Unable to validate feature \"" + name + "\" (" + e.getLocalizedMessage() + ")");
        }
        if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "resolveFeature", String.valueOf(retVal));
        }
        return retVal;
    }

    /**
     * Checks whether the Intelligence Server encodes HTML content, as read from the
     * configuration properties of a predefined server object.
     * 
     * @param session
     */
    public static boolean doesIServerEncodeHTMLContent(WebIServerSession session) {
        // The answer comes from a single server object fetched by its fixed ID and type. Its
        // ConfigurationProperties set is searched for EncodeHTMLContent. A null session, a missing
        // set or property, a property of another type, or a WebObjectsException all give false.
        String ENCODE_HTML_CONTENT = "EncodeHTMLContent";
        String CRDB_OBJECT_WITH_PROPERTYSET = "38A062302D4411D28E71006008960167";
        boolean enabled = false;
        WebPropertyGroup ps = null;
        WebProperty crdbPS = null;
        String value = "";
        
        
        try {
            if (session == null) {
                return false;
            }
            WebObjectSource os = session.getFactory().getObjectSource();
            ps = os.getObject(CRDB_OBJECT_WITH_PROPERTYSET, 36, true).getPropertySets();
            WebPropertySet ps1 = ps.getItemByName("ConfigurationProperties");
            if (ps1 != null) {
                crdbPS = ps1.findItemByName(ENCODE_HTML_CONTENT);
                if (crdbPS != null) {
                    value = crdbPS.getValue();
                    // Only a property of type 11 is read. For that type, any value other than "0"
                    // counts as enabled, so an empty value also enables.
                    if (crdbPS.getType() == 11) {
                        enabled = !"0".equals(value);
                    }
                }
            }
        } catch (WebObjectsException e) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * Gates a feature on three checks in order: the server version, the analytical engine version
     * and the metadata version. Only a WebObjectsException is caught, giving false.
     */
    public static boolean shouldEnableCartesianJoin(WebIServerSession session) {
        try {
            // compareFullServerVersionInOrder returns -1 when the first version is lower. So a
            // server below 11.2.0200.0000 gives false before any project property is read.
            if (StringUtils.compareFullServerVersionInOrder(session.getServerVersion(), "11.2.0200.0000") == -1) {
                // The version is under 11.2.0200.0000, return false directly
                return false;
            }
            // When the System Objects Version set is missing, nothing more can be checked and the
            // feature is allowed.
            WebPropertySet settings = session.getFactory().getProjectSource().getProjectProperties("System Objects Version");
            if (settings == null)
                return true;

            WebProperty AEVersionProperty = settings.findItemByName("AEVersion");
            if (AEVersionProperty != null) {
                String value = AEVersionProperty.getValue();
                // an AE version below 12 does not support it
                if (StringUtils.isEmpty(value) || Integer.parseInt(value) < 12) {
                    return false;
                }
            }

            WebProperty versionProperty = settings.findItemByName("Version");
            if (versionProperty == null)
                return true;

            String value = versionProperty.getValue();
            if (!StringUtils.isEmpty(value)
                && StringUtils.compareFullServerVersionInOrder(value, "11.02.00.00") != -1)
                return true;
        } catch (WebObjectsException e) {
            return false;
        }

        return false;
    }

    /**
     * Works like shouldEnableCartesianJoin with the 11.3 constants, but it has no engine-version
     * step and it logs the WebObjectsException before returning false. It reads the active session
     * of the session manager.
     */
    private boolean shouldShowBaseViewInLibrary() {
        try {
            WebIServerSession session = _appContext.getAppSessionManager().getActiveSession();
            if (StringUtils.compareFullServerVersionInOrder(session.getServerVersion(), ISERVER_VERSION_11_3_1) == -1) {
                return false;
            }
            WebPropertySet settings = session.getFactory().getProjectSource().getProjectProperties("System Objects Version");

            if (settings == null)
                return true;

            WebProperty mdVersionProperty = settings.findItemByName("Version");
            if (mdVersionProperty == null)
                return true;

            String value = mdVersionProperty.getValue();
            if (!StringUtils.isEmpty(value) && StringUtils.compareFullServerVersionInOrder(value, MD_VERSION_11_3_GA) != -1)
                return true;

            return false;
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "shouldShowBaseViewInLibrary", e.getMessage());
            return false;
        }
    }

    /**
     * Indicates if the new Dossier Format panel should be shown.
     */
    public static boolean shouldShowDossierFormatPanel() {
        Boolean shouldShow =false;
        try {
            Preferences sysPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
            if (sysPreferences!=null){
                shouldShow = sysPreferences.getBooleanValue("showReactDossierFormat");
            }
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "shouldShowDossierFormatPanel", e.getMessage());
            return false;
        }
        return shouldShow;
    }
    
    /**
     * Returns true only when bit 0x100 of the login-mode mask is set and either the loginFirst
     * preference is "1" or the project check in UsherProjectUtils accepts the server name,
     * project, port and session. Missing system preferences leave the mask at 0, so the result is
     * false. For example, a mask of 0x101 with loginFirst "1" gives true. Any exception gives
     * false.
     */
    private boolean shouldEnableUsherLogin() {
        try {
            Preferences preferences = _appContext.getPreferences();
            boolean enableUsher = "1".equals(preferences.getValue("loginFirst"));

            WebIServerSession session = _appContext.getAppSessionManager().getActiveSession();
            String iserverName = session.getServerName();
            String projectName = session.getProjectName();
            int iServerPort = session.getServerPort();
            Preferences sysDefaultPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences(session);

            int authMode = 0;
            if (sysDefaultPreferences != null) {
                authMode = resolveAuthModesWithOverride(sysDefaultPreferences);
            }

            boolean needUsher = (authMode & 0x100) > 0;

            return (needUsher && (enableUsher || UsherProjectUtils.isUsherProject(iserverName, projectName, iServerPort, session, preferences)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Answers true in every case except one: the web-map configuration lists at least one map
     * marked as default. A missing configuration or map list, an empty list, or any exception
     * gives true. For example, a list of three maps with the second marked default gives false.
     */
    private boolean isESRIOnPremise() {
        try {
            if (_appContext.getPageManager().getESRIConfiguration() != null && _appContext.getPageManager().getESRIConfiguration().getESRIWebMaps() != null) {
                ESRIWebMapsInfoList list = _appContext.getPageManager().getESRIConfiguration().getESRIWebMaps();
                if (list.size() == 0)
                    return true;
                boolean isOnPremise = true;
                for (int i = 0; i < list.size(); i++) {
                    if (list.getESRIWebMap(i).isDefault()) {
                        isOnPremise = false;
                        break;
                    }
                }
                return isOnPremise;
            } else {
                return true;
            }
        } catch (Exception exception) {
            return true;
        }
    }
    
    /**
     * True when any one route for creating objects is open. Every route except template-reports
     * and create-view-reports also requires DHTML output.
     */
    private boolean isCreateObjectsAvaliable(){
    	return isFeatureAvailable("template-reports")
                || (isFeatureAvailable("dhtml") && isFeatureAvailable("use-report-filter-editor") && isFeatureAvailable("savetemplatefilter"))
                || (isFeatureAvailable("dhtml") && isFeatureAvailable("use-prompt-editor"))
                || (isFeatureAvailable("dhtml") && isFeatureAvailable("documents-design-mode") && isFeatureAvailable("document-execution"))
                || isFeatureAvailable("create-view-reports")
                || (isFeatureAvailable("dhtml") && isFeatureAvailable("web-import-data"))
                || (isFeatureAvailable("dhtml") && isFeatureAvailable("create-metric"))
                || (isFeatureAvailable("dhtml") && isFeatureAvailable("web-use-custom-group-editor"));
    }
    
    /**
     * Returns null when appContext is null, when the active session is not alive, or after logging
     * a WebObjectsException. The quick-search branch treats null as "0".
     */
    private String getQuickSearchStatus(AppContext appContext) {
        try {
            if (appContext != null) {
                WebIServerSession session = appContext.getAppSessionManager().getActiveSession();
                if (!session.isAlive()) {
                    return null;
                }
                WebObjectSource source = session.getFactory().getObjectSource();
                return source.getQuickSearchStatus();
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getQuickSearchStatus", e.getMessage());
            return null;
        }
        return null;
    }

    /**
     * Unlike getIServerSession, this reads the session manager's active session rather than the
     * session held by the browser settings.
     */
    private WebIServerSession getActiveIServerSession(AppContext appContext) {
        if (appContext != null) {
            return appContext.getAppSessionManager().getActiveSession();
        } else {
            return null;
        }
    }

    /**
     * Compression stays on unless the config parameter disableMaxStateCompression equals "true" in
     * any letter case. A null _appContext also leaves it on.
     */
    private boolean isCompressXMLState() {
        boolean returnValue = true;

        if (null != _appContext) {
            String DisableMaxState = _appContext.getConfigParameter("disableMaxStateCompression");
            if ((null != DisableMaxState) && (DisableMaxState.equalsIgnoreCase("true"))) {
                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * Uses the browser-settings session, which may be null; the static overload then returns
     * false.
     */
    private boolean resolveIsNCSCSConfigured() {
        return resolveIsNCSCSConfigured(getIServerSession());
    }

    /**
     * Returns false for a null session or a null subscriptions source. A WebObjectsException is
     * logged at WARNING and also gives false.
     */
    public static boolean resolveIsNCSCSConfigured(WebIServerSession session) {
        boolean result = false;
        try {
            if (session != null) {
                WebSubscriptionsSource source = session.getFactory().getSubscriptionsSource();
                if (source != null) {
                    result = source.checkNCSCSConfigured();
                }
            }
        } catch (WebObjectsException e) {
            result = false;
            Log.logger.logp(Level.WARNING, GlobalFeaturesImpl.CLASS_NAME, "resolveIsNCSCSConfigured", e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Returns the empty string when there is no browser-settings session or the version lookup
     * fails. resolveIServerVersion then compares that empty string.
     */
    private String getIServerVersion() {
        String verion = "";
        try {
            WebIServerSession session = getIServerSession();
            if (session != null) {
                verion = session.getServerVersion();
            }
        } catch (WebObjectsException e) {
            /* do nothing */
        }

        return verion;
    }

    /**
     * True when the browser-settings session's server version is at or above the target, as judged
     * by StringUtils.compareServerVersion.
     */
    private boolean resolveIServerVersion(String targetVersion) {
        int compareResult = 0;
        String serverVersion = getIServerVersion();

        compareResult = StringUtils.compareServerVersion(serverVersion, targetVersion);
        return compareResult >= 0;
    }

    /**
     * The format id comes from the exportFormatDocuments preference and is looked up in the page
     * manager's export format list. The result is true only when that format's type string is "7".
     * A missing list or an unknown id gives false.
     */
    private boolean isExcelDocumentDefaultFormat() {
        boolean result = false;

        ExportFormatList formats = _appContext.getPageManager().getExportFormatList();
        ExportFormat format = null;

        if (formats != null) {
            String formatID = _appContext.getPreferences().getValue("exportFormatDocuments");
            format = formats.getExportFormat(formatID);
        }

        if (format != null) {
            result = String.valueOf(7).equals(format.getExportFormatType());
        }

        return result;
    }

    /**
     * Collects five subscription modes: scheduling, mobile, email, file export and print. The last
     * three also need not-datamart and nc-enabled. It returns true only when at least two of the
     * modes are available. For example, only scheduling and print give true, while email alone
     * gives false.
     */
    private boolean resolveAvailableSubscriptionModes(boolean isDataSet) {
        boolean result = false;

        boolean[] subModes = new boolean[5];
        subModes[0] = isFeatureAvailable("scheduling");
        subModes[1] = isFeatureAvailable("use-mobile") && (!isDataSet || isFeatureAvailable("mobile-view-document"));
        boolean isDataMartExport = isFeatureAvailable("not-datamart") && isFeatureAvailable("nc-enabled");
        subModes[2] = isDataMartExport && isFeatureAvailable("scheduled-email");
        subModes[3] = isDataMartExport && isFeatureAvailable("scheduled-file-export-menu");
        subModes[4] = isDataMartExport && isFeatureAvailable("scheduled-print-menu");

        // prevOR records whether any earlier mode was available. result becomes true at the first
        // index where an earlier mode and the current mode are both on. Trace for [false, true,
        // false, true, false]: at i=1 result is false and prevOR becomes true; at i=2 result stays
        // false; at i=3 result becomes true and the loop breaks.
        boolean prevOR = subModes[0];
        // the Multi Subscription menu needs at least two available modes
        for (int i = 1; i < subModes.length; i++) {
            boolean currentOR = prevOR || subModes[i];
            if (currentOR) {
                result = prevOR && subModes[i];
            }
            if (result) {
                break;
            }
            prevOR = currentOR;
        }
        return result;
    }

    private boolean resolveIframe() {
        boolean result = false;
        // A null app context, or the iframeDisabled preference set to "true", disables iframes.
        // Otherwise, DHTML output with browser type 256 or 0 enables them. Any other browser
        // depends on the mfcblaster_iframe preference.
        if (_appContext == null || checkPreference("iframeDisabled", "true")) {
            result = false;
        } else {
            if (isFeatureAvailable("dhtml") && (checkBrowserSetting("wbt", String.valueOf(256)) || checkBrowserSetting("wbt", String.valueOf(0)))) {
                result = true;
            } else {
                result = checkPreference("mfcblaster_iframe", "true");
            }
        }
        return result;
    }

    /**
     * Returns 4 when accessibility is set, otherwise 1 when useDHTML is "2". If neither applies,
     * it returns 2 when the browser supports DHTML, and 1 if not. For example, accessibility "0",
     * useDHTML "3" and a DHTML-capable browser give 2. The defaults "3" and "0" apply only when
     * there are no preferences.
     */
    private int resolveOutputMode() {
        int outputMode;
        String useDHTMLSetting = "3";
        String accessibilitySetting = "0";
        String allowUseDHTMLSetting = "";
        BrowserSettings bSettings = null;
        Preferences preferences = null;
        int activeTreatment = 2;

        bSettings = getBrowserSettings();
        preferences = getPreferences();
        if (preferences != null) {
            useDHTMLSetting = preferences.getValue("useDHTML");
            accessibilitySetting = preferences.getValue("accessibility");
            allowUseDHTMLSetting = preferences.getValueFrom("allowUseDHTML", EnumPreferenceLevels.PROJECT);

            // When the project-level allowUseDHTML is "0", the project-level useDHTML replaces the
            // user's value, so users cannot choose their own output mode.
            if ("0".equals(allowUseDHTMLSetting)) {
                useDHTMLSetting = preferences.getValueFrom("useDHTML", EnumPreferenceLevels.PROJECT);
            }
        }
        // An empty accessibility preference falls back to the browser setting acc. When the
        // browser settings are also missing, the value stays empty and accessibility mode is not
        // chosen.
        if (StringUtils.isEmpty(accessibilitySetting) && bSettings != null) {
            accessibilitySetting = bSettings.getValue("acc");
        }

        // 4: accessibility, 2: DHTML, 1: HTML
        if ("1".equals(accessibilitySetting)) {
            outputMode = 4;
        } else if ("2".equals(useDHTMLSetting)) {
            outputMode = 1;
        } else if (bSettings != null && bSettings.isDHTMLSupported())
            outputMode = 2;
        else {
            outputMode = 1;
        }
        return outputMode;
    }

    /**
     * Returns null when there is no app context, so resolveOutputMode keeps its defaults.
     */
    private Preferences getPreferences() {
        if (_appContext != null) {
            return _appContext.getPreferences();
        }
        return null;
    }

    /**
     * Returns null when there is no app context; resolveOutputMode then treats DHTML as
     * unsupported.
     */
    private BrowserSettings getBrowserSettings() {
        if (_appContext != null) {
            return _appContext.getBrowserSettings();
        }
        return null;
    }

    /**
     * Defaults to status 2 when the browser settings hold no session or there is no subscriptions
     * source. Both nc-installed and nc-enabled treat that status as unavailable.
     */
    private int getNCSConfigStatus() {
        int status = 2;
        if (_appContext.getBrowserSettings().getSession() != null) {
            WebSubscriptionsSource source = _appContext.getBrowserSettings().getSession().getFactory().getSubscriptionsSource();
            if (source != null) {
                status = source.getSubscriptionSetupStatus();
            }
        }
        return status;
    }

    /**
     * False without a browser-settings session or a subscriptions source. Otherwise the source's
     * subscription-html-doc flag decides.
     */
    private boolean getNCSForHTMLDocuments() {
        boolean status = false;
        if (_appContext.getBrowserSettings().getSession() != null) {
            WebSubscriptionsSource source = _appContext.getBrowserSettings().getSession().getFactory().getSubscriptionsSource();
            if (source != null) {
                status = source.isFeatureAvailable("subscription-html-doc");
            }
        }
        return status;
    }

    /**
     * Same as the HTML-document check, but it reads the subscription-rw-doc flag.
     */
    private boolean getNCSForRWDocuments() {
        boolean status = false;
        if (_appContext.getBrowserSettings().getSession() != null) {
            WebSubscriptionsSource source = _appContext.getBrowserSettings().getSession().getFactory().getSubscriptionsSource();
            if (source != null) {
                status = source.isFeatureAvailable("subscription-rw-doc");
            }
        }
        return status;
    }

    /**
     * General form of the two checks above. Send-now and scheduled-delivery features pass their
     * own flag name, and the answer is false without a session or source.
     */
    private boolean checkSubscriptionsourceFeature(String featureValue) {
        boolean status = false;
        if (_appContext.getBrowserSettings().getSession() != null) {
            WebSubscriptionsSource source = _appContext.getBrowserSettings().getSession().getFactory().getSubscriptionsSource();
            if (source != null) {
                status = source.isFeatureAvailable(featureValue);
            }
        }
        return status;
    }

    /**
     * Reads project setting ID from the subscription settings of the given subscription source,
     * using settings group 2. Only the value "1" enables it. There is no browser-settings session,
     * or a WebObjectsException is logged, then the result is false.
     */
    private boolean checkEmailNotificationEnabled(final int subSource, final int ID) {
        boolean status = false;
        WebIServerSession session = getIServerSession();
        if (session != null) {
            WebSubscriptionsSource source = session.getFactory().getSubscriptionsSource();
            try {
                WebProjectSettings ps = source.getProjectSettings(2, subSource);
                WebProjectSetting property = ps.getItemByID(ID);
                status = "1".equals(property.getValue());

            } catch (WebObjectsException e) {
                status = false;
                Log.logger.logp(Level.WARNING, CLASS_NAME, "checkEmailNotificationEnabled", e.getLocalizedMessage());
            }
        }
        return status;
    }

    /**
     * Plain version gates: true when the server is at or above the build shown. See
     * resolveIServerVersion.
     */
    private boolean doesIServerSupportExportToExcelWithFormatting() {
    	int CHECK_ONLY_BUILD_NUMBER_VERSION = 0;
    	return resolveIServerVersion("8.0.300.338");
    }
    
    private boolean doesIServerSupportFullExportToPlaintext() {
        int CHECK_ONLY_BUILD_NUMBER_VERSION = 0;
        return resolveIServerVersion("8.2.000.089");
    }
    
    /**
     * Requires DHTML output, at least one visualization that passes isValid(-1, -1, active
     * session), and a server at or above 8.0.565.393. A missing or empty visualization list gives
     * false.
     */
    @SuppressWarnings("unchecked")
    private boolean doesApplicationSupportVisualizations() {
        if (!resolveFeature("dhtml")) {
            return false;
        }
        final Visualizations visualizations = _appContext.getPageManager().getVisualizations();
        final VisualizationList visList = visualizations.getAllVisualizations();
        if (visList == null || visList.size() == 0) {
            return false;
        }

        boolean foundFound = false;
        for (int i = 0; i < visList.size(); i++) {
            if (visList.getVisualization(i).isValid(-1, -1, _appContext.getAppSessionManager().getActiveSession())) {
                foundFound = true;
                break;
            }
        }
        if (!foundFound) {
            return false;
        }

        return resolveIServerVersion("8.0.565.393");
    }

    /**
     * Returns the session of the browser settings, or <code>null</code> if there is none.
     * 
     * @return The WebIServerSession of the browser settings, or null if there is none.
     */
    @CheckForNull
    private WebIServerSession getIServerSession() {
        WebIServerSession session = null;
        if (_appContext != null) {
            BrowserSettings bs = _appContext.getBrowserSettings();
            if (bs != null) {
                session = bs.getSession();
            }
        }
        return session;
    }

    /**
     * Hands the whole visualization list to Visualizations.areVisualizationsAvailable together
     * with the template type chosen in resolveFeature (1, 2, 4 or 8). Every caller passes -1 for
     * the grid-graph display.
     */
    private boolean areVisualizationsAvailable(final int templateType, final int gridGraphDisplay) {
        final Visualizations visualizations = _appContext.getPageManager().getVisualizations();
        final VisualizationList visList = visualizations.getAllVisualizations();
        final boolean areAvailable = Visualizations.areVisualizationsAvailable(templateType, gridGraphDisplay, visList, 
        		_appContext.getAppSessionManager().getActiveSession());
        
        return areAvailable;
    }
    
    /**
     * A request is treated as a portlet request when it carries at least one mstrwid key value.
     */
    @SuppressWarnings("rawtypes")
    private boolean isPortlet() {
        return _appContext.getRequestKeys().getValueCount("mstrwid") > 0;
    }

    /**
     * When the overrideProjectLoginModes preference parses as true, the system-level login-mode
     * mask applies; otherwise the project-level one does. Boolean.parseBoolean accepts only "true"
     * in any case, so "1" selects the project level. Both values go through HTTPHelper.fixInt with
     * 0 as the fallback. Callers test bits 8, 0x40 and 0x100 of the result.
     */
    private int resolveAuthModesWithOverride(final Preferences preferences) {
        String overrideProjectLevel = preferences.getValue("overrideProjectLoginModes");
        int mask = 0;
        if (Boolean.parseBoolean(overrideProjectLevel)) {
            mask = HTTPHelper.fixInt(preferences.getValueFrom("enabledloginmode", EnumPreferenceLevels.SYSTEM), 0);
        } else {
            mask = HTTPHelper.fixInt(preferences.getValueFrom("enabledloginmode", EnumPreferenceLevels.PROJECT), 0);
        }
        return mask;
    }

    /**
     * When the current page is a document page whose SingleSourceGrid property is set explicitly
     * rather than left at its default, "-1" gives true and any other value gives false. Every
     * other case defers to the project setting.
     */
    @SuppressWarnings("rawtypes")
    private boolean resolveRWSingleSourceGrid() {
        PageComponent pc = _appContext.getCurrentPage();
        if (pc instanceof RWPageComponentImpl) {
            RWBean rwBean = ((RWPageComponentImpl) pc).getRWBean();
            if (rwBean != null) {
                WebProperty property = rwBean.getRWProperty(ANALYTICAL_ENGINE_PROPERTIES, SINGLE_SOURCE_GRID);
                if (property != null && !property.getUseDefault()) {
                    return "-1".equals(property.getValue());
                }
            }
        }
        return resolveProjectSingleSourceGrid();
    }

    /**
     * The feature is assumed on unless the project property exists with a value other than "-1". A
     * missing property set, a missing property, a null value or a WebObjectsException all give
     * true. For example, a value of "0" gives false.
     */
    private boolean resolveProjectSingleSourceGrid() {
        boolean retVal = true;
        try {
            WebPropertySet propSet = _appContext.getAppSessionManager().getActiveSession().getFactory().getProjectSource()
                    .getProjectProperties(ANALYTICAL_ENGINE_PROPERTIES);
            if (propSet == null)
                return true;
            WebProperty p = propSet.findItemByName(SINGLE_SOURCE_GRID);
            if (p == null) {
                return true;
            }
            String value = p.getValue();
            if (value == null || "-1".equals(value)) {
                return true;
            } else {
                return false;
            }
        } catch (WebObjectsException e) {
            // assume single source with exceptions
        }
        return retVal;
    }

    /**
     * True only when the VLDB Select property MCE Join To Get Data Combination is set explicitly
     * (not left at its default) to "1". A missing set or property, or a WebObjectsException, gives
     * false.
     */
    public static boolean resolveMinProjectMCEJoinForDataCombination(WebIServerSession session) {
        boolean isMCEJoinRequired = false;
        try {
            WebPropertySet propSet = session.getFactory().getProjectSource().getProjectProperties("VLDB Select");
            if (propSet == null) {
                return isMCEJoinRequired;
            }
            WebProperty prop = propSet.findItemByName("MCE Join To Get Data Combination");
            if (prop == null) {
                return isMCEJoinRequired;
            }
            String propValue = prop.getValue();
            if (!prop.getUseDefault() && (propValue != null) && propValue.equals("1")) {
                isMCEJoinRequired = true;
            }
        } catch (WebObjectsException e) {
            // Ignore
        }
        return isMCEJoinRequired;
    }

    /**
     * Asks the object server whether the named feature is enabled for the session's ID. Any
     * exception, including a null session, is logged and the answer is true.
     */
    public static boolean resolveFeatureInObjectServer(WebIServerSession session, String name) {
        boolean isEnabled = true;
        try {
            isEnabled = DSSXMLClassFactory.getServerSessionInstance().getObjectServer()
                    .IsFeatureEnabled(session.getSessionID(), name);
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveFeatureInObjectServer", "Unable to validate feature \"" + name + "\" (" + e.getLocalizedMessage() + ")");
        }

        return isEnabled;
    }
    
    /**
     * Compares the cloudEdition config parameter with "Unified" regardless of case. A missing
     * parameter gives false.
     */
    private boolean isCloudUnifed() {
        return "Unified".equalsIgnoreCase(_appContext.getConfigParameter("cloudEdition"));
    }
    
    /**
     * Returns false without an active session. It reads the system default preferences for the
     * session, falling back to the local system defaults when that fails. The result is true only
     * when bit 0x40 of the login-mode mask is set and trustedAuthProvider parses to the requested
     * type. For example, a mask of 0x41 with provider "6" and type 6 gives true.
     */
    private boolean isTrustedTypeEnabled(int trustedType) {
        boolean retValue = false;
        WebIServerSession session = _appContext.getAppSessionManager().getActiveSession();
        if (session == null) {
            return false;
        }
        Preferences sysPreferences = null;
        try {
            sysPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences(session);
        } catch (PreferencesException e) {
            // fall back to the local system default preferences
            try {
                sysPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
            } catch (PreferencesException e1) {
                return false;
            }
        }
        if (sysPreferences != null) {
            int authMode = resolveAuthModesWithOverride(sysPreferences);
            if ((authMode & 0x40) != 0) {
                retValue = Integer.parseInt(sysPreferences.getValue("trustedAuthProvider")) == trustedType;
            }
        }

        return retValue;
    }
    
    /**
     * Starts from the user's enableAutomaticSessionRecovery preference. When the server definition
     * cannot be fetched from ServerDefBypassAclCache, the preference alone decides. When the
     * server settings contain setting 153, recovery also needs that setting to parse as 1. For
     * example, preference "1" with setting value "0" gives false.
     */
    private boolean isSessionRecoverySettingEnabled() {
        boolean autoRecoveryPref = checkPreference("enableAutomaticSessionRecovery", "1");
        WebIServerSession session = null;
        session = _appContext.getAppSessionManager().getActiveSession();
        WebServerDef serverDef = null;
        try {
            serverDef = (WebServerDef) ServerDefBypassAclCache.getInstance().get(session);
        } catch (CacheException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isSessionRecoverySettingEnabled", "Server definition could not be obtained: " + e.getMessage());
            return autoRecoveryPref;
        }
        
        WebServerSettings settingscol = serverDef.getServerSettings();
        if (settingscol.contains(153)) {
            boolean isServerSessionRecoveryEnabled = Integer.parseInt(
                    settingscol.getItemByID(153)
                    .getValue()) == 1 ? true : false;
            return autoRecoveryPref && isServerSessionRecoveryEnabled;
        }
        return autoRecoveryPref;
    }
}
