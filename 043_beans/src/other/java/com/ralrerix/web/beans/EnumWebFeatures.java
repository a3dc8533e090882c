/*
 * Gives each web feature a String constant holding its key. The keys follow no single rule. Most
 * are lower case words joined by hyphens, but savetemplatefilter has no hyphens, and useOffice,
 * CompressXMLState and orionIServer keep camel case. Many keys also differ from their field names
 * by prefix, plural or dropped words, so a key has to be taken from this interface as written
 * rather than rebuilt from a field name. Only constants are declared, so a class can implement the
 * interface to use the names unqualified.
 */
package com.ralrerix.web.beans;

public interface EnumWebFeatures {
    public static final String WebFeatureDrillMetrics = "drill-metrics";

    /**
     * Grid, graph and combined grid-graph mode each have their own key; grid-graph-mode is a
     * separate value, not the other two joined.
     */
    public static final String WebFeatureGridMode = "grid-mode";
    public static final String WebFeatureGraphMode = "graph-mode";
    public static final String WebFeatureGridGraphMode = "grid-graph-mode";

    public static final String WebFeaturePublish = "publish";
    /**
     * These keys drop parts of the field names: WebFeatureWebModifyReportList maps to
     * modify-report-list and WebFeatureUserReportObjectsWindow to report-objects-window.
     */
    public static final String WebFeatureWebModifyReportList = "modify-report-list";
    public static final String WebFeatureUserReportObjectsWindow = "report-objects-window";

    /**
     * savetemplatefilter has no hyphens, unlike its neighbours, and WebFeatureSaveReport maps to
     * save-report-privilege, so neither key can be derived from its field name.
     */
    public static final String WebFeatureSaveTemplateFilter = "savetemplatefilter";
    public static final String WebFeatureSaveReport = "save-report-privilege";
    public static final String WebFeatureUseReportFilterEditor = "use-report-filter-editor";
    public static final String WebFeatureUsePromptEditor = "use-prompt-editor";
    public static final String WebFeatureSavePersonalPromptAnswers = "save-personal-answers";
    public static final String WebFeatureShowReportSql = "show-report-sql";

    /**
     * refresh, quicklinks-refresh and reexecute are three distinct keys. A test with endsWith on
     * refresh would also match quicklinks-refresh.
     */
    public static final String WebFeatureReprompt = "reprompt";
    public static final String WebFeatureRefresh = "refresh";

    public static final String WebFeatureQuicklinksRefresh = "quicklinks-refresh";
    public static final String WebFeatureReexecute = "reexecute";

    public static final String WebFeatureAutoPageBy = "auto-pageby";

    /**
     * Some features have both a plain key and check- or enable- keys, such as
     * enable-show-subtotals with check-show-subtotals and lock-grid-headers with
     * enable-lock-grid-headers; each one is its own key.
     */
    public static final String WebFeatureCheckMergeColHeader = "check-merge-col-header";
    public static final String WebFeatureCheckOutlineMode = "check-outline-mode";
    public static final String WebFeatureReportFixedRowHeight = "report-fixed-row-height";
    public static final String WebFeatureReportFixedColumnWidth = "report-fixed-column-width";
    public static final String WebFeatureCheckAutoFitWindow = "check-autofit-window";
    public static final String WebFeatureCheckAutoFitContent = "check-autofit-content";
    public static final String WebFeatureAddToHistoryList = "add-to-history-list";
    public static final String WebFeatureEnableShowSubtotals = "enable-show-subtotals";
    public static final String WebFeatureCheckShowSubtotals = "check-show-subtotals";
    public static final String WebFeatureHasAvailableSubtotals = "has-available-subtotals";
    public static final String WebFeatureEmbeddedTemplateNode = "embedded-template-node";
    public static final String WebFeatureLockGridHeaders = "lock-grid-headers";
    public static final String WebFeatureEnableLockGridHeaders = "enable-lock-grid-headers";
    /**
     * Row, column and combined row-column header locking have three separate keys.
     */
    public static final String WebFeatureCheckLockRowHeaders = "check-lock-row-headers";
    public static final String WebFeatureCheckLockColumnHeaders = "check-lock-column-headers";
    public static final String WebFeatureCheckShowEmptyAxis = "check-show-empty-axis";
    public static final String WebFeatureCheckEmptyAxisDisplayed = "check-empty-axis-displayed";
    public static final String WebFeatureCheckLockRowColumnHeaders = "check-lock-row-column-headers";

    /**
     * The XDA keys are lower case, and customsql is written as one word without a hyphen.
     */
    public static final String WebFeatureDocumentSubscription = "document-subscription";
    public static final String WebFeatureXDAMDXReport = "xda-mdx-report";
    public static final String WebFeatureXDACustomSQLReport = "xda-customsql-report";
    public static final String WebFeatureEnableReportUndo = "enable-report-undo";
    public static final String WebFeatureEnableReportRedo = "enable-report-redo";
    public static final String WebFeatureInsertTransformationMetrics = "insert-transformation-metrics";
    public static final String WebFeatureEnableDashboardControls = "enable-dashboard-controls";
    public static final String WebFeatureCheckMergeRowHeader = "check-merge-row-header";

