/*
 * Declares int constants, implicitly public, static and final, in two sets: event IDs starting at
 * 3001, and event argument IDs that reuse the same numeric range. For example, WebEventOpenHome
 * and WebEventArgumentObjectID are both 3001, so a value has meaning only alongside the set it
 * belongs to. Being constant expressions, the values are inlined into every class that refers to
 * them, so changing one requires recompiling its users. Implementing the interface brings all of
 * them into scope unqualified.
 */
package com.ralrerix.web.app.beans;

/**
 * 
 * Event IDs and event argument IDs used by the servlet application.
 * 
 */
public interface EnumServletEvents {
    /**
     * Event IDs run upward in declaration order but not contiguously: 3006, 3007 and 3009 are
     * skipped here, and larger gaps follow later, from 3079 to 3100 and from 3140 to 3165.
     */
    int WebEventOpenHome = 3001;
    int WebEventOpenSharedReports = 3002;
    int WebEventOpenMyReports = 3003;
    int WebEventOpenPage = 3004;
    int WebEventEditReport = 3005;
    int WebEventLogout = 3008;
    int WebEventOpenDesktop = 3010;
    int WebEventOpenCreate = 3011;
    int WebEventOpenExport = 3012;
    int WebEventSaveAs = 3013;
    int WebEventPDFDisplay = 3014;
    int WebEventDeleteObject = 3015;
    int WebEventRunSearch = 3016;
    int WebEventGeneric = 3017;
    int WebEventOpenHistoryList = 3018;
    int WebEventQuickLogout = 3019;
    int WebEventGetDocumentDetails = 3020;
    int WebEventGetReportDetails = 3021;
    int WebEventOpenExportOptions = 3022;
    int WebEventOpenExportDocument = 3023;
    int WebEventDeleteHistoryList = 3024;
    int WebEventReturnTo = 3025;
    int WebEventCancel = 3026;
    int WebEventHTMLMenu = 3027;
    int WebEventOpenPrint = 3028;
    int WebEventOpenPrintOptions = 3029;
    int WebEventOpenPrintDocument = 3030;
    int WebEventOpenMySubscriptions = 3031;
    int WebEventOpenObjectSubscriptions = 3032;
    /**
     * Deprecated members still compile but make the compiler warn at each use; the number 3033
     * remains taken by this constant.
     */
    @Deprecated
    int WebEventEditSubscription = 3033;  
    @Deprecated
    int WebEventAddSubscription = 3034;
    /**
     * The NC-prefixed events (3035–3038, 3061, 3071–3079, 3107 and 3108) have values distinct from
     * the deprecated subscription events 3033 and 3034, so they are not aliases of them.
     */
    int WebEventNCEditSubscription = 3035;
    int WebEventNCAddSubscription = 3036;
    int WebEventNCSendNow = 3037;
    int WebEventNCAddresses = 3038;
    int WebEventOpenPDFOptions = 3039;
    int WebEventOpenSearch = 3040;
    int WebEventOpenPreferences = 3041;
    int WebEventCallChangePassword = 3042;
    int WebEventSelectTemplate = 3043;
    int WebEventSelectFilter = 3044;
    int WebEventOpenFAQs = 3045;
    int WebEventOpenHelp = 3046;
    int WebEventOpenHelpIndex = 3047;
    int WebEventOpenAbout = 3048;
    int WebEventOpenSecuritySetup = 3049;
    int WebEventOpenSubscriptionEngineSetup = 3050;
    int WebEventOpenDiagnostics = 3051;
    /**
     * These FromReport variants, 3052 and 3053, are distinct from the plain options events 3029
     * and 3039, so the number alone tells the two origins apart.
     */
    int WebEventOpenPrintOptionsFromReport = 3052;
    int WebEventOpenPDFOptionsFromReport = 3053;
    int WebEventProcessLogin = 3054;
    int WebEventAdminOpenHome = 3055;
    int WebEventLoadGraph = 3056;
    @Deprecated
    int WebEventOpenPDFSaveReportProperties = 3057;
    @Deprecated
    int WebEventOpenPrintSaveReportProperties = 3058;
    int WebEventOpenSummary = 3059;
    int WebEventOpenDefaultDesktop = 3060;
    int WebEventNCOpenDeleteAddress = 3061;  	
    /**
     * Fast export events 3062, 3063, 3067 and 3069 have IDs separate from the export events 3012,
     * 3023 and 3070, so each path is identified by its own number.
     */
    int WebEventFastPDFExport = 3062;
    int WebEventFastDocumentExport = 3063;
    int WebEventOpenAdminFAQs = 3064;
    int WebEventOpenAdminHelp = 3065;
    int WebEventOpenAdminHelpIndex = 3066;  
    int WebEventFastExport = 3067;
    int WebEventOpenExportOptionsFromReport = 3068;
    int WebEventReportWritingDocumentPDFFastExport = 3069;
    int WebEventReportWritingDocumentPDFExport = 3070;
    int WebEventNCFileAddresses = 3071;
    int WebEventNCPrintAddresses = 3072;
    int WebEventNCEditFileSubscription = 3073;
    int WebEventNCAddFileSubscription = 3074;
    int WebEventNCEditPrintSubscription = 3075;
    int WebEventNCAddPrintSubscription = 3076;
    int WebEventNCEditFTPSubscription = 3077;
    int WebEventNCAddFTPSubscription = 3078;
    int WebEventNCFTPAddresses = 3079;
    /**
     * Numbering resumes at 3100 after the NC block ends at 3079; 3106 and 3109 are skipped within
     * this run.
     */
    int WebEventOpenCreateDocument = 3100;
    int WebEventOpenWizard = 3101;
    int WebEventRWSaveAs = 3102;
    int WebEventRWExport = 3103;
    int WebEventEditRW = 3104;
    int WebEventGetRWDocumentDetails = 3105;
    int WebEventNCSubsConfirm = 3107;
    int WebEventNCSendNowConfirm = 3108;
    int WebEventOpenOfficeSetup = 3110;
    @Deprecated
    int WebEventExportSaveReportProperties = 3111;
    int WebEventOpenTopLevelUserGroups = 3112;
    int WebEventOpenFilterEditor = 3113; 
    int WebEventEditUser = 3114;
    int WebEventEditUserGroup = 3115; 
    int WebEventCreateUser = 3116;
    int WebEventCreateUserGroup = 3117;
    int WebEventCreatePrompt = 3118;
    int WebEventEditPrompt = 3119;
    int WebEventOpenSecurityRolesFolder = 3120;
    int WebEventEditSecurityRole = 3121;
    int WebEventCreateSecurityRole = 3122; 
    int WebEventOpenCreatePromptPage = 3123;
    int WebEventOpenHistoryPage = 3124;
    int WebEventGridDrillFromDocToReport = 3125;
    int WebEventGraphDrillFromDocToReport = 3126;
    int WebEventDrillToFixedTemplateFromDocToReport = 3127;
    int WebEventAddInboxSubscription = 3128;
    int WebEventEditInboxSubscription = 3129;
    int WebEventRWDHTMLExport = 3130;
    /**
     * 3131 is the one save-report-properties event not marked deprecated; 3057, 3058 and 3111 are.
     */
    int WebEventOpenSaveReportProperties = 3131;
    int WebEventForwardToRWExport = 3132;
    int WebEventEditMobileSubscription = 3133;
    int WebEventAddMobileSubscription = 3134;
    int WebEventExecuteRWDocumentHeavy = 3135;
    int WebEventReportFlashExport = 3136;
    int WebEventOpenImportWizard = 3137;
    int WebEventDashboardPublishWizard = 3138;
    int WebEventExecuteMojoIVE = 3139;
    int WebEventExecuteHTML5VI = 3140;
    /**
     * After 3140 the IDs jump to 3165; within 3165–3198 the values 3176, 3183 and 3189–3191 are
     * not used.
     */
    int WebEventOpenIPAMonitor = 3165;
    int WebEventOpenIPAConfiguration = 3166;
    /**
     * WebOpenPrefChangePwdPage and WebOpenAnalysis lack the Event part of the prefix but sit in
     * the same event ID run as their neighbours.
     */
    int WebOpenPrefChangePwdPage = 3167;
    int WebEventPrefDynamicAddresseList = 3168;
    int WebOpenAnalysis = 3169;
    int WebEventOpenSchedule = 3170;
    @Deprecated
    int WebEventOpenQBuilder=3171;
    int WebEventOpenImportWizardEntryPage = 3172;
    int WebEventEditPersonalViewSubscription = 3173;
    int WebEventAddPersonalViewSubscription = 3174;
    int WebEventIPadAnnotation = 3175;
    int WebEventOpenHelpSetup=3177;
    int WebEventOpenRRQuoteAcceptanceForm=3178;
    int WebEventOpenRRAccountSetting=3179;
    int WebEventOpenRRUserManagement=3180;
    int WebEventopenRRUserImport=3181;
    /**
     * Only these two optimized-VI events are deprecated; the HTML5 VI events at 3140, 3185 and
     * 3186 are not.
     */
    @Deprecated
    int WebEventOpenOptimizedVI=3182;
    @Deprecated
    int WebEventCreateOptimizedVI=3184;
    int WebEventCreateHTML5VI=3185;
    int WebEventInitializeHTML5VIFromSubscription=3186;
    int WebEventCreateBlankVI=3187;
    int WebEventPrefColorPalette=3188;
    int WebEventOpenDefaultHomePage = 3192;
    int WebEventDisplayError = 3193;
    int WebEventOpenMyPage = 3194;
    int WebEventTakeMeHome = 3195;
    int WebEventAddCacheSubscription=3196;
    int WebEventEditCacheSubscription=3197;
    /**
     * A new event ID needs a number not used by another event: as constant expressions these can
     * be switch case labels, and a switch with two equal labels does not compile.
     */
    int WebEventCloseDashboardPage=3198;
    // Event arguments.
    int WebEventArgumentObjectID = 3001;
    int WebEventArgumentTarget = 3004;
    /**
     * Report, document and RW view modes use three separate argument IDs: 3005, 3106 and 3158.
     */
    int WebEventArgumentReportViewMode = 3005;
    int WebEventArgumentPDFExportFilename = 3006;
    int WebEventArgumentObjectType = 3007;
    int WebEventArgumentFolderType = 3008;
    int WebEventArgumentSearchString = 3009;
    int WebEventArgumentMessageID = 3010;
    int WebEventArgumentReportFilterID = 3011;
    int WebEventArgumentReportTemplateID = 3012;
    int WebEventArgumentApplyChangesFirst = 3013; 
    int WebEventArgumentReportParentFolderID = 3014;
    int WebEventArgumentReportStateID = 3015;
    int WebEventArgumentAllowExecute = 3016;
    int WebEventArgumentReportDesignMode = 3017;
    int WebEventArgumentBeansState = 3018;
    int WebEventArgumentMenuID = 3019;
    int WebEventArgumentMenuOptionID = 3020;
    int WebEventArgumentServerName = 3021;
    int WebEventArgumentProjectName = 3022;
    int WebEventArgumentPortNumber = 3023;
    int WebEventArgumentCheckLogin = 3024;
    /**
     * 3025 and 3026 are skipped here, and 3027 survives only as this deprecated constant.
     */
    @Deprecated
    int WebEventArgumentExportFromOptions = 3027;
    int WebEventArgumentNotAskExportOptions = 3028;
    int WebEventArgumentTriggerID = 3029;

