/*
 * Defines IDs for preference-page events, numbered 25001 to 25017, and for the arguments they
 * carry, on top of everything inherited from EnumPageEvents. As in the parent interface, argument
 * IDs reuse event numbers. The first four arguments are aliases of the first four events, and the
 * rest continue upward from 25005, so an argument and an event can share a value.
 */
package com.ralrerix.web.app.beans;

public interface EnumPreferencesEvents extends EnumPageEvents
{
	/**
	 * The event list runs without gaps from 25001 to 25017.
	 */
	public static final int WebEventSelectPreferencesGroupSet = 25001;
    public static final int WebEventSelectPreferencesGroup = 25002;
    public static final int WebEventUpdatePreferences = 25003;
    public static final int WebEventShowAdvancedOptions = 25004;
    public static final int WebEventPopulatePrintHeaderFooteTextArea = 25005;
    public static final int WebEventValidatePreferences = 25006;
    public static final int WebEventShowProjectHeaderFooterEditor = 25007;
    public static final int WebEventLoadProjectDefaults = 25008;
    public static final int WebEventSwitchAdvancedSettings = 25009;
    public static final int WebEventAddCustomPromptStyle = 25010;
    public static final int WebEventRemoveCustomPromptStyle = 25011;
    public static final int WebEventShowPDFReportHeaderEditor = 25012;
    public static final int WebEventShowExportAdminHeaderFooterEditor = 25013;
    public static final int WebEventApplyHeaderFooterEditor = 25014;
    public static final int WebEventCancelHeaderFooterEditor = 25015;
    public static final int WebEventApplyExportAdminHeaderFooterEditor = 25016;
    public static final int WebEventSwitchColorThemePreview = 25017;
    
    // argument constants
    public static final int WebEventArgumentTarget = WebEventSelectPreferencesGroupSet;
    /**
     * Through these aliases, WebEventArgumentPreferencesLevel is 25002 and WebEventArgumentApply
     * is 25003, the same numbers as the select-group and update-preferences events.
     */
    public static final int WebEventArgumentPreferencesLevel = WebEventSelectPreferencesGroup;
    public static final int WebEventArgumentApply = WebEventUpdatePreferences;
    public static final int WebEventArgumentAllProjects = WebEventShowAdvancedOptions;
    /**
     * From here on, the argument IDs are literals that count up by one, from 25005 to 25041. The
     * two dynamic-div aliases are the only exception in that run.
     */
    public static final int WebEventArgumentLoadDefaults = 25005;
    public static final int WebEventArgumentShowAdvancedPrintPreferences = 25006;
    public static final int WebEventArgumentPrintAddPage = 25007;
    public static final int WebEventArgumentPrintAddNumberPages = 25008;
    public static final int WebEventArgumentPrintAddDate = 25009;
    public static final int WebEventArgumentPrintAddTime = 25010;
    public static final int WebEventArgumentPrintAddProjectName = 25011;
    public static final int WebEventArgumentPrintAddReportName = 25012;
    public static final int WebEventArgumentPrintAddTemplateName = 25013;
    public static final int WebEventArgumentPrintAddFilterName = 25014;
    public static final int WebEventArgumentPrintAddFilterDetails = 25015;
    public static final int WebEventArgumentPrintAddUserName = 25016;
    public static final int WebEventArgumentPrintSectionName = 25017;
    public static final int WebEventArgumentPrintHeaderFooterApplyButtonName = 25018;
    public static final int WebEventArgumentPrintHeaderFooterCancelButtonName = 25019;
    public static final int WebEventArgumentPrintGroupName = 25020;
    public static final int WebEventArgumentPrintAddPageBy = 25021;
    /**
     * The six font arguments, 25022 to 25027, cover add, remove, move up, move down, and the
     * available and selected lists.
     */
    public static final int WebEventArgumentAddFont = 25022;
    public static final int WebEventArgumentRemoveFont = 25023;
    public static final int WebEventArgumentMoveFontUp = 25024;
    public static final int WebEventArgumentMoveFontDown = 25025;
    public static final int WebEventArgumentAvailableFonts = 25026;
    public static final int WebEventArgumentSelectedFonts = 25027;
    public static final int WebEventArgumentKeepTempPreferences = 25028;
    public static final int WebEventArgumentPrevGroupName = 25029;
    public static final int WebEventArgumentAdvancedSettingDiv = 25030;
    public static final int WebEventArgumentAdvancedSettingVisibility = 25031;
    /**
     * These aliases give the dynamic-div arguments the same values as the advanced-setting ones,
     * 25030 and 25031. Code that compares against either name therefore treats them as one
     * argument.
     */
    public static final int WebEventArgumentDynamicDiv = WebEventArgumentAdvancedSettingDiv;
    public static final int WebEventArgumentDynamicDivVisibility = WebEventArgumentAdvancedSettingVisibility;
    /**
     * The add and delete custom-style groups each hold four arguments in the same order: name,
     * base style, prompt type and description. They occupy 25032 to 25035 and 25036 to 25039.
     */
    public static final int WebEventArgumentCustomStyleToAddName = 25032;
    public static final int WebEventArgumentCustomStyleToAddBaseStyle = 25033;
    public static final int WebEventArgumentCustomStyleToAddPromptType = 25034;
    public static final int WebEventArgumentCustomStyleToAddDescription = 25035;
    public static final int WebEventArgumentCustomStyleToDeleteName = 25036;
    public static final int WebEventArgumentCustomStyleToDeleteBaseStyle = 25037;
    public static final int WebEventArgumentCustomStyleToDeletePromptType = 25038;
    public static final int WebEventArgumentCustomStyleToDeleteDescription = 25039;
    /**
     * WebEventArgumentMacroName, at 25041, is the highest argument ID declared in this interface.
     */
    public static final int WebEventArgumentAddMacro = 25040;
    public static final int WebEventArgumentMacroName = 25041;
}
