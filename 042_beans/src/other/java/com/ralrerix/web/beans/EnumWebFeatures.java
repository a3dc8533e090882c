package com.ralrerix.web.beans;

/**
 * Each constant is a feature name passed as a string to BridgeUtils.canPerformWebFeature; the
 * value, not the field name, is what gets matched, so changing a string changes which check is
 * asked for. Values must stay distinct from one another, and several mix naming styles (for
 * example "useOffice", "CompressXMLState", "showPreviews"), so copy each value exactly rather than
 * normalising its case or hyphens.
 */
public interface EnumWebFeatures
{
    /**
     * web feature is drill metrics
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureDrillMetrics = "drill-metrics";
    /**
     * web feature is grid mode
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureGridMode = "grid-mode";
    /**
     * web feature is graph mode
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureGraphMode = "graph-mode";
    /**
     * web feature is grid graph mode
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureGridGraphMode = "grid-graph-mode";
    /**
     * web feature is Publish
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeaturePublish = "publish";
    /**
     * web feature is modifying the reports which is listed in the report list
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureWebModifyReportList = "modify-report-list";
    /**
     * A check Web feature, web feature for user objects window
     * 
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureUserReportObjectsWindow = "report-objects-window";
    /**
     * web feature is save report(template/filter)
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureSaveTemplateFilter = "savetemplatefilter";
    /**
     * web feature is save privilege
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureSaveReport = "save-report-privilege";
    /**
     * web feature is use report filter editor
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureUseReportFilterEditor = "use-report-filter-editor";
    /**
     * web feature is use prompt editor
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureUsePromptEditor = "use-prompt-editor";
    /**
     * web feature is save personal prompt answers
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureSavePersonalPromptAnswers = "save-personal-answers";
    /**
     * web feature is show report sql
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureShowReportSql = "show-report-sql";
    /**
     * web feature is re-execute report is needed pop up prompt
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureReprompt = "reprompt";
    /**
     * web feature is refresh
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureRefresh = "refresh";
    /**
     * web feature is quicklinks refresh
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureQuicklinksRefresh = "quicklinks-refresh";
    /**
     * web feature is auto-refresh 
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureAutoRefresh = "auto-refresh";
    /**
     * web feature is reexecute report
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureReexecute = "reexecute";
    /**
     * web feature is auto-pageby
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureAutoPageBy = "auto-pageby";
    /**
     * web feature is check if "Merge Column Header" checked
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureCheckMergeColHeader = "check-merge-col-header";
    /**
     * web feature is is check outline mode
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureCheckOutlineMode = "check-outline-mode";
    /**
     * web feature is check if extend overrides recursive attributes checked
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureCheckRecursiveAttribute = "check-recursive-attribute";
    /**
     * web feature is check if there is report fixed row height
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureReportFixedRowHeight = "report-fixed-row-height";
    /**
     * web feature is check if there is report fixed column width
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureReportFixedColumnWidth = "report-fixed-column-width";
    /**
     * web feature is check if grid preview auto fit window checked
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureCheckAutoFitWindow = "check-autofit-window";
    /**
     * web feature is check if grid preview auto fit content checked
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureCheckAutoFitContent = "check-autofit-content";
    /**
     * web feature is add to history list
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureAddToHistoryList = "add-to-history-list";
    /**
     * web feature is enable showing subtotals
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureEnableShowSubtotals = "enable-show-subtotals";
    /**
     * web feature is check if "show subtotals" checked
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureCheckShowSubtotals = "check-show-subtotals";
    /**
     * web feature is check if there is available subtotals
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureHasAvailableSubtotals = "has-available-subtotals";
    /**
     * web feature is the embedded template ancestor node in xml
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureEmbeddedTemplateNode = "embedded-template-node";
    /**
     * web feature is to lock the grid headers
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureLockGridHeaders = "lock-grid-headers";
    /**
     * web feature is to enable lock grid headers
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureEnableLockGridHeaders = "enable-lock-grid-headers";
    /**
     * web feature is to check if lock row headers checked
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureCheckLockRowHeaders = "check-lock-row-headers";
    /**
     * web feature is to check if lock column headers checked
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureCheckLockColumnHeaders = "check-lock-column-headers";
    /**
     * Web feature to check if show empty empty axis option checked.
     * 
     *  @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureCheckShowEmptyAxis = "check-show-empty-axis";
    /**
     * Web feature to check if the empty axis elements are displayed
     * 
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureCheckEmptyAxisDisplayed = "check-empty-axis-displayed";
    /**
     * web feature is to check if both checked for lock row and column headers
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureCheckLockRowColumnHeaders = "check-lock-row-column-headers";
    /**
     * web feature is document subscription
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureDocumentSubscription = "document-subscription";
    /**
     * Check Web feature if this is a Query Builder report based on a MDX cube
     * 
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureXDAMDXReport = "xda-mdx-report";
    /**
     * Check Web feature if this is not a Query Builder report based on a MDX cube
     * 
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureNotXDAMDXReport = "not-xda-mdx-report";
    /**
     * Check Web feature if this is a Query Builder report based on a Custom SQL
     * Statement
     * 
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureXDACustomSQLReport = "xda-customsql-report";
    /**
     * check web feature for report undo 
     * 
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureEnableReportUndo = "enable-report-undo";
    /**
     * check web feature for report redo 
     * 
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureEnableReportRedo = "enable-report-redo";
    /**
     * Check Web feature for insert into transformation metrics
     */
    String WebFeatureInsertTransformationMetrics = "insert-transformation-metrics";
    /**
     * check web feature for enable document controls
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureEnableDashboardControls = "enable-dashboard-controls";
    /**
     * Web feature to check if merge row headers merged 
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureCheckMergeRowHeader= "check-merge-row-header";
    /**
     * Web feature to determine if number formatting is enabled 
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureNumberFormatting= "number-formatting";
    /**
     * Web feature for grid graph formatting
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureGridGraphFormatting= "grid-graph-formatting";
    /**
     * Web feature for simple graph formatting
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureSimpleGraphFormatting= "simple-graph-formatting";
    /**
     * Check web feature for document security filter selctor
     * Check if the report id is in the document that allows the user to modify the grid level
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureModifyGridLevelInDocuments = "modify-grid-level-in-documents";
    /**
     * Web Feaure for design mode
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureDocumentDesignMode = "documents-design-mode";
    /**
     * The four rw-...-view-mode-available names ask whether a given document view mode can be
     * offered; they sit beside WebFeatureRWSupportFlashMode, which asks a related question under a
     * separate name.
     */
    String WebFeatureRWStaticViewModeAvailable = "rw-static-view-mode-available";
    String WebFeatureRWInteractiveViewModeAvailable = "rw-interactive-view-mode-available";
    String WebFeatureRWEditableViewModeAvailable = "rw-editable-view-mode-available";
    String WebFeatureRWFlashViewModeAvailable = "rw-flash-view-mode-available";
    /**
     * check web feature whether this document supports flash view mode
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureRWSupportFlashMode = "rw-support-flash-mode";
    /**
     * Feature name for asking whether the rw IVE mode is available; the value is passed as
     * written.
     */
    String WebFeatureRWIVEModeAvailable = "rw-ive-mode-available";
    /**
     * check web feature whether optimized interactive view mode enabled.
     * @see BridgeUtils#canPerformWebFeature(String)
     */
    String WebFeatureRWOptimizedInteractiveViewMode = "rw-optimized-interactive-view-mode";
    /**
     * Distinct from WebFeatureRWOptimizedInteractiveViewMode above: that name asks whether the
     * mode is on, while this one carries an "rw-enable-" prefix, so the two must not be merged.
     */
    String WebFeatureEnableRWOptimizedInteractiveViewMode = "rw-enable-optimized-interactive-view-mode";
    /**
     * check web feature if a document contain vldb properties
     */
    String WebFeatureManageDataSets = "manage-datasets";
    /**
     * check web feature if the attribute form element is associate with a data set 
     */
    String WebFeatureSetAttributeFormDisplay = "set-attributeform-display";
    /**
     * Check to see if a report/document has attribute on the template
     */
    String WebFeatureHasAttributesOnTemplate = "has-attributes-template";
    /**
     * These three names have no doc comment; the last two both concern document thresholds but are
     * separate strings ("has" and "check"), so each is asked for on its own.
     */
    String WebFeatureUseOffice = "useOffice";
    String WebFeatureDocumentHasThresholds = "rw-document-has-thresholds";
    String WebFeatureCheckDocumentThresholds = "rw-check-document-thresholds";
    /**
     * Check web feature if grid titles overlap
     */
    String WebFeatureCheckGridTitlesOverlap= "check-grid-titles-overlap";
    /**
     * Check web feature if active auto fit window checked
     */
    String WebFeatureActiveAutoFitWindow= "active-autofit-window";
    /**
     * Check web feature if active auto fit content checked
     */
    String WebFeatureActiveAutoFitContent= "active-autofit-content";
    /**
     * Check web feature if Web is defining a new Query Builder report
     */
    String WebFeatureWebDefineQueryBuilderReport= "define-query-report-builder";
    /**
     * Check web feature if visualizations are enabled
     */
    String WebFeatureVisualizationEnabled= "visualization-enabled";
    /**
     * Check web feature if this instance is a visualization
     */
    String WebFeatureIsVisualizationMode= "is-visualization-mode";
    /**
     * Check web feature if this instance is tied to a document visualization
     */
    String WebFeatureIsDocumentInVisualizationMode= "is-doc-visualization-mode";
    /**
     * Check web feature if the visualizations drop down box should be enabled
     */
    String WebFeatureShowVisualizationPulldown= "show-visualization-pulldown";
    /**
     * Check web feature if the current browser can support visualizations
     */
    String WebFeatureVisualizationsSuported= "visualizations-supported";
    /**
     * Check web feature if there are visualizations available for this report
     */
    String WebFeatureVisualizationsAvailableForReports= "visualizations-available-for-reports";
    /**
     * Check web feature if there are visualizations available for this report through Report as a UC
     */
    String WebFeatureVisualizationsAvailableForRW= "visualizations-available-for-rw";
    /**
     * Check web feature if there are visualizations available for this report or data set through Document
     */
    String WebFeatureVisualizationsAvailableForRWGrids= "visualizations-available-for-rw-grids";
    /**
     * Check web feature if there are visualizations available for this document with layout items
     * inside containers or panel stacks
     */
    String WebFeatureDocumentFlashVisualizationAvailable= "document-flash-visualizations-available";
    /**
     * Check web feature if there are AJAX based visualizations available for this document with layout items
     * inside containers or panel stacks
     */
    String WebFeatureDocumentAjaxVisualizationAvailable= "document-ajax-visualizations-available";
    /**
     * Check web feature if there are visualizations available for this document via one of
     * the 2 checks on data formatting in EDocumentUtils-JSP
     */
    String WebFeatureShowDocumentVisualizationsPulldown= "show-document-visualizations-pulldown";
    /**
     * Constant to say we will use XML Compression
     */
    String WebFeatureCompressXMLState= "CompressXMLState";
    /**
     * Check if a target is valid for the current subscription type
     */
    String WebFeatureTargetValidForSubscriptionType= "target-valid-for-subscription-type";
    /**
     * Check web feature if this document is mobile document.
     */
    String WebFeatureMobileViewDocument= "mobile-view-document";
    /**
     * Check if the user is trying to edit a report on a device that does not support it (like INotePad)
     */
    String WebFeatureUseMobile= "use-mobile";
    /**
     * Check if the document is a Multi Layout Doc
     */
    String WebFeatureIsMultiLayoutDoc= "is-multi-layout-doc";
    /**
     * String to slect QuickSubtotals
     */
    String WebFeatureEnableQuickSubtotal= "enable-quick-subtotal";
    /**
     * String to select View Report
     */
    String WebFeatureIsViewReport= "is-view-report";
    /**
     * For View Report to determine if this is Orion
     */
    String WebFeatureOrionIServer= "orionIServer";
    /**
     * String to check if report is Datamart
     */
    String WebFeatureIsDatamart= "is-datamart";
    /**
     * String to check if report is Cube Report
     */
    String WebFeatureIsCubeReport="is-cube-report";
    /**
     * String to check if report is Not Cube Report
     */
    String WebFeatureIsNotCubeReport="is-not-cube-report";
    /**
     * String to check if report is Non Viewable Report
     */
    String WebFeatureIsNonViewableReport="is-non-viewable-report";
    /**
     * String to check if report is Intelligent Cube Report
     */
    String WebFeatureIsIntelligentCube="is-intelligent-cube";
    /**
     * String to check if report is Subscribable Report
     */
    String WebFeatureIsSubscribableReport="is-subscribable-report";
    /** 
     * Check if show sub total in the subtotal option pulldown
     */
    String WebFeatureShowGroupByForExport = "show-groupby-for-export";
	/**
	 * check if define view report is available.
	 */
	String WebFeatureWebDefineViewReport = "web-define-view-report";
	/*
	 * Check if has web feature "web execute cube report".
	 */
	String WebFeatureWebExecuteCubeReport ="web-execute-cube-report";
	/**
	 *  Check if web feature "edit report filter" is available.
	 */
	String WebFeatureEditReportFilter ="edit-report-filter"; 
	/**
	 * Check if has addtional customized value to configure NCS or CS.
	 */
	String WebFeatureIsNCSCSConfigured ="is-ncs-cs-configured";
	/**
	 * Check if export to PDF is enabled
	 */
	String WebFeatureWebExportToPDF = "web-export-to-pdf";
	
