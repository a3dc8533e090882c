/*
 * Tracks paging for a report bean and pushes it into the report instance's result window. The
 * state is a zero-based page position (x, y), rows and columns per page with their defaults, and a
 * truncation flag. Position setters turn it into a 1-based start row or column plus a max count
 * for the grid, the graph or both, by the bean's view mode, then clear the bean's state cache.
 * Read-only methods derive page-set sizes, page indexes and the rows or columns on the current
 * page from report data and the result window. Page-by support lazily builds a flat list of leaf
 * header paths and applies one path through the report manipulator. State is saved as flat tokens
 * or as XML attributes, and both restore paths re-run init, which also drops page-by data.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebResultWindow;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.KeyAlreadyExistsException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;

import org.xml.sax.SAXException;

class ReportPageInfoImpl implements ReportPageInfo {

	/**
	 * Name of the element written by saveXMLState, returned through getPageInfoXMLNode so
	 * subclasses can change it.
	 */
	protected static final String REPORT_PAGE_INFO = "pi";
	/**
	 * Joins the bean name with page coordinates in getReportAtPage, so page (2, 3) of a bean named
	 * R is named "R_2_3".
	 */
	static final String SEPERATOR = "_";

	/**
	 * Current page sizes. The validators accept -1 or any value of at least 1, and -1 is the
	 * constructor's fallback when preferences are not read. ensureWindowSettings can lower
	 * _rowsPerPage to the number of grid rows received.
	 */
	int _rowsPerPage;
	int _colsPerPage;
	/**
	 * Defaults that the validators keep equal to the current sizes and that cleanPageByInfo copies
	 * back into _rowsPerPage and _colsPerPage.
	 */
	int _dRowsPerPage;
	int _dColsPerPage;

	/**
	 * Zero-based page coordinates, multiplied by the page size to get the 1-based start column and
	 * start row.
	 */
	int _xPos;
	int _yPos;
	// The page positions held before the last change of position.
	int _previousXPos;
	int _previousYPos;

	/**
	 * init casts the ReportBean it receives, so any bean passed to a constructor must be a
	 * ReportBeanImpl or a ClassCastException follows.
	 */
	ReportBeanImpl _rb;

	private static final String CLASSNAME = "com.ralrerix.web.beans.ReportPageInfoImpl";
	/**
	 * 1-based index into _pages of the page-by entry marked current; -1 until loadPageByPages
	 * finds a current leaf, and reset to -1 by cleanPageByInfo.
	 */
	private int _pageByPos;
	/**
	 * Each entry is a WebHeader[] path from a first-order page header down to one leaf, root
	 * first.
	 */
	private ArrayList _pages;
	/**
	 * False only while applyPageBy runs applyChanges; cleanPageByInfo does nothing while it is
	 * false, so a cleanup during that call keeps the page-by data.
	 */
	private boolean _pageByChanged = false;
	/**
	 * Separately fetched instance used for page-by work; created lazily by getLocalReportInstance
	 * and dropped by cleanPageByInfo.
	 */
	private WebReportInstance _localWri;
	private boolean _isTruncated;

	/**
	 * When set, applyPageBy writes an XML manipulation document against this instance instead of
	 * setting current elements on the template.
	 */
	private WebReportInstance _baseReportInstance;
	/**
	 * Read by synchRIWithPageInfo: YES re-applies sizes and position, NO moves to page (0, 0),
	 * MAYBE does nothing; every synch sets it back to MAYBE.
	 */
	private EnumTriStateIndicator restorePageInfoOnApplyChanges = EnumTriStateIndicator.MAYBE;

	ReportPageInfoImpl(ReportBean rb) {
		this(rb, 0, 0);
	}

	/**
	 * Preferences are read only when the bean is in view mode 1 and the preferences manager is
	 * configured. Any exception, including a NumberFormatException from a missing or non-numeric
	 * value, keeps whatever was parsed so far. If maxRow parses and maxCol fails, rows use the
	 * preference while columns stay -1.
	 */
	ReportPageInfoImpl(ReportBean rb, int x, int y) {
		// use XML defaults as default
		int maxRow = -1;
		int maxCol = -1;
		// in grid mode, take the default max rows and columns from the user preferences
		try {
			if (rb.getViewMode() == 1 &&
				PreferencesMgr.getInstance().isConfigured()) {

				Preferences prop = PreferencesMgr.getInstance().getUserPreferences(
						rb.getSessionInfo().getFactory().getIServerSession());
				maxRow = Integer.parseInt(prop.getValue("maxRow"));
				maxCol = Integer.parseInt(prop.getValue("maxCol"));

			}
		}
		catch (Exception e) {
			// use XML defaults
		}
		// false sends sizes through the WithoutUpdate setters, which write to the bean's
		// _reportProxy rather than the instance returned by getReportInstance.
		init(rb, x, y, maxRow, maxCol,false);
	}

	ReportPageInfoImpl(ReportBean rb, int x, int y, int maxRow, int maxCol){
		init(rb, x, y, maxRow, maxCol,false);
	}

	/**
	 * Resets the page-by list, its position and the truncation flag, so a restore through this
	 * method drops any loaded page-by paths. routerConfigDefined picks the public setters (true)
	 * or the proxy-based ones (false) for the sizes.
	 */
	private void init(ReportBean rb, int x, int y, int maxRow, int maxCol,boolean routerConfigDefined) {
		_rb = (ReportBeanImpl) rb;
		_xPos = x;
		_yPos = y;
		_pageByPos = -1;
		_pages = new ArrayList();
		_pageByChanged = true;
		_isTruncated = false;
		// Position must be stored first, because both setter paths re-apply the current _xPos and
		// _yPos with the new sizes.
		setRowsColsPerPage( maxRow, maxCol,routerConfigDefined);
	}

	protected void setRowsColsPerPage(int maxRow, int maxCol,boolean routerConfigDefined) {
		if(routerConfigDefined){
			setRowsPerPage(maxRow);
			setColumnsPerPage(maxCol);
		}else{
			setRowsPerPageWithoutUpdate(maxRow);
			setColumnsPerPageWithoutUpdate(maxCol);			
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.beans.ReportPageInfo#getRowsPerPage()
	 */
	public int getRowsPerPage() {
		int _pRet=0;
		_pRet=_rowsPerPage;
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "getRowsPerPage", "Property value", String.valueOf(_pRet));
		}
		return _pRet;
	}

	/**
	 * Keeps the current page row and recomputes the window from it. For example, y 2 with a new
	 * size of 25 gives start row 51. A missing report instance is not an error here.
	 */
	public void setRowsPerPage(int maxRows) throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "setRowsPerPage", "Property value", new Object[] { String.valueOf(maxRows) });
		}
		validateAndSetRowsPerPage(maxRows);

		try {
			setPageYPosition(_yPos);
		} catch (WebBeanException exception) {
			// if setPageYPosition fails, ignore
			// it since we don't necessarily
			// have a report instance
		}
	}

	/*
	 * Do all of the parameter validation and set the _rowPerPage value. NOTE
	 * that this does NOT actually make any calls to the OM.
	 */
	private void validateAndSetRowsPerPage(final int maxRows) {
		// 0 and every negative value other than -1 are rejected before any field changes, so a
		// failed call leaves the state as it was.
		if ((maxRows < 1) && (maxRows != -1)) {
			// logging before throwing exception.
			IllegalArgumentException iae = new IllegalArgumentException(
					"Expect a positive number : " + maxRows);
			Log.logger.logp(Level.WARNING, CLASSNAME, "validateAndSetRowsPerPage", "EXCEPTION", iae);
			throw iae;
		}
		// A new size also clears truncation and becomes the default that cleanPageByInfo restores.
		_isTruncated = false;
		_rowsPerPage = maxRows;
		_dRowsPerPage = _rowsPerPage; // for updating default(XML) info on the
										// pageinfo
	}
	
	/**
	 * Same as setRowsPerPage, but the window is written to the bean's _reportProxy, and a
	 * WebBeanException is logged at WARNING instead of being dropped.
	 */
	private void setRowsPerPageWithoutUpdate(final int maxRows) throws IllegalArgumentException {
		// doing all the necessary parameter validation and set rows per page value
		validateAndSetRowsPerPage(maxRows);
		
		// user may still want to ensure Y position
		try {
			setPageYPositionWithoutUpdate(_yPos);
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "setRowsPerPageWithoutUpdate", e.getLocalizedMessage());
		}
	}
	

	/**
	 * The caller has already consumed the start element, so its attributes go straight to a
	 * StateHandler at depth 0, which reads the values written by saveXMLState.
	 */
	void handlePageInfo(SAXSupport support, String name, AttributesXt attrs) throws SAXException {
		StateHandler h = new StateHandler(support);
		h.doStartElement(null, name, null, attrs);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.beans.ReportPageInfo#getColumnsPerPage()
	 */
	public int getColumnsPerPage() {
		int _pRet=0;
		_pRet=_colsPerPage;
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "getColumnsPerPage", "Property value", String.valueOf(_pRet));
		}
		return _pRet;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.beans.ReportPageInfo#setColumnsPerPage(int)
	 */
	public void setColumnsPerPage(int maxCols) throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "setColumnsPerPage", "Property value", new Object[] { String.valueOf(maxCols) });
		}
		validateAndSetColsPerPage(maxCols);

		try {
			setPageXPosition(_xPos);
		} catch (WebBeanException exception) {
			// if setPageXPosition fails, ignore
			// it since we don't necessarily have
			// a report instance.
		}
	}

	/**
	 * Column counterpart of setRowsPerPageWithoutUpdate, writing to the proxy; failures are
	 * dropped without logging.
	 */
	private void setColumnsPerPageWithoutUpdate(final int maxCols)
			throws IllegalArgumentException {
		validateAndSetColsPerPage(maxCols);
		try {
			setPageXPositionWithoutUpdate(_xPos);
		} catch (WebBeanException e) {
			// if setPageXPosition fails, ignore
			// it since we don't necessarily have
			// a report instance.
		}
	}
	
	private void validateAndSetColsPerPage(final int maxCols) {

		// Same rule as for rows: -1 or at least 1, checked before any field changes.
		if ((maxCols < 1) && (maxCols != -1)) {
			// logging before throwing exception.
			IllegalArgumentException iae = new IllegalArgumentException(
					"Expect a positive number : " + maxCols);
			Log.logger.logp(Level.WARNING, CLASSNAME, "validateAndSetColsPerPage", "EXCEPTION", iae);
			throw iae;
		}
		_isTruncated = false;
		_colsPerPage = maxCols;
		_dColsPerPage = maxCols; // for updating default(XML) info on the
									// pageinfo

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.beans.ReportPageInfo#getPageXPosition()
	 */
	public int getPageXPosition() {
		int _pRet=0;
		_pRet=_xPos   ;	  
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "getPageXPosition", "Property value", String.valueOf(_pRet));
		}
		return _pRet;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.beans.ReportPageInfo#setPageXPosition(int)
	 */
	public void setPageXPosition(final int pageX) throws WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "setPageXPosition", "Property value", new Object[] { String.valueOf(pageX) });
		}
		// get Report Instance (via Proxy)
		WebReportInstance reportInstance = _rb.getReportInstance();

		setPageXPosition(pageX, reportInstance);
	}
	
	/**
	 * Same as setPageXPosition, but writes to the bean's _reportProxy.
	 */
	void setPageXPositionWithoutUpdate(int pageX) throws WebBeanException {
		setPageXPosition(pageX, _rb._reportProxy);

	}
	/**
	 * Records the previous column, then derives the 1-based start column. For example, x 2 with 10
	 * columns per page gives column 21.
	 */
	private void setPageXPosition(final int pageX, WebReportInstance reportInstance)
			throws WebBeanException {
		_previousXPos = _xPos;
		_xPos = pageX;

		int topLeftCol = _xPos * _colsPerPage + 1;

		// Without an instance the fields still move, but the window is untouched and the cache is
		// not cleared.
		if (reportInstance != null) {
			WebResultWindow wrw = reportInstance.getResultWindow();

			// Mode 1 writes only the grid window. Mode 2 writes the graph window plus the grid max
			// columns but leaves the grid start column. Mode 3 writes both. Any other mode writes
			// nothing.
			switch (_rb.getViewMode()) {

			case 1:
				wrw.setGridStartCol(topLeftCol);
				wrw.setGridMaxCols(_colsPerPage);
				break;

			case 2:
				wrw.setGraphStartCol(topLeftCol);
				wrw.setGraphMaxCols(_colsPerPage);

				// graph mode also sets the grid max columns
				wrw.setGridMaxCols(_colsPerPage);
				break;

			case 3:
				wrw.setGridStartCol(topLeftCol);
				wrw.setGridMaxCols(_colsPerPage);
				wrw.setGraphStartCol(topLeftCol);
				wrw.setGraphMaxCols(_colsPerPage);
				break;
			}
			// Runs whenever an instance exists, even for a view mode the switch does not handle.
			_rb.clearStateCache(1);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.beans.ReportPageInfo#getPageYPosition()
	 */
	/**
	 * Returns the page X position held before the last change of position (zero-based).
	 */
	public int getPreviousPageXPosition() {
		return _previousXPos;
	}

	/**
	 * Returns the page Y position held before the last change of position (zero-based).
	 */
	public int getPreviousPageYPosition() {
		return _previousYPos;
	}

	public int getPageYPosition() {
	    int _pRet=0;
		_pRet=_yPos   ;
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "getPageYPosition", "Property value", String.valueOf(_pRet));
		}
		return _pRet;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.beans.ReportPageInfo#setPageYPosition(int)
	 */
	public void setPageYPosition(final int pageY) throws WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "setPageYPosition", "Property value", new Object[] { String.valueOf(pageY) });
		}
		// get Report Instance (via Proxy)
		WebReportInstance reportInstance = _rb.getReportInstance();
		setPageYPosition(pageY, reportInstance);
	}
	

	/**
	 * Row counterpart of setPageXPositionWithoutUpdate, writing to the proxy.
	 */
	public void setPageYPositionWithoutUpdate(int pageY) throws WebBeanException {
		setPageYPosition(pageY, _rb._reportProxy);

	}
	/**
	 * Records the previous row, then derives the 1-based start row. For example, y 3 with 50 rows
	 * per page gives row 151.
	 */
	private void setPageYPosition(final int pageY, WebReportInstance reportInstance)
			throws WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "setPageYPosition", "Property value", new Object[] { String.valueOf(pageY) });
		}

		_previousYPos = _yPos;
		_yPos = pageY;

		int topLeftRow = _yPos * _rowsPerPage + 1;

		if (reportInstance != null) {
			WebResultWindow wrw = reportInstance.getResultWindow();

			switch (_rb.getViewMode()) {

			case 1:
				wrw.setGridStartRow(topLeftRow);
				wrw.setGridMaxRows(_rowsPerPage);
				break;

			case 2:
				wrw.setGraphStartRow(topLeftRow);
				wrw.setGraphMaxRows(_rowsPerPage);

				// graph mode also sets the grid rows: the full window in
				// visualization mode, otherwise a single row
				if (Visualization.isObjectInVisualizationMode(_rb.getVisualizationViewMode())){
					wrw.setGridStartRow(topLeftRow);
					wrw.setGridMaxRows(_rowsPerPage);
				} else {
					// Outside visualization mode, the grid start row is left as it was and only
					// its max is set to 1.
					wrw.setGridMaxRows(1);
				}

				break;

			case 3:
				wrw.setGridStartRow(topLeftRow);
				wrw.setGridMaxRows(_rowsPerPage);
				wrw.setGraphStartRow(topLeftRow);
				wrw.setGraphMaxRows(_rowsPerPage);
				break;
			}
			_rb.clearStateCache(1);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.beans.ReportPageInfo#getPageSetWidth()
	 */
	public int getPageSetWidth() throws WebBeanException {
		int pageSetWidth = 0;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getPageSetWidth");
			}

			WebReportData reportData = _rb.getReportData();
			if (reportData != null) {

				int totalColumns = 0;

				if (_rb.getViewMode() != 1) {
					totalColumns = reportData.getGraphTotalColumns();
				} else {
					totalColumns = reportData.getGridTotalColumns();
				}

				pageSetWidth = getPageSetSize(totalColumns, _colsPerPage);
			}

			return pageSetWidth;
		} finally{
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getPageSetWidth", String.valueOf(pageSetWidth));
			}			
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.beans.ReportPageInfo#getPageSetHeight()
	 */
	public int getPageSetHeight() throws WebBeanException {
		
		int pageSetHeight = 0;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getPageSetHeight");
			}

			WebReportData reportData = _rb.getReportData();
			if (reportData != null) {

				int totalRows = 0;

				if (_rb.getViewMode() != 1) {
					totalRows = reportData.getGraphTotalRows();
				} else {
					totalRows = reportData.getGridTotalRows();
				}

				pageSetHeight = getPageSetSize(totalRows, _rowsPerPage);
			}

			return pageSetHeight;
		} finally{
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getPageSetHeight", String.valueOf(pageSetHeight));
			}			
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.beans.ReportPageInfo#getStartingRow()
	 */
	public int getStartingRow() throws WebBeanException {
		int startingRow = 1;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getStartingRow");
			}

			WebReportInstance reportInstance = _rb.getReportInstance();
			if (reportInstance != null) {

				if (_rb.getViewMode() != 1) {
					startingRow = reportInstance.getResultWindow()
							.getGraphStartRow();
				} else {
					startingRow = reportInstance.getResultWindow()
							.getGridStartRow();
				}
			}

			return startingRow;
		} finally{
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getStartingRow", String.valueOf(startingRow));
			}			
		}

	}
	
	/** 
	 * If the report data is truncated, limits the rows per page to the grid rows
	 * received and marks this page info as truncated.
	 * 
	 * @throws WebBeanException	if the report data cannot be read.
	 */
	protected void ensureWindowSettings() throws WebBeanException {
		try {
			if (_rb.getXMLStatus() == 3) {
		        WebReportData reportData = _rb.getReportData();
    	        if (reportData.isReportTruncated()) {
                    _rowsPerPage = reportData.getWebReportGrid().getGridRows().size();
	                _isTruncated = true;
    	        }
			}
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}
	

	/* package */int getEndingRow() throws WebBeanException {
		int endingRow = -1;

		// no exception if no report instance exists
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, "getEndingRow");
		}

		WebReportInstance reportInstance = _rb.getReportInstance();
		if (reportInstance != null) {

			if (_rb.getViewMode() != 1) {
				endingRow = reportInstance.getResultWindow().getGraphMaxRows();
				if (endingRow >= 0)
					endingRow += reportInstance.getResultWindow()
							.getGraphStartRow() - 1;

			} else {
				endingRow = reportInstance.getResultWindow().getGridMaxRows();
				if (endingRow >= 0)
					endingRow += reportInstance.getResultWindow()
							.getGridStartRow() - 1;
			}
		}

		return endingRow;
	}

	protected int getDefaultRowsPerPage() {
		return _dRowsPerPage;
	}

	protected int getDefaultColsPerPage() {
		return _dColsPerPage;
	}

	/**
	 * Changes only the value cleanPageByInfo falls back to; the current page size is left as it
	 * is.
	 */
	protected void setDefaultRowsPerPage(int defaultRowsPerPage) {
		_dRowsPerPage = defaultRowsPerPage;
	}

	protected void setDefaultColsPerPage(int defaultColsPerPage) {
		_dColsPerPage = defaultColsPerPage;
	}



    void setTruncated(boolean isTruncated) {
    	_isTruncated = isTruncated; 
    }

	/* package */int getEndingColumn() throws WebBeanException {
		int endingColumn = -1;

		// no exception if no report instance exists
		WebReportInstance reportInstance = _rb.getReportInstance();
		if (reportInstance != null) {

			if (_rb.getViewMode() != 1) {
				endingColumn = reportInstance.getResultWindow()
						.getGraphMaxCols();
				if (endingColumn >= 0)
					endingColumn += reportInstance.getResultWindow()
							.getGraphStartCol() - 1;

			} else {
				endingColumn = reportInstance.getResultWindow().getGridMaxCols();
				if (endingColumn >= 0)
					endingColumn += reportInstance.getResultWindow()
							.getGridStartCol() - 1;
			}
		}

		return endingColumn;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.beans.ReportPageInfo#getRowsOnPage()
	 */
	public int getRowsOnPage() throws IllegalStateException, WebBeanException {
		int totalPageRows = 0;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getRowsOnPage");
			}

			WebReportData reportData = _rb.getReportData();
			if (reportData != null) {
				WebResultWindow wrw = reportData.getResultWindow();

				int windowRows = 0;
				int reportRows = 0;
				int startRow = 0;

				if (_rb.getViewMode() != 1) {
					windowRows = wrw.getGraphMaxRows();
					startRow = wrw.getGraphStartRow();
					reportRows = reportData.getGraphTotalRows();
				} else {
					windowRows = wrw.getGridMaxRows();
					startRow = wrw.getGridStartRow();
					reportRows = reportData.getGridTotalRows();
				}

				int endRow = reportRows - startRow + 1;
				totalPageRows = endRow > windowRows ? windowRows : endRow;

			} else {
				IllegalStateException iae = new IllegalStateException(
						"No report data available.");
				Log.logger.logp(Level.WARNING, CLASSNAME, "getRowsOnPage", "EXCEPTION", iae);
				throw iae;
			}

			return totalPageRows;
		}finally{
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getRowsOnPage", String.valueOf(totalPageRows));
			}			
		}		
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.beans.ReportPageInfo#getStartingColumn()
	 */
	public int getStartingColumn() throws WebBeanException {
		
		int startingColumn=1;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getStartingColumn");
			}


			WebReportInstance reportInstance = _rb.getReportInstance();
			if (reportInstance != null) {

				if (_rb.getViewMode() != 1) {
					startingColumn = reportInstance.getResultWindow()
							.getGraphStartCol();
				} else {
					startingColumn = reportInstance.getResultWindow()
							.getGridStartCol();
				}
			}

			return startingColumn;
		}finally{
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getStartingColumn", String.valueOf(startingColumn));
			}			
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.beans.ReportPageInfo#getColumnsOnPage()
	 */
	public int getColumnsOnPage() throws IllegalStateException,
			WebBeanException {
		
		int totalPageColumns = 0;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getColumnsOnPage");
			}

			WebReportData reportData = _rb.getReportData();
			if (reportData != null) {
				WebResultWindow wrw = reportData.getResultWindow();

				int windowCols = 0;
				int reportCols = 0;
				int startCol = 0;

				if (_rb.getViewMode() != 1) {
					windowCols = wrw.getGraphMaxCols();
					startCol = wrw.getGraphStartCol();
					reportCols = reportData.getGraphTotalColumns();
				} else {
					windowCols = wrw.getGridMaxCols();
					startCol = wrw.getGridStartCol();
					reportCols = reportData.getGridTotalColumns();
				}

				int endCol = reportCols - startCol + 1;

				totalPageColumns = endCol > windowCols ? windowCols : endCol;
			} else {
				IllegalStateException iae = new IllegalStateException(
						"No report data available.");
				Log.logger.logp(Level.WARNING, CLASSNAME, "getColumnsOnPage", "EXCEPTION", iae);
				throw iae;
			}

			return totalPageColumns;
		}finally{
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getColumnsOnPage", String.valueOf(totalPageColumns));		
			}			
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.beans.ReportPageInfo#getReportAtPage(int, int)
	 */
	public ReportBean getReportAtPage(int horizontalPage, int verticalPage)
			throws WebBeanException {
		
		ReportBeanImpl rb2 = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(
						CLASSNAME,
						"getReportAtPage",
						new Object[] { String.valueOf(horizontalPage), String.valueOf(verticalPage) });
			}

			rb2 = new ReportBeanImpl(false);
			StringBuffer name = new StringBuffer();
			name.append(_rb.getName()).append(ReportPageInfoImpl.SEPERATOR)
					.append(horizontalPage).append(
							ReportPageInfoImpl.SEPERATOR).append(verticalPage);
			rb2.setName(name.toString());

			// Runs before the page info is attached, so the new bean already carries the source's
			// session, message, state and view mode when the page setters look them up.
			passReportBeanProperties(_rb, rb2);

			// This constructor may read preference sizes, but the next two lines overwrite them
			// with this page's sizes.
			ReportPageInfoImpl pi = new ReportPageInfoImpl(rb2,
					horizontalPage, verticalPage);
			pi.setRowsPerPage(_rowsPerPage);
			pi.setColumnsPerPage(_colsPerPage);
			rb2.setReportPageInfo(pi);

			return rb2;
		}finally{
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getReportAtPage", rb2);
			}			
		}
	}

	/*
	 * Calculates the page-set size given the total and the number per page
	 *
	 * @param total total value
	 *
	 * @param perPage value per page
	 *
	 * @return number of pages given the parameters
	 */
	int getPageSetSize(int total, int perPage) {
		if (perPage <= 0) {
			return 1;
		}

		int pages = total / perPage;

		// need to account for remainder
		int rem = total % perPage;

		if (rem != 0) {
			pages += 1;
		}

		return pages;
	}

	/**
	 * When exactly one dimension is 0, the other is used alone; otherwise the dimensions are
	 * multiplied. For example, 3 wide by 4 high gives 12, and both 0 gives 0.
	 */
	public int getTotalPages() throws WebBeanException {
        int totalPages = 0;
        
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "getTotalPages");
            }
	        
	        int pageWidth = getPageSetWidth();
	        int pageHeight = getPageSetHeight();
	
	        if (pageWidth == 0 && pageHeight != 0) {
	            totalPages = pageHeight;
	        } else if (pageWidth != 0 && pageHeight == 0){
	            totalPages = pageWidth;
	        } else {
	            totalPages = pageWidth * pageHeight;
	        }
	        return totalPages;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getTotalPages", String.valueOf(totalPages));
            }
        }
	}

	/**
	 * Zero-based index of the current page. Orientation 1 counts across rows (width * y + x), and
	 * any other value counts down columns (height * x + y). For example, width 3, x 1, y 2 gives
	 * 7.
	 */
	public int getPageIndex(int orientation) throws WebBeanException {
        int pageIndex = 0;

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "getPageIndex", new Object[] { String.valueOf(orientation) });
            }
	        if (orientation == 1) {
	            pageIndex = getPageSetWidth() * _yPos + _xPos;
	        } else {
	            pageIndex = getPageSetHeight() * _xPos + _yPos;
	        }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getPageIndex", String.valueOf(pageIndex));        				
            }
        }
        return pageIndex;
	}

	public ReportBean getReportAtCurrentPage() throws WebBeanException {
	    
	    ReportBean report = null;
	    
	    try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "getReportAtCurrentPage", new Object[] { String.valueOf(_xPos), String.valueOf(_yPos) });        				
            }
            report = getReportAtPage(_xPos, _yPos);
	    } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getReportAtCurrentPage", report);        				
            }
	    }
	    
	    return report;
	}

    public int getPageType() {
        return 1;
    }

    /**
     * Pages are derived from the window on demand, so there is nothing to build ahead of time.
     */
    public void generateAllPages() throws WebBeanException {
        // Nothing to generate.
        return;        
    }

    /**
     * Loads page-by data on first use. It throws when the position is outside 1..count, which
     * includes no current leaf or no pages. The target is then clamped into range and applied as a
     * zero-based index. For example, position 2, count 5 and diff +10 give 5. _pageByPos changes
     * only after applyPageBy returns.
     */
    public int changePageByPosition(int diff) throws WebBeanException {
        int newPosition = 0;
	    try {
	        if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.entering(CLASSNAME, "changePageByPosition", new Object[] { String.valueOf(diff) });
	        }
	        
	        int currPageByPos = getPageByPosition();
	        int pageByCnt = getPageByCount();
	        
	        // _pageByPos starts at 1.
	        if (currPageByPos < 1 || pageByCnt < currPageByPos) {
	            WebBeanException wex = new WebBeanException("Illegal state for PageBy.");
	            Log.logger.logp(Level.SEVERE, CLASSNAME, "changePageByPosition", "EXCEPTION", wex);
	            throw wex;
	        }
	        
            // Check boundary.
            newPosition = currPageByPos + diff;
            if (newPosition < 1) {
                newPosition = 1;
            } 
            if (newPosition > pageByCnt) {
                newPosition = pageByCnt;
            }	        
            
            // Apply page by.
            applyPageBy(newPosition - 1);
            _pageByPos = newPosition;
	        
	        return newPosition;
	        
	    } finally {
	        if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.exiting(CLASSNAME, "changePageByPosition", String.valueOf(newPosition));				
	        }
	    }        
	}

	/**
	 * 1-based; triggers loadPageByPages while still -1, and can remain -1 if no leaf is marked
	 * current.
	 */
	public int getPageByPosition() throws WebBeanException {
	    int pageByPosition = 0;
	    try {
	        if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.entering(CLASSNAME, "getPageByPosition");
	        }
	        if (_pageByPos == -1) {
	            // PageBy position is not loaded yet.
	            loadPageByPages();
	        }
	        pageByPosition = _pageByPos;
	        return pageByPosition;        
	    } finally {
	        if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.exiting(CLASSNAME, "getPageByPosition", String.valueOf(pageByPosition));				
	        }
	    }		
	}

	/**
	 * Number of leaf paths found; loads them first when the position is still -1.
	 */
	public int getPageByCount() throws WebBeanException {
        int count = 0;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "getPageByCount");
            }
	        if (_pageByPos == -1) {
	            // PageBy position is not loaded yet.
	            loadPageByPages();
	        }
	        count = _pages.size();
	        return count;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getPageByCount", String.valueOf(count));				
            }
        }
	}
	
	/**
	 * Internal use only.	 
	 * Clean page-by related info, unless a page-by change is being applied.
	 * 
	 * @param resetPosition true means the page X and Y positions are reset to 0.
	 */
	void cleanPageByInfo(boolean resetPosition) {
	    // Drops cached page-by paths and the local instance and restores the default sizes, which
	    // undoes a truncation limit. Positions are zeroed only on request. Skipped entirely while
	    // applyPageBy is applying changes.
	    if (_pageByChanged) {
	        _pageByPos = -1;
	        _pages.clear();
	        _localWri = null;
	        _rowsPerPage = _dRowsPerPage;
	        _colsPerPage = _dColsPerPage;
	        if (resetPosition) {
	            _xPos = 0;
	            _yPos = 0;
	        }
	        _isTruncated = false;
	    }
	}
	
	/*
	 * Loads page by pages into WebHeaders structure and extracts currently
	 *	placed page by headers.
	 */
	private void loadPageByPages() throws WebBeanException {
	    
		// A report instance is required even if the local one is used afterwards, because it
		// supplies the result flags and status tested below.
		WebReportInstance wri = _rb.getReportInstance();
        if (wri == null) {
            WebBeanException wex = new WebBeanException("Illegal state for PageBy: no report instance");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "loadPageByPages", "EXCEPTION", wex);
            throw wex;
        }
        
        try {

	        boolean shouldUseLocalInstance = true;	        
	        // The bean's own instance is read only when both flag bits are set and the bean has
	        // collected data with a true result status; every other case fetches the local
	        // instance.
	        if ((wri.getResultFlags() & 0x40000000) != 0) {
	            if ((wri.getResultFlags() & 0x800000) != 0) {
	                if (_rb._hasCollectedData && wri.isResultStatus()) {
	                    shouldUseLocalInstance = false;
	                }
	            }        
	        }
	        
	        if (shouldUseLocalInstance) {
	            wri = getLocalReportInstance();
	        }
	        
	        WebGridHeaders pageHeaders = wri.getResults().getWebReportGrid().getPageHeaders();
            if (pageHeaders != null && pageHeaders.size() > 0) {
                
	            // Only the first-order page headers are used.
                WebHeaders pages = pageHeaders.get(0);
                Stack stack = null;
                // Each first-order header starts a fresh stack holding only itself, so each
                // recorded path begins at its top-level header.
                for (int i = 0; i < pages.size(); i++) {
	                stack = new Stack();
	                stack.push(pages.get(i));
	                loadPageHeaders(pages.get(i), stack);
	                stack.pop();
                }
            }
        } catch (WebObjectsException oex) {
            throw new WebBeanException(oex);
        }
        
	}

	
	/**
	 * Depth-first walk. At a leaf, the stack is copied bottom first into an array. Headers A
	 * (children A1, A2) and B (no children) yield [A,A1], [A,A2] and [B]. A leaf marked current
	 * records its 1-based place in _pages.
	 */
	private void loadPageHeaders(WebHeader header, Stack stack) {
	    
        WebHeaders children = header.getChildren();            
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                stack.push(children.get(i));
                loadPageHeaders(children.get(i), stack);
                stack.pop();
            }
        } else {
	        WebHeader[] a = new WebHeader[stack.size()];
	        stack.copyInto(a);
	        _pages.add(a);
	        if (header.isCurrentElement()) {
	            _pageByPos = _pages.size();
	        }
        }
	}
	
	/**
	 * Takes a zero-based index into _pages and selects every header on that path. With a base
	 * instance it builds one manipulation per header and sends the document. Otherwise it sets
	 * each title's template unit and the matching unit on template axis 3 to that element, then
	 * applies changes.
	 */
	private void applyPageBy(int position) throws WebBeanException {

	    WebHeader[] headers = (WebHeader[]) _pages.get(position);
        WebReportInstance wri = _rb.getReportInstance();
        XMLBuilder sb = null;
	    
	    // Any base instance set through setBaseReportInstance switches to the XML path.
	    boolean initialapply = _baseReportInstance != null;
		if (initialapply) {
			wri = _baseReportInstance;
			sb = new XMLBuilder(1024);
	        sb.addChild("vss");
		    sb.addChild("vpr");
	        sb.addChild("report_manipulations");
		}
		
		// Captured before any switch to the local instance, so the window copied onto the new
		// instance later comes from the base or bean instance.
		WebResultWindow resultWindow = wri.getResultWindow();
		
		boolean shouldUseLocalInstance = false;
		
		// The local instance is reused only if loadPageByPages already created it; this method
		// never fetches one first.
		if (_localWri != null) {
			shouldUseLocalInstance = true;
		}	        

	    if (shouldUseLocalInstance) {
	        wri = getLocalReportInstance();
	    }        

		try {
			for (int i = 0; i < headers.length; i++) {
				WebHeader header = headers[i];
				String elementId = header.getWebElement().getElementID();
				
				if (initialapply) {					
			        // One report_manipulation per header on the path, each carrying that header's
			        // element id with the method and status values written as given.
			        sb.addChild("report_manipulation");
			        sb.addChild("report_manipulation_method");
			        sb.addText("9");
			        sb.closeElements("report_manipulation_method", true);
			        sb.addChild("element_id");
			        sb.addText(elementId);
			        sb.closeElements("element_id", true);
			        sb.addChild("element_status");
			        sb.addText("3");
			        sb.closeElements("element_status", true);
			        sb.closeElements("report_manipulation", true);				
					
				} else {
					
					WebTitle title = header.getTitle();
		            if (title != null) {
		                title.getWebTemplateUnit().setCurrentElement(elementId);
		                WebTemplateUnit templateUnit = title.getWebTemplateUnit();
		                // Template unit positions are 1-based while the axis list is zero-based.
		                wri.getTemplate().getAxis(3).get(templateUnit.getPosition() - 1)
		                        .setCurrentElement(elementId);
		            }
	            
				}
			}
			
			if (initialapply) {
		        // Trailing settings are appended after all manipulations, and the root element is
		        // closed last.
		        sb.addChild("accept_partial_result");
		        sb.addText("1");
		        sb.closeElements("accept_partial_result", true);
		        sb.addChild("accept_sql_manipulation");
		        sb.addText("1");
		        sb.closeElements("accept_sql_manipulation", true);
		        sb.closeElements("vss", true);				
			}
			
        } catch (WebObjectsException oex) {
            throw new WebBeanException(oex);
        }
		
		try {
            // Cleared for the duration of applyChanges and set back in finally, even when it
            // fails.
            _pageByChanged = false;		    
		    // null is passed when no XML document was built, that is, on the template-edit path.
		    WebReportInstance newInstance = wri.getReportManipulator().applyChanges(sb != null? sb.toString(): null);
		    
			// The result of the local instance replaces the bean's instance, taking the bean's
			// result flags, max wait (async only when it is 0), polling frequency and the window
			// captured earlier.
			if (shouldUseLocalInstance) {
				// original report instance should be switched with the local instance for future reference
				_rb.setReportInstance(newInstance, false);
				newInstance.setResultFlags(_rb.getResultFlags());
				int maxWait = _rb.getMaxWait();  
				newInstance.setAsync(maxWait==0);
				newInstance.setMaxWait(maxWait);
				newInstance.setPollingFrequency(_rb.getPollingFrequency());			
			    copyResultWindow(resultWindow, newInstance.getResultWindow());
			} else if (initialapply) {
				_rb.setReportInstance(newInstance);
			}
			
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		} catch (WebReportValidationException e) {
			throw new WebBeanException(e);
		} finally {
		    _pageByChanged = true;
		}
	}
	
	/**
	 * Fetched once per cleanup cycle from the report source by the bean's message and state ids.
	 * The flags and settings are set before pollStatus, and the window is copied from the bean's
	 * instance. The bean must have a report instance here.
	 */
	private WebReportInstance getLocalReportInstance() throws WebBeanException {
	    if(_localWri == null) {
            try {
                String reportID = _rb.getMessageID();
                int reportStateID = _rb.getStateID();
                _localWri = _rb.getWebObjectsFactory().getReportSource().getInstance(reportID, reportStateID);
                _localWri.setResultFlags( 1082261504 );
                _localWri.getResultSettings().setFirstOrderPageTree(true);
                _localWri.setAsync(true);
	            WebResultWindow resultWindow = _localWri.getResultWindow();
	            copyResultWindow(_rb.getReportInstance().getResultWindow(), resultWindow);
	            
	            _localWri.pollStatus();	            
                
            } catch (WebObjectsException e) {
                throw new WebBeanException(e);
            }
	    }
	    return _localWri;
	}
	
	/**
	 * Copies the eight grid and graph start and max values; row and column modes are not copied.
	 */
	private void copyResultWindow(WebResultWindow sourceResultWindow, WebResultWindow targetResultWindow) {
        targetResultWindow.setGraphMaxCols(sourceResultWindow.getGraphMaxCols());
        targetResultWindow.setGraphMaxRows(sourceResultWindow.getGraphMaxRows());
        targetResultWindow.setGraphStartCol(sourceResultWindow.getGraphStartCol());
        targetResultWindow.setGraphStartRow(sourceResultWindow.getGraphStartRow());
        targetResultWindow.setGridMaxCols(sourceResultWindow.getGridMaxCols());
        targetResultWindow.setGridMaxRows(sourceResultWindow.getGridMaxRows());
        targetResultWindow.setGridStartCol(sourceResultWindow.getGridStartCol());
        targetResultWindow.setGridStartRow(sourceResultWindow.getGridStartRow());
	}

	/*
	 * Passes report bean properties to a new report bean.
	 */
	static void passReportBeanProperties(ReportBeanImpl sourceRb,
			ReportBeanImpl newRb) throws WebBeanException {

		// Set all properties of new ReportBean and all transformations.
		newRb.setSessionInfo(sourceRb.getSessionInfo());
		newRb.setMessageID(sourceRb.getMessageID());
		newRb.setStateID(sourceRb.getStateID());
		newRb.setExecutionFlags(sourceRb.getExecutionFlags());
		newRb.setResultFlags(sourceRb.getResultFlags());
		newRb.setBeanContext(sourceRb.getBeanContext());
		newRb.setPersistMode(sourceRb.getPersistMode());

		if(sourceRb.getChild(newRb.getName()) != null) {			
			sourceRb.removeChild(newRb.getName());			
		}		

		newRb.setParent(sourceRb);

		newRb.setOutputFormat(sourceRb.getOutputFormat());
		newRb.setViewMode(sourceRb.getViewMode());

		// Copy the column width setting
		boolean columnWidthEnabled = sourceRb.getReportInstance()
				.getResultSettings().getColumnWidthEnabled();
		newRb.getReportInstance().getResultSettings().setColumnWidthEnabled(
				columnWidthEnabled);

		// copy the property set filters 1 to 9
		for (int i = 1; i <= 9; i++) {
			try {	
				newRb.getReportInstance().getPropertySetFilter(i).clear();
				newRb.getReportInstance().getPropertySetFilter(i).addAll(sourceRb.getReportInstance().getPropertySetFilter(i));
			} catch (RuntimeException re) {
				Log.logger.logp(Level.WARNING, CLASSNAME, "passReportBeanProperties", "EXCEPTION", re);
			}
		}

		passTransforms(sourceRb, newRb);
	}

	/*
	 * Passes transforms to a new report bean.
	 */
	static void passTransforms(ReportBeanImpl sourceRb, ReportBeanImpl newRb) {

		// passing transform instances to new page report bean
		TransformInstance oldTI = null;
		TransformInstance newTI = null;
		Enumeration ti = sourceRb.getMyTransformInstances();
		while (ti.hasMoreElements()) {
			oldTI = (TransformInstance) ti.nextElement();
			newTI = newRb.addTransform(oldTI.getTransform());

			if (oldTI.isDefault()) {
				newTI.setDefault(true);
			}

			// map the key to the new transform
			if (oldTI.getKey() != null) {
				try {
					newRb.bindKeyWithTransform(oldTI.getKey(), newTI);
				} catch (KeyAlreadyExistsException kaee) {
					// ignored
				}

			}

		}
	}

	public boolean isTruncated() {
	    if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isTruncated", "Property value", String.valueOf(_isTruncated));
        }
		return _isTruncated;
	}

	/**
	 * A ReportInstanceProxy is unwrapped so the manipulation runs on the instance it holds.
	 * Passing null clears the base and sends applyPageBy back to the template-edit path.
	 */
	public void setBaseReportInstance(WebReportInstance webReportInstance) {
	    if (webReportInstance instanceof ReportInstanceProxy) {
	        _baseReportInstance = ((ReportInstanceProxy) webReportInstance).getInstance();
	    } else {
	        _baseReportInstance = webReportInstance;
	    }
	}

	/**
	 * A non-null tokenizer means load, otherwise save; both sides use the same seven-value order:
	 * x, y, rows, columns, default rows, default columns, truncated. init overwrites the defaults
	 * with the sizes and clears truncation, so those three are set again after it.
	 */
	public void doFlatState(FlatStateSerializer fss, FlatStateTokenizer fst) {
		boolean loading = (fst != null);
		if (loading) {

			int xPos = fst.nextInt();
			int yPos = fst.nextInt();
			int rowsPerPage = fst.nextInt();
			int colsPerPage = fst.nextInt();
			int defaultRowsPerPage = fst.nextInt();
			int defaultColsPerPage = fst.nextInt();
			boolean isTruncated = fst.nextBoolean();

			init(_rb, xPos, yPos, rowsPerPage, colsPerPage,true);

			setDefaultRowsPerPage(defaultRowsPerPage);
			setDefaultColsPerPage(defaultColsPerPage);
			setTruncated(isTruncated);
		} else {
			fss.addInt(getPageXPosition());
			fss.addInt(getPageYPosition());
			fss.addInt(getRowsPerPage());
			fss.addInt(getColumnsPerPage());
			fss.addInt(getDefaultRowsPerPage());
			fss.addInt(getDefaultColsPerPage());
			fss.addBoolean(isTruncated());
		}
	}

	/**
	 * Writes one element with six numeric attributes; tr is added only when truncated.
	 */
	protected void saveXMLState(XMLStateSerializer xss) {

		xss.addChild(getPageInfoXMLNode());

		xss.addAttribute("x", getPageXPosition());
		xss.addAttribute("y", getPageYPosition());
		xss.addAttribute("rpp", getRowsPerPage());
		xss.addAttribute("cpp", getColumnsPerPage());
		xss.addAttribute("drpp", getDefaultRowsPerPage());
		xss.addAttribute("dcpp", getDefaultColsPerPage());
		if (isTruncated()) {
			xss.addAttribute("tr", "1");
		}

		xss.closeElements(getPageInfoXMLNode(), true);
	}

	protected String getPageInfoXMLNode() {
	    return REPORT_PAGE_INFO;
	}

	/**
	 * Reads only the element it starts at (depth 0); nested elements and end tags are ignored.
	 */
	private class StateHandler extends AbstractHandler {
	    private static final String CLASSNAME = "com.ralrerix.web.beans.ReportPageInfoImpl";
	    
		StateHandler(SAXSupport sax) {
			super(sax);
		}

		protected void doStartElement(String uri, String name, String qName,
				AttributesXt atts) throws SAXException {
			if (depth == 0) {
			    
				int xPos = atts.getIntValue("x");
				int yPos = atts.getIntValue("y");
				int rowsPerPage = atts.getIntValue("rpp");
				int colsPerPage = atts.getIntValue("cpp");
				int defaultRowsPerPage = atts.getIntValue("drpp");
				int defaultColsPerPage = atts.getIntValue("dcpp");
				boolean isTruncated = atts.getBoolValue("tr");

				// Same order as the flat-state load: init first, then the defaults and truncation
				// that init overwrote.
				init(_rb, xPos, yPos, rowsPerPage, colsPerPage,true);
				setDefaultRowsPerPage(defaultRowsPerPage);
				setDefaultColsPerPage(defaultColsPerPage);

				if (isTruncated) {
					setTruncated(true);
				}
				
			}
		}

		protected void doEndElement(String uri, String name, String qName)
				throws SAXException {
		}
	}

	EnumTriStateIndicator getRestorePageInfoOnApplyChanges() {
		return restorePageInfoOnApplyChanges;
	}
	
	void restorePageInfoOnApplyChanges() {
		this.restorePageInfoOnApplyChanges = EnumTriStateIndicator.YES;
	}
	
	void setRestorePageInfoOnApplyChanges( EnumTriStateIndicator indicator ) {
		this.restorePageInfoOnApplyChanges = indicator;
	}
	
	void clearPageInfoOnApplyChanges() {
		this.restorePageInfoOnApplyChanges = EnumTriStateIndicator.NO;
	}
	
	void ignorePageInfoOnApplyChanges() {
		this.restorePageInfoOnApplyChanges = EnumTriStateIndicator.MAYBE;		
	}

	/**
	 * YES re-runs the size and position setters against the bean's instance, which rewrites the
	 * window and also resets defaults to the current sizes. NO moves to page (0, 0). A
	 * WebBeanException is logged, and the indicator always returns to MAYBE.
	 */
	void synchRIWithPageInfo() {

		try {
			if ( getRestorePageInfoOnApplyChanges() == EnumTriStateIndicator.YES ) {
				setRowsPerPage(getRowsPerPage());
				setColumnsPerPage(getColumnsPerPage());

				setPageXPosition(getPageXPosition());
				setPageYPosition(getPageYPosition());
			} else if ( getRestorePageInfoOnApplyChanges() == EnumTriStateIndicator.NO ) {
				setPageXPosition(0);
				setPageYPosition(0);				
			}
		}
		catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "synchRIWithPageInfo", "Could not setup Report Page Info upon apply changes", e);
		}
		finally {
			ignorePageInfoOnApplyChanges();
		}
	}

	/**
	 * View mode 2 always reports 1 without reading the window; other modes return the grid row
	 * mode.
	 */
	public int getRowMode() throws WebBeanException {
		// graph views have no repeated row headers to choose
		if (_rb.getViewMode() == 2) {
			return 1;
		}
		return _rb.getReportInstance().getResultWindow().getGridRowMode();
	}

	public void setRowMode(int rowMode) throws WebBeanException {
		_rb.getReportInstance().getResultWindow().setGridRowMode(rowMode);
	}

	/**
	 * Same rule as getRowMode, for the grid column mode.
	 */
	public int getColMode() throws WebBeanException {
		if (_rb.getViewMode() == 2) {
			return 1;
		}
		return _rb.getReportInstance().getResultWindow().getGridColMode();
	}

	public void setColMode(int colMode) throws WebBeanException {
		_rb.getReportInstance().getResultWindow().setGridColMode(colMode);
	}
}
