package com.ralrerix.webapi;

/** Request types recognized by the execute server method. */
public interface EnumDSSXMLRequestTypes
{
	/** Reserved. */
	public final static int DssXmlRequestTypeReserved = 0x0;

	/** Request to execute an existing report. */
	public final static int DssXmlRequestTypeReport = 0x1;

	/** Request to execute an existing report but from a "dynamic" object. */
	public final static int DssXmlRequestTypeDynamicReport = 0x2;

	/** Request to execute an existing document. */
	public final static int DssXmlRequestTypeDocument = 0x3;

	/** Request to execute an existing Workbook. */
	public final static int DssXmlRequestTypeWorkbook = 0x4;

	/** Request to execute a report but from a "dynamic" Child Report object. */
	public final static int DssXmlRequestTypeChildReport = 0x5;

	/** Request to execute a search. */
	public final static int DssXmlRequestTypeSearch = 0x6;

	/** Request to execute an Intelligent Cube or Subset report. */
	public final static int DssXmlRequestTypeDatamartReport = 0x7;

}
