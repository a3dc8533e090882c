/*
 * Gives each application bean, and four business-object beans, the String name it is known by.
 * Every member is a compile-time String constant, so its value is copied into each class that
 * reads it, and changing a value means recompiling those classes. The whole interface is marked
 * @Deprecated. Most identifiers also appear as int codes in EnumSysBeanTypes; for example,
 * AppBeanReportFrame is 6 there. A name and a type can therefore be paired by identifier, though
 * nothing here ties them together.
 */
package com.ralrerix.web.app.beans;

/**
 * Application beans names definitions
 * 
 * 
 * Application beans names definitions
 *
 */
@Deprecated
public interface EnumSysBeanNames {

    // RalreRix business layer business objects common names
    public static final String MdBeanUserEntities =         "UserEntitiesBean";
    /**
     * These three share identifiers with the MdBean int codes 32768, 65536 and 1048576 in
     * EnumSysBeanTypes.
     */
    public static final String MdBeanUserGroup =            "UserGroupBean";
    public static final String MdBeanUser =                 "UserBean";
    public static final String MdBeanDataExplorer =         "DataExplorerBean";

    //--- Application beans names constants ---
    
    
    // Default beans
    public static final String AppBeanDefault =             "default";
    /**
     * Unlike most values in this interface, these two do not end in "Bean", so a bean name cannot
     * be assumed to carry that suffix.
     */
    public static final String AppBeanServlet =             "mstrWeb";
    public static final String AppBeanAdminServlet =		"mstrWebAdmin";
    /**
     * Deprecated in its own right as well; the int AppBeanPage, 5, in EnumSysBeanTypes carries no
     * such mark.
     */
    @Deprecated
    public static final String AppBeanPage =                "welcome";
    /**
     * Most values from here on are the identifier without its AppBean prefix, plus "Bean":
     * AppBeanReportFrame gives ReportFrameBean.
     */
    public static final String AppBeanReportFrame =         "ReportFrameBean";
    public static final String AppBeanLogin =               "LoginBean";
    public static final String AppBeanLogout =              "LogoutBean";
    public static final String AppBeanChangePassword =      "ChangePasswordBean";
    public static final String AppBeanFilterEditor =        "FilterEditorBean";
    public static final String AppBeanFormulaBar =          "FormulaBarBean";
    public static final String AppBeanGridAutoStyles =      "GridAutoStylesBean";
    public static final String AppBeanPageBy =              "PageByBean";
    public static final String AppBeanDrillEditor =         "DrillEditorBean";
    public static final String AppBeanDrillFilterEditor =   "DrillFilterEditorBean";
    public static final String AppBeanSortEditor =          "SortEditorBean";
    /**
     * Pairs by identifier with type 66, and EnumSubtotalsEditorEvents numbers its ids from 66 *
     * 1000 + 1 = 66001.
     */
    public static final String AppBeanSubtotalsEditor =     "SubtotalsEditorBean";
    public static final String AppBeanResizeEditor =        "ResizeEditorBean";
    public static final String AppBeanSubscriptionsEditor = "SubscriptionsEditorBean";
    public static final String AppBeanPreferences =         "PreferencesBean";
    public static final String AppBeanSaveAs =              "SaveAsBean";
    public static final String AppBeanObjectBrowser =       "ObjectBrowserBean";
    public static final String AppBeanTemplateFilterExec =  "TemplateFilterExecBean";
    public static final String AppBeanGridFormatEditor   =  "GridFormatEditorBean";
    public static final String AppBeanGridFormatToolbar =   "GridFormatToolbarBean";
    public static final String AppBeanGraphFormatEditor =   "GraphFormatEditorBean";
    public static final String AppBeanGraphFormatToolbar =  "GraphFormatToolbarBean";
    public static final String AppBeanExport =              "ExportBean";
    public static final String AppBeanProjects =            "ProjectsBean";
    public static final String AppBeanPrint =				"PrintBean";
    public static final String AppBeanPDF	=				"PDFBean";
    public static final String AppBeanDocumentFrame	=		"DocumentFrameBean";
    public static final String AppBeanOptions 	=  			"OptionsBean";
    public static final String AppBeanSearch 	=			"SearchBean";
    public static final String AppBeanProjectStatus 	= 		"ProjectStatusBean";
	public static final String AppBeanDirectExport = "DirectExportBean"; 

	public static final String AppBeanObjectBrowserManager = "ObjectBrowserManagerBean";
    /**
     * The value has no Bean suffix, so it cannot be derived from the identifier by the pattern
     * that gives ObjectBrowserBean just above.
     */
    public static final String AppBeanObjectBrowserTab = "ObjectBrowserTab";
    /**
     * Deprecated here, while AppBeanRWProjectBrowserTab in EnumSysBeanTypes, value 51, is not.
     */
    @Deprecated
    public static final String AppBeanRWProjectBrowserTab = "RWProjectBrowserTabBean";
    public static final String AppBeanRWWorkingSetBrowserTab = "RWWorkingSetBrowserTabBean";
    public static final String AppBeanWizard = "WizardBean";
    public static final String AppBeanWizardStep = "WizardStepBean";
    public static final String AppBeanRWFrame = "RWFrameBean";
    public static final String AppBeanTabManager = "TabManagerBean";
    public static final String AppBeanFormatTabManager = "FormatTabManagerBean";
    public static final String AppBeanFormatTab = "FormatTabBean";
    public static final String AppBeanFormatNumberTab = "FormatNumberTabBean";  
    public static final String AppBeanFormatColorLinesTab = "FormatColorLinesTabBean";  
    public static final String AppBeanTab = "TabBean";
    public static final String AppBeanGroupbyPropertiesEditor = "GroupbyPropertiesEditorBean";
    public static final String AppBeanToolbarSet = "ToolbarSetBean";
    /**
     * AppBeanToolbar pairs with type 75, the block holding the ids 75001 and 75002 of
     * EnumToolbarBeanEvents.
     */
    public static final String AppBeanToolbar = "ToolbarBean";
    public static final String AppBeanFormatToolbar = "FormatToolbarBean";
    public static final String AppBeanControlToolbar = "ControlToolbarBean";
    public static final String AppBeanFilterElement = "FilterElementBean";
    public static final String AppBeanGraphColorGradientEditor = "GraphColorGradientEditorBean";

