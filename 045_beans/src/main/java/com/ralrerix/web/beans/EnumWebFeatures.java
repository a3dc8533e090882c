/*
 * Holds string keys for web feature checks as constants on an interface, so a class can name them
 * through the interface or, by implementing it, use them unqualified. Each value is a compile-time
 * constant, so Java copies it into every class that reads it, and a changed value only reaches
 * those classes once they are recompiled. Comparisons see the values, not the field names, and the
 * two do not always agree in wording, hyphenation or case.
 */
package com.ralrerix.web.beans;

// interface of constants for all features
public interface EnumWebFeatures {

  /**
   * Interface fields are implicitly public, static and final, so the modifiers here add nothing;
   * because each is a literal-initialised String constant, it can also serve as a switch case
   * label.
   */
  public final static String WebFeatureDrillMetrics = "drill-metrics";
  public final static String WebFeatureGridMode = "grid-mode";
  public final static String WebFeatureGraphMode = "graph-mode";
  /**
   * This is its own key, not built from "grid-mode" and "graph-mode", so checking those two keys
   * separately says nothing about this one.
   */
  public final static String WebFeatureGridGraphMode = "grid-graph-mode";
  public final static String WebFeaturePublish = "publish";
  public final static String WebFeatureWebModifyReportList = "modify-report-list";
  public final static String WebFeatureUserReportObjectsWindow = "report-objects-window";
  /**
   * Unlike most values here it has no hyphens, so it has to be written exactly as
   * "savetemplatefilter" wherever it is compared.
   */
  public final static String WebFeatureSaveTemplateFilter = "savetemplatefilter";
  /**
   * The value ends in "-privilege", which the field name lacks; WebFeatureEnableSaveReport further
   * down holds the separate key "enable-save-report".
   */
  public final static String WebFeatureSaveReport = "save-report-privilege";
  public final static String WebFeatureUseReportFilterEditor = "use-report-filter-editor";
  public final static String WebFeatureUsePromptEditor = "use-prompt-editor";
  public final static String WebFeatureSavePersonalPromptAnswers = "save-personal-answers";
  public final static String WebFeatureShowReportSql = "show-report-sql";
  public final static String WebFeatureReprompt = "reprompt";
  public final static String WebFeatureRefresh = "refresh";
  public final static String WebFeatureQuicklinksRefresh = "quicklinks-refresh";
  public final static String WebFeatureAutoRefresh = "auto-refresh";
  public final static String WebFeatureReexecute = "reexecute";
  public final static String WebFeatureAutoPageBy = "auto-pageby";
  public final static String WebFeatureCheckMergeColHeader = "check-merge-col-header";
  public final static String WebFeatureCheckOutlineMode = "check-outline-mode";
  public final static String WebFeatureCheckRecursiveAttribute = "check-recursive-attribute";
  public final static String WebFeatureReportFixedRowHeight = "report-fixed-row-height";
  public final static String WebFeatureReportFixedColumnWidth = "report-fixed-column-width";
  public final static String WebFeatureCheckAutoFitWindow = "check-autofit-window";
  public final static String WebFeatureCheckAutoFitContent = "check-autofit-content";
  public final static String WebFeatureAddToHistoryList = "add-to-history-list";
  /**
   * The enable, check and has-available subtotal keys are three unrelated strings, so setting one
   * of them answers nothing for the other two.
   */
  public final static String WebFeatureEnableShowSubtotals = "enable-show-subtotals";
  public final static String WebFeatureCheckShowSubtotals = "check-show-subtotals";
  public final static String WebFeatureHasAvailableSubtotals = "has-available-subtotals";
  public final static String WebFeatureEmbeddedTemplateNode =  "embedded-template-node";
  public final static String WebFeatureLockGridHeaders = "lock-grid-headers";
  public final static String WebFeatureEnableLockGridHeaders = "enable-lock-grid-headers";
  public final static String WebFeatureCheckLockRowHeaders = "check-lock-row-headers";
  public final static String WebFeatureCheckLockColumnHeaders = "check-lock-column-headers";
  public final static String WebFeatureCheckShowEmptyAxis = "check-show-empty-axis";
  public final static String WebFeatureCheckEmptyAxisDisplayed = "check-empty-axis-displayed";
  /**
   * A key of its own, not derived from the row and column keys above it, so a check on both of
   * those does not cover this one.
   */
  public final static String WebFeatureCheckLockRowColumnHeaders = "check-lock-row-column-headers";
  public final static String WebFeatureDocumentSubscription = "document-subscription";
  public final static String WebFeatureXDAMDXReport = "xda-mdx-report";
  /**
   * The interface declares no link between this key and "xda-mdx-report"; each is a separate
   * string that code must set or test on its own.
   */
  public final static String WebFeatureNotXDAMDXReport = "not-xda-mdx-report";
  public final static String WebFeatureXDACustomSQLReport = "xda-customsql-report";
  public final static String WebFeatureEnableReportUndo = "enable-report-undo";
  public final static String WebFeatureEnableReportRedo = "enable-report-redo";
  public final static String WebFeatureInsertTransformationMetrics = "insert-transformation-metrics";
  public final static String WebFeatureEnableDashboardControls = "enable-dashboard-controls";
  /**
   * Row-side counterpart of "check-merge-col-header" declared further up; the two are independent
   * keys.
   */
  public final static String WebFeatureCheckMergeRowHeader = "check-merge-row-header";
  public final static String WebFeatureNumberFormatting = "number-formatting";
  public final static String WebFeatureGridGraphFormatting = "grid-graph-formatting";
  public final static String WebFeatureSimpleGraphFormatting = "simple-graph-formatting";
  public final static String WebFeatureModifyGridLevelInDocuments = "modify-grid-level-in-documents";
  /**
   * The value says "documents", in the plural, where the field name has the singular.
   */
  public final static String WebFeatureDocumentDesignMode = "documents-design-mode";
  public final static String WebFeatureRWStaticViewModeAvailable = "rw-static-view-mode-available";
  public final static String WebFeatureRWInteractiveViewModeAvailable = "rw-interactive-view-mode-available";
  public final static String WebFeatureRWEditableViewModeAvailable = "rw-editable-view-mode-available";
  public final static String WebFeatureRWFlashViewModeAvailable = "rw-flash-view-mode-available";
  public final static String WebFeatureRWSupportFlashMode = "rw-support-flash-mode";
  public final static String WebFeatureRWIVEModeAvailable = "rw-ive-mode-available";
  public final static String WebFeatureRWOptimizedInteractiveViewMode = "rw-optimized-interactive-view-mode";
  /**
   * The value puts "rw-" before "enable", the reverse of the order in the field name, so a search
   * built from the name will not find it.
   */
  public final static String WebFeatureEnableRWOptimizedInteractiveViewMode = "rw-enable-optimized-interactive-view-mode";
  public final static String WebFeatureManageDataSets = "manage-datasets";
  public final static String WebFeatureSetAttributeFormDisplay = "set-attributeform-display";
  /**
   * The value leaves out the "on" that appears in the field name.
   */
  public final static String WebFeatureHasAttributesOnTemplate = "has-attributes-template";
  /**
   * A camel-case value with no hyphens; String.equals is case-sensitive, so "useoffice" or
   * "use-office" would not match it.
   */
  public final static String WebFeatureUseOffice = "useOffice";
  public final static String WebFeatureDocumentHasThresholds = "rw-document-has-thresholds";
  public final static String WebFeatureCheckDocumentThresholds = "rw-check-document-thresholds";
  public final static String WebFeatureCheckGridTitlesOverlap = "check-grid-titles-overlap";
  public final static String WebFeatureActiveAutoFitWindow = "active-autofit-window";
  public final static String WebFeatureActiveAutoFitContent = "active-autofit-content";
  /**
   * The value orders its words as "query-report-builder", not in the order of the field name.
   */
  public final static String WebFeatureWebDefineQueryBuilderReport="define-query-report-builder";
  public final static String WebFeatureVisualizationEnabled = "visualization-enabled";
  public final static String WebFeatureIsVisualizationMode = "is-visualization-mode";
  public final static String WebFeatureIsDocumentInVisualizationMode = "is-doc-visualization-mode";
  public final static String WebFeatureShowVisualizationPulldown = "show-visualization-pulldown";
  public final static String WebFeatureVisualizationsSuported = "visualizations-supported";
  public final static String WebFeatureVisualizationsAvailableForReports = "visualizations-available-for-reports";
  public final static String WebFeatureVisualizationsAvailableForRW = "visualizations-available-for-rw";
  public final static String WebFeatureVisualizationsAvailableForRWGrids = "visualizations-available-for-rw-grids";
  public final static String WebFeatureDocumentFlashVisualizationAvailable = "document-flash-visualizations-available";
  public final static String WebFeatureDocumentAjaxVisualizationAvailable = "document-ajax-visualizations-available";
  public final static String WebFeatureShowDocumentVisualizationsPulldown = "show-document-visualizations-pulldown";
  /**
   * Another camel-case value, starting with a capital letter; it matches only with this exact
   * case.
   */
  public final static String WebFeatureCompressXMLState = "CompressXMLState" ;
  public final static String WebFeatureTargetValidForSubscriptionType = "target-valid-for-subscription-type";
  public final static String WebFeatureMobileViewDocument = "mobile-view-document";
  public final static String WebFeatureUseMobile = "use-mobile";
  public final static String WebFeatureIsMultiLayoutDoc = "is-multi-layout-doc";
  public final static String WebFeatureEnableQuickSubtotal = "enable-quick-subtotal";
  public final static String WebFeatureIsViewReport = "is-view-report";
  /**
   * A camel-case value without hyphens; it is compared exactly as written.
   */
  public final static String WebFeatureOrionIServer = "orionIServer";
  public final static String WebFeatureIsDatamart = "is-datamart";
  public final static String WebFeatureIsCubeReport = "is-cube-report";		// could be hypercube, intelligent cube, or olap report
  public final static String WebFeatureIsNotCubeReport = "is-not-cube-report";	// report with on templates objects , ie, no data schema
  public final static String WebFeatureIsNonViewableReport = "is-non-viewable-report";
  public final static String WebFeatureIsIntelligentCube = "is-intelligent-cube";
  public final static String WebFeatureIsSubscribableReport = "is-subscribable-report";
  public final static String WebFeatureShowGroupByForExport = "show-groupby-for-export";
  public final static String WebFeatureWebDefineViewReport="web-define-view-report";
  public final static String WebFeatureWebExecuteCubeReport="web-execute-cube-report";
  public final static String WebFeatureEditReportFilter="edit-report-filter";

