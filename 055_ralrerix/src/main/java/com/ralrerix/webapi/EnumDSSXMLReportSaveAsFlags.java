package com.ralrerix.webapi;

/** Flags that control how a report is saved. */
public interface EnumDSSXMLReportSaveAsFlags
{
	/** Saves the report with the original report template. */
	public final static int DssXmlReportSaveAsOriginalTemplate = 0x1;

	/** Saves the report with the original report filter. */
	public final static int DssXmlReportSaveAsOriginalFilter = 0x2;

	/** Saves the report with the current cached answer. */
	public final static int DssXmlReportSaveAsWithAnswers = 0x4;

	/** Combination of DssXmlReportSaveAsOriginalFilter and DssXmlReportSaveAsWithAnswers. */
	public final static int DssXmlReportSaveAsDefault = 0x6;

	/** Purges obsolete cached answers. */
	public final static int DssXmlReportSaveAsPruneAnswers = 0x8;

	/** Prevents the user from answering prompts in the saved report. */
	public final static int DssXmlReportSaveAsDeclinePrompts = 0x10;

	/** Saves the report to an existing object. */
	public final static int DssXmlReportSaveAsOverWrite = 0x20;

	/** Creates an embedded filter with the elements answered for prompts in the filter. */
	public final static int DssXmlReportSaveAsEmbedded = 0x40;

	/** Allows saving to objects of types other than report. */
	public final static int DssXmlReportSaveAsModifyObjects = 0x80;

	/** Saves the filter as an embedded filter. */
	public final static int DssXmlReportSaveAsEmbeddedFilter = 0x100;

	/** Saves the template as an embedded template. */
	public final static int DssXmlReportSaveAsEmbeddedTemplate = 0x200;

	/** Creates just a filter object by itself. */
	public final static int DssXmlReportSaveAsJustFilter = 0x400;

	/** Creates just a template object by itself. */
	public final static int DssXmlReportSaveAsJustTemplate = 0x800;

	/** Modifies the target report to prompt for values for prompts, not just use current selections. */
	public final static int DssXmlReportSaveAsWithPrompts = 0x1000;

	/** Modifies the target report's filter to prompt for values for prompts. */
	public final static int DssXmlReportSaveAsFilterWithPrompts = 0x2000;

	/** Modifies the target report's template to prompt for values for prompts. */
	public final static int DssXmlReportSaveAsTemplateWithPrompts = 0x4000;

	/** Clears all the current element selections before saving. */
	public final static int DssXmlReportSaveAsClearCurrentElements = 0x8000;

}
