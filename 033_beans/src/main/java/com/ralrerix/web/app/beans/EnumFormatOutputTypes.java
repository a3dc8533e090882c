package com.ralrerix.web.app.beans;

/** 
 * Contains constants that dictate the output format type of the report returned from 
 * a REPORT_DATA request.
 * 
 * @deprecated Formatting outputs are not supported.
 */

@Deprecated
public interface EnumFormatOutputTypes
{
    /**
     * Unknown.
     */
    public static final int FormatOutputTypeUnknown = 0;
    
    /**
     * Portable Document Format.
     */
    public static final int FormatOutputTypePDF = 1;

    /**
     * HTML.
     */
    public static final int FormatOutputTypeHTML = 2;

    /**
     * Plain Text.
     */
    public static final int FormatOutputTypeText = 3;

    /**
     * Last constant.
     */
    public static final int FormatOutputTypeTotal = FormatOutputTypeText;

}
