package com.ralrerix.webapi;

/** Applies to the pResultFlags parameter of the GetExecutionResults and Execute2 methods. */
public interface EnumDSSXMLResult2Flags
{
	/** Adds width information to the column definition area of the results. */
	public final static int DssXmlResult2Widths = 0x1;

	/** Forces short names for CSS classes in different scenarios. */
	public final static int DssXmlResult2ShortCSSNames = 0x2;

	/** Adds width in pixels or characters for each column when OutputMode=DssXmlOutputModeTerminal. */
	public final static int DssXmlResult2Widths2 = 0x4;

	/** Output raw dates without any formatting. */
	public final static int DssXmlResult2RawDates = 0x8;

	/** Output all form information in text cells. */
	public final static int DssXmlResult2FormDetails = 0x10;

	/** Output elements without IDs. Can be used only with DssXmlResult2RawDates. */
	public final static int DssXmlResult2NoElementIDs = 0x20;

}
