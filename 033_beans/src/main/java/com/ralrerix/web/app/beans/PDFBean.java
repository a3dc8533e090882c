package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.ReportBean;

/**
 * <P>
 * The interface that represents an <CODE>PDFBean</CODE>.
 * </P>
 * 
 * 
 */
public interface PDFBean extends AppComponent {

	/**
	 * <P>
	 * One of the possible values to indicate the location of the cover page. It
	 * is right before the report body.
	 * </P>
	 */
	public static final String COVER_PAGE_LOCATION_BEFORE_REPORT = "0";

	/**
	 * <P>
	 * One of the possible values to indicate the location of the cover page. It
	 * is right after the report body.
	 * </P>
	 */
	public static final String COVER_PAGE_LOCATION_AFTER_REPORT = "1";

	/**
	 * <P>
	 * Indicates that the contents of cover page are filter details.
	 * </P>
	 */
	public static final String COVER_PAGE_DETAILS_CONTENTS_WITH_FILTER_DETAILS = "0";

	/**
	 * <P>
	 * Indicates that the contents of cover page is the report details.
	 * </P>
	 */
	public static final String COVER_PAGE_DETAILS_CONTENTS_WITH_REPORT_DETAILS = "1";

	/**
	 * <P>
	 * Returns the <CODE>ReportBean</CODE> associated with the
	 * <CODE>PDFBean</CODE>.
	 * </P>
	 * 
	 * @return <CODE>ReportBean</CODE>
	 */
	public ReportBean getReportBean();

	/**
	 * <P>
	 * Returns the type of export section.
	 * </P>
	 * 
	 * @return
	 */
	public int getExportSection();

	/**
	 * <P>
	 * Sets the export section.
	 * </P>
	 * 
	 * @param value
	 */
	public void setExportSection(int value);

	/**
	 * <P>
	 * Returns the shrink font percentage.
	 * </P>
	 * 
	 * @return
	 */
	public String getShrinkFontPercentage();

	/**
	 * <P>
	 * Sets the shrink font percentage.
	 * </P>
	 * 
	 * @param value
	 */
	public void setShrinkFontPercentage(String value);

	/**
	 * <P>
	 * Gets the number of pages to fit wide to.
	 * </P>
	 * 
	 * @return
	 */
	public String getFitToPagesWide();

	/**
	 * <P>
	 * Sets the number of pages to fit wide to.
	 * </P>
	 * 
	 * @param value
	 */
	public void setFitToPagesWide(String value);

	/**
	 * <P>
	 * Gets the number of pages to fit tall to.
	 * </P>
	 * 
	 * @return
	 */
	public String getFitToPagesTall();

	/**
	 * <P>
	 * Sets the number of pages to fit tall to.
	 * </P>
	 * 
	 * @param value
	 */
	public void setFitToPagesTall(String value);

	/**
	 * <P>
	 * Gets the scaling option
	 * </P>
	 * 
	 * @return
	 */
	public String getScalingOption();

	/**
	 * <P>
	 * Sets the scaling option
	 * </P>
	 * 
	 * @param value
	 */
	public void setScalingOption(String value);

	/**
	 * <P>
	 * Gets the header left section.
	 * </P>
	 * 
	 * @return
	 */
	public String getHeaderLeftSection();

	/**
	 * <P>
	 * Sets the header left section
	 * </P>
	 * 
	 * @param value
	 */
	public void setHeaderLeftSection(String value);

	/**
	 * <P>
	 * Gets the header center section.
	 * </P>
	 * 
	 * @return
	 */
	public String getHeaderCenterSection();

	/**
	 * <P>
	 * Sets the header center section.
	 * </P>
	 * 
	 * @param value
	 */
	public void setHeaderCenterSection(String value);

	/**
	 * <P>
	 * Gets the header right section.
	 * </P>
	 * 
	 * @return
	 */
	public String getHeaderRightSection();

	/**
	 * <P>
	 * Sets the header right section.
	 * </P>
	 * 
	 * @param value
	 */
	public void setHeaderRightSection(String value);

	/**
	 * <P>
	 * Gets the footer left section.
	 * </P>
	 * 
	 * @return
	 */
	public String getFooterLeftSection();

	/**
	 * <P>
	 * Sets the footer left section.
	 * </P>
	 * 
	 * @param value
	 */
	public void setFooterLeftSection(String value);

	/**
	 * <P>
	 * Gets the footer center section.
	 * </P>
	 * 
	 * @return
	 */
	public String getFooterCenterSection();

	/**
	 * <P>
	 * Sets the footer center section.
	 * </P>
	 * 
	 * @param value
	 */
	public void setFooterCenterSection(String value);

	/**
	 * <P>
	 * Gets the footer right section.
	 * </P>
	 * 
	 * @return
	 */
	public String getFooterRightSection();

	/**
	 * <P>
	 * Sets the footer right section.
	 * </P>
	 * 
	 * @param value
	 */
	public void setFooterRightSection(String value);

	/**
	 * <P>
	 * Gets the paper size.
	 * </P>
	 * 
	 * @return
	 */
	public String getPaperSize();

	/**
	 * <P>
	 * Sets the paper size.
	 * </P>
	 * 
	 * @param value
	 */
	public void setPaperSize(String value);

