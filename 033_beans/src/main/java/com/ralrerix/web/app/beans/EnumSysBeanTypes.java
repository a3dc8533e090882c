/*
 * Assigns an int code to each business-object bean (the MdBean group) and each application bean
 * (the AppBean group). The MdBean codes are distinct powers of two from 1 to 2097152, so several
 * can be OR-ed into one int and tested with a bitwise AND. The AppBean codes are small integers
 * from 0 to 122, and none of them equals an MdBean code. Two AppBean codes, 118 and 119, are each
 * given to two constants, and declaration order is not numeric order.
 */
package com.ralrerix.web.app.beans;

/**
 * Application beans types definitions
 * 
 * Application beans types definitions
 * 
 */

public interface EnumSysBeanTypes {

//--- RalreRix business layer business objects constants  ---

    public static final int MdBeanFolder =                  1;
    /**
     * Each code is 2 to a power: Folder 2^0, Report 2^1, Document 2^3, Graph 2^13. For example,
     * MdBeanReport | MdBeanDocument = 2 | 8 = 10; then 10 & MdBeanDocument is 8, while 10 &
     * MdBeanFolder is 0. The bits 4, 2048 and 4096 are not assigned.
     */
    public static final int MdBeanGraph =                   8192;
    public static final int MdBeanReport =                  2;
    public static final int MdBeanPrompt =                  512;
    public static final int MdBeanDocument =                8;
    public static final int MdBeanInbox =                   16;
    public static final int MdBeanAddressList =             32;
    public static final int MdBeanSubscriptionFolder =      64;
    public static final int MdBeanSubscription =            128;
    public static final int MdBeanSchedule =                256;
    public static final int MdBeanReportWriting = 			1024;
    public static final int MdBeanUserEntities =            16384;
    public static final int MdBeanUserGroup =               32768;
    public static final int MdBeanUser =                    65536;
    /**
     * DataExplorer is 2^20 and SecurityRole is 2^21; 2^17 to 2^19 are left unassigned.
     */
    public static final int MdBeanDataExplorer =            1048576;    
    public static final int MdBeanSecurityRole =               2097152;

    //--- Application beans types constants ---
    
    
    // Default beans
    public static final int AppBeanDefault =                0;
    /**
     * Codes 1, 2, 4, 8, 14 to 19, 21, 22, 31, 32, 46, 48, 63, 64, 67 and 69 are not given to any
     * constant in this group, while every code from 70 to 122 is.
     */
    public static final int AppBeanServlet =                3;
    public static final int AppBeanPage =                   5;
    public static final int AppBeanReportFrame =            6;
    public static final int AppBeanLogin =                  7;
    public static final int AppBeanLogout =                 9;
    public static final int AppBeanChangePassword =         10;
    public static final int AppBeanFilterEditor =           11;
    public static final int AppBeanFormulaBar =             12;
    public static final int AppBeanGridAutoStyles =         13;
    public static final int AppBeanPageBy =                 20;
    public static final int AppBeanDrillEditor =            23;
    public static final int AppBeanSortEditor =             24;
    public static final int AppBeanPreferences =            25;
    public static final int AppBeanSaveAs =                 26;
    public static final int AppBeanObjectBrowser =          27;
    public static final int AppBeanTemplateFilterExec =     28;
    public static final int AppBeanGridFormatEditor =       29;
    public static final int AppBeanDrillFilterEditor =      30;
    public static final int AppBeanGridFormatToolbar =      33;
    public static final int AppBeanGraphFormatEditor =      34;
    public static final int AppBeanGraphFormatToolbar =     35;
    public static final int AppBeanExport =                 36;
    public static final int AppBeanProjects =               37;
    public static final int AppBeanPrint =					38;
    /**
     * Type 39 lines up with EnumSubscriptionEditorEvents, whose ids start at 39 * 1000 + 1 =
     * 39001; 28 does the same with EnumTemplateFilterExecEvents at 28001.
     */
    public static final int AppBeanSubscriptionsEditor =    39;
    public static final int AppBeanPDF =					40;
    public static final int AppBeanDocumentFrame =			41;
    public static final int AppBeanOptions =				42;
    public static final int AppBeanSearch =					43;
    public static final int AppBeanProjectStatus =			44;
    public static final int AppBeanResizeEditor =        	45;
	public static final int AppBeanDirectExport =           47;

    public static final int AppBeanObjectBrowserManager =   49; 
    public static final int AppBeanObjectBrowserTab =       50;
    public static final int AppBeanRWProjectBrowserTab =    51;
    public static final int AppBeanRWWorkingSetBrowserTab = 52;
    public static final int AppBeanWizard =                 53;
    public static final int AppBeanWizardStep =             54;
    public static final int AppBeanRWFrame =                55;
    public static final int AppBeanToolbarSet =             56;
    /**
     * TabManager is 57, yet EnumTabManagerBeanEvents numbers its ids from 49001, the block
     * matching ObjectBrowserManager's 49. A bean's event ids therefore cannot be found by
     * multiplying its code by 1000.
     */
    public static final int AppBeanTabManager =             57;
    public static final int AppBeanFormatTab =              58;
    public static final int AppBeanFormatNumberTab =        59;
    public static final int AppBeanAdmin =                  60;
    public static final int AppBeanAdminNarrowcast =        61;
    public static final int AppBeanDiagnostics =              62;
    
