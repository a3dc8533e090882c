/*
 * Declares element type codes as int constants running without gaps from 0x0 to 0x10 (0 to 16), so
 * each name has a distinct value.
 */
package com.ralrerix.webapi;

/** 
 * Definition of possible element types  
 */
public interface EnumDSSXMLElementType {
    /**
     * Zero is a listed code, so an int field left at its Java default reads as this reserved type
     * rather than as no value.
     */
    public static final int DssXmlElementReserved = 0x0;
    public static final int DssXmlElementConcrete = 0x1;
    public static final int DssXmlElementMetric = 0x2;
    public static final int DssXmlElementSubtotal = 0x3;
    public static final int DssXmlElementFirst = 0x4;
    public static final int DssXmlElementLast = 0x5;
    public static final int DssXmlElementDimension = 0x6;
    public static final int DssXmlElementConsolidation = 0x7;
    public static final int DssXmlElementFilter = 0x8;
    public static final int DssXmlElementCustomGroup = 0x9;
    public static final int DssXmlElementJoint = 0xA;
    public static final int DssXmlElementBand = 0xB;
    public static final int DssXmlElementResidue = 0xC;
    public static final int DssXmlElementSubexpression = 0xD;
    public static final int DssXmlElementAll = 0xE;
    public static final int DssXmlElementNode = 0xF;
    public static final int DssXmlElementNULL = 0x10;
}