  public final static String WebFeatureIsNCSCSConfigured="is-ncs-cs-configured";
  public final static String WebFeatureWebExportToPDF="web-export-to-pdf";	
  /**
   * Unlike the export keys around it, this value has no "web-" prefix.
   */
  public final static String WebFeatureHtml5ExportToPDF="html5-export-to-pdf";
  public final static String WebFeatureWebExportToExcel="web-export-to-excel";
  public final static String WebFeatureWebExportToPlainText="web-export-to-plaintext";
  /**
   * No "-privilege" counterpart of this key is declared among the privilege keys below, and none
   * is declared for the html5 key either.
   */
  public final static String WebFeatureWebExportToFlash="web-export-to-flash";		
  public final static String WebFeatureWebExportToHTML="web-export-to-html";
  public final static String WebFeatureWebExportToCSV="web-export-to-csv";
  /**
   * The value mixes case inside one word ("excelPlainText"), so it matches only with that
   * capitalisation.
   */
  public final static String WebFeatureWebExportToExcelPlainText="web-export-to-excelPlainText";	
  public final static String WebFeatureWebEnablePrintSubscriptions="web-enable-print-subscriptions";
  public final static String WebFeatureWebEnableFtpSubscriptions="web-enable-ftp-subscriptions";
  
  /**
   * The notes keys all begin with "web-", though the first field name does not show that prefix.
   */
  public final static String WebFeatureIsNotesAvailable = "web-is-notes-available";
  public final static String WebFeatureViewNotes = "web-view-notes";	
  public final static String WebFeatureAddNotes = "web-add-notes";	
  public final static String WebFeatureEditNotes="web-edit-notes";
  public final static String WebFeatureUseViewFilterEditor = "use-view-filter-editor";
  public final static String WebFeatureExport="export";
  public final static String WebFeatureCheckGridMode="check-grid-mode";
  public final static String WebFeatureEnableDesignMode="enable-design-mode";
  public final static String WebFeatureEnableSaveReport="enable-save-report";
  public final static String WebFeatureEnableScheduling="enable-scheduling";
  /**
   * The grid and graph view-mode values begin with "report-is-", which the field names leave out.
   */
  public final static String WebFeatureIsGridViewMode="report-is-grid-view-mode";
  public final static String WebFeatureIsGraphViewMode="report-is-graph-view-mode";
  public final static String WebFeatureCreateHTMLContainer="create-html-container";
  public final static String WebFeatureDrillWithinIntelligentCube="drill-within-intelligent-cube";
  
