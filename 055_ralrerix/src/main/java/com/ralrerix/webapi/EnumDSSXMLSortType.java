package com.ralrerix.webapi;

/** Used to identify the type of a sort element so that the element can be constructed without involving rehydration of the object. */
public interface EnumDSSXMLSortType
{
	/** Position the subtotals in the correct position. specified with values DssXmlSortAttributeForm, DssXmlSortDimension, DssXmlSortMetric, DssXmlSortValue or nothing(used to indicate all). */
	public final static int DssXmlSortSubtotalsPosition = 0x1;

	/** Sort with respect to an attribute and a form from that attribute. */
	public final static int DssXmlSortAttributeForm = 0x2;

	/** Sort by attribute but use its default form. */
	public final static int DssXmlSortAttributeDefault = 0x3;

	/** Sort with respect to a metric. Inside a report, this sort element appears in the RE parts in which the metric is specified. */
	public final static int DssXmlSortMetric = 0x4;

	/** Sort with respect to a metric that is on an axisWith hierarchical placements in the RE, this element appears in all the parts up to the one in which the metric is specified. */
	public final static int DssXmlSortMetricHierarchical = 0x5;

	/** Sort the group by according to the metric that was grouped by. */
	public final static int DssXmlSortGroupByMetric = 0x6;

	/** Sort the group by according to a subtotal. */
	public final static int DssXmlSortGroupBySubtotal = 0x7;

	/** Sort with respect to dimensionality. */
	public final static int DssXmlSortDimensionForm = 0x8;

	/** Sort by dimensionality where there was no particular form specified. It is similar to sorting by attribute in that no subtotals are involved, but it is based on dimensionality. */
	public final static int DssXmlSortDimensionDefault = 0x9;

	/** Sort with respect to a consolidation. */
	public final static int DssXmlSortConsolidationDefault = 0xa;

	/** Sort with respect to a custom group. */
	public final static int DssXmlSortCustomGroupDefault = 0xb;

	/** Sort by a value expression. */
	public final static int DssXmlSortValue = 0xc;

}
