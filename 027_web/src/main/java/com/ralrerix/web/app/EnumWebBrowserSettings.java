package com.ralrerix.web.app;

/**
 * Interface to hold the names of the settings that can be stored
 * on the webBrowserSettings cookie.
 */
public interface EnumWebBrowserSettings {
    /**
     * Constants used for settings related to widgets that can be
     * open or closed.
     */
    static final String BROWSER_SETTING_OPENED = "1";

    /**
     * Constants used for settings related to widgets that can be
     * open or closed.
     */
    static final String BROWSER_SETTING_CLOSED = "0";
    /**
     * Default tab name for the working set.
     */
    static final String BROWSER_SETTING_DEFAULT_TAB = "workingSet";


    /** the page that is currently showing */
    static final String WebBrowserSettingLastPageName                               = "lpn";

    /** information about the browser type */
    static final String WebBrowserSettingBrowserType                                = "wbt";

    /** information about the browser version */
    static final String WebBrowserSettingBrowseVersion                              = "wbv";

    /** the xml containing page specific refresh information */
    static final String WebBrowserSettingLastPageState                              = "lps";

    /** The page to return to. */
    static final String WebBrowserSettingReturnToName                               = "rtn";

    /** the state for the page we are returning to when
     * we click on the 'return' button at the bottom of the left widget viewer */
    static final String WebBrowserSettingReturnToState                              = "rts";

    /** The title localization key for the content of the return to link at the bottom of the left widget viewer */
    static final String WebBrowserSettingReturnToTitle                              = "rtt";
    /** The Id to lookup as the title the return to link at the bottom of the left widget viewer */
    static final String WebBrowserSettingReturnToTitleID                            = "rttId";

