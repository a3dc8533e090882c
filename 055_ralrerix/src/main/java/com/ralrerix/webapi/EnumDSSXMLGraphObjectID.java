package com.ralrerix.webapi;

/**
 * Graph object IDs. The values are sparse and out of order; Subtitle, for example, is 4, below
 * Title at 5.
 */
public interface EnumDSSXMLGraphObjectID {
    public static final int DssXmlObjectIDFootnote          = 3;    //Footnote
    public static final int DssXmlObjectIDTitle             = 5;    //Title
    public static final int DssXmlObjectIDSubtitle          = 4;    //Subtitle
    public static final int DssXmlObjectIDLegendText        = 9;    //Legend text of all Node types in legend
    public static final int DssXmlObjectIDDataText          = 260;  //Value of all node types
    public static final int DssXmlObjectID2DXTitle          = 293;      //Title of X-axis
    public static final int DssXmlObjectID2DY1Title         = 299;      //Title of Y1-axis
    public static final int DssXmlObjectID2DY2Title         = 305;   //Title of Y2-axis
    public static final int DssXmlObjectID3DColTitle        = 515;   //Colume Title of manual slef define
    public static final int DssXmlObjectID3DLYTitle         = 534;   //Y1  of manual slef define
    public static final int DssXmlObjectID3DRowTitle        = 555;   //Row title of manual slef define
    public static final int DssXmlObjectID3DRYTitle         = 561;   //Y2  of manual slef define
    /**
     * This value marks an invalid object, not a real one.
     */
    public static final int DssXmlObjectIDNull              = 9999;  //invalid Objectid
    public static final int DssXmlObjectIDOPILBLValue       = 418;   //OPI Label value for pie node
}