    public static final String WebFeatureNumberFormatting = "number-formatting";
    public static final String WebFeatureGridGraphFormatting = "grid-graph-formatting";
    public static final String WebFeatureSimpleGraphFormatting = "simple-graph-formatting";
    public static final String WebFeatureModifyGridLevelInDocuments = "modify-grid-level-in-documents";

    /**
     * The key is documents-design-mode, plural, while the field name says Document.
     */
    public static final String WebFeatureDocumentDesignMode = "documents-design-mode";

    /**
     * Every key in this group starts with rw-, including the enable key, which is
     * rw-enable-optimized-interactive-view-mode rather than beginning with enable-.
     */
    public static final String WebFeatureRWStaticViewModeAvailable = "rw-static-view-mode-available";
    public static final String WebFeatureRWInteractiveViewModeAvailable = "rw-interactive-view-mode-available";
    public static final String WebFeatureRWEditableViewModeAvailable = "rw-editable-view-mode-available";
    public static final String WebFeatureRWFlashViewModeAvailable = "rw-flash-view-mode-available";
    public static final String WebFeatureRWOptimizedInteractiveViewMode = "rw-optimized-interactive-view-mode";
    public static final String WebFeatureEnableRWOptimizedInteractiveViewMode = "rw-enable-optimized-interactive-view-mode";

    public static final String WebFeatureManageDataSets = "manage-datasets";
    public static final String WebFeatureSetAttributeFormDisplay = "set-attributeform-display";
    /**
     * has-attributes-template leaves out the On of the field name, and the next key, useOffice, is
     * camel case, unlike the hyphenated keys around it.
     */
    public static final String WebFeatureHasAttributesOnTemplate = "has-attributes-template";
    public static final String WebFeatureUseOffice = "useOffice";

    /**
     * Both threshold keys carry the rw- prefix although their field names contain no RW.
     */
    public static final String WebFeatureDocumentHasThresholds = "rw-document-has-thresholds";

    public static final String WebFeatureCheckDocumentThresholds = "rw-check-document-thresholds";

    public static final String WebFeatureCheckGridTitlesOverlap = "check-grid-titles-overlap";
    public static final String WebFeatureActiveAutoFitWindow = "active-autofit-window";
    public static final String WebFeatureActiveAutoFitContent = "active-autofit-content";

    public static final String WebFeatureWebDefineQueryBuilderReport = "define-query-report-builder";

    public static final String WebFeatureVisualizationEnabled = "visualization-enabled";
    public static final String WebFeatureIsVisualizationMode = "is-visualization-mode";
    /**
     * is-doc-visualization-mode shortens Document to doc and drops In, so it does not follow the
     * field name.
     */
    public static final String WebFeatureIsDocumentInVisualizationMode = "is-doc-visualization-mode";
    public static final String WebFeatureShowVisualizationPulldown = "show-visualization-pulldown";
    public static final String WebFeatureVisualizationsSuported = "visualizations-supported";
    public static final String WebFeatureVisualizationsAvailableForReports = "visualizations-available-for-reports";
    public static final String WebFeatureVisualizationsAvailableForRW = "visualizations-available-for-rw";
    public static final String WebFeatureVisualizationsAvailableForRWGrids = "visualizations-available-for-rw-grids";

    /**
     * Both keys end in visualizations-available, plural, while the field names end in
     * VisualizationAvailable.
     */
    public static final String WebFeatureDocumentFlashVisualizationAvailable = "document-flash-visualizations-available";
    public static final String WebFeatureDocumentAjaxVisualizationAvailable = "document-ajax-visualizations-available";
    public static final String WebFeatureShowDocumentVisualizationsPulldown = "show-document-visualizations-pulldown";

    /**
     * CompressXMLState keeps the field's own casing rather than the hyphenated lower case form.
     */
    public static final String WebFeatureCompressXMLState = "CompressXMLState";

    public static final String WebFeatureTargetValidForSubscriptionType = "target-valid-for-subscription-type";

    public static final String WebFeatureMobileViewDocument = "mobile-view-document";
    public static final String WebFeatureUseMobile = "use-mobile";

    public static final String WebFeatureIsMultiLayoutDoc = "is-multi-layout-doc";

    public static final String WebFeatureEnableQuickSubtotal = "enable-quick-subtotal";