    /** widget setting */
    static final String WebBrowserSettingReportLeftToolbar                          = "lTbar";
    /** widget setting */
    static final String WebBrowserSettingRelatedReportsSection                      = "related";
    /** widget setting */
    static final String WebBrowserSettingHelpSection                                = "hlp";
    /** widget setting */
    static final String WebBrowserSettingLastFolder                                 = "lf";
    /** widget setting */
    static final String WebBrowserSettingLastSystemFolder                           = "lsf";
    /** widget setting */
    static final String WebBrowserSettingLastPageNameDesignMode                     = "lpnDM";
    /** widget setting */
    static final String WebBrowserSettingLastPageStateDesignMode                    = "lpsDM";
   /** snap to grid flag */
    static final String WebBrowserSettingSnapToGrid                                 = "snapOff";
    /** widget setting */
    static final String WebBrowserSettingFormatToolbar                              = "ft";
    /** widget setting */
    static final String WebBrowserSettingReportToolbar                              = "rt";
    /** indicates whether the ReportPivotBox is pinned open */
    static final String WebBrowserSettingPivotButtons                               = "pivB";
    /** indicates whether the ReportSortButtonBox is pinned open */
    static final String WebBrowserSettingSortButtons                                = "sSrt";
    /** indicates whether the ReportApplyViewFilterBox is pinned open */
    static final String WebBrowserSettingApplyViewFilter                            = "avf";
    /** indicates whether the ReportApplyViewLimitBox is pinned open */
    static final String WebBrowserSettingApplyViewLimit                             = "avl";
    /**
     * Key for the page-by section setting. Like every key here, its string must differ from all
     * other keys unless sharing a value is intended, because settings are stored by this name.
     */
    static final String WebBrowserSettingPageBySection                              = "pbs";
    /** forwarded from same setting in page user object */
    static final String WebBrowserSettingReportFilter                               = "urf";
    /** forwarded from same setting in page user object */
    static final String WebBrowserSettingViewFilter                                 = "uvf";
    /** widget setting */
    static final String WebBrowserSettingObjectBrowser                              = "ob";
    /** flag to tell if the iframe is currently visible */
    static final String WebBrowserSettingIFrameVisible                              = "iframeVisible";
    /** indicates whether the ReportSortEditor is pinned open */
    static final String WebBrowserSettingSortEditor                                 = "sortEditor";
    /**
     * indicates which display mode the drill editor is in
     */
    static final String WebBrowserSettingDrillEditor                                = "drillEditor";
    /**
     * indicates whether the drill filter editor is pinned open
     */
    static final String WebBrowserSettingDrillFilterEditor                          = "drillFilterEditor";
    /**
     * flag to indicate if the report column headers should be merged
     */
    static final String WebBrowserSettingMergeColumnHeaders                         = "mergeColHeader";
    /**
     * flag to indicate if this user should be shown the list of subscriptions
     * for this report
     */
    static final String WebBrowserSettingNarrowcastSubscriptions                    = "ncSubs";
    /**
     * indicates whether Narrowcast Editor is pinned open
     */
    static final String WebBrowserSettingNarrowcastSendNow                          = "ncSendNow";
    /** The debug flags (mask) for this particular user */
    static final String WebBrowserSettingDebugFlags                       = "dbf";
    /** Allows you to turn on or off the "visible" property of all bottom toolbar elements */
    static final String WebBrowserSettingVisibleElements                  = "visElem";
    /** The last known width of the Report object browser */
    static final String WebBrowserSettingObjBrowserWidth                  = "obW";
    /** The last known compressed height of the Report object browser */
    static final String WebBrowserSettingObjBrowserHeight                 = "obH";
    /** The last known height of the left toolbar */
    static final String WebBrowserSettingLeftToolbarHeight                 = "ltH";
    /** The last known height of the Report object browser contents */
    static final String WebBrowserSettingObjBrowserContentsHeight          = "obCH";
    /** The store information used to draw a folder structure when searching for objects */
    static final String WebBroswerSettingObjBrowserDisplayFormat          = "obDF";
    /** The accordion tab has to be select while auto switching. */
    static final String WebBrowserSettingAccordionReportView               = "accordionReportView";
    /** Record the current tab ordinal. */
    static final String WebBrowserSettingAccordionReportTab                 = "accordionReportTab";
    /**
     * Dual mode related constants. Some accordion menu related constants
     * are named with the RW prefix.
     */
    /** indicate the tab has to be selected */
    static final String WebBrowserSettingObjBrowserView                   = "obView";
    /**
     * This is an alias with the same string as WebBrowserSettingObjBrowserView, so reading or
     * writing either name affects the same stored value.
     */
    static final String WebBrowserSettingAccordionRWView                   = WebBrowserSettingObjBrowserView;
    /** record the current the tab ordinal */
    static final String WebBrowserSettingAccordionRWTab                   = "accordionRWTab";
    /** track the open/close state of design accordion menu */
    static final String WebBrowserSettingObjBrowserDesign                 = "obDesign";
    /**
     * This is an alias of WebBrowserSettingObjBrowserDesign, so both names share the single
     * "obDesign" value.
     */
    static final String WebBrowserSettingAccordionRWDesign              = WebBrowserSettingObjBrowserDesign;

    /** flag to cancel requests */
    static final String WebBrowserSettingCancelRequests                   = "cr";
    /** jobs to remove before sending a page request */
    static final String WebBrowserSettingRemoveJobs                       = "rj";

    /** The server locale */
    static final String WebBrowserSettingServerLocale                     = "sLoc";

    /** The xml snippet that tells us where we have been when clicking the back button */
    static final String WebBrowserSettingPageHistoryState                 = "ph";

    /** Width of report object/filter contents inside of the accordion. */
    static final String WebBrowserSettingAccordionTabWidth             = "rwltW";

    /** flag to cancel or no to auto-apply thresholds*/
    static final String WebBrowserSettingThresholdsAutoApply              = "thap";

    /** The name of the color theme */
    static final String WebBrowserSettingColorThemeName                     = "colorTheme";

    /** The folder ID selected by the user for saving reports/dashboards */
    static final String WebBrowserSettingSaveFolderId                       = "sFldr";
    /** The default insertion mode of edit mode */
    static final String WebBrowserSettingRWDefaultInsertMode                = "dim";
    /** The default deletion mode of edit mode */
    static final String WebBrowserSettingRWDefaultDeleteMode                = "ddm";

    /** Save/Restore web session for IPA */
    static final String WebBrowserSettingSaveIPASessions                       = "ipaSessions";
}