	/**
	 * Check if export to PDF is enabled in H5
	 */
	String WebFeatureHtml5ExportToPDF = "html5-export-to-pdf";
	/**
	 * Check if export to Excel is enabled
	 */
	String WebFeatureWebExportToExcel = "web-export-to-excel";
	/**
	 * Check if export to Plain Text is enabled
	 */
	String WebFeatureWebExportToPlainText = "web-export-to-plaintext";
	
	/**
	 * Check if export to Flash is enabled
	 */
    String WebFeatureWebExportToFlash = "web-export-to-flash";
    
    /**
     * Check if export to HTML is enable
     */
    String WebFeatureWebExportToHTML = "web-export-to-html";
    /**
     * Check if export to CSV is enable
     */
    String WebFeatureWebExportToCSV = "web-export-to-csv";
    /**
     * Check if export to Excel Plain Text is enabled
     */
    String WebFeatureWebExportToExcelPlainText = "web-export-to-excelPlainText";
    
    /**
     * Check whether the user enable print subscriptions.
     */
    String WebFeatureWebEnablePrintSubscriptions = "web-enable-print-subscriptions";
    
    /**
     * Check whether FTP subscriptions is available.
     */
    String WebFeatureWebEnableFtpSubscriptions = "web-enable-ftp-subscriptions";
    
