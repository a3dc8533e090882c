package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebResultWindow;

/**
 * Read-only implementation of ReportPageInfo.
 */
class ReadOnlyPageInfoImpl implements ReportPageInfo
{
	/**
	 * Reference to the ReportBean that contains this object.
	 */
	ReportBeanImpl _rb;
	
	
	/**
	 * Construct the ReadOnlyPageInfoImpl.
	 * 
	 * @param rb the ReportBean that contains this object.
	 */
	ReadOnlyPageInfoImpl(ReportBeanImpl rb)
	{
		_rb = rb;
	}

	
	public int getPageType()
	{
		return 0;
	}
	
	public int getRowsPerPage()
	{
		try
		{
			// Mode 2 reads the graph window and every other mode reads the grid window.
			// getRowsOnPage and getColumnsOnPage instead pick the grid only for mode 1.
			switch (_rb.getViewMode())
			{
				case 2 :
				{
					return _rb.getReportInstance().getResultWindow().getGraphMaxRows();
				}	
				default :
				{
					return _rb.getReportInstance().getResultWindow().getGridMaxRows();
				}
			}
		}
		catch (WebBeanException e)
		{
			// The exception is printed and swallowed, so a return of 0 may mean failure rather
			// than a real setting.
			e.printStackTrace();
		}
		return 0;
	}

	
	public void setRowsPerPage(int rowsPerPage)
	{
		// This view is read-only. Page size and position are changed on the result window itself.
		throw new UnsupportedOperationException("Use the window settings directly.");
	}

	public int getColumnsPerPage()
	{
		try
		{
			switch (_rb.getViewMode())
			{
				case 2 :
				{
					return _rb.getReportInstance().getResultWindow().getGraphMaxCols();
				}	
				default :
				{
					return _rb.getReportInstance().getResultWindow().getGridMaxCols();
				}
			}
		}
		catch (WebBeanException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	
	public void setColumnsPerPage(int columnsPerPage)
	{
		throw new UnsupportedOperationException("Use the window settings directly.");
	}

	
	public int getPageXPosition()
	{
		// This is only relevant for whole report pagination.
		return 0;
	}

	
	public void setPageXPosition(int pageXPosition) throws WebBeanException
	{
		throw new UnsupportedOperationException("Use the window settings directly.");
	}

	
	public int getPageYPosition()
	{
		// This is only relevant for whole report pagination.
		return 0;
	}

	
	public void setPageYPosition(int pageYPosition) throws WebBeanException
	{
		throw new UnsupportedOperationException("Use the window settings directly.");
	}

	
	public int getPageSetWidth() throws WebBeanException
	{
		// This is only relevant for whole report pagination.
		return 0;
	}

	
	public int getPageSetHeight() throws WebBeanException
	{
		// This is only relevant for whole report pagination.
		return 0;
	}

	
	public int getStartingRow() throws WebBeanException
	{
		try
		{
			switch (_rb.getViewMode())
			{
				case 2 :
				{
					return _rb.getReportInstance().getResultWindow().getGraphStartRow();
				}	
				default :
				{
					return _rb.getReportInstance().getResultWindow().getGridStartRow();
				}
			}
		}
		catch (WebBeanException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	
	public int getRowsOnPage() throws WebBeanException
	{
		// Reads the report data and its result window, not the report instance the other getters
		// use.
		WebReportData reportData = _rb.getReportData();
		if (reportData == null)
		{
			// The report has not been run yet or it may have been run but it returned no data.
			throw new IllegalStateException("No report data available." );
		}

		// This could be run on an empty report with a non-existent result set.
		int maxRows = 0;
		int startRow = 0;
		int totalRows = 0;
		WebResultWindow resultWindow = reportData.getResultWindow();
		// Only mode 1 uses grid counts; every other mode, including 2, uses graph counts.
		if (_rb.getViewMode() == 1 )
		{
			maxRows = resultWindow.getGridMaxRows();
			startRow = resultWindow.getGridStartRow();
			totalRows = reportData.getGridTotalRows();
		}
		else
		{
			maxRows = resultWindow.getGraphMaxRows();
			startRow = resultWindow.getGraphStartRow();
			totalRows = reportData.getGraphTotalRows();
		}
		// The +1 counts the start row itself. With 100 total rows, start 91 and max 25, this gives
		// 10. With start 1 it gives 100, capped to 25. A start past the total gives 0 or less and
		// is returned as is.
		int numRows = totalRows - startRow + 1;
		return (numRows > maxRows ? maxRows : numRows);
	}

	
	public int getStartingColumn() throws WebBeanException
	{
		try
		{
			switch (_rb.getViewMode())
			{
				case 2 :
				{
					return _rb.getReportInstance().getResultWindow().getGraphStartCol();
				}	
				default :
				{
					return _rb.getReportInstance().getResultWindow().getGridStartCol();
				}
			}
		}
		catch (WebBeanException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	
	public int getColumnsOnPage() throws WebBeanException
	{
		WebReportData reportData = _rb.getReportData();
		if (reportData == null)
		{
			// The report has not been run yet or it may have been run but it returned no data.
			throw new IllegalStateException("No report data available." );
		}

		// This could be run on an empty report with a non-existent result set.
		int maxCols = 0;
		int startCol = 0;
		int totalCols = 0;
		WebResultWindow resultWindow = reportData.getResultWindow();
		if (_rb.getViewMode() == 1 )
		{
			maxCols = resultWindow.getGridMaxCols();
			startCol = resultWindow.getGridStartCol();
			totalCols = reportData.getGridTotalColumns();
		}
		else
		{
			maxCols = resultWindow.getGraphMaxCols();
			startCol = resultWindow.getGraphStartCol();
			totalCols = reportData.getGraphTotalColumns();
		}
		// Same rule as rows: 40 columns, start 31 and max 20 gives 10.
		int numCols = totalCols - startCol + 1;
		return (numCols > maxCols ? maxCols : numCols);
	}

	
	/**
	 * Always return <code>null</code>.
	 */
	public ReportBean getReportAtPage(int rowPageNum, int colPageNum) throws WebBeanException
	{
		return null;
	}


	/**
	 * Always return <code>0</code>.
	 */
	public int getTotalPages() throws WebBeanException
	{
		return 0;
	}
	
	
	public int getPageIndex(int pageNum) throws WebBeanException
	{
		// This is only relevant for whole report pagination.
		return 0;
	}
	
		
	public ReportBean getReportAtCurrentPage() throws WebBeanException
	{
		// No per-page report beans exist in this read-only view.
		return null;
	}
	

	public void generateAllPages() throws WebBeanException
	{ }
	
	
	public int changePageByPosition(int count) throws WebBeanException
	{
		throw new UnsupportedOperationException("Use the window settings directly.");
	}

	
	public int getPageByPosition() throws WebBeanException
	{
		// This is only relevant for whole report pagination.
		return 0;
	}


	public int getPageByCount() throws WebBeanException
	{
		// This is only relevant for whole report pagination.
		return 0;
	}
	

	public boolean isTruncated()
	{
		// Never reports truncation.
		return false;
	}
	
	
	public void setBaseReportInstance(WebReportInstance inst)
	{
		throw new UnsupportedOperationException("Use the window settings directly.");
	}
	
}
