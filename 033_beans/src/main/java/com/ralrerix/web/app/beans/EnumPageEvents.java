/*
 * Declares integer IDs for page-level web events, and for the named arguments those events carry,
 * on top of the constants inherited from EnumServletEvents. Event IDs sit in the 5000s, and
 * argument IDs come from the same range. Some argument IDs are declared as aliases of an event
 * constant, so one number can name both an event and an argument.
 */
package com.ralrerix.web.app.beans;

public interface EnumPageEvents extends EnumServletEvents
{
    /**
     * Interface constants are compile-time constants and are inlined into every class that reads
     * them, so changing a value here means recompiling those classes.
     */
    public static final int WebEventChangeFolderViewMode = 5002;
    public static final int WebEventUpdatePreference = 5003;
    public static final int WebEventRefresh = 5005;
    public static final int WebEventSetPermanentBrowserSetting = 5008;
    public static final int WebEventChangeSubscriptionsViewMode = 5009;
    public static final int WebEventShowBean = 5010;
    public static final int WebEventUpdateBoneProperty = 5019;
    public static final int WebEventChangeUserManagerViewModeType = 5020;
    public static final int WebEventChangeSecurityRolesViewMode = 5021;
    public static final int WebEventSwitchScreenMode = 5026;
    public static final int WebEventSetSaveFolderID = 5027;
    public static final int WebEventSetSessionBrowserSetting = 5028;
    
    /**
     * The argument IDs start here, and this one takes the event's value, 5002, rather than a
     * number of its own.
     */
    public static final int WebEventArgumentFolderViewMode = WebEventChangeFolderViewMode;
    public static final int WebEventArgumentPrefName = WebEventUpdatePreference;
    /**
     * The preference name resolves to 5003 and the value to 5004, so the name and value arguments
     * stay one apart and distinct.
     */
    public static final int WebEventArgumentPrefValue = 5004;
    public static final int WebEventArgumentBrowserSettingName = WebEventRefresh;
    public static final int WebEventArgumentBrowserSettingValue = 5007;
    /**
     * 5008 is also WebEventSetPermanentBrowserSetting, so code holding the number 5008 can tell an
     * argument from an event only by where it reads it.
     */
    public static final int WebEventArgumentSubscriptionsViewMode = 5008;
    public static final int WebEventArgumentNCSubscriptionsViewMode = 5009;
    public static final int WebEventArgumentTextFileAnswer = 5010;
    public static final int WebEventArgumentAttributeIdFormId = 5011;
    public static final int WebEventArgumentAddUnitButton = 5012;
    /**
     * Declaration order does not follow numeric order: 5023 to 5025 appear between 5012 and 5013.
     * Check every value in the interface before picking a number for a new constant.
     */
    public static final int WebEventArgumentClearExistinAndAddUnitsButton = 5023;
    public static final int WebEventArgumentAnswerFormat = 5024;
    public static final int WebEventArgumentAnswerOptions = 5025;
    public static final int WebEventArgumentUnitsToAdd = 5013;
    public static final int WebEventArgumentLoadFile = 5014;
    public static final int WebEventArgumentLoadFileSeparator = 5022;
    public static final int WebEventArgumentExecutePromptedReport = 5015;
    public static final int WebEventArgumentPromptFunction = 5016;
    public static final int WebEventArgumentShowBean = 5017;
    public static final int WebEventArgumentBean = 5018;
    public static final int WebEventArgumentBoneName = 5019;
    public static final int WebEventArgumentBoneWidth = 5020;
    public static final int WebEventArgumentBoneHeight = 5021;
    public static final int WebEventArgumentUserManagerViewModeType = 5022;
    public static final int WebEventArgumentSecurityRolesViewMode = 5023; 
    public static final int WebEventArgumentShowBeanProperties = 5024;
    public static final int WebEventArgumentScreenMode = 5028;
    public static final int WebEventArgumentSaveFolderID = 5029;
    public static final int WebEventArgumentRefreshOrigin = 5030; 
}
