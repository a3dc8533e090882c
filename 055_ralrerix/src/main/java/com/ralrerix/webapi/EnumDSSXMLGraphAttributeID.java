package com.ralrerix.webapi;

/**
 * Graph attribute IDs. The numbers are sparse server IDs, so they cannot serve as array indexes.
 */
public interface EnumDSSXMLGraphAttributeID {
    public static final int DssXmlAttributeIDScaleX                 = 92;        //Scale S value X-Axis
    public static final int DssXmlAttributeIDScaleY1                = 93;        //Scale S value Y1-Axis
    public static final int DssXmlAttributeIDScaleY2                = 94   ;     //Scale S value Y2-Axis
    public static final int DssXmlAttributeIDShowDataText           = 113;       //Show data text
    public static final int DssXmlAttributeIDShowLegendText         = 116;       //Show legend text
    public static final int DssXmlAttributeIDShow2DOLabel           = 117;
    public static final int DssXmlAttributeIDShow2DXTitle           = 124;       //Show title X-Axis
    public static final int DssXmlAttributeIDShow2DY1Title          = 125;       //Show title Y1-Axis
    public static final int DssXmlAttributeIDShow2DY2Title          = 126;       //Show title Y2-Axis
    public static final int DssXmlAttributeIDShow2DXValue           = 127;       //Show tick values X-Axis
    public static final int DssXmlAttributeIDShow2DY1Value          = 128;       //Show tick values Y1-Axis
    public static final int DssXmlAttributeIDShow2DY2Value          = 129;       //Show tick values Y2-Axis
    public static final int DssXmlAttributeIDShow3DCHeader          = 318;       //Show multiplier in title Colume
    public static final int DssXmlAttributeIDShow3DColTitle         = 319;       //Show title of Colume
    public static final int DssXmlAttributeIDShow3DLNumber          = 321;       //Show multiplier in title Y1-Axis
    public static final int DssXmlAttributeIDShow3DLYTitle          = 322;       //Show title of Y1-Axis
    public static final int DssXmlAttributeIDShow3DRNumber          = 323;       //Show multiplier in title Y2-Axis
    public static final int DssXmlAttributeIDShow3DRYTitle          = 324;       //Show title of Y2-Axis
    public static final int DssXmlAttributeIDShow3DRHeader          = 325;       //Show multiplier in title Rows
    public static final int DssXmlAttributeIDShow3DRowTitle         = 326;       //Show  title of Rows
    public static final int DssXmlAttributeIDFontAlign              = 570;       //Font alignment for the node type
    public static final int DssXmlAttributeIDFontColor              = 574;       //Font Color for the node type
    public static final int DssXmlAttributeIDFontName               = 576;       //Font Name for the node type
    public static final int DssXmlAttributeIDFontStyle              = 584;       //Font Style for the node type
    public static final int DssXmlAttributeIDShowfootnote           = 596;       //Show footnote
    public static final int DssXmlAttributeIDShowSubtitle           = 597;       //Show subtitle
    public static final int DssXmlAttributeIDShowTitle              = 598;       //Show title
    public static final int DssXmlAttributeIDFontSize               = 603;       //Font Size for the node type
    public static final int DssXmlAttributeIDGridStepY1             = 645;       //Grid Step Y1-Axis
    public static final int DssXmlAttributeIDGridStepY2             = 646;       //Grid Step Y2-Axis
    public static final int DssXmlAttributeIDGridStepX              = 647;       //Grid Step X-Axis
    public static final int DssXmlAttributeIDScaleZ                 = 659;       //Scale Interval Z-Axis
    public static final int DssXmlAttributeIDGridStepZ              = 665;       //Grid Step Z-Axis
    /**
     * 9999 matches the Null ID in the graph object IDs.
     */
    public static final int DssXmlAttributeIDContent                = 9999;
    /**
     * 205 is declared last, but numerically it falls between 129 and 318.
     */
    public static final int DssXmlAttributeIDShowLBLFeeler          = 205; 

}