  /**
   * Each key from here to WebFeatureWebExportToHTMLPrivilege has a counterpart above without
   * "-privilege"; they are separate strings, so one never answers for the other. This plain-text
   * value has a capital T, while its counterpart "web-export-to-plaintext" is all lower case.
   */
  public final static String WebFeatureWebExportToExcelPrivilege="web-export-to-excel-privilege";
  public final static String WebFeatureWebExportToPlainTextPrivilege="web-export-to-plainText-privilege";
  public final static String WebFeatureWebExportToCSVPrivilege="web-export-to-csv-privilege";
  public final static String WebFeatureWebExportToExcelPlainTextPrivilege="web-export-to-excelPlainText-privilege";
  public final static String WebFeatureWebExportToPDFPrivilege="web-export-to-pdf-privilege";
  public final static String WebFeatureWebExportToHTMLPrivilege="web-export-to-html-privilege";
  public final static String WebFeatureWebDrillAndLink="web-drill-and-link";
  public final static String WebFeatureWebEditDrillingAndLinks="web-edit-drilling-and-links";
  
  public final static String WebFeatureCreateGroups="create-groups";	// c : create gourps; buit-in group "Every One" it this value false, ie. no "create gourps " pulldown menu 
  public final static String WebFeatureIsNotEveryOneGroups="is-not-everyone-group";	// built-in group "Every One"
  
