/*
 * Declares a flat catalogue of feature keys as String constants on an interface that extends
 * EnumWebFeatures, so a type implementing it sees these keys alongside the inherited ones. There
 * are no methods, no mutable state and no call order; each member is a compile-time constant. Most
 * values are lower-case words joined by hyphens, but some use camel case, underscores, upper-case
 * letters or bare digits. String comparison in Java is case-sensitive, so a lookup must match a
 * value character for character. Constants like these are inlined into the class files of code
 * that reads them, so a changed value only reaches callers recompiled against it.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.EnumWebFeatures;

/**
 * Fields of an interface are implicitly public, static and final, so the explicit modifiers on
 * each line below change nothing. A constant here with the same simple name as one in
 * EnumWebFeatures hides the inherited one for code that reaches it through this interface. Code
 * that goes through the parent type still gets the parent's value.
 */
public interface EnumAppWebFeatures extends EnumWebFeatures {
	
	/**
	 * Renaming a constant leaves the key itself unchanged, because only the string travels.
	 * Editing the quoted value changes the key that every caller sends or matches, including
	 * callers that compare against a literal rather than the constant.
	 */
	public static final String WebFeatureEditorOpen = "editor-open";
	/**
	 * Compile-time constant strings are interned, so == happens to hold between two references to
	 * the same constant. It does not hold against an equal string built at run time, such as one
	 * read from a request or parsed from text. Comparisons with such strings need equals.
	 */
	public static final String WebFeatureOpen = "open";
	public static final String WebFeatureGraphDrill = "graph-drill";
	public static final String WebFeatureDrillEditorOpen = "drill-editor-open";
	public static final String WebFeatureAdvancedDrillEditorOpen = "advanced-drill-editor-open";
	public static final String WebFeatureDrillEditor = "drill-editor";
	public static final String WebFeatureEnableDrillEditor = "enable-drill-editor";
	public static final String WebFeatureDrillRightMouseClick = "drill-right-mouse-click";
	public static final String WebFeatureGridDrillHyperlink = "grid-drill-hyperlink";
	public static final String WebFeatureGridDrillAdvanced =  "grid-drill-advanced";
	public static final String WebFeatureGridDrillDownOnly =  "grid-drill-down-only";
	public static final String WebFeatureChangeDrillPreferences =  "change-drill-preferences";
	/**
	 * These two metric-value keys are identical up to the last hyphen and differ only in the final
	 * word. A startsWith check on the shared part would match both; exact equality keeps them
	 * apart.
	 */
	public static final String WebFeatureDrillShowMetricValueLink = "drill-show-metricvalue-link";
	public static final String WebFeatureDrillShowMetricValueRMC = "drill-show-metricvalue-rmc";
	/**
	 * The value is "drill-show-hyperlink", which carries a "show" word that the constant's name
	 * leaves out. Searches for the key text should use the value as written.
	 */
	public static final String WebFeatureDrillHyperlink = "drill-show-hyperlink";
	public static final String WebFeatureDrillOpenInSameWindow = "drill-open-in-same-window"; 
	public static final String WebFeatureShowGridOptionsDrill = "show-grid-options-drill";
	public static final String WebFeatureSortDrillPaths = "sort-drill-paths";
	
	/**
	 * The folder view-mode values are "check-mode-list-view" and "check-mode-icon-view" and
	 * contain no folder or style word. A text search for "folder" in key strings will not find
	 * them, unlike the user-manager and security-role keys just below, which name their screen.
	 */
	public static final String WebFeatureStyleFolderViewModeListView = "check-mode-list-view"; 
	
	public static final String WebFeatureStyleFolderViewModeIconView = "check-mode-icon-view"; 
	
	public static final String WebFeatureStyleUserManagerViewModeListView = "check-user-manager-mode-list-view"; 
	public static final String WebFeatureStyleSecurityRolesViewModeListView = "check-security-roles-mode-list-view";
	
	public static final String WebFeatureFilteronselectionEditorOpen = "filteronselection-editor-open";
	public static final String WebFeatureFilteronselectionEditor = "filteronselection-editor";
	public static final String WebFeatureEnableFilteronselectionEditor = "enable-filteronselection-editor";
	
	
	public static final String WebFeatureEnableMenuFormat = "enable-menu-format";
	
	/**
	 * Format keys come in show-, enable- and check- prefixed forms and split by grid and graph.
	 * Both enable-format-editor constants, for the grid and for the graph, begin with WebFeatures
	 * in the plural, so references must use that spelling or they will not compile.
	 */
	public static final String WebFeatureCheckFormatToolbar = "check-format-toolbar";
	public static final String WebFeatureShowGridFormatEditor = "show-grid-format-editor";
	public static final String WebFeatureShowGraphFormatEditor = "show-graph-format-editor";
	@Deprecated
	public static final String WebFeatureEnableAllGraphFormatEditor = "grid-graph-formatting";
	public static final String WebFeatureShowFormatToolbar = "show-format-toolbar";
	public static final String WebFeatureShowGraphFormatToolbar = "show-graph-format-toolbar";
	public static final String WebFeatureShowGridFormatToolbar = "show-grid-format-toolbar";
	public static final String WebFeatureEnableFormatToolbar = "enable-format-toolbar";
	public static final String WebFeatureEnableGridFormatToolbar = "enable-grid-format-toolbar";
	public static final String WebFeaturesEnableGridFormatEditor = "enable-grid-format-editor";
	/**
	 * The value is "change-grid-autostyle", with no "enable" word, although the name has one. Code
	 * matching on the enable- prefix would not pick this key up.
	 */
	public static final String WebFeatureEnableChangeGridAutoStyle =  "change-grid-autostyle";
	public static final String WebFeaturesEnableGraphFormatEditor = "enable-graph-format-editor";
	public static final String WebFeatureReportFilterSupported = "report-filter-supported";
	public static final String WebFeatureReportLimitSupported = "report-limit-supported";
	
	public static final String WebFeatureMenuGraphMode = "menu-graph-mode";
	public static final String WebFeatureCheckGraphMode = "check-graph-mode";
	public static final String WebFeatureEnableGraphMode = "enable-graph-mode";
	public static final String WebFeatureGraphShowGridGraph = "graph-show-grid-graph";
	/**
	 * "change-view-mode" is not built from any of the mode keys around it. It is compared as a
	 * whole string like all the others.
	 */
	public static final String WebFeatureChangeViewMode = "change-view-mode";
	
