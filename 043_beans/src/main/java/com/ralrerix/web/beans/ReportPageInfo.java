package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebReportInstance;

//================================================================
/**
 *  ReportPageInfo is the interface for accessing the inner 
 *  workings of the ReportPageInfoBean class from outside of the class.
 * 
 */
public interface ReportPageInfo {

	/**
	 * Get the number of rows per page for a report.
	 * 
	 * @return Number of rows per page.
	 */
	public int getRowsPerPage();

	/**
	 * Set the number of rows per page for a report.
	 * 
	 * @param rowsPerPage
	 */
	public void setRowsPerPage(int rowsPerPage);

	/**
	 * Get the number of columns per page for a report.
	 * 
	 * @return Number of columns per page.
	 */
	public int getColumnsPerPage();

	/**
	 * Set the number of columns per page for a report.
	 * 
	 * @param columnsPerPage
	 */
	public void setColumnsPerPage(int columnsPerPage);

	/**
	 * Get the page x position (column position of page).
	 * 
	 * @return int page x position (column position of page).
	 */
	public int getPageXPosition();

	/**
	 * Set the page x position (column position of page).
	 * 
	 * @param pageXPosition
	 * @throws WebBeanException
	 */
	public void setPageXPosition(int pageXPosition) throws WebBeanException;

	/**
	 * Get the page Y position (row position of page).
	 * 
	 * @return int page y position (row position of page).
	 */
	public int getPageYPosition();

	/**
	 * Returns the page X position held before the last change of position (zero-based).
	 */
	public int getPreviousPageXPosition();

	/**
	 * Returns the page Y position held before the last change of position (zero-based).
	 */
	public int getPreviousPageYPosition();

	/**
	 * Set the page Y position (row position of page).
	 * 
	 * @param pageYPosition
	 * @throws WebBeanException
	 */
	public void setPageYPosition(int pageYPosition) throws WebBeanException;

	/**
	 * Get the page set width.
	 * 
	 * @return Page set width.
	 * @throws WebBeanException
	 */
	public int getPageSetWidth() throws WebBeanException;

	/**
	 * Get the page set height.
	 * 
	 * @return Page set height.
	 * @throws WebBeanException
	 */
	public int getPageSetHeight() throws WebBeanException;

	/**
	 * Get the starting row of the current page.
	 * 
	 * @return Starting row of the current page.
	 * @throws WebBeanException
	 */
	public int getStartingRow() throws WebBeanException;

	/**
	 * Get the number of rows on the current page.
	 * 
	 * @return Number of rows on the current page.
	 * @throws WebBeanException
	 */
	public int getRowsOnPage() throws WebBeanException;

	/**
	 * Get the starting column on the current page.
	 * 
	 * @return Starting column on the current page.
	 * @throws WebBeanException
	 */
	public int getStartingColumn() throws WebBeanException;

	/**
	 * Get the number of columns on the current page.
	 * 
	 * @return Number of columns on the current page.
	 * @throws WebBeanException
	 */
	public int getColumnsOnPage() throws WebBeanException;

	/**
	 * Get the report at the given page position.
	 * 
	 * @param a_XPosition Page X position.
	 * @param a_YPosition Page Y position.
	 * @return ReportBean report bean at the given page.
	 * @throws WebBeanException
	 */
	public ReportBean getReportAtPage(int a_XPosition, int a_YPosition) throws WebBeanException;

	/**
	 * Get the total number of pages.
	 * 
	 * @return int total page count.
	 * @throws WebBeanException
	 */
	public int getTotalPages() throws WebBeanException;

	/**
	 * Convert coordinate to page index.
	 * 
	 * @param aPageIndex Page index.
	 * @return int page index or coordinate.
	 * @throws WebBeanException
	 */
	public int getPageIndex(int aPageIndex) throws WebBeanException;

	/**
	 * Get the currently selected page type.
	 * 
	 * @return int page type.
	 */
	public int getPageType();

	/**
	 * Get the report at the current page.
	 * 
	 * @return ReportBean at the current page.
	 * @throws WebBeanException
	 */
	public ReportBean getReportAtCurrentPage() throws WebBeanException;

	/**
	 * Cause the page beans for each page to be generated.
	 * 
	 * @throws WebBeanException
	 */
	public void generateAllPages() throws WebBeanException;

	/**
	 * Change the current page to the a_newPosition supplied from the current page.
	 * Pages are numbered 1 to n left to right in each row and then row-wise from top to bottom.
	 *
	 * @param a_newPosition The position of the page traveling left to right
	 * @return int page position
	 * @throws WebBeanException
	 */
	public int changePageByPosition(int a_newPosition) throws WebBeanException;

	/**
	 * Get the position of the current page. Pages are numbered 1 to n left to right in
	 * each row and then row-wise from top to bottom.
	 * 
	 * @return int position of the current page.
	 * @throws WebBeanException
	 */
	public int getPageByPosition() throws WebBeanException;

	/**
	 * Get the current page index "n of m"
	 * 
	 * @return Current page index.
 	 * @throws WebBeanException
	 */
	public int getPageByCount() throws WebBeanException;

	/**
	 * Get whether or not the result set was truncated.
	 *
	 * @return boolean value indicating whether or not the result set was truncated.
	 */
	public boolean isTruncated();

	/**
	 * Set the report instance the pages are based on.
	 *
	 * @param _reportInstance base report instance
	 */
	public void setBaseReportInstance(WebReportInstance _reportInstance);

	/**
	 * @return The row mode of the grid window of the report; 1 in graph view
	 */
	public int getRowMode() throws WebBeanException;

	/**
	 * Sets the row mode of the grid window of the report.
	 */
	public void setRowMode(int rowMode) throws WebBeanException;

	/**
	 * @return The column mode of the grid window of the report; 1 in graph view
	 */
	public int getColMode() throws WebBeanException;

	/**
	 * Sets the column mode of the grid window of the report.
	 */
	public void setColMode(int colMode) throws WebBeanException;
}
