/*
 * Declares integer codes for default format kinds as constants of an interface, so callers pass
 * and compare plain ints. The codes run from 1 to 18 without gaps, plus -1 as a separate value.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLDefaultFormats
{
    public static final int DSSXmlDefaultFormatLabel = 1;
    public static final int DSSXmlDefaultFormatText = 2;
    public static final int DSSXmlDefaultFormatImage = 3;
    public static final int DSSXmlDefaultFormatCrosstab = 4;
    public static final int DSSXmlDefaultFormatLine = 5;
    public static final int DSSXmlDefaultFormatShape = 6;
    public static final int DSSXmlDefaultFormatSection = 7;
    public static final int DSSXmlDefaultFormatTitle = 8;
    public static final int DSSXmlDefaultFormatHTML = 9;
    /**
     * Shares the value 9 with the line above, so a switch over these codes cannot list both names
     * as separate cases.
     */
    public static final int DSSDefaultFormatHTML = 9;
    public static final int DSSXmlDefaultFormatPanelStack = 10;
    public static final int DSSXmlDefaultFormatControl = 11;
    public static final int DSSXmlDefaultFormatUnselectedItem = 12;
    public static final int DSSXmlDefaultFormatSelectedItem = 13;
    public static final int DSSXmlDefaultFormatHighlightedItem = 14;
    public static final int DSSXmlDefaultFormatGridTitle = 15;
    public static final int DSSXmlDefaultFormatPanelStackTitle = 16;
    public static final int DSSXmlDefaultFormatPanel = 17;
    public static final int DSSXmlDefaultFormatControlTitle = 18;
    /**
     * -1 lies outside the 1 to 18 run, so it cannot collide with any other code here.
     */
    public static final int DSSXmlDefaultFormatOther = -1;
}