	/**
	 * Twenty-five major keys follow, whose numeric suffixes double each step from 1 to 16777216,
	 * which is 2 to the 24th power. Only these exact suffixes exist as constants. A string such as
	 * "dhtml-or-graph-major-3" or "dhtml-or-graph-major-33554432" matches none of them.
	 */
	public static final String WebFeatureDhtmlOrGraphMajor1 = "dhtml-or-graph-major-1";
	public static final String WebFeatureDhtmlOrGraphMajor2 = "dhtml-or-graph-major-2";
	public static final String WebFeatureDhtmlOrGraphMajor4 = "dhtml-or-graph-major-4";
	public static final String WebFeatureDhtmlOrGraphMajor8 = "dhtml-or-graph-major-8";
	public static final String WebFeatureDhtmlOrGraphMajor16 = "dhtml-or-graph-major-16";
	public static final String WebFeatureDhtmlOrGraphMajor32 = "dhtml-or-graph-major-32";
	public static final String WebFeatureDhtmlOrGraphMajor64 = "dhtml-or-graph-major-64";
	public static final String WebFeatureDhtmlOrGraphMajor128 = "dhtml-or-graph-major-128";
	public static final String WebFeatureDhtmlOrGraphMajor256 = "dhtml-or-graph-major-256";
	public static final String WebFeatureDhtmlOrGraphMajor512 = "dhtml-or-graph-major-512";
	public static final String WebFeatureDhtmlOrGraphMajor1024 = "dhtml-or-graph-major-1024";
	public static final String WebFeatureDhtmlOrGraphMajor2048 = "dhtml-or-graph-major-2048";
	public static final String WebFeatureDhtmlOrGraphMajor4096 = "dhtml-or-graph-major-4096";
	public static final String WebFeatureDhtmlOrGraphMajor8192 = "dhtml-or-graph-major-8192";
	public static final String WebFeatureDhtmlOrGraphMajor16384 = "dhtml-or-graph-major-16384";
	public static final String WebFeatureDhtmlOrGraphMajor32768 = "dhtml-or-graph-major-32768";
	public static final String WebFeatureDhtmlOrGraphMajor65536 = "dhtml-or-graph-major-65536";
	public static final String WebFeatureDhtmlOrGraphMajor131072 = "dhtml-or-graph-major-131072";
	public static final String WebFeatureDhtmlOrGraphMajor262144 = "dhtml-or-graph-major-262144";
	public static final String WebFeatureDhtmlOrGraphMajor524288 = "dhtml-or-graph-major-524288";
	public static final String WebFeatureDhtmlOrGraphMajor1048576 = "dhtml-or-graph-major-1048576";
	public static final String WebFeatureDhtmlOrGraphMajor2097152 = "dhtml-or-graph-major-2097152";
	public static final String WebFeatureDhtmlOrGraphMajor4194304 = "dhtml-or-graph-major-4194304";
	public static final String WebFeatureDhtmlOrGraphMajor8388608 = "dhtml-or-graph-major-8388608";
	public static final String WebFeatureDhtmlOrGraphMajor16777216 = "dhtml-or-graph-major-16777216";
	
	/**
	 * The minor keys share the prefix "dhtml-or-graph-minor-" and then list hyphenated words. In
	 * values "dualaxis" is always one word, while the names split it as DualAxis. For example,
	 * WebFeatureDhtmlOrGraphMinorDualAxisAbsolute holds "dhtml-or-graph-minor-dualaxis-absolute".
	 */
	public static final String WebFeatureDhtmlOrGraphMinorAbsolute = "dhtml-or-graph-minor-absolute";
	public static final String WebFeatureDhtmlOrGraphMinorBarAbsolute = "dhtml-or-graph-minor-bar-absolute";
	public static final String WebFeatureDhtmlOrGraphMinorBipolarAbsolute = "dhtml-or-graph-minor-bipolar-absolute";
	public static final String WebFeatureDhtmlOrGraphMinorDualAxisAbsolute = "dhtml-or-graph-minor-dualaxis-absolute";
	public static final String WebFeatureDhtmlOrGraphMinorStacked = "dhtml-or-graph-minor-stacked";
	public static final String WebFeatureDhtmlOrGraphMinorBipolarStacked = "dhtml-or-graph-minor-bipolar-stacked";
	public static final String WebFeatureDhtmlOrGraphMinorDualAxisStacked = "dhtml-or-graph-minor-dualaxis-stacked";
	public static final String WebFeatureDhtmlOrGraphMinorPercent = "dhtml-or-graph-minor-percent";
	public static final String WebFeatureDhtmlOrGraphMinorSideBySide = "dhtml-or-graph-minor-side-by-side";
	public static final String WebFeatureDhtmlOrGraphMinorBipolarSideBySide = "dhtml-or-graph-minor-bipolar-side-by-side";
	public static final String WebFeatureDhtmlOrGraphMinorDualAxisSideBySide = "dhtml-or-graph-minor-dualaxis-side-by-side";
	/**
	 * The pie family grows by inserting words before "pies", as in "multiple-pies",
	 * "multiple-proportional-pies" and "multiple-proportional-ring-pies". Each form is its own
	 * key, so a prefix test on "dhtml-or-graph-minor-multiple" would match four of them.
	 */
	public static final String WebFeatureDhtmlOrGraphMinorPie = "dhtml-or-graph-minor-pie";
	public static final String WebFeatureDhtmlOrGraphMinorMultiplePies = "dhtml-or-graph-minor-multiple-pies";
	public static final String WebFeatureDhtmlOrGraphMinorMultipleProportionalPies = "dhtml-or-graph-minor-multiple-proportional-pies";
	public static final String WebFeatureDhtmlOrGraphMinorRingPie = "dhtml-or-graph-minor-ring-pie";
	public static final String WebFeatureDhtmlOrGraphMinorMultipleRingPies = "dhtml-or-graph-minor-multiple-ring-pies";
	public static final String WebFeatureDhtmlOrGraphMinorMultipleProportionalRingPies = "dhtml-or-graph-minor-multiple-proportional-ring-pies";
	public static final String WebFeatureDhtmlOrGraphMinorXYScatter = "dhtml-or-graph-minor-xy-scatter";
	public static final String WebFeatureDhtmlOrGraphMinorXYScatterWithLabels = "dhtml-or-graph-minor-xy-scatter-with-labels";
	public static final String WebFeatureDhtmlOrGraphMinorDualAxisXYScatter = "dhtml-or-graph-minor-dualaxis-xy-scatter";
	public static final String WebFeatureDhtmlOrGraphMinorDualAxisXYScatterWithLabels = "dhtml-or-graph-minor-dualaxis-xy-scatter-with-labels";
	public static final String WebFeatureDhtmlOrGraphMinorPolarCoordinatesChart = "dhtml-or-graph-minor-polar-coordinates-chart";
	public static final String WebFeatureDhtmlOrGraphMinorDualAxisPolarChart = "dhtml-or-graph-minor-dualaxis-polar-chart";
	public static final String WebFeatureDhtmlOrGraphMinorCoordinatesChart = "dhtml-or-graph-minor-coordinates-chart";
	public static final String WebFeatureDhtmlOrGraphMinorRadarLine = "dhtml-or-graph-minor-radar-line";
	public static final String WebFeatureDhtmlOrGraphMinorRadarStackedArea = "dhtml-or-graph-minor-radar-stacked-area";
	public static final String WebFeatureDhtmlOrGraphMinorDualAxisRadarLine = "dhtml-or-graph-minor-dualaxis-radar-line";
	public static final String WebFeatureDhtmlOrGraphMinorDualAxisRadarStackedArea = "dhtml-or-graph-minor-dualaxis-radar-stacked-area";
	public static final String WebFeatureDhtmlOrGraphMinorArea = "dhtml-or-graph-minor-area";
	public static final String WebFeatureDhtmlOrGraphMinorStackedArea = "dhtml-or-graph-minor-stacked-area";
	/**
	 * In the bubble and hilow values "dualaxis" comes last, as in "bubble-dualaxis". In the
	 * earlier minor keys it comes directly after the prefix, so building a key by pattern from one
	 * group gives a string that matches nothing in the other.
	 */
	public static final String WebFeatureDhtmlOrGraphMinorBubble = "dhtml-or-graph-minor-bubble";
	public static final String WebFeatureDhtmlOrGraphMinorBubbleDualAxis = "dhtml-or-graph-minor-bubble-dualaxis";
	/**
	 * "hilow" is written as one lower-case word in every value of this group, while the names use
	 * HiLow. The open and open-close variants append further words.
	 */
	public static final String WebFeatureDhtmlOrGraphMinorHiLow = "dhtml-or-graph-minor-hilow";
	public static final String WebFeatureDhtmlOrGraphMinorHiLowDualAxis = "dhtml-or-graph-minor-hilow-dualaxis";
	public static final String WebFeatureDhtmlOrGraphMinorHiLowOpen = "dhtml-or-graph-minor-hilow-open";
	public static final String WebFeatureDhtmlOrGraphMinorHiLowOpenDualAxis = "dhtml-or-graph-minor-hilow-open-dualaxis";
	public static final String WebFeatureDhtmlOrGraphMinorHiLowOpenClose = "dhtml-or-graph-minor-hilow-open-close";
	public static final String WebFeatureDhtmlOrGraphMinorHiLowOpenCloseDualAxis = "dhtml-or-graph-minor-hilow-open-close-dualaxis";
	public static final String WebFeatureDhtmlOrGraphMinorVerticalHistogram = "dhtml-or-graph-minor-vertical-histogram";
	public static final String WebFeatureDhtmlOrGraphMinorHorizontalHistogram = "dhtml-or-graph-minor-horizontal-histogram";
	public static final String WebFeatureDhtmlOrGraphMinorBars = "dhtml-or-graph-minor-bars";
	public static final String WebFeatureDhtmlOrGraphMinorPyramids = "dhtml-or-graph-minor-pyramids";
	public static final String WebFeatureDhtmlOrGraphMinorOctagons = "dhtml-or-graph-minor-octagons";
	public static final String WebFeatureDhtmlOrGraphMinorCutCornerBars = "dhtml-or-graph-minor-cut-corner-bars";
	public static final String WebFeatureDhtmlOrGraphMinorCubes = "dhtml-or-graph-minor-cubes";
	public static final String WebFeatureDhtmlOrGraphMinorSpheres = "dhtml-or-graph-minor-spheres";
	public static final String WebFeatureDhtmlOrGraphMinorAreas = "dhtml-or-graph-minor-areas";
	public static final String WebFeatureDhtmlOrGraphMinorRibbons = "dhtml-or-graph-minor-ribbons";
	public static final String WebFeatureDhtmlOrGraphMinorSteps = "dhtml-or-graph-minor-steps";
	/**
	 * After the shared prefix these values begin with a digit, as in "3d-surface". This matters
	 * only to code that expects a letter at that position.
	 */
	public static final String WebFeatureDhtmlOrGraphMinor3DSurface = "dhtml-or-graph-minor-3d-surface";
	public static final String WebFeatureDhtmlOrGraphMinor3DSurfaceWithSides = "dhtml-or-graph-minor-3d-surface-with-sides";
	public static final String WebFeatureDhtmlOrGraphMinor3DHoneycombSurface = "dhtml-or-graph-minor-3d-honeycomb-surface";
	public static final String WebFeatureDhtmlOrGraphMinor3DXYZScatterChart = "dhtml-or-graph-minor-3d-xyz-scatter-chart";
	public static final String WebFeatureDhtmlOrGraphMinor3DXYZScatterChartWithLabels = "dhtml-or-graph-minor-3d-xyz-scatter-chart-with-labels";
	public static final String WebFeatureDhtmlOrGraphMinorParetoPercent = "dhtml-or-graph-minor-pareto-percent";
	public static final String WebFeatureDhtmlOrGraphMinorStandard = "dhtml-or-graph-minor-standard";
	public static final String WebFeatureDhtmlOrGraphMinorBoxAndWhiskers = "dhtml-or-graph-minor-box-and-whiskers";
	public static final String WebFeatureDhtmlOrGraphMinorGantt = "dhtml-or-graph-minor-gantt";
	public static final String WebFeatureDhtmlOrGraphMinorBarBipolarAbsolute = "dhtml-or-graph-minor-bar-bipolar-absolute";
	public static final String WebFeatureDhtmlOrGraphMinorBarDualAxisAbsolute = "dhtml-or-graph-minor-bar-dualaxis-absolute";

	
	public static final String WebFeatureMenuGridGraphMode = "menu-grid-graph-mode";
	public static final String WebFeatureCheckGridGraphMode = "check-grid-graph-mode";
	public static final String WebFeatureEnableGridGraphMode = "enable-grid-graph-mode";
	
