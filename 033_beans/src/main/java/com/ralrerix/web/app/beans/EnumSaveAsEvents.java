/*
 * Defines integer codes for save-as handling in two blocks, one for event identifiers and one for
 * event argument keys. Both blocks start at 26001, so the same number appears in each, and a code
 * alone does not show which block it belongs to.
 */
package com.ralrerix.web.app.beans;

/**
 * Interface fields are implicitly public, static and final, and an implementing class can use
 * these names without qualification.
 */
public interface EnumSaveAsEvents
{
    /**
     * Event codes run from 26001 to 26006 with no gaps, so the next unused event code is 26007.
     */
    static final public int WebEventSelectSaveAsObjectType  = 26001;
    static final public int WebEventSelectSaveAsSysFolder   = 26002;
	static final public int WebEventReportSaveAs            = 26003;
	static final public int WebEventSetSaveAsBeanState      = 26004;
	static final public int WebEventReportWriterSaveAs      = 26005;
    /**
     * This event is 26006, while the folder argument further down is 26015, so the event and
     * argument with matching names do not share a value.
     */
    static final public int WebEventSelectSaveAsFolder      = 26006;
    
    /**
     * Argument keys run from 26001 to 26030 with no gaps and no repeats within this block, so the
     * next free key is 26031.
     */
    static final public int WebEventArgumentSaveAsObjectType  = 26001;
    static final public int WebEventArgumentSaveAsSysFolder   = 26002;
	static final public int WebEventArgumentSaveAsReportName  = 26003;
	static final public int WebEventArgumentSaveAsReportDescription = 26004;
	static final public int WebEventArgumentSaveAsReportSaveAsFlags = 26005;
	static final public int WebEventArgumentSaveAsReportDisplayMode = 26006;
    static final public int WebEventArgumentSaveAsReportParentFolderID = 26007;
    static final public int WebEventArgumentSaveEmbedded = 26008;
    static final public int WebEventArgumentSaveAsOverwrite = 26009;
    static final public int WebEventArgumentSaveAsModify = 26010;
    static final public int WebEventArgumentOrigin = 26011;
    static final public int WebEventArgumentSaveModificationsToReportFilter = 26012;
    static final public int WebEventArgumentApplyChangesFirst = 26013;
    static final public int WebEventArgumentShowContinueButton = 26014;
    static final public int WebEventArgumentSaveAsFolder = 26015;
    static final public int WebEventArgumentSaveSimpleKeepPrompt = 26016;
    static final public int WebEventArgumentSaveSimpleKeepLinked = 26017;
    static final public int WebEventArgumentSaveAdvKeepPrompt = 26018;
    static final public int WebEventArgumentSaveAdvFltTempPromptOptions = 26019;
    static final public int WebEventArgumentSaveKeepFilterManipulations = 26020;
    static final public int WebEventArgumentSaveKeepPromptAnswers = 26021;
    static final public int WebEventArgumentSaveKeepTemplateShortcuts = 26022;
    static final public int WebEventArgumentSaveKeepFilterShortcuts =  26023;
    static final public int WebEventArgumentSaveShowOptions = 26024;
    static final public int WebEventArgumentSaveEmbedModifiedObjects = 26025;
    static final public int WebEventArgumentSaveChangeLinkedObjects = 26026;
    static final public int WebEventArgumentSaveFromDesignMode = 26027;
    static final public int WebEventArgumentOriginPath = 26028;
    static final public int WebEventArgumentIsFromPrompt = 26029;
    static final public int WebEventArgumentCopyNameTranslations = 26030;
}
