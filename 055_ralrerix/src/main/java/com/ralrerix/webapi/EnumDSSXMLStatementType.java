package com.ralrerix.webapi;

/** Types of performance statements for the GetStatements method. */
public interface EnumDSSXMLStatementType
{
	/** Reserved. */
	public final static int DssXmlStatementTypeReserved = 0x0;

	/** Report execution. */
	public final static int DssXmlStatementTypeReport = 0x1;

	/** Document execution. */
	public final static int DssXmlStatementTypeDocument = 0x2;

	/** Message execution. */
	public final static int DssXmlStatementTypeMessage = 0x3;

	/** Cache creation. */
	public final static int DssXmlStatementTypeCache = 0x4;

}
