package com.ralrerix.webapi;

/**
 * This is used with those properties and methods that affect or are affected by
 * the base definition or one of the view definitions of the report. It allows
 * them to receive or return a different object of the report.
 */
public interface EnumDSSXMLReportObjects
{
	/** Affects the main definition (the one on which the other definitions are based) of the report. */
	public final static int DssXmlReportObjectMainDefinition = 1;

	/** Affects the current view definition of the report. */
	public final static int DssXmlReportObjectViewDefinition = 2;

	/** Affects the base definition on which the view definitions are based. */
	public final static int DssXmlReportObjectBaseDefinition = 3;

	/** Affects the main template (usually the same as the base template) of the report. */
	public final static int DssXmlReportObjectMainTemplate = 4;

	/** Affects the current view template of the report. */
	public final static int DssXmlReportObjectViewTemplate = 5;

	/** Affects the base template on which the view definitions are based. */
	public final static int DssXmlReportObjectBaseTemplate = 6;

	/** Affects the main filter of the report. */
	public final static int DssXmlReportObjectMainFilter = 7;

	/** Affects the current view filter of the report. */
	public final static int DssXmlReportObjectViewFilter = 8;

	/** Affects the base filter on which the view definitions are based. */
	public final static int DssXmlReportObjectBaseFilter = 9;

}