    public static final String AppBeanGroupPath ="GroupPathBean";
    
    public static final String AppBeanUserEntitiesSelector ="UserEntitiesSelectorBean";
    
    public static final String AppBeanAdmin ="AdminBean";
    
    public static final String AppBeanAdminNarrowcast ="AdminNarrowcastBean";
    public static final String AppBeanDiagnostics = "DiagnosticsBean";
    /**
     * From here on, declaration order does not follow the int codes: these five map to 71, 73, 74,
     * 113 and 116 in EnumSysBeanTypes, so their order here says nothing about type values.
     */
    public static final String AppBeanAttributeFormsEditor = "AttributeFormsEditorBean";
    public static final String AppBeanMetricQualLevelEditor = "MetricQualLevelEditorBean";
    public static final String AppBeanColorPickerEditor = "ColorPickerEditorBean";
    public static final String AppBeanRWDColorGradientEditor = "RWDColorGradientEditorBean";
    public static final String AppBeanGridColorGradientEditor = "GridColorGradientEditorBean";

    public static final String AppBeanReportWorkingSetBrowserTab = "ReportWorkingSetBrowserTabBean";
    
    public static final String AppBeanExportOptionsEditor = "ExportOptionsEditorBean";
    
    public static final String AppBeanObjectManipulationDialog = "ObjectManipulationDialogBean";
    public static final String AppBeanOMDCreateFolder = "OMDCreateFolderBean";
    
    public static final String AppBeanProjectBrowser = "ProjectBrowserBean";
    public static final String AppBeanElementPicker = "ElementPickerBean";
    public static final String AppBeanPromptDetails = "PromptDetailsBean";
    public static final String AppBeanFilterFrame = "FilterFrameBean";
    public static final String AppBeanSaveObjectAsDialog = "SaveObjectAsDialogBean";    
    public static final String AppBeanConfirmOverwriteDialog = "ConfirmOverwriteDialogBean";    
    /**
     * This value and the one for AppBeanFilter end in "AppBean" rather than "Bean".
     */
    public static final String AppBeanPromptDefinition = "PromptDefinitionAppBean";
    public static final String AppBeanFolderFrame = "FolderFrameBean";
    public static final String AppBeanPromptObjectSelection = "PromptObjectSelectionBean";
    public static final String AppBeanPromptsContainer = "PromptsContainerBean";
    public static final String AppBeanFolderObjectExplorer = "FolderObjectExplorerBean";
    public static final String AppBeanDatasetObjectExplorer = "DatasetObjectExplorerBean";
    public static final String AppBeanXdaDataExplorer = "XDADataExplorerBean";
    /**
     * Holds the ContactsBrowserBean name; EnumSysBeanTypes has no AppBeanSubscriptionFrame, and
     * its int with the matching stem is AppBeanContactsBrowser, 100.
     */
    public static final String AppBeanSubscriptionFrame = "ContactsBrowserBean";
    public static final String AppBeanFunctionEditor = "FunctionEditorBean";
    public static final String AppBeanAttributeFormsQualification = "AttributeFormsQualificationBean";
    /**
     * This value and the next lack the Bean suffix; their ints in EnumSysBeanTypes are 102 and
     * 103.
     */
    public static final String AppBeanSecurityRoleUserEntitiesSelector = "SecurityRoleUserEntitiesSelector";
    public static final String AppBeanUserEntitiesBrowser = "UserEntitiesBrowser";  
    public static final String AppBeanFilter = "FilterAppBean"; 
    public static final String AppBeanThresholdEditor = "ThresholdEditorBean";
    public static final String AppBeanVisualizationsEditor = "VisualizationsEditorBean";
    public static final String AppBeanRWActionControlEditor = "RWActionControlEditorBean";
    /**
     * AppBeanFlashTabBean and AppBeanSecondaryDataSourcesEditor have distinct names here. In
     * EnumSysBeanTypes, however, each shares its int, 118 or 119, with another bean, so only the
     * name tells the beans in each pair apart.
     */
    public static final String AppBeanFlashTabBean = "FlashTabBean";
    public static final String AppBeanSecondaryDataSourcesEditor = "SecondaryDataSourcesEditorBean";
    /**
     * EnumSysBeanTypes defines some beans with no name here, such as RWGraphDropZones at 121 and
     * AppBeanDerivedElementsConvertDialog at 122, so a type does not always have a name constant.
     */
    public static final String AppBeanRibbon = "RibbonBean";
}