    public static final int AppBeanFormatColorLinesTab =	65;
    public static final int AppBeanSubtotalsEditor =		66;
    
    public static final int AppBeanTab =					68;

    public static final int AppBeanGroupbyPropertiesEditor = 70;
    public static final int AppBeanAttributeFormsEditor =   71;
    public static final int AppBeanFormatTabManager =       72;
    public static final int AppBeanMetricQualLevelEditor =  73;
    public static final int AppBeanColorPickerEditor =      74;
    public static final int AppBeanToolbar =                75;
    public static final int AppBeanReportWorkingSetBrowserTab = 76;
    public static final int AppBeanExportOptionsEditor =    77;
    public static final int AppBeanFormatToolbar =          78;
    public static final int AppBeanControlToolbar =         79;
    public static final int AppBeanObjectManipulationDialog = 80;
    public static final int AppBeanFilterElement =          81;
    public static final int AppBeanOMDCreateFolder =        82;
    public static final int AppBeanProjectBrowser =         83;
    public static final int AppBeanElementPicker =          84;    
    public static final int AppBeanPromptDetails =          85;
    public static final int AppBeanGroupPath =			    86;
    public static final int AppBeanFilterFrame =            87;
    public static final int AppBeanSaveObjectAsDialog =     88;
    /**
     * This constant and AppBeanSecurityFilterFrameBean, 97, have no String counterpart in
     * EnumSysBeanNames.
     */
    public static final int AppBeanEditableObjectFrame =    89;
    public static final int AppBeanConfirmOverwriteDialog = 90;    
    /**
     * 91 lines up with the 91001-based ids shared by EnumUserEntitiesBrowserEvents and
     * EnumUserEntitiesSelectorEvents.
     */
    public static final int AppBeanUserEntitiesSelector =   91;    
    public static final int AppBeanPromptDefinition =       92;
    public static final int AppBeanFolderFrame =            93;
    public static final int AppBeanPromptObjectSelection =  94;
    public static final int AppBeanPromptsContainer =       95;
    public static final int AppBeanFunctionEditor =         96;
    public static final int AppBeanSecurityFilterFrameBean = 97;
    public static final int AppBeanFolderObjectExplorer =   98;
    public static final int AppBeanXdaDataExplorer =        99;
    public static final int AppBeanContactsBrowser =        100;
    /**
     * 112 sits out of sequence here, as does 101 for AppBeanVisualizationsEditor below; together
     * they leave every code from 100 to 117 used exactly once.
     */
    public static final int AppBeanAttributeFormsQualification = 112;
    public static final int AppBeanSecurityRoleUserEntitiesSelector = 102;
    public static final int AppBeanUserEntitiesBrowser      = 103;
    /**
     * 104 lines up with EnumSubsetUnitLimitElementEvents, whose ids run from 104001 to 104004.
     */
    public static final int AppBeanSubsetUnitLimitElement   = 104;
    public static final int AppBeanPageSetupHTMLEditor      = 105;  // HTML version of Page Setup dialog
    public static final int AppBeanSubscriptionContactsBrowserBean = 106;
    /**
     * 107 lines up with the ids 107001 and 107002 in EnumUserContactBrowserBeanEvents.
     */
    public static final int AppBeanUserContactsBrowserBean = 107;
    public static final int AppBeanFilter = 108;
    public static final int AppBeanDerivedElementsEditor = 109;
    public static final int AppBeanDerivedElementsBrowser = 110;
    /**
     * 111 lines up with EnumThresholdEditorEvents, whose ids start at 111001.
     */
    public static final int AppBeanThresholdEditor = 111;
    public static final int AppBeanVisualizationsEditor = 101;
    public static final int AppBeanRWDColorGradientEditor = 113;
    public static final int AppBeanRWActionControlEditor = 114;
    public static final int AppBeanGraphColorGradientEditor = 115;
    public static final int AppBeanGridColorGradientEditor = 116;
    public static final int AppBeanDatasetObjectExplorer = 117;
    // The following bean types share their values pairwise
    public static final int AppBeanFlashTabBean = 118;
    public static final int AppBeanViewFilterElement = 118;
    public static final int AppBeanSecondaryDataSourcesEditor = 119;
    public static final int AppBeanWebHyperLinkEditor = 119;
    public static final int AppBeanRibbon = 120;
    
	/**
	 * RWGraphDropZones has no AppBean prefix yet continues the same sequence at 121; 122 is the
	 * highest code in the group.
	 */
	public static final int RWGraphDropZones = 121;
	public static final int AppBeanDerivedElementsConvertDialog = 122;
}
