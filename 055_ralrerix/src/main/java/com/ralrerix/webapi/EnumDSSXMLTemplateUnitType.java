package com.ralrerix.webapi;

/** Determines the type of unit when using the enumUnits and getUnit methods of the ReportNode interface. */
public interface EnumDSSXMLTemplateUnitType
{
	/** Reserved. */
	public final static int DssXmlTemplateReserved = 0x0;

	/** Attribute. */
	public final static int DssXmlTemplateAttribute = 0x1;

	/** Dimension. */
	public final static int DssXmlTemplateDimension = 0x2;

	/** Metric. */
	public final static int DssXmlTemplateMetrics = 0x3;

	/** Custom group. */
	public final static int DssXmlTemplateCustomGroup = 0x4;

	/** Consolidation. */
	public final static int DssXmlTemplateConsolidation = 0x5;

	/** Prompt. */
	public final static int DssXmlTemplatePrompt = 0x6;

}