	public static final String WebFeatureReportDetails = "report-details";
	
	public static final String WebFeatureDesignMode = "design-mode";
	public static final String WebFeatureEnableDesignMode = "enable-design-mode";
	public static final String WebFeatureCheckDesignMode = "check-design-mode";
	public static final String WebFeatureCheckDesignFilterMode = "check-design-filter-mode";
	public static final String WebFeatureCheckDesignTemplateMode = "check-design-template-mode";
	public static final String WebFeatureCheckCreateMode = "check-create-mode";
	
	/**
	 * Execute mode follows the same base, enable- and check- pattern as design mode above. Each of
	 * the three is an independent string.
	 */
	public static final String WebFeatureExecuteMode = "execute-mode";
	public static final String WebFeatureEnableExecuteMode = "enable-execute-mode";
	public static final String WebFeatureCheckExecuteMode = "check-execute-mode";
	
	/**
	 * The grid group uses "menu-grid-mode" as its base key. "enable-outline-mode" has no base or
	 * check- partner declared in this interface.
	 */
	public static final String WebFeatureMenuGridMode = "menu-grid-mode";
	public static final String WebFeatureEnableGridMode = "enable-grid-mode";
	public static final String WebFeatureCheckGridMode = "check-grid-mode";
	public static final String WebFeatureEnableOutlineMode = "enable-outline-mode";
	
	public static final String WebFeatureObjectBrowserEditor = "object-browser-editor";
	
	public static final String WebFeatureCheckShowPivotButtons = "check-show-pivot-buttons";
	public static final String WebFeatureEnableShowPivotButtons = "enable-show-pivot-buttons";	
	public static final String WebFeatureShowPageBy = "show-pageby";
	public static final String WebFeatureEnablePageBy = "enable-pageby";
	public static final String WebFeatureCheckShowPageBy = "check-show-pageby";
	public static final String WebFeatureCheckShowBanding = "check-show-banding";
	public static final String WebFeatureEnableShowBanding = "enable-show-banding";	
	public static final String WebFeatureGridLayout = "grid-layout";
	public static final String WebFeatureEnableGridLayout = "enable-grid-layout";
	/**
	 * Both autofit values write "autofit" as one word. The window and content variants differ only
	 * in the last word.
	 */
	public static final String WebFeatureEnableAutoFitWindow = "enable-autofit-window";
	public static final String WebFeatureEnableAutoFitContent = "enable-autofit-content";
	public static final String WebFeatureEnableResizeColumnsRows = "enable-resize-columns-rows";
	public static final String WebFeatureOnloadJavaScriptForResize = "onload-javascript-resize";
	public static final String WebFeatureEnableMergeRowHeader = "enable-merge-row-header";
	/**
	 * Totals and subtotals each have a base key and an enable- key; only subtotals also has a
	 * check- key. "show-totals" is not a substring of "show-subtotals", because "sub" sits between
	 * "show-" and "totals".
	 */
	public static final String WebFeatureShowTotals = "show-totals";
	public static final String WebFeatureEnableShowTotals = "enable-show-totals";
	public static final String WebFeatureShowSubTotals = "show-subtotals";
	public static final String WebFeatureCheckShowSubTotals = "check-show-subtotals";
	public static final String WebFeatureEnableShowSubTotals = "enable-show-subtotals";	
	/**
	 * The base value is "web-sort", but the enable key is "enable-sort" without "web". Prefixing a
	 * base key with "enable-" therefore does not give its enable key here.
	 */
	public static final String WebFeatureWebSort = "web-sort";
	public static final String WebFeatureEnableSort = "enable-sort";
	public static final String WebFeatureCheckShowSortButtons = "check-show-sort-buttons";
	public static final String WebFeatureEnableShowSortButtons = "enable-show-sort-buttons";
	public static final String WebFeatureCheckShowGraphZones = "check-show-graph-zones";
	public static final String WebFeatureInsertNewMetric = "insert-new-metric";
	public static final String WebFeatureEnableInsertNewMetric = "enable-insert-new-metric";
	public static final String WebFeatureRenameEditObject = "rename-edit-object";
	public static final String WebFeatureEnableRenameEditObject = "enable-rename-edit-object";
	public static final String WebFeatureEnableModifyAttributeForms = "enable-modify-attribute-forms";
	