  public final static String WebFeatureIsNotSingleRowReport ="is-not-single-row-report";
  public final static String WebFeatureVisualizationsAvailableForRWLayout="visualizations-available-for-rw-layouts";
  public final static String WebFeatureWebUseCustomGroupEditor="web-use-custom-group-editor";  // can we use the advanced/custom group editor or not ?
  public final static String WebFeatureWebImportData="web-import-data";
  public final static String WebFeatureWebImportDatabase="web-import-database";
  public final static String WebFeatureAccessDataFromCloudApp="access-data-from-cloud-app";
  public final static String WebFeatureAccessDataFromFiles="access-data-from-files";
  public final static String WebFeatureUseDatabaseInstanceManager="use-database-instance-manager";
  public final static String WebFeatureUseDatabaseLoginManager="use-database-login-manager";	
  public final static String WebFeatureConfigureTransactions="configure-transactions";
  public final static String WebFeatureExecuteTransactions="execute-transactions";
  public final static String WebFeatureExecutionFullScreenMode="execution-full-screen-mode";
  
  public final static String WebFeatureSingleSourceGrid="single-source-grid";
  public final static String WebFeatureSingleSourceGridProject="single-source-grid-project";
  /**
   * The value keeps "MCE" in upper case and says "rw" rather than the name's longer wording; the
   * project-level key on the next line follows the same pattern.
   */
  public final static String WebFeatureRWLevelMCEJoinForDataCombination = "rw-MCE-join";
  public final static String WebFeatureProjectLevelMCEJoinForDataCombination="project-MCE-join";
  
