package com.ralrerix.web.app.beans;

/**
 * <p>
 * Constants that represent the available border types that can be set on a cell.</br>
 */

public interface EnumFormatBorderFlags
{
   
    /** Top border */
    public static final int FormatBorderFlagTop = 0x0001;
    
    /** Bottom border */
    public static final int FormatBorderFlagBottom = 0x0002;
		   
    /** Left border */
    public static final int FormatBorderFlagLeft = 0x0004;

    /** Right border */
    public static final int FormatBorderFlagRight = 0x0008;

    /** All borders */
    public static final int FormatBorderFlagAll = 0x0010;

    /** No borders */
    public static final int FormatBorderFlagNone = 0x0000;

    /** 3D style border */
    public static final int FormatBorderFlag3D = 0x0020;

}