	public static final String WebFeaturePublicReports = "public-reports";
	public static final String WebFeatureProfileReports = "profile-reports";
	
	public static final String WebFeatureTemplateReports = "template-reports";
	public static final String WebFeatureCreateViewReports = "create-view-reports";
	public static final String WebFeatureCreateObjectsExtend = "create-objects-extend";
	
	public static final String WebFeatureUseViewFilterEditor = "use-view-filter-editor";
	public static final String WebFeatureEnableViewFilterEditor = "enable-view-filter-editor";
	public static final String WebFeatureShowViewFilterEditor = "show-view-filter-editor";
	
	/**
	 * The base key is "scheduling" and the enable key is "enable-scheduling". Several delivery
	 * keys below use "scheduled" instead, so both word forms occur across the group.
	 */
	public static final String WebFeatureScheduling = "scheduling";
	public static final String WebFeatureHTMLDocumentScheduledEmail = "html-document-scheduled-email";
	public static final String WebFeatureRWDocumentScheduledEmail = "rw-document-scheduled-email";
	public static final String WebFeatureEnableScheduling = "enable-scheduling";
	/**
	 * The value reads "enable-scheduling-mobile", while the name says ScheduledMobile. Go by the
	 * value when matching.
	 */
	public static final String WebFeatureEnableScheduledMobile = "enable-scheduling-mobile";
	public static final String WebFeatureScheduledEmail = "scheduled-email";
	public static final String WebFeatureEnableScheduledEmail = "enable-scheduled-email";
	public static final String WebFeatureSendNow = "send-now";
	public static final String WebFeatureEnableSendNow = "enable-send-now";
	/**
	 * "document-multi-subscribe-menu" contains "multi-subscribe-menu" as a suffix. endsWith would
	 * match both; equals matches only one.
	 */
	public static final String WebFeatureMultiSubscribeMenu = "multi-subscribe-menu";
	public static final String WebFeatureDocumentMultiSubscribeMenu = "document-multi-subscribe-menu";
	
	public static final String WebFeatureScheduledFileExportMenu = "scheduled-file-export-menu";
	public static final String WebFeatureScheduledFileExport = "scheduled-file-export";
	public static final String WebFeatureEnableScheduledFileExport = "enable-scheduled-file-export";
	public static final String WebFeatureFileSendNow = "file-send-now";
	
	public static final String WebFeatureScheduledPrintMenu = "scheduled-print-menu";
	public static final String WebFeatureScheduledPrint = "scheduled-print";
	public static final String WebFeatureEnableScheduledPrint = "enable-scheduled-print";

	public static final String WebFeatureScheduledFtp = "scheduled-ftp";
	public static final String WebFeatureEnableScheduledFtp = "enable-scheduled-ftp";
	public static final String WebFeaturePrintSendNow = "print-send-now";
	/**
	 * Location and address-list keys begin with "create-" except "subscribe-dynamic-address-list".
	 * That key shares the "dynamic-address-list" suffix with "create-dynamic-address-list".
	 */
	public static final String WebFeatureCreateEmailAddress = "create-email-address";
	public static final String WebFeatureCreateFileLocation = "create-file-location";	
	public static final String WebFeatureCreatePrintLocation = "create-print-location";	
	public static final String WebFeatureCreateDynamicAddressList = "create-dynamic-address-list";
	public static final String WebFeatureSubscribeDynamicAddressList = "subscribe-dynamic-address-list";
	public static final String WebFeatureCreateFtpLocation = "create-ftp-location";

	public static final String WebFeatureSubscriptions = "subscriptions";
	public static final String WebFeatureObjectSubscriptions = "object-subscriptions";
	
	
	/**
	 * The four "nc-" keys differ only after the prefix. Each is compared on its own, and none is
	 * derived from another.
	 */
	public static final String WebFeatureNCInstalled = "nc-installed";
	public static final String WebFeatureNCConfigured = "nc-configured";
	public static final String WebFeatureNCEnabled = "nc-enabled";
	public static final String WebFeatureNCShowExportOptions = "nc-show-export-options";
	
	/**
	 * The annotation covers "mmt-access" on the next line, so any reference to that constant
	 * outside deprecated code draws a deprecation warning or note from javac.
	 */
	@Deprecated
	public static final String WebFeatureMMTAccess = "mmt-access";

	/**
	 * "enable-reexecute" is a single key. The disable-reexecute keys for regular, view and cube
	 * reports further down are separate strings with their own meanings in the Javadoc.
	 */
	public static final String WebFeatureEnableResetData = "enable-reset-data";
	public static final String WebFeatureEnableReexecute = "enable-reexecute";  	
	public static final String WebFeatureShowUserLogoutOptions = "show-logout-options";
	public static final String WebFeatureReportFilter = "report-filter";
	public static final String WebFeatureCheckShowReportFilter = "check-show-report-filter";
	public static final String WebFeatureReportLimit = "report-limit";
	public static final String WebFeatureCheckShowReportLimit = "check-show-report-limit";
	
	public static final String WebFeatureCheckShowViewFilter = "check-show-view-filter";
	public static final String WebFeatureCheckShowObjectBrowser = "check-show-object-browser";
	public static final String WebFeatureCheckShowObjectBrowserDataTab = "check-show-object-browser-data-tab";
	public static final String WebFeatureCheckShowMetricFilter = "check-show-metric-filter";
	public static final String WebFeatureEnableObjectBrowser = "enable-object-browser";
	public static final String WebFeatureCheckShowSortEditor = "check-show-sort-editor";
	public static final String WebFeatureCheckShowDrillEditor = "check-show-drill-editor";
	public static final String WebFeatureCheckShowFilterDrillEditor = "check-show-filter-drill-editor";
	
	public static final String WebFeatureEnableMenuToolbar = "enable-menu-toolbar";
	public static final String WebFeatureCheckShowReportToolbar = "check-show-report-toolbar";	
	public static final String WebFeaturePreferences = "preferences";
	
	public static final String WebFeatureDatamartExecution = "datamart-execution";
	public static final String WebFeatureBulkExportExecution = "bulk-export-execution";
	public static final String WebFeatureRWDocumentExecution = "document-execution";
	public static final String WebFeatureIVEExecution = "ive-execution";
	public static final String WebFeatureEditIVE = "edit-ive";
	/**
	 * The analysis keys are "save-analysis", "create-analysis", "open-analysis",
	 * "analysis-import-data" and "download-analysis". Only the import key puts "analysis" first.
	 */
	public static final String WebFeatureSaveAnalysis = "save-analysis";
	public static final String WebFeatureCreateAnalysis = "create-analysis";
	public static final String WebFeatureOpenAnalysis = "open-analysis";
	public static final String WebFeatureDashboardDesign = "dashboard-design";
	public static final String WebFeatureAnalysisImportData = "analysis-import-data";
	public static final String WebFeatureDownloadAnalysis = "download-analysis";

	/**
	 * The values "new-report" and "create-folder" carry neither the "menu" nor the "new" wording
	 * that the constant names use.
	 */
	public static final String WebFeatureMenuNewReport = "new-report";
	public static final String WebFeatureMenuSaveReport = "save-report";
	public static final String WebFeatureCreateNewFolder = "create-folder";
	public static final String WebFeatureEnableSaveReport = "enable-save-report";
	public static final String WebFeatureAdministrator = "administrator";