  public final static String WebFeatureBrowserSupportsWebArchitect = "browser-web-architect";
  /**
   * The value ends in "-priv" and does not repeat the field name's "CanUse" wording.
   */
  public final static String WebFeatureCanUseWebArchitect = "web-architect-priv";
  
  public final static String WebFeatureDisableHTMLDocuments = "disable-html-doc";
  public final static String WebFeatureEnableOfflineUCOnCubeConfig = "enable-offline-UC-on-cube-config";
  /**
   * The import and export values shorten the field names to "web-import-mstr" and
   * "web-export-mstr".
   */
  public final static String WebFeatureImportMstrFile="web-import-mstr";
  public final static String WebFeatureExportToMstrFile="web-export-mstr";
  
  public final static String WebFeatureIsTwoStepVerificationRequired="is-two-step-verification-required";
  public final static String WebFeatureIsSchemaDefined="web-is-schema-defined";
  
  /**
   * The value drops the "Btn" at the end of the field name.
   */
  public final static String WebFeatureShowFeedbackBtn="show-feedback";
  /**
   * Camel-case value; like "useCookies" below, it matches only with this exact case.
   */
  public final static String WebFeatureShowPreviews="showPreviews";
  public final static String WebFeatureShowSampleRecents="show-sample-recents";
  public final static String WebFeatureRemoveDerivedMetricFromReport="remove-derived-metric-from-report";
  public final static String WebFeatureUseCookies="useCookies";
  
  // indicate can use natural language for lists
  public final static String WebFeatureUseNaturalLanguage="use-natural-language";
  /**
   * The value abbreviates "incremental" to "inc" and places "col" after it.
   */
  public final static String WebFeatureUseGridColIncrementalRender="use-grid-inc-col-render";
  public final static String WebFeatureUseSuperGrid="use-super-grid";
  /**
   * A separate key from "use-super-grid"; code that checks only the plain key does not see this
   * one.
   */
  public final static String WebFeatureUseSuperGridDev="use-super-grid-dev";
  public final static String WebFeatureCreateSurvey="create-survey";
  public final static String WebFeatureUseVLDBPropertyEditor="use-vldb-property-editor";
  public final static String WebFeatureSupportCartesianJoin ="support-cartesian-join" ;
  /**
   * This name and the next use the WebPreference prefix, but they are declared and typed exactly
   * like the feature keys around them.
   */
  public final static String WebPreferenceUseMicroChart="use-microchart";
  public final static String WebPreferenceSupportDossierTransactions="support-dossier-transactions"; 
  public final static String WebFeatureSupportDossierPanelStack = "support-dossier-panelstack";
  public final static String WebFeatureSupportDossierPanelStackCopyMove = "support-dossier-panelstack-copy-move";
  public final static String WebFeatureSupportInfoWindow = "support-info-window";
  public final static String WebFeatureSupportDossierMoveAcrossPanelStack = "support-dossier-move-across-panelstack";
  public final static String WebFeatureUseRichTextBox = "use-richtextbox";
  
  public final static String WebFeatureModifyAllowHTMLContent = "modify-allow-html-content";
  public final static String WebFeatureServerCanRestrictHTMLContent = "server-can-restrict-html-content";
  public final static String WebFeatureSupportAnswerPromptWithFilterPanelSelections = "support-answer-prompt-with-filter-panel-selections";
  public final static String WebFeatureAllowDossierToRSDConversion = "allow-dossier-to-rsd-conversion";
  /**
   * The value puts "enabled" at the end, while the field name has "Enable" at the front.
   */
  public final static String  WebFeatureEnableLiveConnectWithCache = "live-connect-with-cache-enabled";
  public final static String  WebFeatureAllowDossierTimezone = "allow-dossier-timezone";
  
  public final static String  WebFeatureSupportNewRWDErrorMessageStyle = "support-new-rwd-error-message-style";
  public final static String  WebFeatureUseFilterEnhancement = "use-filter-enhancement";
  /**
   * The last key declared; a new key needs a value not already used above, or two names would
   * stand for one key.
   */
  public final static String  WebFeatureAllowRemoveFromGrid = "allow-remove-from-grid";

}
