/*
 * Declares the PDF export settings as getters and setters, one pair for each setting. Page size,
 * margins, header and footer heights, and the zoom are doubles. The fit-to values and the
 * attribute form names display mode are ints, the outline mode is a string, and the rest are
 * boolean flags.
 */
package com.ralrerix.web.objects;

/**
 * The settings of a PDF export: page size, margins, header and footer heights, scaling (fit to
 * pages or a zoom factor) and how headers and attribute forms are shown. The settings are sent to
 * the server as ExportSettings XML.
 */
public interface WebPDFSettings {

    public String getOutlineModeSettings();

    public double getPageWidth();

    public double getPageHeight();

    public double getTopMargin();

    public double getBottomMargin();

    public double getLeftMargin();

    public double getRightMargin();

    public double getMaxHeaderHeight();

    public double getMaxFooterHeight();

    public boolean getExpandToFill();

    public boolean getRepeatColumnHeadersAcrossPages();

    public boolean getRepeatRowHeadersAcrossPages();

    public boolean getCompressPageOutput();

    public void setOutlineModeSettings(String outlineMode);

    public void setPageWidth(double width);

    public void setPageHeight(double height);

    public void setTopMargin(double topMargin);

    public void setBottomMargin(double bottomMargin);

    public void setLeftMargin(double leftMargin);

    public void setRightMargin(double rightMargin);

    public void setMaxHeaderHeight(double maxHeaderHeight);

    public void setMaxFooterHeight(double maxFooterHeight);

    /**
     * These fit-to setters and the zoom setter declare IllegalArgumentException for values they
     * reject.
     */
    public void setHorizontalFitTo(int horizontalFitTo) throws IllegalArgumentException;

    public void setVerticalFitTo(int verticalFitTo) throws IllegalArgumentException;

    public void setPercentageZoomFactor(double percentageZoomFactor) throws IllegalArgumentException;

    /**
     * The fit-to and zoom getters also declare IllegalArgumentException, so code that reads them
     * must allow for it as well.
     */
    public int getHorizontalFitTo() throws IllegalArgumentException;

    public int getVerticalFitTo() throws IllegalArgumentException;

    public double getPercentageZoomFactor() throws IllegalArgumentException;

    public void setExpandToFill(boolean expandToFill);

    public void setRepeatColumnHeadersAcrossPages(boolean repeatColumnHeaders);

    public void setRepeatRowHeadersAcrossPages(boolean repeatRowHeaders);

    public void setCompressPageOutput(boolean compressPageOutput);

    public void setHandleStyles(boolean handleStyles);

    public boolean getHandleStyles();

    public void setCollectPerformanceData(boolean collect);

    public boolean getCollectPerformanceData();

    /**
     * The display mode is an int code, and unlike the fit-to setters it declares no exception.
     */
    public void setAttributeFormNamesDisplay(int displayMode);

    public int getAttributeFormNamesDisplay();

    public void setMergeColumnHeaders(boolean merge);

    public boolean getMergeColumnHeaders();
}