	public static final String WebFeaturePrint = "print";
	public static final String WebFeatureEnablePrint = "enable-print";
	public static final String WebFeaturePrintNewWindow = "print-new-window";
	
	/**
	 * "export" and "any-export" are separate keys; the enable- and new-window forms follow the
	 * print group's pattern.
	 */
	public static final String WebFeatureExport = "export";
	public static final String WebFeatureAnyExport = "any-export";
	public static final String WebFeatureEnableExport = "enable-export";
	public static final String WebFeatureExportNewWindow = "export-new-window";
	
	public static final String WebFeaturePDF = "pdf";
	public static final String WebFeatureEnablePDF = "enable-pdf";
	public static final String WebFeatureEnableHTMLExport = "enable-html-export";
	
	public static final String WebFeatureEnableFlash = "enable-flash";
	
	public static final String WebFeatureDocumentUsesExcelExportFormat = "document-uses-excel-export-format";

	public static final String WebFeatureWebUser = "web-user";
			
	public static final String WebFeatureWebPivot = "web-pivot";
	public static final String WebFeatureSwitchPagebyElement = "switch-pageby-element";

	
	public static final String WebFeatureWebRemoveFromGrid = "web-remove-from-grid";
	
	public static final String WebFeatureWebRemoveFromReport = "web-remove-from-report";
	
	public static final String WebFeatureReportManipulations = "report-manipulations";
	public static final String WebFeatureObjectSearch = "object-search";
	
	/**
	 * The annotation covers WebFeatureDelete, whose value "manage_objects" is the same string as
	 * WebFeatureManageObjects on the next line. As compile-time constants they are one interned
	 * object, so no comparison can tell which name a caller used. Putting both as case labels in
	 * one switch on String would fail to compile as duplicate labels. The value uses an underscore
	 * rather than a hyphen.
	 */
	@Deprecated
	public static final String	WebFeatureDelete = "manage_objects";
	public static final String	WebFeatureManageObjects = "manage_objects";
	
	// Feature codes for "History List" menu
	public static final String WebFeatureAddHistoryList = "add-history-list";
	/**
	 * The view key is just "history-list", with no "view" word. "auto-add-history-list" and
	 * "enable-add-history-list" both end in "add-history-list", so an endsWith check would match
	 * three keys.
	 */
	public static final String WebFeatureAutoAddHistoryList = "auto-add-history-list";
	public static final String WebFeatureEnableAddHistoryList = "enable-add-history-list";
	public static final String WebFeatureViewHistoryList = "history-list";
	
	public static final String WebFeatureShowAddReportObjects = "show-add-report-objects";
	public static final String WebFeatureEnableAddReportObjects = "enable-add-report-objects";
	
	/**
	 * "doubleByte" is camel case with no hyphen. "i-frame" hyphenates the word; since equals is
	 * case- and hyphen-sensitive, these exact forms must be used.
	 */
	public static final String WebFeatureIFrame = "i-frame";
	public static final String WebFeatureDHTML = "dhtml";
	public static final String WebFeatureDoubleByte = "doubleByte";
	public static final String WebFeatureAccessibility = "accessibility";
	
	/**
	 * The browser values use upper-case letters ("IE", "IE6", "IE9Pre"). A lower-cased comparison
	 * string such as "ie6" matches none of them unless equalsIgnoreCase is used.
	 */
	public static final String WebFeatureNetscape = "netscape";
	public static final String WebFeatureIE = "IE";
	public static final String WebFeatureIE6 = "IE6";
	public static final String WebFeatureIE7 = "IE7";
	public static final String WebFeatureIE8 = "IE8";
	public static final String WebFeatureIE9Pre = "IE9Pre";
	public static final String WebFeatureIE10Pre = "IE10Pre";
	
	/**
	 * The value is "click-menu", worded differently from the constant's name.
	 */
	public static final String WebFeatureOpenMenusOnClick = "click-menu";
	public static final String WebFeatureEnableFolderIconView = "enable-folder-icon-view";
	public static final String WebFeatureEnableFolderListView = "enable-folder-list-view";
	public static final String WebFeatureEnableSubscriptionsIconView = "enable-subscriptions-icon-view";
	public static final String WebFeatureEnableSubscriptionsListView = "enable-subscriptions-list-view";
	public static final String WebFeatureCheckShowRelatedReports = "check-show-related-reports";
	public static final String WebFeatureCheckShowLeftToolBar = "check-show-left-toolbar";	
	
	
	// iServer Locales and additional Web locales		
	public static final String WebFeatureIServerLocaleJapanese = "1041";
  	/**
  	 * The locale values consist only of decimal digits stored as strings, unlike the word-based
  	 * keys around them. Comparing one with an int needs parsing first; for example,
  	 * Integer.parseInt("1041") gives 1041.
  	 */
  	public static final String WebFeatureIServerLocaleSimplifiedChinese = "2052";
  	public static final String WebFeatureIServerLocaleTraditionalChinese = "1028";
  	public static final String WebFeatureIServerLocaleKorean = "1042";
	public static final String WebFeatureIServerLocaleEnglish = "1033";
	public static final String WebFeatureIServerLocaleEnglishUK = "2057";
	public static final String WebFeatureIServerLocaleDeutsch = "1031";
    public static final String WebFeatureIServerLocaleSpanish = "3082";
	public static final String WebFeatureIServerLocaleFrench = "1036";
	public static final String WebFeatureIServerLocaleItalian = "1040";
	public static final String WebFeatureIServerLocalePortuguese = "1046";
	public static final String WebFeatureIServerLocaleSvenska = "1053";
	public static final String WebFeatureIServerLocaleSwissDeutsch = "2055";
	public static final String WebFeatureIServerLocaleSwissFrench = "4108";
	public static final String WebFeatureIServerLocaleSwissItalian = "2064";
	public static final String WebFeatureIServerLocaleDutchNetherlands = "1043";
	public static final String WebFeatureIServerLocaleDanish = "1030";
	public static final String WebFeatureIServerLocaleCyrillicSerbian = "3098";
	public static final String WebFeatureIServerLocaleLatinSerbian = "2074";
	public static final String WebFeatureIServerLocaleFrechBelgium = "2060";
	public static final String WebFeatureIServerLocaleRussian = "1049";
	public static final String WebFeatureIServerLocalePolish = "1045";
	
