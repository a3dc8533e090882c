/*
 * Gives each major graph family its own single bit, from 1 << 0 = 1 for vertical area to 1 << 18 =
 * 262144 for 3D scatter, so no two of the nineteen families share a bit and all fit well inside a
 * 32-bit int.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLMajorGraphTypes {
	public static final int DssXmlMajorGraphTypeVerticalArea         = 1 << 0;
	public static final int DssXmlMajorGraphTypeHorizontalArea       = 1 << 1;
	public static final int DssXmlMajorGraphTypeVerticalBar          = 1 << 2;
	public static final int DssXmlMajorGraphTypeHorizontalBar        = 1 << 3;
	public static final int DssXmlMajorGraphTypeVerticalLine         = 1 << 4;
	public static final int DssXmlMajorGraphTypeHorizontalLine       = 1 << 5;
	/**
	 * Pie, for example, is 1 << 6 = 64, so its code and its one-bit mask are the same number.
	 */
	public static final int DssXmlMajorGraphTypePie                  = 1 << 6;
	public static final int DssXmlMajorGraphTypeScatter              = 1 << 7;
	public static final int DssXmlMajorGraphTypePolar                = 1 << 8;
	public static final int DssXmlMajorGraphTypeRadar                = 1 << 9;
	public static final int DssXmlMajorGraphTypeBubble               = 1 << 10;
	public static final int DssXmlMajorGraphTypeHiloStock            = 1 << 11;
	public static final int DssXmlMajorGraphTypeHistogram            = 1 << 12;
	/**
	 * The six 3D families take the highest bits, from 1 << 13 = 8192 through 1 << 18.
	 */
	public static final int DssXmlMajorGraphType3DRisers             = 1 << 13;
	public static final int DssXmlMajorGraphType3DFloating           = 1 << 14;
	public static final int DssXmlMajorGraphType3DConnectGroup       = 1 << 15;
	public static final int DssXmlMajorGraphType3DConnectSeries      = 1 << 16;
	public static final int DssXmlMajorGraphType3DSurface            = 1 << 17;
	public static final int DssXmlMajorGraphType3DScatter            = 1 << 18;
}
