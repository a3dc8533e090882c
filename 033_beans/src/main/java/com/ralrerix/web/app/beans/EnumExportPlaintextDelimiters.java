package com.ralrerix.web.app.beans;

/**
 * Contains constants for all plain text delimiters that are supported. </br>
 * <p>
  * Used to set the value of the property <code>PlaintextDelimiterType</code> of the 
 * <code>REPORT_VIEW</code> via the URL request.
 * </p>
 */
public interface EnumExportPlaintextDelimiters
{
    /**
     * Delimiter codes start at 1, so 0 is never a valid delimiter. A new delimiter needs the next
     * unused number.
     */
    public static final int ExportPlaintextDelimiterComma = 1;
    public static final int ExportPlaintextDelimiterTab = 2;
    public static final int ExportPlaintextDelimiterSemicolon = 3;
    public static final int ExportPlaintextDelimiterSpace = 4;
    public static final int ExportPlaintextDelimiterTilde = 5;
}