    @Deprecated
    int WebEventArgumentPreferenceTransform = 3030; 
    int WebEventArgumentSaveAsOrigin = 3031; 
    int WebEventArgumentAdvancedOption = 3032; 
    int WebEventArgumentPreferenceGroupSet = 3033; 
    int WebEventArgumentPreferenceGroup = 3034; 
    int WebEventArgumentScheduleEditMode = 3035; 
    /**
     * These IDs name argument slots for a user's name, session key, id, password and
     * authentication mode; each int identifies a slot only and holds none of the values.
     */
    int WebEventArgumentUserName = 3036; 
    int WebEventArgumentSubPage = 3037; 
    int WebEventArgumentSessionKey = 3038; 
    int WebEventArgumentUserId = 3039; 
    int WebEventArgumentUserPassword = 3040; 
    int WebEventArgumentAuthenticationMode = 3041; 
    int WebEventArgumentGraphShrinkWidth = 3042; 
    int WebEventArgumentGraphShrinkHeight = 3043; 
    /**
     * PDF options occupy 3044–3061, with header and footer each split into left, center and right
     * sections at 3045–3047 and 3048–3050. Further PDF options continue at 3102–3105, 3112–3114
     * and 3117.
     */
    int WebEventArgumentPDFExportSection = 3044; 
    int WebEventArgumentPDFHeaderLeftSection = 3045; 
    int WebEventArgumentPDFHeaderCenterSection = 3046; 
    int WebEventArgumentPDFHeaderRightSection = 3047; 
    int WebEventArgumentPDFFooterLeftSection = 3048; 
    int WebEventArgumentPDFFooterCenterSection = 3049; 
    int WebEventArgumentPDFFooterRightSection = 3050; 
    int WebEventArgumentPDFShrinkFontPercentage = 3051; 
    int WebEventArgumentPDFPaperOrientationOption = 3052; 
    int WebEventArgumentPDFPaperSize = 3053; 
    int WebEventArgumentPDFMarginSizeLeft = 3054; 
    int WebEventArgumentPDFMarginSizeRight = 3055; 
    int WebEventArgumentPDFMarginSizeTop = 3056; 
    int WebEventArgumentPDFMarginSizeBottom = 3057; 
    int WebEventArgumentPDFMaxHeaderSize = 3058; 
    int WebEventArgumentPDFMaxFooterSize = 3059; 
    int WebEventArgumentPDFMaxCells = 3060; 
    int WebEventArgumentPDFShowOptions = 3061; 
    int WebEventArgumentPDFScalingOption=3102;
    int WebEventArgumentPDFFitToPagesWide=3103;
    int WebEventArgumentPDFFitToPagesTall=3104;
    int WebEventArgumentPDFCoverPageFilterDetails=3105;
    /**
     * Print options occupy 3062–3097, skipping 3064 and 3079, and repeat the PDF layout of margins
     * and header and footer sections under their own IDs. The PDF and print arguments listed here
     * therefore do not share a number.
     */
    int WebEventArgumentPrintPaperOrientationOption = 3062; 
    int WebEventArgumentPrintPaperSize = 3063; 
    int WebEventArgumentPrintScalingOption = 3065; 
    int WebEventArgumentPrintShrinkFontPercentage = 3066; 
    int WebEventArgumentPrintFitRowsToPage = 3067; 
    int WebEventArgumentPrintFitColsToPage = 3068; 
    int WebEventArgumentPrintMarginSizeLeft = 3069; 
    int WebEventArgumentPrintMarginSizeRight = 3070; 
    int WebEventArgumentPrintMarginSizeTop = 3071; 
    int WebEventArgumentPrintMarginSizeBottom = 3072; 
    int WebEventArgumentPrintMaxHeaderSize = 3073; 
    int WebEventArgumentPrintMaxFooterSize = 3074; 
    int WebEventArgumentPrintMaxCellsPerBlock = 3075; 
    int WebEventArgumentPrintMaxGraphsPerBlock = 3076; 
    int WebEventArgumentPrintAdminHeaderFile = 3077; 
    int WebEventArgumentPrintAdminFooterFile = 3078; 
    int WebEventArgumentPrintDisplayPopupPrintDialog = 3080; 
    int WebEventArgumentPrintCoverPageFilterDetails = 3081; 
    int WebEventArgumentPrintOpenNewWindow = 3082; 
    int WebEventArgumentPrintGridGraphSamePage = 3083; 
    int WebEventArgumentPrintExpandPagebyFields = 3084; 
    int WebEventArgumentPrintShowOptionsOnPrint = 3085; 
    int WebEventArgumentPrintMaxRowsPerPage = 3086; 
    int WebEventArgumentPrintDefaultRowsPerPage = 3087; 
    int WebEventArgumentPrintMaxColsPerPage = 3088; 
    int WebEventArgumentPrintDefaultColsPerPage = 3089; 
    int WebEventArgumentPrintGridRowsPerPage = 3090; 
    int WebEventArgumentPrintGridColsPerPage = 3091; 
    int WebEventArgumentPrintHeaderLeftSection = 3092; 
    int WebEventArgumentPrintHeaderCenterSection = 3093; 
    int WebEventArgumentPrintHeaderRightSection = 3094; 
    int WebEventArgumentPrintFooterLeftSection = 3095; 
    int WebEventArgumentPrintFooterCenterSection = 3096; 
    int WebEventArgumentPrintFooterRightSection = 3097;
    int WebEventArgumentShow = 3098; 
    int WebEventArgumentShowDefault = 3099; 
    int WebEventArgumentShowServerProperties = 3100; 
    @Deprecated
    int WebEventArgumentFastExportLink = 3101; 
    int WebEventArgumentIsAdminHelp = 3102;
    int WebEventArgumentDocumentViewMode = 3106;
    int WebEventArgumentSubscriptionID = 3107; 
    int WebEventArgumentSubscriptionDeliveryMode = 3108; 
    int WebEventArgumentSaveAsShowContinueButton = 3109; 
    int WebEventArgumentPromptStyle = 30051; 
    /**
     * Graph width and height, 3110 and 3111, are separate arguments from the shrink width and
     * height at 3042 and 3043.
     */
    int WebEventArgumentGraphWidth = 3110; 
    int WebEventArgumentGraphHeight = 3111; 
    int WebEventArgumentPDFAdminHeaderFile = 3112; 
    int WebEventArgumentPDFAdminFooterFile = 3113; 
    int WebEventArgumentPDFOutlineModeState = 3114;
    int WebEventArgumentRWExecutionMode = 3115;
    int WebEventArgumentRWExportMode = 3116;
    int WebEventArgumentPDFExpandPageByFields = 3117;
    /**
     * Export options occupy 3118–3124 and 3129–3133, with 3125 and 3126 skipped; format names for
     * grids and graphs take separate IDs, 3119 and 3120.
     */
    int WebEventArgumentExportSection = 3118;
    int WebEventArgumentExportFormatNameGrids = 3119;
    int WebEventArgumentExportFormatNameGraphs = 3120;
    int WebEventArgumentExportTextDelimiter = 3121;
    int WebEventArgumentExportMetricValuesAsText = 3122;
    int WebEventArgumentExportHeadersAsText = 3123;
    int WebEventArgumentexportFilterDetails = 3124;
    int WebEventArgumentIgnoreGraphHeightWidth = 3127;
    int WebEventArgumentUpdateParentWindow = 3128; 
    int WebEventArgumentExportExpandPageByFields = 3129;
    int WebEventArgumentExportUseSeparateSheets = 3130; 
    int WebEventArgumentExportUseLiveChartGraphs = 3131; 
    int WebEventArgumentExportOverlapGridTitles = 3132; 
    int WebEventArgumentExportOfficeRefresh = 3133; 
    int WebEventArgumentIsNew = 3134; 
    int WebEventArgumentFolderId = 3135; 
    int WebEventArgumentCubeReportId = 3136; 
    int WebEventArgumentGraphRequestId = 3137;
    int WebEventArgumentSourceType = 3138;
    int WebEventArgumentPromptExpressionType = 3139;
    int WebEventArgumentRelativePageNumber = 3140;
    /**
     * Drill arguments 3141–3148 run consecutively, ending with the graph pixel coordinates X and Y
     * at 3147 and 3148.
     */
    int WebEventArgumentDrillPathKey = 3141;
    int WebEventArgumentDrillRetainParent = 3142;
    int WebEventArgumentDrillElementList = 3143;
    int WebEventArgumentDrillRetainThreshold = 3144;
    int WebEventArgumentDrillFilterOnPageBy = 3145;
    int WebEventArgumentDrillDisplayMode = 3146;
    int WebEventArgumentDrillGraphPixelX = 3147;
    int WebEventArgumentDrillGraphPixelY = 3148;
    int WebEventArgumentNodeKey = 3149;
    int WebEventArgumentTreeType = 3150;
    int WebEventArgumentRWPageByElements = 3151;
    int WebEventArgumentSliceId = 3152;
    int WebEventArgumentEventToForwardTo = 3153;
    int WebEventArgumentActionType = 3154;
    int WebEventArgumentSourceId = 3155;
    int WebEventArgumentSearchDomain = 3156;
    int WebEventArgumentExportDefaultRunMode = 3157;
    int WebEventArgumentRWViewMode = 3158;
    int WebEventArgumentSaveAsOriginPath = 3159;
    int WebEventArgumentIsFromPrompt = 3160;
    int WebEventArgumentShowOptionsPage = 3161;
    int WebEventArgumentClearPage = 3162;
    int WebEventArgumentRWCreationFlags = 3163;
    int WebEventArgumentRWCreationTemplateID = 3164;
    int WebEventArgumentLoginMode = 3165;
    int WebEventArgumentFacebookToken = 3166;
    int WebEventArgumentFolderName=3167;
    int WebEventArgumentIsCubeEdit = 3168; 
    int WebEventArgumentAnalysisID = 3169; 
    int WebEventArgumentIsNewAnalysis = 3170; 
    int WebEventArgumentAnalysisAddMode = 3171;
    int WebEventArgumentCubeName = 3172;
    int WebEventArgumentFromPageHistory = 3173;
    /**
     * 3174 and 3178 are skipped in this run.
     */
    int WebEventArgumentIsFFSQL = 3175; 
    int WebEventArgumentDocumentID = 3176;
    int RWebEventArgumentIMPORTAFTERSAVE = 3177;
    int WebEventArgumentQueryBuild = 3179;
    int WebEventArgumentIsCubeRepublish = 3180;
    int WebEventArgumentServerAlias = 3181;
    int WebEventArgumentConvertDashboardToDoc = 3182;
    /**
     * Like the user credential IDs at 3036–3041, this only names the argument slot that carries
     * the code.
     */
    int WebEventArgumentTwoStepVerificationCode = 3183;
    /**
     * forRemoval = true makes the compiler issue a removal warning at each use, which is stronger
     * than the plain deprecation on the other members.
     */
    @Deprecated(since = "11.3.8", forRemoval = true)
    int WebEventArgumentMessage = 3184;
    int WebEventArgumentParentFolderId = 3185;
    int WebEventArgumentErrorCode = 3186;
    
    /**
     * IsContinueForm stands apart at 3199, after a gap following 3186.
     */
    int WebEventArgumentIsContinueForm=3199;
}
