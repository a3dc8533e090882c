package com.ralrerix.web.objects;

/**
 * This class specifies the fetching and display of the document/report result, including the specified part of the
 * result buffered on client.
 *
 */
public interface WebResultWindow extends EnumIFMode {

    /**
     * Get current active result row mode
     * @return current active result row mode
     */
    public int getGridRowMode();
    
    /** Sets current active Grid row mode
     * @param value - value of rw mode (see EnumGridRowColModes)
     */
    public void setGridRowMode(int value);
    
    /**
     * Get current active grid column mode
     * @return current active grid column mode
     */
    public int getGridColMode();
    
    /** Sets active grid column mode
     * @param value value of column mode (see EnumGridRowColModes)
     */
    public void setGridColMode(int value);
    
    /**
     * Get zero-based start row of EnumIFMode_asis
     * @return zero-based start row of EnumIFMode_asis
     */
    public int getGridStartRow();
    
    /** Sets the zero-based  start row of EnumIFMode_asis for grid
     * @param row - zero-based start row
     * @throws UnsupportedOperationException when call occurs out of the scope of result explorer
     */
    public void setGridStartRow(int row) throws UnsupportedOperationException;
    
    /**
     * Get number of rows for current mode of rows
     * @return The number of rows. 0 for ROW_MODE_ALL mode
     */
    public int getGridMaxRows();
    
    /** Sets the number of rows corresponding ot the row request mode
     * @param value number of rows; 0 for all mode
     * @throws UnsupportedOperationException when call occurs out of the scope of result explorer
     */
    public void setGridMaxRows(int value) throws UnsupportedOperationException;
    
    /**
     * Get zero-based start column of EnumIFMode_asis
     * @return zero-based start column of EnumIFMode_asis
     */
    public int getGridStartCol();
    
    /** Sets the zero-based start column of EnumIFMode_asis for grid
     * @param value zero-based start column
     * @throws UnsupportedOperationException when call occurs out of the scope of result explorer
     */
    public void setGridStartCol(int value) throws UnsupportedOperationException;
    
    /** 
     * Get number of columns for the corresponding mode of rows
     * @return The number of columns. 0 for ROW_MODE_ALL mode
     */
    public int getGridMaxCols();
    
    /** Sets the number of columns corresponding ot the row request mode
     * @param value number of columns; 0 for all mode
     * @throws UnsupportedOperationException when call occurs out of the scope of result explorer
     */
    public void setGridMaxCols(int value) throws UnsupportedOperationException;
    
    /**
     * Get zero-based start row for graphs
     * @return zero-based start row for graphs
     */
    public int getGraphStartRow();
    
    
    /** Sets zero-based  start row for graphs
     * @param value zero-based row start
     * @throws UnsupportedOperationException when call occurs out of the scope of result explorer
     */
    public void setGraphStartRow(int value) throws UnsupportedOperationException;
    
    /**
     * Gets the number of graph rows 
     * @return number of graph rows 
     */
    public int getGraphMaxRows();
    
    /** Sets number of graph rows to return
     * @param value number of graph rows to return
     * @throws UnsupportedOperationException when call occurs out of the scope of result explorer
     */
    public void setGraphMaxRows(int value) throws UnsupportedOperationException;
    
    /**
     * Get zero-based start columns for graphs
     * @return  zero-based start columns for graphs
     */
    public int getGraphStartCol();
    
    /** Sets zero-based start column for graphs
     * @param value zero-based start column
     * @throws UnsupportedOperationException when call occurs out of the scope of result explorer
     */
    public void setGraphStartCol(int value) throws UnsupportedOperationException;
    
    /**
     * Gets the number of graph columns
     * @return number of graph columns
     */
    public int getGraphMaxCols();
    
    /** Sets number of graph columns to return
     * @param value number of graph columns to return
     * @throws UnsupportedOperationException when call occurs out of the scope of result explorer
     */
    public void setGraphMaxCols(int value) throws UnsupportedOperationException;
    
    /**
     * Get zero-based start row in PageBy area 
     * @return zero-based start row in pageBy area 
     */
    public int getGridPageByStartRow();
    
    
    /** Sets the zero-based start row in pageBy area
     * @param value zero-based start row for PageBy
     * @throws UnsupportedOperationException when call occurs out of the scope of result explorer
     */
    public void setGridPageByStartRow(int value) throws UnsupportedOperationException;
    
    /**
     * Gets the number of pageBy rows
     * @return number of pageBy rows
     */
    public int getGridPageByMaxRows();
    
    /** Sets the number of pageBy rows to return
     * @param value number of pageBy rows to return
     * @throws UnsupportedOperationException when call occurs out of the scope of result explorer
     */
    public void setGridPageByMaxRows(int value) throws UnsupportedOperationException;
    
    /** 
     * Sets all parameters of the structure to their default values. 
     * @throws UnsupportedOperationException when call occurs out of the scope of result explorer
     */
    public void clear() throws UnsupportedOperationException;
    
    /** Sets the number of maximum rows for retrieving result data ( applicable for JSON result server only)
     * @param maxRows number of maximum rows
     * @throws UnsupportedOperationException when call occurs out of the scope of result explorer
     */
    public void setGraphMaxDataPointsRows(int maxRows) throws UnsupportedOperationException;
    
    /** Sets the number of maximum columns for retrieving result data ( applicable for JSON result server only)
     * @param maxCols number of maximum columns
     * @throws UnsupportedOperationException when call occurs out of the scope of result explorer
     */    
    public void setGraphMaxDataPointsCols(int maxCols) throws UnsupportedOperationException;
    
    /**
     * Get the number of maximum rows for retrieving result data ( applicable for JSON result server only)
     * @return int number of maximum rows
     */    
    public int getGraphMaxDataPointsRows();
    
    /**
     * Get the number of maximum columns for retrieving result data ( applicable for JSON result server only)
     * @return int number of maximum columns
     */    
    public int getGraphMaxDataPointsCols();
    
    /**
     * Sets whether changes are reported to the parent.
     */
    public void setNorifyParent(boolean notifyParent);

}
