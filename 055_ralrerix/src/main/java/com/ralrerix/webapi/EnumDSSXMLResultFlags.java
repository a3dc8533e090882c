package com.ralrerix.webapi;

/** Applies to the pResultFlags parameter of the Execute and Submit methods. */
public interface EnumDSSXMLResultFlags
{
	/** Returns no expression details. */
	public final static int DssXmlResultDtlsExprNothing = 0x1;

	/** Returns embedded expression details only. */
	public final static int DssXmlResultDtlsExprEmbedded = 0x2;

	/** Returns all expression details. */
	public final static int DssXmlResultDtlsExprAll = 0x3;

	/** Returns the SQL string used to produce the report results. This is the source code for the generated SQL. */
	public final static int DssXmlResultXmlSQL = 0x4;

	/** Returns template limits utilized in the report. This is forward information to save and apply on multiple reports. */
	public final static int DssXmlResultDtlsTemplateLimit = 0x8;

	/** Returns the list of units utilized in the report. Includes the structure of cube or subset report. */
	public final static int DssXmlResultDtlsTemplateUnits = 0x10;

	/** Returns a filter with no inbound references. */
	public final static int DssXmlResultDtlsFilterExpr = 0x40;

	/** Returns the total count of the dataset. For a dataset subview, returning the total count in the full dataset - not in the subview. */
	public final static int DssXmlResultWorkingSet = 0x80;

	/** Do not avoid returning derived prompt XML, ie we want to get derived prompt XML. */
	public final static int DssXmlResultNoDerivedPromptXML = 0x20;

	/** Returns all the data-ready properties as XML rather than some subset. */
	public final static int DssXmlResultXmlDisplayProperties = 0x100;

	/** Skip re-resolution even if the cached report instance appears out of date. */
	public final static int DssXmlResultNoResolution = 0x200;

	/** Return a graph defined purely to allow later client manipulation. */
	public final static int DssXmlResultGraph = 0x400;

	/** Ignore filter changes. When there are changes that would modify the report filter, skip applying these changes and return the current report status. */
	public final static int DssXmlResultFilter = 0x800;

	/** Apply banding automatically. */
	public final static int DssXmlResultBandingAutoApply = 0x1000;

	/** Extract HTML drill map information. */
	public final static int DssXmlResultDrillHigh = 0x4000;

	/** Extract DA JavaScript drill map information. */
	public final static int DssXmlResultDrillMedium = 0x8000;

	/** Extract XDrlls. */
	public final static int DssXmlResultDrillLow = 0x10000;

	/** Extract grid information from XML parsing. */
	public final static int DssXmlResultGrid = 0x20000;

	/** Extract the style for banding when banding is applied. */
	public final static int DssXmlResultBandingStyle = 0x40000;

	/**
	 * From here on each flag is a single bit, doubling up to 0x80000000. That top bit does not fit
	 * a positive int: as a Java int it is Integer.MIN_VALUE. Test a flag with (flags & X) != 0,
	 * never by comparing the whole value with zero.
	 */
	public final static int DssXmlResultFolderPath = 0x80000;
	/**
	 * Like 0x80000 above, this bit is not part of DssXmlResultPositiveFlags.
	 */
	public final static int DssXmlResultRelatedReports = 0x100000;
	/**
	 * DssXmlResultPositiveFlags, 815402460 or 0x309A0DDC, does include this bit: 0x309A0DDC &
	 * 0x200000 is 0x200000, while the same mask gives 0 for 0x80000 and 0x100000. Adding a flag to
	 * that set or taking one out means recomputing the decimal constant as the OR of its members.
	 */
	public final static int DssXmlResultNoPageHeader = 0x200000;

	/**
	 * Indicates that the client doesn't care about any of the rendering
	 * content. Just execution status.
	 */
	public final static int DssXmlResultMinimal = 0x400000;

	/**
	 * Indicates that if the job can be executed on the web it should be done
	 * and the status should be returned. If it cannot be executed a prompt
	 * status will be returned.
	 */
	public final static int DssXmlResultViewReport = 0x800000;

	/**
	 * Indicates that the message is being read. A message by default is kept
	 * unread if it does not need additional user input. This has no effect if
	 * the message is new or needs additional user input.
	 */
	public final static int DssXmlResultPutToInboxRead = 0x1000000;
	/**
	 * Get minimal information to decide the execution status of the job; the
	 * rendering of the document content will be deferred.
	 */
	public final static int DssXmlResultStatusOnly = 0x2000000;
	/**
	 * Get just the status when the document is not ready to render.
	 */
	public final static int DssXmlResultStatusOnlyIfNotReady = 0x2000000;

	/**
	 * Do not apply localization, decimal separater, thousand separater specific
	 * in number format.
	 */
	public final static int DssXmlResultNoNumberFormating = 0x4000000;

	/**
	 * If the message is sent to the inbox, create and send back the XML for the
	 * inbox message.
	 */
	public final static int DssXmlResultInboxMessage = 0x8000000;

	/**
	 * Set up default properties for design time as opposed to runtime. This
	 * makes the formating be "empty" allowing the client to set up relatively
	 * fixed formatting.
	 */
	public final static int DssXmlResultDefaultFormatProperties = 0x10000000;

	/**
	 * Output a table name indicator in the column definition for attribute
	 * columns. This new attribute allows the client to quickly generate the
	 * aggregate of tables in the report and limit the amount of traversing done
	 * on the part of the client. This flag only has bearing on Crosstab cube
	 * reports.
	 */
	public final static int DssXmlResultDatamartTableName = 0x20000000;

	/**
	 * Modify the output of the page child cache to be more tree friendly. This
	 * addition makes the page by a collapsible tree-like structure. This flag
	 * only has bearing on Crosstab reports.
	 */
	public final static int DssXmlResultPageTreeStyle = 0x40000000;

	/**
	 * Retain all states of the report: never reset the report because EE means
	 * to maintain states.
	 */
	public final static int DssXmlResultPreserve = 0x80000000;

	/**
	 * Possible positive flags for the pResultFlags parameter of the Execute
	 * and Submit methods.
	 */
	public final static int DssXmlResultPositiveFlags = 815402460;

}