	/**
	 * UseUserManager has no WebFeature prefix, and WebFeatureUseUserManager on the next line is
	 * defined from it. Both hold "use-user-manager".
	 */
	public static final String UseUserManager = "use-user-manager";
	/**
	 * The right-hand side is a constant expression, so this alias is itself a compile-time
	 * constant. It is inlined into callers and allowed as a switch case label, but it cannot share
	 * a switch with UseUserManager, because the labels would be equal.
	 */
	public static final String WebFeatureUseUserManager = UseUserManager;
	/**
	 * The access-to- keys cover the user manager, the security role manager and configuration
	 * search. The matching view- and edit- keys follow as separate strings.
	 */
	public static final String WebFeatureAccessToUserManager = "access-to-user-manager";
	public static final String WebFeatureViewUserProperties = "view-user-properties";
	public static final String WebFeatureAccessToSecurityRoleManager = "access-to-security-role-manager";
	public static final String WebFeatureViewSecurityRoleProperties = "view-security-role-properties";
	public static final String WebFeatureAccessToConfigurationSearch = "access-to-configuration-search";
	public static final String WebFeatureCreateUsersAndGroups = "create-users-and-groups";
	public static final String WebFeatureDeleteUsersAndGroups = "delete-users-and-groups";
	public static final String WebFeatureEditGroupBasicProperties = "edit-group-basic-properties";
	public static final String WebFeatureEditUserBasicProperties = "edit-user-basic-properties";
	public static final String WebFeatureModifyPasswordSettings = "modify-password-settings";	
	public static final String WebFeatureViewGroupProperties = "view-group-properties";
	public static final String WebFeatureModifyProjectAccess = "modify-project-access";
	public static final String WebFeatureGrantPrivileges = "grant-privileges";	
	public static final String WebFeatureResetUserPasswords = "reset-user-passwords";
	/**
	 * The security filter manager has a "use-" key and an "is-...-accessible" key; they are
	 * checked independently.
	 */
	public static final String WebFeatureUseSecurityFilterManager = "use-security-filter-manager";
	public static final String WebFeatureIsSecurityFilterManagerAccessible = "is-security-filter-manager-accessible";				
	public static final String WebFeatureConfigureGroupMembership = "configure-group-membership";
	public static final String WebFeatureConfigureContactDataProfile = "configure-contact-data-profile";
	public static final String WebFeatureUseContactManager = "use-contact-manager";
	public static final String WebFeatureLinkToExternalAccounts = "link-to-external-accounts";
	/**
	 * The security role keys run edit, delete, create and assign. Only the edit key ends in
	 * "-properties".
	 */
	public static final String WebFeatureEditSecurityRoleProperties = "edit-security-role-properties";
	public static final String WebFeatureDeleteSecurityRoles = "delete-security-roles";
	public static final String WebFeatureCreateSecurityRoles = "create-security-roles";
	public static final String WebFeatureAssignSecurityRoles = "assign-security-roles";
	public static final String WebFeatureEnableUsers = "enable-users";
	public static final String WebFeatureBypassAccessChecks = "bypass-access-checks";
	public static final String WebFeatureEnableProfileReports = "enable-profile-reports";
	public static final String WebFeatureDrillRefreshEvent = "drill-refresh-event";
	public static final String WebFeatureMenuToolbar = "menu-toolbar";
	/**
	 * The active- keys sit beside the check- and enable- families for the same editors and modes.
	 * Each one is still a separate string. Both format-editor constants here begin with
	 * WebFeatures in the plural.
	 */
	public static final String WebFeatureActiveDrillEditor = "active-drill-editor";
	public static final String WebFeatureActiveSortEditor = "active-sort-editor";
	public static final String WebFeatureActiveFormulaEditor = "active-formula-editor";
	public static final String WebFeatureActiveFilteronselectionEditor = "active-filteronselection-editor";
	public static final String WebFeatureActiveGraphMode = "active-graph-mode";
	public static final String WebFeatureActiveGridMode = "active-grid-mode";
	public static final String WebFeatureActiveGridGraphMode = "active-grid-graph-mode";
	public static final String WebFeatureEnableReprompt = "enable-reprompt";
	public static final String WebFeatureEnableObjectBrowserEditor = "enable-object-browser-editor";
	public static final String WebFeaturesActiveGridFormatEditor = "active-grid-format-editor";
	public static final String WebFeaturesActiveGraphFormatEditor = "active-graph-format-editor";
	public static final String WebFeatureOnloadJavaScriptForLockHeader = "onload-javascript-lockheader";
	public static final String WebFeatureActiveResizeColumnsRows = "active-resize-columns-rows";
	/**
	 * The two frame-element keys end in "open" and "enabled", so they do not share a suffix
	 * pattern.
	 */
	public static final String WebFeatureFrameElementOpen = "frame-element-open";
	public static final String WebFeatureFrameElementEnabled = "frame-element-enabled";
	public static final String WebFeatureBeanSuccessfull = "bean-successfull";	
	public static final String WebFeatureDisableDHTMLPrinting = "disable-dhtml-printing";
    /**
     * The attribute-form values drop the "Report" word that their constant names carry, for
     * example "check-show-attribute-forms".
     */
    public static final String WebFeatureReportCheckShowAttributeForms = "check-show-attribute-forms";
    public static final String WebFeatureReportShowAttributeForms = "show-attribute-forms";	
	public static final String WebFeatureReportShowDetailedAttributeFormOptions = "show-detailed-attribute-form-options";
    public static final String WebFeaturePreviousStep = "previous-step";
	public static final String WebFeatureNextStep = "next-step";
	public static final String WebFeatureRequiredCompleted = "required-completed";
	public static final String WebFeatureRWEnableEditInViewMode = "rw-enable-edit-in-view-mode";
	public static final String WebFeatureRWStaticViewMode = "rw-static-view-mode";
 	public static final String WebFeatureRWInteractiveViewMode = "rw-interactive-view-mode";
 	public static final String WebFeatureRWEditableViewMode = "rw-editable-view-mode";
	public static final String WebFeatureRWFlashViewMode = "rw-flash-view-mode";
 	public static final String WebFeatureRWInteractiveViewModeEplus = "rw-interactive-view-mode-eplus";
 	public static final String WebFeatureRWEditableViewModeEplus = "rw-editable-view-mode-eplus";
 	public static final String WebFeatureNotRWEditableViewModeEplus = "not-rw-editable-view-mode-eplus";
	public static final String WebFeatureRWFlashViewModeEnabled = "rw-flash-view-mode-enabled";
	public static final String WebFeatureRWGroupbyNotEmpty = "rw-groupby-not-empty";
	public static final String WebFeatureEnableClientLogging = "enable-client-logging";
	public static final String WebFeaturePDFPrint = "pdf-print";
	
	/**
	 * The threshold formatting values drop "Report" from the names; the enable and check keys
	 * differ only in their first word.
	 */
	public static final String WebFeatureReportEnableShowThresholdFormatting = "enable-show-threshold-formatting";
	public static final String WebFeatureReportCheckShowThresholdFormatting = "check-show-threshold-formatting";
	/**
	 * The value for WebFeatureRWExportOptions is "show-rw-export-options", which includes a "show"
	 * word that the name lacks.
	 */
	public static final String WebFeatureEnableGridOptions = "enable-grid-options";
	public static final String WebFeatureRWExportOptions = "show-rw-export-options";
	public static final String WebFeatureEnableSwapAxes = "enable-swap-axes";
	public static final String WebFeatureDatasetObjectsList = "dataset-objects-list";			
	public static final String WebFeatureChangePassword = "change-password";
	public static final String WebFeatureNotDatamart = "not-datamart";
	public static final String WebFeatureShowPromptDetails = "show-prompt-details";
	public static final String WebFeatureIServerSupportsExcelFormatting = "iserver-supports-excel-formatting";
	public static final String WebFeatureCheckShowPromptDetails = "check-show-prompt-details";
	public static final String WebFeaturePageFullScreenMode = "page-full-screen-mode";
	/**
	 * The value is "document-html-view-mode", in a different word order from the constant's name.
	 */
	public static final String WebFeatureViewDocumentsInHTML = "document-html-view-mode";
	public static final String WebFeatureReportServices = "report-services";
	public static final String WebFeatureShowAllObjectsTab = "show-all-objects-tab";
	public static final String WebFeatureEnableScheduledDelivery = "enable-scheduled-delivery";
	public static final String WebFeatureIsNotVisualizationMode = "is-not-visualization-mode";
	public static final String WebFeatureCheckSingleSelectorSelection = "check-single-selector-selection";
	public static final String WebFeatureShowApplyButton = "show-apply-button";
	/**
	 * The value is "has-active-units", without the group-by wording that the name uses.
	 */
	public static final String WebFeatureHasActiveGroupByUnits = "has-active-units";
	public static final String WebFeatureEnableVisEditor = "enable-vis-editor";
	/**
	 * The value is "has-metrics-template", shorter than the constant's name.
	 */
	public static final String WebFeatureHasMetricsOnTemplate = "has-metrics-template";
	/**
	 * The value equals String.valueOf(false), so a feature string printed from a boolean false
	 * compares equal to this key.
	 */
	public static final String WebFeatureFalse = "false";
	public static final String WebFeatureIsViewableReport = "is-viewable-report";
	public static final String WebFeatureIsConditionalFormatting = "is-conditional-formatting";
	public static final String WebFeatureCheckDesignModeFilters = "check-design-mode-filters";
	public static final String WebFeatureShowAlertsButton = "show-alerts-button";
	public static final String WebFeatureShowAlertsEditor = "show-alerts-editor";
	
