package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebResultWindow;

/**
 * Read-only paging view over a ReportBeanImpl. Every value is read from the bean on each call and
 * nothing is cached, so results follow the bean's current view mode and result window. All setters
 * throw, and the page-set, position and page-navigation getters return fixed values.
 */
class ReadOnlyPageInfoImpl implements ReportPageInfo {

   ReportBeanImpl _rb;
   
   ReadOnlyPageInfoImpl(  ReportBeanImpl rb)
   {
      _rb =  rb;
   }

   /**
    * Returns the number of rows in a page.
    * 
    * <P>
    * If the view mode is <I>Graph</I> (2), rowsPerPage will represent <I>graphMaxRows</I>.
    * 
    * <P>
    * Otherwise rowsPerPage will represent <I>gridMaxRows</I>.
    */
   @Override
   public int getRowsPerPage()
   {
      try
      {
         // Only view mode 2 reads the graph window. Every other mode, including 1, reads the grid
         // window.
         switch( _rb.getViewMode() ) {
            case 2:    
               return _rb.getReportInstance().getResultWindow().getGraphMaxRows();
            default:
                return _rb.getReportInstance().getResultWindow().getGridMaxRows();
        }         
      }
      catch(WebBeanException wbe)
      {    	  
    	  // The failure is printed and swallowed, so callers cannot tell a failed lookup from a
    	  // result of 0.
    	  wbe.printStackTrace();
    	  return 0;
      }
   }


   /**
    * Not supported; always throws UnsupportedOperationException.
    * 
    * @param rowsPerPage The number of rows in a page.
    */
   @Override
   public void setRowsPerPage(int rowsPerPage) 
   {
      // Paging here cannot be changed. Change the report instance's result window instead.
      throw new UnsupportedOperationException("Use the window settings directly.");
   }


   /**
    * Returns the number of columns in a page.
    * 
    * <P>
    * If the view mode is <I>Graph</I> (2), colsPerPage will represent <I>graphMaxCols</I>.
    * 
    * <P>
    * Otherwise colsPerPage will represent <I>gridMaxCols</I>.
    * 
    * @return The number of columns in a page.
    */
   @Override
   public int getColumnsPerPage()
   {
      try
      {
         switch( _rb.getViewMode() ) {
            case 2:    
               return _rb.getReportInstance().getResultWindow().getGraphMaxCols();
            default:
                return _rb.getReportInstance().getResultWindow().getGridMaxCols();
        }         
      }
      catch(WebBeanException wbe)
      {    	  
    	  wbe.printStackTrace();
    	  return 0;
      }
   }


   /**
    * Not supported; always throws UnsupportedOperationException.
    * 
    * @param colsPerPage The number of columns in a page.
    */
   @Override
   public void setColumnsPerPage(int colsPerPage) 
   {
      throw new UnsupportedOperationException("Use the window settings directly.");
   }


   /**
    * Not supported; always returns 0.
    */
   @Override
   public int getPageXPosition() 
   {
      // This is a fixed value. Callers get 0 whatever the window actually holds.
      return 0;
   }


   /**
    * Not supported; always throws UnsupportedOperationException.
    */
   @Override
   public void setPageXPosition(int pageXPosition) throws WebBeanException 
   {
      throw new UnsupportedOperationException("Use the window settings directly.");
   }


   /**
    * Not supported; always returns 0.
    */
   @Override
   public int getPageYPosition() 
   {
      return 0;
   }


   /**
    * Not supported; always throws UnsupportedOperationException.
    */
   @Override
   public void setPageYPosition(int pageYPosition) throws WebBeanException 
   {
      throw new UnsupportedOperationException("Use the window settings directly.");
   }


   /**
    * Not supported; always returns 0.
    */
   @Override
   public int getPageSetWidth() throws WebBeanException 
   {
      return 0;
   }


   /**
    * Not supported; always returns 0.
    */
   @Override
   public int getPageSetHeight() throws WebBeanException 
   {
      return 0;
   }


   /**
    * Returns the index for the starting row.
    */
   @Override
   public int getStartingRow() throws WebBeanException 
   {
      try
      {
         switch( _rb.getViewMode() ) {
            case 2:    
               return _rb.getReportInstance().getResultWindow().getGraphStartRow();
            default:
                return _rb.getReportInstance().getResultWindow().getGridStartRow();
        }         
      }
      catch(WebBeanException wbe)
      {    	  
    	  wbe.printStackTrace();
    	  return 0;
      }
   }


   /**
    * Returns the number of rows on this page.
    */
   @Override
   public int getRowsOnPage() throws WebBeanException
   {
      int maxRows = 0; 
      int startRows = 0;
      int pageRows = 0;
      // This reads the report data's window, not the report instance's window that the other
      // getters use.
      WebReportData rd = _rb.getReportData();
      // Unlike the getters above, a missing data set is not mapped to 0. It raises an unchecked
      // exception.
      if (rd == null)
      {
          throw new IllegalStateException("No report data available.");
      }
      WebResultWindow rw = rd.getResultWindow();
   
      // view mode 1 is grid; everything else uses the graph window
      if( _rb.getViewMode() != 1) {
          maxRows = rw.getGraphMaxRows();
          startRows = rw.getGraphStartRow();
          pageRows = rd.getGraphTotalRows();
      }   
      else
      {
          maxRows = rw.getGridMaxRows();
          startRows = rw.getGridStartRow();
          pageRows = rd.getGridTotalRows();
      }
   
      // The start row is counted from 1, so this leaves the rows from the start row to the end.
      // For example, 100 total rows starting at row 41 gives 100 - 40 = 60 rows.
      pageRows -= startRows - 1;
      
      // The count is capped at the window size. With 60 remaining and a maximum of 25, the result
      // is 25. There is no lower bound: a start past the total gives 0 or a negative value.
      if( pageRows > maxRows ) {
          return maxRows;
      }
      else
      {
          return pageRows;
      }

   }
   
   
   /**
    * Returns the index for the starting column.
    */
   @Override
   public int getStartingColumn() throws WebBeanException 
   {
      try
      {
         switch( _rb.getViewMode() ) {
            case 2:    
               return _rb.getReportInstance().getResultWindow().getGraphStartCol();
            default:
                return _rb.getReportInstance().getResultWindow().getGridStartCol();
        }         
      }
      catch(WebBeanException wbe)
      {    	  
    	  wbe.printStackTrace();
    	  return 0;
      }
   }


