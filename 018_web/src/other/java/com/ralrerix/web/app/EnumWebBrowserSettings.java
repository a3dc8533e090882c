/*
 * Names the string keys and fixed values used for browser setting entries. The key strings are
 * what BrowserSettingElement stores in its key=value string, so they are the persisted names.
 * Changing a value leaves entries already saved under the old string unread.
 */
package com.ralrerix.web.app;

public interface EnumWebBrowserSettings
{
	/**
	 * Two-state values, stored under a key as the strings "1" and "0".
	 */
	String BROWSER_SETTING_OPENED = "1";
	String BROWSER_SETTING_CLOSED = "0";
	String BROWSER_SETTING_DEFAULT_TAB = "workingSet";
	
	/**
	 * Keys are looked up by exact string, so two constants with the same string read and write the
	 * same entry.
	 */
	String WebBrowserSettingLastPageName = "lpn";
	String WebBrowserSettingBrowserType = "wbt";
	String WebBrowserSettingBrowseVersion = "wbv";
	String WebBrowserSettingLastPageState = "lps";
	String WebBrowserSettingReturnToName = "rtn";
	String WebBrowserSettingReturnToState = "rts";
	String WebBrowserSettingReturnToTitle = "rtt";
	String WebBrowserSettingReturnToTitleID = "rttId";
	String WebBrowserSettingReportLeftToolbar = "lTbar";
	/**
	 * Deprecated constants still map to their strings, so entries saved under them can still be
	 * read through them.
	 */
	@Deprecated
	String WebBrowserSettingRelatedReportsSection = "related";
	String WebBrowserSettingHelpSection = "hlp";
	String WebBrowserSettingLastFolder = "lf";
	String WebBrowserSettingLastSystemFolder = "lsf";
	String WebBrowserSettingLastPageNameDesignMode = "lpnDM";
	String WebBrowserSettingLastPageStateDesignMode = "lpsDM";
	String WebBrowserSettingSnapToGrid = "snapOff";
	String WebBrowserSettingFormatToolbar = "ft";
	String WebBrowserSettingReportToolbar = "rt";
	@Deprecated
	String WebBrowserSettingPivotButtons = "pivB";
	@Deprecated
	String WebBrowserSettingSortButtons = "sSrt";
	String WebBrowserSettingApplyViewFilter = "avf";
	String WebBrowserSettingApplyViewLimit = "avl";
	String WebBrowserSettingPageBySection = "pbs";
	@Deprecated
	String WebBrowserSettingReportFilter = "urf";
	@Deprecated
	String WebBrowserSettingViewFilter = "uvf";
	@Deprecated
	String WebBrowserSettingObjectBrowser = "ob";
	String WebBrowserSettingIFrameVisible = "iframeVisible";
	@Deprecated
	String WebBrowserSettingSortEditor = "sortEditor";
	@Deprecated
	String WebBrowserSettingDrillEditor = "drillEditor";
	@Deprecated
	String WebBrowserSettingDrillFilterEditor = "drillFilterEditor";
	@Deprecated
	String WebBrowserSettingMergeColumnHeaders = "mergeColHeader";
	@Deprecated
	String WebBrowserSettingNarrowcastSubscriptions = "ncSubs";
	@Deprecated
	String WebBrowserSettingNarrowcastSendNow = "ncSendNow"; 
	String WebBrowserSettingDebugFlags = "dbf";
	String WebBrowserSettingVisibleElements = "visElem";
	
	/**
	 * These five keys (obW, obH, ltH, ltW, obCH) are the ones BrowserSettingElement checks as
	 * numeric, and a stored value that is not a number reads back as null. Adding a numeric key
	 * here does not add it to that check.
	 */
	String WebBrowserSettingObjBrowserWidth = "obW";
	String WebBrowserSettingObjBrowserHeight = "obH";
	String WebBrowserSettingLeftToolbarHeight = "ltH";
	String WebBrowserSettingLeftToolbarWidth = "ltW"; 
	String WebBrowserSettingObjBrowserContentsHeight = "obCH";
	/**
	 * This key is not in the numeric list, so any string stored under it is kept.
	 */
	String WebBroswerSettingObjBrowserDisplayFormat = "obDF";

	String WebBrowserSettingAccordionReportView = "accordionReportView";
	String WebBrowserSettingAccordionReportTab = "accordionReportTab";
	/**
	 * Shares "obView" with WebBrowserSettingAccordionRWView, so both names address one entry.
	 */
	@Deprecated
	String WebBrowserSettingObjBrowserView = "obView";
	String WebBrowserSettingAccordionRWView = "obView";
	String WebBrowserSettingAccordionRWTab = "accordionRWTab";
	/**
	 * Shares "obDesign" with WebBrowserSettingAccordionRWDesign, so both names address one entry.
	 */
	@Deprecated
	String WebBrowserSettingObjBrowserDesign = "obDesign";
	String WebBrowserSettingAccordionRWDesign = "obDesign";
	String WebBrowserSettingReportLastSrcId = "rpLSId";
	
	String WebBrowserSettingCancelRequests = "cr";
	String WebBrowserSettingRemoveJobs = "rj";
	
	String WebBrowserSettingServerLocale = "sLoc";
	
	String WebBrowserSettingPageHistoryState = "ph";
	
	String WebBrowserSettingAccordionTabWidth = "rwltW";

	// RWP thresholds auto-apply on all metrics
	String WebBrowserSettingThresholdsAutoApply = "thap";

	//RWP Color Theme Name selected in color theme dropdown in Appearance dialog or color picker
	String WebBrowserSettingColorThemeName = "colorTheme";
	
	//Folder id whose browsing involved creating new document via save as operation
	String WebBrowserSettingSaveFolderId = "sFldr";
	
	// Default inserting and deleting modes in RW mode
	String WebBrowserSettingRWDefaultInsertMode = "dim";
	String WebBrowserSettingRWDefaultDeleteMode = "ddm";
	
	// Used to check if IPA sessions should be saved
	String WebBrowserSettingSaveIPASessions = "ipaSessions";

	String WebBrowserSettingLastMessageId = "lastMsgID";

	String WebBrowserSettingExcludeShortcut = "exs";

    String WebBrowserSettingAccessibility = "acc";

    String WebBrowserSettingLastProjectId = "lpID";

    String WebBrowserSettingPromptIndex = "promptIndex";

    String WebBrowserSettingSearchIndex = "sidx";
}
