package com.ralrerix.webapi;

/** Vertical bar chart styles. */
public interface EnumDSSXMLVBarMinorTypes
{
	/** Each data set has bars placed in a row. */
	public final static int DssXmlVBarMinorTypeSideBySide = 0x1;

	/** The values in each category are added and shown as a whole. */
	public final static int DssXmlVBarMinorTypeStacked = 0x2;

	/** Each data set has bars placed in a row, but a second axis exists to overlay another data series on the first. */
	public final static int DssXmlVBarMinorTypeDualAxisSideBySide = 0x10;

	/** Each data set has its data stacked, but a second axis exists to overlay another data series on the first. */
	public final static int DssXmlVBarMinorTypeDualAxisStacked = 0x20;

	/** A bipolar chart that places data sets in a row between two axis. */
	public final static int DssXmlVBarMinorTypeBiPolarSideBySide = 0x4;

	/** A bipolar chart that stacks data sets between two axis. */
	public final static int DssXmlVBarMinorTypeBiPolarStacked = 0x8;

	/** A vertical stacked bar chart where every category is stacked to 100%. */
	public final static int DssXmlVBarMinorTypePercent = 0x40;

}