    /**
     * Check whether notes for OBI is enabled.
     */
    String WebFeatureIsNotesAvailable = "web-is-notes-available";
    
    /**
     * Check whether view notes is enabled.
     */
    String WebFeatureViewNotes = "web-view-notes";
    
    /**
     * Check whether add notes is enabled.
     */
    String WebFeatureAddNotes = "web-add-notes";
    
    /**
     * Check whether edit notes is enabled.
     */
    String WebFeatureEditNotes = "web-edit-notes";
    
    /**
     * Check whether edit view filter is enabled.
     */
    String WebFeatureUseViewFilterEditor = "use-view-filter-editor";
    /**
     * Check whether export is enabled.
     */
    String WebFeatureExport= "export";
    /**
     * Check whether report is in grid mode.
     */
    String WebFeatureCheckGridMode= "check-grid-mode";
    /**
     * Check whether design mode is enabled.
     */
    String WebFeatureEnableDesignMode= "enable-design-mode";
    /**
     * Check whether Save report is enabled.
     */
    String WebFeatureEnableSaveReport= "enable-save-report";
    /**
     * check whether scheduling is enabled.
     */
    String WebFeatureEnableScheduling= "enable-scheduling";
    /**
     * check whether report is in grid view mode.
     */
    String WebFeatureIsGridViewMode= "report-is-grid-view-mode";
    /**
     * check whether report is in graph view mode.
     */
    String WebFeatureIsGraphViewMode= "report-is-graph-view-mode";
    /**
     * check whether report allows HTML container generation.
     */
    String WebFeatureCreateHTMLContainer= "create-html-container";
    /**
     * check whether drill within intelligent cube is enabled.
     */
    String WebFeatureDrillWithinIntelligentCube= "drill-within-intelligent-cube";
    /**
     * check whether export to excel is enabled.
     */
    String WebFeatureWebExportToExcelPrivilege = "web-export-to-excel-privilege";
    /**
     * Check whether export to PlainText is enabled.
     */
    String WebFeatureWebExportToPlainTextPrivilege = "web-export-to-plainText-privilege";
    /**
     * Check whether export to CSV is enabled.
     */
    String WebFeatureWebExportToCSVPrivilege = "web-export-to-csv-privilege";
    /**
     * Check whether export to Excel Plain Text is enabled.
     */
    String WebFeatureWebExportToExcelPlainTextPrivilege = "web-export-to-excelPlainText-privilege";
    /**
     * Check whether export to PDF is enabled.
     */
    String WebFeatureWebExportToPDFPrivilege = "web-export-to-pdf-privilege";
    /**
     * Check whether export to HTML is enabled.
     */
    String WebFeatureWebExportToHTMLPrivilege = "web-export-to-html-privilege";
    /**
     * Check whether drill and link is enabled.
     */
    String WebFeatureWebDrillAndLink = "web-drill-and-link";
    /**
     * Check whether edit drilling and links is enabled.
     */    
    String WebFeatureWebEditDrillingAndLinks = "web-edit-drilling-and-links";
    /**
     * Check whether create groups is enabled.
     */
    String WebFeatureCreateGroups = "create-groups";
    /**
     * Check whether is not everyone group.
     */
    String WebFeatureIsNotEveryOneGroups = "is-not-everyone-group";
    /**
     * Check whether is not single row report.
     */
    String WebFeatureIsNotSingleRowReport = "is-not-single-row-report";
    /**
     * Check whether visualization is available for RW layouts.
     */
    String WebFeatureVisualizationsAvailableForRWLayout = "visualizations-available-for-rw-layouts";
    /**
     * Feature name for the custom group editor check; it sits next to WebFeatureCreateGroups but
     * is a separate string.
     */
    String WebFeatureWebUseCustomGroupEditor = "web-use-custom-group-editor";
    /**
     * Check whether the environment can import data from an Excel file.
     */
    String WebFeatureWebImportData= "web-import-data";
    /**
     * Check whether the environment can access to databases.
     */
    String WebFeatureWebImportDatabase= "web-import-database";
    /**
     * Check whether Import data from cloud tool is enabled in user preference panel.
     */
    String WebFeatureAccessDataFromCloudApp = "access-data-from-cloud-app";
    /**
     * Check whether Import data from a file is enabled in user preference panel.
     */
    String WebFeatureAccessDataFromFiles = "access-data-from-files";
    /**
     * Check whether can show the database instance selection.
     */
    String WebFeatureUseDatabaseInstanceManager = "use-database-instance-manager";
    /**
     * Check whether can show the database login selection.
     */
    String WebFeatureUseDatabaseLoginManager  = "use-database-login-manager";
    /**
     * Check whether transaction services is available.
     */
    String WebFeatureConfigureTransactions = "configure-transactions";
    /**
     * Check whether a transaction can be executed.
     */
    String WebFeatureExecuteTransactions = "execute-transactions";
    /**
     * Check if Full Screen Mode is enabled in Transaction or Report Execution
     */
    String WebFeatureExecutionFullScreenMode = "execution-full-screen-mode";
    /**
     * Single Source Grid defined
     */
    String WebFeatureSingleSourceGrid = "single-source-grid";
    /**
     * Project level Single Source Grid defined
     * 
     * also needs WebFeatureSingleSourceGrid, which checks rw Single Source Grid
     */
    String WebFeatureSingleSourceGridProject = "single-source-grid-project";
    /**
     * Report level MCE-SSJ  defined
     */
    String WebFeatureRWLevelMCEJoinForDataCombination = "rw-MCE-join";
    /**
     * Project level MCE-SSJ defined
     */
    String WebFeatureProjectLevelMCEJoinForDataCombination = "project-MCE-join";
    /**
     * Browser supports Web Architect
     */
    String WebFeatureBrowserSupportsWebArchitect = "browser-web-architect";
    /**
     * User can use Web Architect
     */
    String WebFeatureCanUseWebArchitect = "web-architect-priv";
    /**
     * this toggle can let user disable HTML documents.
     */
    String WebFeatureDisableHTMLDocuments = "disable-html-doc";
    /**
     * Enable offline usercube.
     */
    String WebFeatureEnableOfflineUCOnCubeConfig = "enable-offline-UC-on-cube-config";
    /**
     * check whether import Mstfile is enabled.
     */
    String WebFeatureImportMstrFile = "web-import-mstr";
    /**
     * check whether export to Mstfile is enabled.
     */
    String WebFeatureExportToMstrFile = "web-export-mstr";
    /**
     * check whether 2-step verification is required or not.
     */
    String WebFeatureIsTwoStepVerificationRequired = "is-two-step-verification-required";
    /**
     * Check whether the schema is defined. 
     */
    String WebFeatureIsSchemaDefined = "web-is-schema-defined";
    /**
     * Check whether show the feedback button.
     */
    String WebFeatureShowFeedbackBtn = "show-feedback";
    /**
     * Check whether Library shows the previews of reports/docs
     */
    String WebFeatureShowPreviews = "showPreviews";
    
    /**
     * Check if the Library should show the samples option on the  recents  
     * 
     */
    String WebFeatureShowSampleRecents = "show-sample-recents";
    /**
     * check whether allow user to remove derived metrics.
     */
    String WebFeatureRemoveDerivedMetricFromReport = "remove-derived-metric-from-report";
    /**
     * check whether use cookies storing tokens for login
     */
    String WebFeatureUseCookies = "useCookies";
    /**
     * check whether use natural language.
     */
    String WebFeatureUseNaturalLanguage = "use-natural-language";
}
