/*
 * Declares the print settings a print component exposes: paired getters and setters over mostly
 * string values, a bit set of sections to print, and the report bean involved. Numeric settings
 * such as margins, sizes and rows per page are held as strings, so any caller doing arithmetic
 * must parse them. The handler in this document sets the start row and the page-by ordinal from
 * request arguments.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.ReportBean;

@Deprecated
public interface PrintBean extends AppComponent {

    /**
     * Paper orientation option strings, kept as text to match the String getter and setter.
     */
    public static final String PAPER_ORIENTATION_PORTRAIT_OPTION = "0";
    public static final String PAPER_ORIENTATION_LANDSCAPE_OPTION = "1";

    /**
     * Scaling option strings for getScalingOption and setScalingOption.
     */
    public static final String SCALING_SHRINK_FONT_OPTION = "0";
    public static final String SCALING_FIT_TO_PAGE_OPTION = "1";


    /**
     * Each flag is a distinct bit, so flags combine with OR and are tested with AND: admin header
     * plus cover page is 0x01 | 0x08 = 0x09, and 0x09 & 0x20 is 0, so the user footer bit is off.
     * getPrintSectionFlags and setPrintSectionFlags carry the combined value.
     */
    public static final int PrintSectionDisplayAdminHeader = 0x01;
    public static final int PrintSectionDisplayUserHeader = 0x02;
    public static final int PrintSectionDisplayPagebyInfoHeader = 0x04;
    public static final int PrintSectionDisplayCoverPage = 0x08;
    public static final int PrintSectionDisplayAdminFooter = 0x10;
    public static final int PrintSectionDisplayUserFooter = 0x20;

    /**
     * Marker strings, each in the form &[Name], for the header and footer section texts.
     */
    public static final String HEADER_FOOTER_PATTERN_TOTAL_PAGES = "&[NPages]";
    public static final String HEADER_FOOTER_PATTERN_CURRENT_PAGE = "&[Page]";
    public static final String HEADER_FOOTER_PATTERN_DATE = "&[Date]";
    public static final String HEADER_FOOTER_PATTERN_TIME = "&[Time]";
    public static final String HEADER_FOOTER_PATTERN_PROJECT = "&[Project]";
    public static final String HEADER_FOOTER_PATTERN_REPORT = "&[Report]";
    public static final String HEADER_FOOTER_PATTERN_TEMPLATE = "&[Template]";
    public static final String HEADER_FOOTER_PATTERN_FILTER = "&[Filter]";
    public static final String HEADER_FOOTER_PATTERN_DETAILS = "&[Details]";
    public static final String HEADER_FOOTER_PATTERN_USER_NAME = "&[UID]";


    /**
     * The report bean held by the component; the page-by and row methods below take a report bean
     * as an argument instead.
     */
    public ReportBean getReportBean();

    public void setReportBean( ReportBean rb);

    /**
     * Return the current page-by ordinal used.
     * 
     */
    public int getCurrentPagebyOrdinal( ReportBean reprtBean);

    /**
     * Row counts are computed for the given report bean rather than read from a stored string.
     */
    public int getRowsToShow(ReportBean reportBean);

    public int getRowsPerBlock(ReportBean reportBean);
    
    /**
     * Grid and graph page-layout counts follow, each a string getter and setter pair.
     */
    public String getGridRowsPerPage();
    
    public void setGridRowsPerPage(String grpp);

    public String getGridColsPerPage();

    public void setGridColsPerPage(String gcpp);

    public String getGraphRowsPerPage();

    public void setGraphRowsPerPage(String grpp);

    public String getGraphColsPerPage();

    public void setGraphColsPerPage(String gcpp);

    public String getGraphsPerBlock();

    public void setGraphsPerBlock(String sgpb);

    public String getCellsPerBlock();

    public void setCellsPerBlock(String scpb);

    public String getPaperSize();

    public void setPaperSize(String sps);

    public String getPaperOrientationOption();

    public void setPaperOrientationOption(String po);

    public String getHeaderLeftSection();

    public void setHeaderLeftSection(String hls);

    public String getHeaderCenterSection();

    public void setHeaderCenterSection(String hcs);

    public String getHeaderRightSection();

    public void setHeaderRightSection(String hrs);

    public String getFooterLeftSection();

    public void setFooterLeftSection(String fls);

    public String getFooterCenterSection();

    public void setFooterCenterSection(String fcs);

    public String getFooterRightSection();

    public void setFooterRightSection(String frs);

    public String getAdminHeaderFilePath();

    public void setAdminHeaderFilePath( String ahfp);

    public String getAdminFooterFilePath();

    public void setAdminFooterFilePath( String afip);

    public String getMarginSizeLeft();

    public void setMarginSizeLeft(String msl);

    public String getMarginSizeRight();

    public void setMarginSizeRight(String msr);

    public String getMarginSizeTop();

    public void setMarginSizeTop(String mst);

    public String getMarginSizeBottom();

    public void setMarginSizeBottom(String msb);

    
    public String getHeaderSize();

    public void setHeaderSize( String hs);


    public String getFooterSize();

    public void setFooterSize( String fs);

    public String getScalingOption();

    public void setScalingOption(String s);

    public String getShrinkFontPercentage();

    public void setShrinkFontPercentage(String sfp);

    public String getStyleGrids();

    public void setStyleGrids(String sg);

    public String getStyleGraphs();

    public void setStyleGraphs(String g);

    public String getStylePagebyInfo();

    public void setStylePagebyInfo( String spi);

    /**
     * PrintEventHandlerImpl sets this from the request and uses 1 when the argument is absent.
     */
    public String getStartRow();

    public void setStartRow(String sr);

    /**
     * Combination of the PrintSection bit flags declared above.
     */
    public int getPrintSectionFlags();

    public void setPrintSectionFlags(int pfb);

    /**
     * String form of the page-by position; PrintEventHandlerImpl also defaults it to 1.
     */
    public String getPagebyOrdinal();

    public void setPagebyOrdinal( String pbo);

    public String getUserGraphWidth();

    public void setUserGraphWidth(String uw);

    public String getUserGraphHeight();

    public void setUserGraphHeight(String uh);

    public String getGraphSize();

    public void setGraphSize(String g);


    /**
     * Boolean print options follow, each a plain getter and setter pair.
     */
    public boolean getDisplayCoverPage();

    public void setDisplayCoverPage(boolean dcp);

    public boolean getExpandPageByFields();

    public void setExpandPageByFields(boolean epf);
    
    public boolean getFitRowsToPage();

    public void setFitRowsToPage(boolean frtp);

    public boolean getFitColsToPage();

    public void setFitColsToPage(boolean fctp);
    
    public boolean getDisplayPopupPrintDialog();

    public void setDisplayPopupPrintDialog(boolean dppd);
    
    public boolean getDisplayGridAndGraphSamePage();

    public void setDisplayGridAndGraphSamePage(boolean dgagsp);
}
