/*
 * Minor bar-graph layout codes in which each value is a distinct power of two; the dual-axis sums
 * work out as 8 + 8 = 16 and 16 + 16 = 32.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLHBarMinorTypes {
	public static final int DssXmlVBarMinorTypeSideBySide              = 1;
	public static final int DssXmlVBarMinorTypeStacked                 = 2;
	public static final int DssXmlVBarMinorTypeDualAxisSideBySide      = 8 + 8;
	public static final int DssXmlVBarMinorTypeDualAxisStacked         = 16 + 16;
	public static final int DssXmlVBarMinorTypeBiPolarSideBySide       = 4;
	public static final int DssXmlVBarMinorTypeBiPolarStacked          = 8;
	public static final int DssXmlVBarMinorTypePercent                 = 64;
}
