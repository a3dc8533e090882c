package com.ralrerix.webapi;

/**
 * Element type codes. The value 4 is not defined, so code reading these must not treat the range
 * as contiguous.
 */
public interface EnumDSSXMLElementType {
    public static final int DssXmlElementReserved       = 0;
    public static final int DssXmlElementConcrete       = 1; // Real parent column is an Element type
    public static final int DssXmlElementMetric         = 2; // Pseudo parent element is a Metric type
    public static final int DssXmlElementSubtotal       = 3; // Pseudo parent element is a Subtotal type
    /**
     * Despite its name, this is not the highest code; the codes after it go up to 13.
     */
    public static final int DssXmlElementLast           = 5;
    public static final int DssXmlElementDimension      = 6;
    public static final int DssXmlElementConsolidation  = 7;
    public static final int DssXmlElementFilter         = 8;
    public static final int DssXmlElementCustomGroup    = 9;
    public static final int DssXmlElementJoint          = 10;
    public static final int DssXmlElementBand           = 11;
    public static final int DssXmlElementResidue        = 12;
    public static final int DssXmlElementSubexpression  = 13;
}