    public static final String WebFeatureIsViewReport = "is-view-report";
    /**
     * orionIServer is camel case, unlike the hyphenated keys around it.
     */
    public static final String WebFeatureOrionIServer = "orionIServer";
    public static final String WebFeatureIsDatamart = "is-datamart";
    public static final String WebFeatureIsCubeReport = "is-cube-report";
    public static final String WebFeatureIsNonViewableReport = "is-non-viewable-report";
    public static final String WebFeatureIsSubscribableReport = "is-subscribable-report";
    public static final String WebFeatureShowGroupByForExport = "show-groupby-for-export";
    public static final String WebFeatureWebDefineViewReport = "web-define-view-report";
    public static final String WebFeatureWebExecuteCubeReport = "web-execute-cube-report";
    public static final String WebFeatureEditReportFilter = "edit-report-filter";
    public static final String WebFeatureIsNCSCSConfigured = "is-ncs-cs-configured";
    /**
     * Export keys come in two sets: these, and a privilege set further down. Because
     * web-export-to-excel is a prefix of web-export-to-excelPlainText and of
     * web-export-to-excel-privilege, a startsWith test on it matches all three.
     */
    public static final String WebFeatureWebExportToPDF = "web-export-to-pdf";
    public static final String WebFeatureWebExportToExcel = "web-export-to-excel";
    /**
     * web-export-to-plaintext is all lower case, but its privilege key is
     * web-export-to-plainText-privilege, so the privilege key cannot be made by appending
     * -privilege to this one.
     */
    public static final String WebFeatureWebExportToPlainText = "web-export-to-plaintext";
    public static final String WebFeatureWebExportToFlash = "web-export-to-flash";
    public static final String WebFeatureWebExportToHTML = "web-export-to-html";
    public static final String WebFeatureWebExportToCSV = "web-export-to-csv";
    public static final String WebFeatureWebExportToExcelPlainText = "web-export-to-excelPlainText";
    public static final String WebFeatureWebEnablePrintSubscriptions = "web-enable-print-subscriptions";
    public static final String WebFeatureIsNotesAvailable = "web-is-notes-available";
    public static final String WebFeatureViewNotes = "web-view-notes";
    public static final String WebFeatureAddNotes = "web-add-notes";
    public static final String WebFeatureEditNotes = "web-edit-notes";
    public static final String WebFeatureUseViewFilterEditor = "use-view-filter-editor";
    public static final String WebFeatureExport = "export";
    public static final String WebFeatureCheckGridMode = "check-grid-mode";
    public static final String WebFeatureEnableDesignMode = "enable-design-mode";
    public static final String WebFeatureEnableSaveReport = "enable-save-report";
    public static final String WebFeatureEnableScheduling = "enable-scheduling";
    /**
     * Both view mode keys start with report-, which the field names do not contain.
     */
    public static final String WebFeatureIsGridViewMode = "report-is-grid-view-mode";
    public static final String WebFeatureIsGraphViewMode = "report-is-graph-view-mode";
    public static final String WebFeatureCreateHTMLContainer = "create-html-container";
    public static final String WebFeatureDrillWithinIntelligentCube = "drill-within-intelligent-cube";
    /**
     * Privilege keys append -privilege to the export key. Of the export keys above, only flash has
     * no privilege key here.
     */
    public static final String WebFeatureWebExportToExcelPrivilege = "web-export-to-excel-privilege";
    public static final String WebFeatureWebExportToPlainTextPrivilege = "web-export-to-plainText-privilege";
    public static final String WebFeatureWebExportToCSVPrivilege = "web-export-to-csv-privilege";
    public static final String WebFeatureWebExportToExcelPlainTextPrivilege = "web-export-to-excelPlainText-privilege";
    public static final String WebFeatureWebExportToPDFPrivilege = "web-export-to-pdf-privilege";
    public static final String WebFeatureWebExportToHTMLPrivilege = "web-export-to-html-privilege";

    public static final String WebFeatureWebDrillAndLink = "web-drill-and-link";
    public static final String WebFeatureWebEditDrillingAndLinks = "web-edit-drilling-and-links";
    /**
     * is-not-everyone-group writes EveryOne as everyone and Groups in the singular.
     */
    public static final String WebFeatureCreateGroups ="create-groups";
    public static final String WebFeatureIsNotEveryOneGroups =  "is-not-everyone-group";
    public static final String WebFeatureIsNotSingleRowReport =  "is-not-single-row-report";
    /**
     * The key ends in rw-layouts, plural, while the field name ends in RWLayout; it is declared
     * apart from the other visualizations-available keys.
     */
    public static final String WebFeatureVisualizationsAvailableForRWLayout = "visualizations-available-for-rw-layouts";

    /**
     * web-import-data is a prefix of web-import-database, so a startsWith test on the first also
     * matches the second.
     */
    public static final String WebFeatureWebUseCustomGroupEditor = "web-use-custom-group-editor";
    public static final String WebFeatureWebImportData = "web-import-data";
    public static final String WebFeatureWebImportDatabase = "web-import-database";
    public static final String WebFeatureUseDatabaseInstanceManager = "use-database-instance-manager";
    public static final String WebFeatureUseDatabaseLoginManager = "use-database-login-manager";
}