	public static final String WebFeatureCheckShowReportDetails = "check-show-report-details";
	
	
	
	public static final String WebFeatureSendLinkInEmail = "send-link-in-email";
	public static final String WebFeatureSubscribeOthers = "subscribe-others";
	public static final String WebFeatureSubscribeToAlert = "subscribe-to-alert";
	
	/**
	 * The accordion keys share the "-visible-in-accordion" suffix, so an endsWith check would
	 * match both.
	 */
	public static final String WebFeatureIServerSupportsFullPlaintextExport = "iserver-supports-full-plaintext-export";
	public static final String WebFeatureObjectBrowserVisibleInAccordion = "object-browser-visible-in-accordion";
	public static final String WebFeatureRelatedReportsVisibleInAccordion = "related-reports-visible-in-accordion";
	public static final String WebFeatureAnySubscriptions = "any-subscriptions";
	public static final String WebFeatureAnyObjectSubscriptions = "any-object-subscriptions";
	public static final String WebFeatureUseImmediateDelivery = "use-immediate-delivery";
	public static final String WebFeatureUseDistributionServices = "use-distribution-services";
	/**
	 * Most notification values follow "<channel>-subscription-notification". The printing key's
	 * value begins "print-", and the history-list key's value spells out "history-list-", both
	 * worded differently from their constant names.
	 */
	public static final String WebFeatureFileSubscriptionNotification = "file-subscription-notification";
	public static final String WebFeaturePrintingSubscriptionNotification = "print-subscription-notification";
	public static final String WebFeatureHLSubscriptionNotification = "history-list-subscription-notification";
	public static final String WebFeatureCacheSubscriptionNotification = "cache-subscription-notification";
	/**
	 * Despite its cache-subscription name, the value "use-dataset-cache" does not follow the
	 * notification pattern around it.
	 */
	public static final String WebFeatureCacheSubscriptionUseDatasetCache = "use-dataset-cache";
	public static final String WebFeatureEmailSubscriptionNotification = "email-subscription-notification";
	public static final String WebFeatureMobileSubscriptionNotification = "mobile-subscription-notification";
	public static final String WebFeatureScheduledFileExportPage = "scheduled-file-export-page";
	
	public static final String WebFeatureInsertIntoPanel = "insert-into-panel";
	
	/**
	 * The basic and advanced threshold editor keys are full words. The combined key's value
	 * "use-basoradv-threshold-editor" is shorter than its name, so search for the value as
	 * written.
	 */
	public static final String WebFeatureUseBasicThresholdEditor = "use-basic-threshold-editor"; 
	public static final String WebFeatureUseAdvancedThresholdEditor = "use-advanced-threshold-editor";
	public static final String WebFeatureUseBasicOrAdvancedThresholdEditor = "use-basoradv-threshold-editor";		
	
	/**
	 * These two values use underscores, and their constant names lack the WebFeature prefix used
	 * by most members.
	 */
	public static final String WebDefineDerivedElements = "define_derived_elements";	
	public static final String WebSaveDerivedElements = "save_derived_elements";
	
	public static final String WebFeatureWebShowAdvanvedReportOptions = "web-show-advanced-report-options";
	
	/**
	 * "any-iserver-admin-from-web" is the base key with "any-" in front, so an endsWith check on
	 * the base would match both.
	 */
	public static final String WebFeatureIServerAdministrationFromWeb = "iserver-admin-from-web";
	public static final String WebFeatureAnyIServerAdministrationFromWeb = "any-iserver-admin-from-web";
	/**
	 * "create-objects-or-folder" ends in singular "folder", while the constant's name is plural.
	 * Match the value as written.
	 */
	public static final String WebFeatureCreateObjects = "create-objects";
	public static final String WebFeatureCreateObjectsOrFolders = "create-objects-or-folder";
	
	/**
	 * The report export keys end in "menu" and "tool"; the document export menu key uses "rw".
	 */
	public static final String WebFeatureShowReportExportMenu = "show-report-export-menu";
	public static final String WebFeatureShowReportExportTool = "show-report-export-tool";
	public static final String WebFeatureShowRwExportMenu = "show-rw-export-menu";
	
	/**
	 * The value for WebFeatureRWMultiLayoutInteractiveMode is
	 * "rw-multi-layout-enabled-interactive", which includes "enabled" although the name does not.
	 */
	public static final String WebFeatureRWIncrementalFetchEnabledInteractiveMode = "rw-incremental-fetch-enabled-interactive";
	public static final String WebFeatureRWMultiLayoutInteractiveMode = "rw-multi-layout-enabled-interactive";
	
	/**
	 * Each font locale value is "fontLocale" followed by the same digits as the iServer locale
	 * constant of the same language, for example "fontLocale1041" and "1041". "fontLocale" +
	 * WebFeatureIServerLocaleJapanese is a constant expression equal to this value, and the same
	 * pairing holds for the Korean and both Chinese constants.
	 */
	public static final String WebFeatureFontLocaleJapanese = "fontLocale1041";
  	public static final String WebFeatureFontLocaleKorean = "fontLocale1042";
	public static final String WebFeatureFontLocaleSimplifiedChinese = "fontLocale2052";
	public static final String WebFeatureFontLocaleTraditionalChinese = "fontLocale1028";
	
	public static final String WebFeatureGraphFormatting = "graph-formatting";
	public static final String WebFeatureHasPreviousPages = "has-previous-pages";
	public static final String WebFeatureShowDefinitionTab = "show-definition-tab";
	public static final String WebFeatureRWInteractiveViewModeFullScreen = "rw-interactive-view-mode-full-screen";
	public static final String WebFeatureRWInteractiveViewModeFullScreenReporter = "rw-interactive-view-mode-full-screen-reporter";

	public static final String WebFeatureShowFilterOnSelectionsChecks = "show-filter-on-selections-checks";

	public static final String WebFeaturePageRWInteractiveViewModeFullScreenReporter = "page-rw-interactive-view-mode-full-screen-reporter";
	public static final String WebFeatureHasNextPages = "has-next-pages";	
	public static final String WebFeatureShowReportPDFToolbarButton = "show-report-pdf-toolbar-button";
	
	public static final String WebFeatureIsNotVisibleDocumentVisualization = "is-not-visible-document-visualization";
	/**
	 * "mobile-server" and "web-server" share the "-server" suffix, and "is-portlet" is unrelated
	 * to them.
	 */
	public static final String WebFeatureIsPortlet = "is-portlet";
	public static final String WebFeatureMobileServer = "mobile-server";
	public static final String WebFeatureWebServer = "web-server";
	public static final String WebFeatureShowReportFlashExport = "show-report-flash-export";
	public static final String WebFeatureUseReportAccessRight = "use-report-access-right";

	public static final String WebFeaturePageFullScreenModeOnly = "page-full-screen-mode-only";
	
	/**
	 * The value "rw-analysis-dashboard-view-mode" omits the "and" in the constant's name, and
	 * begins with "rw-analysis-", the whole of the analysis key above it minus "-view-mode".
	 */
	public static final String WebFeatureRWAnalysisViewMode = "rw-analysis-view-mode";
	public static final String WebFeatureRWAnalysisAndDashboardViewMode = "rw-analysis-dashboard-view-mode";
	public static final String WebFeatureOptimizedReportPage = "optimized-report-page";
	public static final String WebFeatureNeedValidateRandomNum = "need-validate-random-num";
	public static final String WebFeatureIncludeSessionURL = "include-session-url";
	public static final String WebFeatureWebUseSharingEditor = "web-use-sharing-editor";