   /**
    * Returns the number of columns on this page.
    */
   @Override
   public int getColumnsOnPage() throws WebBeanException
   {
      int maxCols = 0; 
      int startCols = 0;
      int pageCols = 0;
      WebReportData rd = _rb.getReportData();
      if (rd == null)
      {
          throw new IllegalStateException("No report data available.");
      }
      WebResultWindow rw = rd.getResultWindow();
      
      // view mode 1 is grid; everything else uses the graph window
      if( _rb.getViewMode() != 1) {
          maxCols = rw.getGraphMaxCols();
          startCols = rw.getGraphStartCol();
          pageCols = rd.getGraphTotalColumns();
      }   
      else
      {
          maxCols = rw.getGridMaxCols();
          startCols = rw.getGridStartCol();
          pageCols = rd.getGridTotalColumns();
      }
   
      // The start column is counted from 1. For example, 12 total columns starting at column 5
      // leaves 12 - 4 = 8 columns, then capped at the maximum.
      pageCols -= startCols - 1;
      if( pageCols > maxCols ) { 
         return maxCols;
      }
      else
      {
         return pageCols;
      }

   }
   
   
   /**
    * Not supported; always returns <CODE>null</CODE>.
    * 
    * @param pageIndex The index of the page.
    */
   @Override
   public ReportBean getReportAtPage(int pageIndex, int subIndex) throws WebBeanException 
   {
      // Callers must handle null, because no per-page bean is ever built.
      return null;
   }


   /**
    * Not supported; always returns 0.
    */
   @Override
   public int getTotalPages() throws WebBeanException 
   {
      return 0;
   }


   /**
    * Not supported; always returns 0.
    */
   @Override
   public int getPageIndex(int distance) throws WebBeanException 
   {
      return 0;
   }


   /**
    * Returns an int that identifies the type of page; always 0 here.
    */
   @Override
   public int getPageType() 
   {
      return 0;
   }


   /**
    * Not supported; always returns <CODE>null</CODE>.
    */
   @Override
   public ReportBean getReportAtCurrentPage() throws WebBeanException 
   {
      return null;
   }


   /**
    * Does nothing.
    */
   @Override
   public void generateAllPages() throws WebBeanException 
   {
   }


   /**
    * Not supported; always throws UnsupportedOperationException.
    */
   @Override
   public int changePageByPosition(int newPosition) throws WebBeanException 
   {
      throw new UnsupportedOperationException("Use the window settings directly.");
   }


   /**
    * Not supported; always returns 0.
    */
   @Override
   public int getPageByPosition() throws WebBeanException 
   {
      return 0;
   }


   /**
    * Not supported; always returns 0.
    */
   @Override
   public int getPageByCount() throws WebBeanException 
   {
      return 0;
   }


   /**
    * Returns the truncation status; always <CODE>false</CODE> here.
    */
   @Override
   public boolean isTruncated() 
   {
      return false;
   }


   /**
    * Not supported; always throws UnsupportedOperationException.
    */
   @Override
   public void setBaseReportInstance(WebReportInstance ri) 
   {
      throw new UnsupportedOperationException("Use the window settings directly.");
   }


   /**
    * Not supported; always returns 0.
    */
   public int getPreviousPageXPosition() 
   {
      return 0;
   }


   /**
    * Not supported; always returns 0.
    */
   public int getPreviousPageYPosition() 
   {
      return 0;
   }


   /**
    * Not supported; always throws UnsupportedOperationException.
    * 
    * @param rowMode the row mode.
    */
   public void setRowMode(int rowMode)
   {
      throw new UnsupportedOperationException("Use the window settings directly.");
   }


   /**
    * Returns the flag that controls the displaying of repeating row headers.
    * 
    * @return 1 in graph view mode, otherwise the grid row mode of the result window.
    */
   public int getRowMode()
   {
      try
      {
         switch( _rb.getViewMode() ) {
            case 2:    
               // Graph mode answers 1 without reading the result window.
               return 1;
            default:
                return _rb.getReportInstance().getResultWindow().getGridRowMode();
        }         
      }
      catch(WebBeanException wbe)
      {    	  
    	  // Unlike the other getters, this failure is not printed before returning 0.
    	  return 0;
      }

   }


   /**
    * Not supported; always throws UnsupportedOperationException.
    * 
    * @param colMode the column mode.
    */
   public void setColMode(int colMode)
   {
      throw new UnsupportedOperationException("Use the window settings directly.");

   }


   /**
    * Returns the flag that controls the displaying of repeating column headers.
    * 
    * @return 1 in graph view mode, otherwise the grid column mode of the result window.
    */
   public int getColMode()
   {
      try
      {
         switch( _rb.getViewMode() ) {
            case 2:    
               return 1;
            default:
                return _rb.getReportInstance().getResultWindow().getGridColMode();
        }         
      }
      catch(WebBeanException wbe)
      {    	  
    	  // The failure is dropped silently and 0 is returned.
    	  return 0;
      }
   }  
       
}
