package com.ralrerix.web.objects;

/**
 * 
 * The EnumWebStatementType interface contains the statement types for a schedule.
 * <br>
 * Supported values include:
 * <br>
 * <em>WebStatementTypeReserved</em>: Statement type not known.<br>
 * <em>WebStatementTypeReport</em>: Statement type is a report.<br>
 * <em>WebStatementTypeDocument</em>: Statement type is a document.<br>
 * <em>WebStatementTypeMessage</em>: Statement type is a message.<br>
 * <em>WebStatementTypeCache</em>: Statement type is a cache.<br>
 * 
 */

public interface EnumWebStatementType 
{
	/**
	 * Statement type not known.
	 */
    public static final int WebStatementTypeReserved = 0;
    
    /**
     * Statement type is a report.
     */
    public static final int WebStatementTypeReport = 1;
    
    /**
     * Statement type is a document.
     */
    public static final int WebStatementTypeDocument = 2;
    
    /**
     * Statement type is a message.
     */
    public static final int WebStatementTypeMessage = 3;
    
    /**
     * Statement type is a cache.
     */
    public static final int WebStatementTypeCache = 4;
}