	public static final String WebFeatureRWDocViewsNotEmpty = "rw-docviews-not-empty";
	
	
	public static final String WebFeatureQuickSearchEnabled = "quick-search-enabled";
	public static final String WebFeatureReportTemplateSearch = "report-template-search";
	
	
	public static final String WebFeatureGuestModeEnabled = "guest-mode-enabled";

	public static final String WebFeatureCreateMetric = "create-metric";
	
	/**
	 * "enableQB" is camel case with no hyphen, unlike "enable-" keys elsewhere. A lower-cased
	 * lookup string will not match it.
	 */
	public static final String WebFeatureEnableQB = "enableQB";
	
	public static final String WebFeatureUseSendPreviewNow = "use-send-preview-now";
	
	/**
	 * "ask-before-save-changes" and "force-save-as" are independent keys.
	 */
	public static final String WebFeatureAskBeforeSaveChanges = "ask-before-save-changes";
	public static final String WebFeatureForceSaveAs = "force-save-as";

	/**
	 * "not-navigation-document" is a suffix of "not-page-navigation-document", so only exact
	 * equality keeps the two apart.
	 */
	public static final String WebFeatureNotPageNavigationDocument = "not-page-navigation-document";
	public static final String WebFeatureNotNavigationDocument = "not-navigation-document";

	public static final String WebFeatureOnlyLoadThemeSpecificCss = "only-load-theme-specific-css";

	public static final String WebFeatureNotFlashFullScreenMode = "not-flash-full-screen-mode";	
	
	/**
	 * The value "auto-recover-objects" is plural while the constant's name is singular.
	 */
	public static final String WebFeatureAutoRecoverObject = "auto-recover-objects";

	public static final String WebFeatureUsherAuthenticationEnabled = "usher-authentication-enabled";
	public static final String WebFeaturePingAuthenticationEnabled = "ping-authentication-enabled";
	
	/**
	 * "flashvi" is all lower case, while "warn-overwrite-flashVI" ends in upper-case "VI". A
	 * case-sensitive comparison treats those endings as different, and equalsIgnoreCase would not.
	 */
	public static final String WebFeatureFlashVI = "flashvi";
	public static final String WebFeatureRunVIFlash = "run-vi-flash";
	public static final String WebFeatureRunVIHTML = "run-vi-html";	
	public static final String WebFeatureRunVISmart = "run-vi-smart";	
	public static final String WebFeatureWarnOverwriteFlashVI = "warn-overwrite-flashVI";
	
	/**
	 * The two esri keys differ only in their last word, "on-premise" or "enabled".
	 */
	public static final String WebFeatureIsEsriOnPremise = "is-esri-on-premise";
	public static final String WebFeatureIsEsriEnabled = "is-esri-enabled";
	
	public static final String WebFeatureSingleWorkingset = "single-workingset";
	
	/**
	 * IsCloudUnified has no WebFeature prefix, unlike most constants here.
	 */
	public static final String IsCloudUnified = "is-cloud-unified";
	
	/**
	 * Set to true if user is not able to create / modify Document Dataset objects on Library, under Data section.
	 */
	public static final String WebFeatureDisableManageDocumentDataset = "web-disable-manage-document-dataset";
	
	/**
	 * Set to true if user is not able to create custom visualization using ROLAP report datasource.
	 */
	public static final String WebFeatureDisableVICreateOrEditROLAPReport = "vi-unsupport-create-edit-rolap-report";
	
	/**
	 * Set to true if user is not able to create custom visualization using dummy datasources like BITable / Excel.
	 */
	public static final String WebFeatureDisableVICreateOrEditDummyDataset = "vi-unsupport-create-edit-dummy-dataset";
	
	/**
	 * Set to true to hide descriptions of objects in the UI.
	 */
	public static final String WebFeatureHideObjectsDesc = "hide-objects-description";
	
	/**
	 * Set to true if user should not be allowed to save dataset to BITables or Parquet File from ROLAP / Intelligent Cube
	 */
	public static final String WebFeatureDisableSaveDataset = "disable-save-dataset";
	
	/**
	 * Set to true if the user should not be allowed to upload files ( Xlsx / Csv )
	 */
	public static final String WebFeatureDisableAccessDataFromFile = "disable-access-data-from-file";
	
	/**
	 * Set to true if the user should not be allowed to upload from Databases ( Oracle / MySQL etc..)
	 */
	public static final String WebFeatureDisableAccessDataFromDatabase = "disable-access-data-from-database";
	
	/**
	 * Set to true if the user should not be allowed to upload from Cloud Apps ( Salesforce / Google Analytics / Marketo )
	 */
	public static final String WebFeatureDisableAccessDataFromCloudApp  = "disable-access-data-from-cloud-app";
	
	/**
	 * Set to true if the user should not be allowed to re-execute regular report
	 */
	public static final String WebFeatureDisableReExecuteRegularReport = "disable-reexecute-regular-report";
		
	/**
	 * Set to true if the user should not be allowed to re-execute view report
	 */
	public static final String WebFeatureDisableReExecuteViewReport = "disable-reexecute-view-report";
	
	/**
	 * Set to true if the user should not be allowed to re-execute cube report
	 */
	public static final String WebFeatureDisableReExecuteCubeReport = "disable-reexecute-cube-report";
	
	/**
	 * Set to true if the user should not be allowed to create a new dashboard
	 */
	public static final String WebFeatureDisableDashboardDesign  = "disable-dashboard-design";
	
	/**
	 * The value "is-document-center-align" has an "is-" prefix and different wording from the
	 * constant's name.
	 */
	public static final String WebFeatureDocumentLayoutCenterAlign = "is-document-center-align";
	
	/**
	 * Both save-to values use singular "myreport" and "sharedreport", while the constant names are
	 * plural.
	 */
	public static final String WebFeatureSaveToMyReports = "save-to-myreport";
	public static final String WebFeatureSaveToSharedReports = "save-to-sharedreport";
	
	public static final String WebFeatureIgnoreIncrementalRendering = "ignore-incremental-rendering";
	
	public static final String WebFeatureEnableLoginEditor = "enable-login-editor";
	public static final String WebFeatureGuidAsNodeIdentifier = "guid-as-node-identifier";
	
	public static final String WebFeatureCanCertify = "can-certify";
	
	public static final String WebFeatureShowDossierLibraryLink = "show-dossier-library-link";
	
	/**
	 * The value "create-app-object" is shorter than the constant name, which spells out
	 * Application.
	 */
	public static final String WebFeatureEnableAppSchema = "enable-app-schema";
	public static final String WebFeatureUseMetricEditor = "use-metric-editor";
	public static final String WebFeatureCreateApplicationObject = "create-app-object";
	
	public static final String WebFeatureUseVLDBPropertyEditor = "use-vldb-property-editor";
	
	public static final String WebFeatureSupportCartesianJoin = "support-cartesian-join";
	
	public static final String WebFeatureShowBaseViewInLibrary = "show-base-view-in-library";
	
	public static final String WebFeatureShowReactDossierFormat = "show-react-dossier-format";
	
	/**
	 * "modify-allow-html-content" and "encode-html-content" share the "html-content" suffix. The
	 * encode key's constant name carries an IServer prefix that its value does not.
	 */
	public static final String WebFeatureModifyAllowHTMLContent = "modify-allow-html-content";
	public static final String WebFeatureIServerEncodeHTMLContent = "encode-html-content";
	public static final String WebFeatureAllowDossierTimezone = "allow-dossier-timezone";
}