	/**
	 * <P>
	 * Gets the Paper orientation.
	 * </P>
	 * 
	 * @return
	 */
	public String getPaperOrientationOption();

	/**
	 * <P>
	 * Sets the Paper orientation.
	 * </P>
	 * 
	 * @param value
	 */
	public void setPaperOrientationOption(String value);

	/**
	 * <P>
	 * Gets the margin size left.
	 * </P>
	 * 
	 * @return
	 */
	public String getMarginSizeLeft();

	/**
	 * <P>
	 * Sets the margin size left.
	 * </P>
	 * 
	 * @param value
	 */
	public void setMarginSizeLeft(String value);

	/**
	 * <P>
	 * Gets the margin size right.
	 * </P>
	 * 
	 * @return
	 */
	public String getMarginSizeRight();

	/**
	 * <P>
	 * Sets the margin size right.
	 * </P>
	 * 
	 * @param value
	 */
	public void setMarginSizeRight(String value);

	/**
	 * <P>
	 * Gets the margin size top.
	 * </P>
	 * 
	 * @return
	 */
	public String getMarginSizeTop();

	/**
	 * <P>
	 * Sets the margin size top.
	 * </P>
	 * 
	 * @param value
	 */
	public void setMarginSizeTop(String value);

	/**
	 * <P>
	 * Gets the margin size bottom.
	 * </P>
	 * 
	 * @return
	 */
	public String getMarginSizeBottom();

	/**
	 * <P>
	 * Sets the margin size bottom.
	 * </P>
	 * 
	 * @param value
	 */
	public void setMarginSizeBottom(String value);

	/**
	 * <P>
	 * Gets the header size.
	 * </P>
	 * 
	 * @return
	 */
	public String getHeaderSize();

	/**
	 * <P>
	 * Sets the header size.
	 * </P>
	 * 
	 * @param value
	 */
	public void setHeaderSize(String value);

	/**
	 * <P>
	 * Gets the footer size.
	 * </P>
	 * 
	 * @return
	 */
	public String getFooterSize();

	/**
	 * <P>
	 * Sets the footer size
	 * </P>
	 * 
	 * @param value
	 */
	public void setFooterSize(String value);

	/**
	 * <P>
	 * Gets the max cells per page
	 * </P>
	 * 
	 * @return
	 */
	@Deprecated
	public String getMaxCells();

	/**
	 * <P>
	 * Sets the max cells per page
	 * </P>
	 * 
	 * @param value
	 */
	@Deprecated
	public void setMaxCells(String value);

	/**
	 * <P>
	 * Gets whether to display the cover page
	 * </P>
	 * 
	 * @return
	 */
	public boolean getDisplayCoverPage();

	/**
	 * <P>
	 * Sets whether to display the cover page
	 * </P>
	 * 
	 * @param value
	 */
	public void setDisplayCoverPage(boolean value);

	/**
	 * <P>
	 * Gets the style in which to page-by info display
	 * </P>
	 * 
	 * @return
	 */
	public String getStylePagebyInfo();

	/**
	 * <P>
	 * Sets the style in which to page-by info display
	 * </P>
	 * 
	 * @param value
	 */
	public void setStylePagebyInfo(String value);

	/**
	 * <P>
	 * Gets whether to display the attribute form names in the report
	 * </P>
	 * 
	 * @return
	 */
	public boolean getShowAttributeFormNames();

	/**
	 * <P>
	 * Sets whether to display the attribute form names in the report
	 * </P>
	 * 
	 * @param value
	 */
	public void setShowAttributeFormNames(boolean value);

	/**
	 * <P>
	 * Gets the paper width
	 * </P>
	 * 
	 * @return
	 */
	public String getPaperWidth();

	/**
	 * <P>
	 * Gets the paper height
	 * </P>
	 * 
	 * @return
	 */
	public String getPaperHeight();

	/**
	 * <P>
	 * Gets the graph height
	 * </P>
	 * 
	 * @return
	 */
	public String getGraphHeight();

	/**
	 * <P>
	 * Sets the graph height
	 * </P>
	 * 
	 * @param value
	 */
	public void setGraphHeight(String value);

	/**
	 * <P>
	 * Gets the graph width
	 * </P>
	 * 
	 * @return
	 */
	public String getGraphWidth();

	/**
	 * <P>
	 * Sets the graph width
	 * </P>
	 * 
	 * @param value
	 */
	public void setGraphWidth(String value);

	/**
	 * <P>
	 * Gets whether or not to display bookmarking
	 * </P>
	 * 
	 * @return
	 */
	public String getOutlineModeState();

	/**
	 * <P>
	 * Sets whether or not to display bookmarking
	 * </P>
	 * 
	 * @param value
	 */
	public void setOutlineModeState(String value);

	/**
	 * <P>
	 * Gets whether to expand page by fields
	 * </P>
	 * 
	 * @return
	 */
	public boolean getExpandPageByFields();

	/**
	 * <P>
	 * Sets whether to expand page by fields
	 * </P>
	 * 
	 * @param value
	 */
	public void setExpandPageByFields(boolean value);

	/**
	 * Returns the error recorded for this bean.
	 */
	AppBeanError getBeanError();

}
