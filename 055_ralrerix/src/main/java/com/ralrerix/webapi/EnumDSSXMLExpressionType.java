/*
 * Assigns int codes to kinds of expression nodes, running consecutively from 0 to 21 with no gaps
 * or repeats, and most of the kinds from 2 to 18 are filter qualifications.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLExpressionType {
    /**
     * Zero is kept as a reserved code, so no real expression kind uses the default value of an int
     * field.
     */
    public static final int DssXmlExpressionReserved                 = 0;
    public static final int DssXmlExpressionGeneric                  = 1;
    public static final int DssXmlFilterSingleBaseFormQual           = 2;
    public static final int DssXmlFilterMultiBaseFormQual            = 3;
    public static final int DssXmlFilterJointFormQual                = 4;
    public static final int DssXmlFilterListQual                     = 5;
    public static final int DssXmlFilterListFormQual                 = 6;
    public static final int DssXmlFilterJointListQual                = 7;
    public static final int DssXmlFilterJointListFormQual            = 8;
    public static final int DssXmlFilterSingleBaseFormExpression     = 9;
    public static final int DssXmlFilterSingleMetricQual             = 10;
    public static final int DssXmlFilterMultiMetricQual              = 11;
    public static final int DssXmlFilterMetricExpression             = 12;
    public static final int DssXmlFilterEmbedQual                    = 13;
    public static final int DssXmlFilterBranchQual                   = 14;
    public static final int DssXmlFilterRelationshipQual             = 15;
    public static final int DssXmlFilterAllAttributeQual             = 16;
    public static final int DssXmlFilterAttributeIDQual              = 17;
    public static final int DssXmlFilterAttributeDESCQual            = 18;
    /**
     * The run of filter kinds stops at 18, aggregate metric and banding take 19 and 20, and the
     * report qualification after them gets 21.
     */
    public static final int DssXmlExpressionAggMetric                = 19;
    public static final int DssXmlExpressionBanding                  = 20;
    public static final int DssXmlFilterReportQual                   = 21;
}
