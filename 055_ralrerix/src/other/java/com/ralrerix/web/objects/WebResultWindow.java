package com.ralrerix.web.objects;

/**
 * The result has two independent windows, one for the grid and one for the graph. Each window is
 * given by a first row, a maximum row count, a first column and a maximum column count. Every
 * setter throws UnsupportedOperationException when the object is read-only, and in that case the
 * value stays unchanged. In WebResultWindowImpl the start values default to 1 and the maximums to
 * -1, and clear restores exactly these. That implementation applies no range check, so zero,
 * negative or reversed values are stored and written as given. Each accepted set also flushes the
 * owning report instance's user cache and writes the value as an attribute of the XML returned by
 * getXML, so only values that were set or loaded appear there. A getter always returns its field,
 * which holds the default until a set or load. Loading from XML reads the same eight values and
 * falls back to the defaults for any attribute that is absent or empty.
 */
public interface WebResultWindow {

    /**
     * Gets the number of the first row (in the grid) to return to the browser.
     * 
     * @return An integer value specifying the first row (in the grid) to return
     *         to the browser.
     */
    public int getGridStartRow();

    /**
     * Sets the number of the first row (in the grid) to return to the browser.
     * 
     * @param row
     *                An integer value specifying the first row (in the grid) to
     *                return to the browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGridStartRow(int row) throws UnsupportedOperationException;

    /**
     * Gets the maximum number of rows (in the grid) to return to the browser.
     * 
     * @return An integer value specifying the maximum number of rows (in the
     *         grid) to return to the browser.
     */
    public int getGridMaxRows();

    /**
     * Sets the maximum number of rows (in the grid) to return to the browser.
     * 
     * @param rows
     *                An integer value specifying the maximum number of rows (in
     *                the grid) to return to the browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGridMaxRows(int rows) throws UnsupportedOperationException;

    /**
     * Gets the number of the first column (in the grid) to return to the
     * browser.
     * 
     * @return An integer value specifying the first column (in the grid) to
     *         return to the browser.
     */
    public int getGridStartCol();

    /**
     * Sets the number of the first column (in the grid) to return to the
     * browser.
     * 
     * @param col
     *                An integer value specifying the first column (in the grid)
     *                to return to the browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGridStartCol(int col) throws UnsupportedOperationException;

    /**
     * Gets the maximum number of columns (in the grid) to return to the
     * browser.
     * 
     * @return An integer value specifying the maximum number of columns (in the
     *         grid) to return to the browser.
     */
    public int getGridMaxCols();

    /**
     * Sets the maximum number of columns (in the grid) to return to the
     * browser.
     * 
     * @param cols
     *                An integer value specifying the maximum number of columns
     *                (in the grid) to return to the browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGridMaxCols(int cols) throws UnsupportedOperationException;

    /**
     * Gets the number of the first (secondary) row (in the grid) to return to
     * the browser.
     * 
     * @return An integer value specifying the first (secondary) row (in the
     *         grid) to return to the browser.
     */
    public int getGraphStartRow();

    /**
     * Sets the number of the first (secondary) row (in the grid) to return to
     * the browser.
     * 
     * @param row
     *                An integer value specifying the first (secondary) row (in
     *                the grid) to return to the browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGraphStartRow(int row) throws UnsupportedOperationException;


    /**
     * Gets the maximum number of (secondary) rows (in the grid) to return to
     * the browser.
     * 
     * @return An integer value specifying the maximum number of (secondary)
     *         rows (in the grid) to return to the browser.
     */
    public int getGraphMaxRows();

    /**
     * Sets the maximum number of (secondary) rows (in the grid) to return to
     * the browser.
     * 
     * @param rows
     *                An integer value specifying the maximum number of
     *                (secondary) rows (in the grid) to return to the browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGraphMaxRows(int rows) throws UnsupportedOperationException;

    /**
     * Gets the number of the first (secondary) column (in the grid) to return
     * to the browser.
     * 
     * @return An integer value specifying the first (secondary) column (in the
     *         grid) to return to the browser.
     */
    public int getGraphStartCol();

    /**
     * Sets the number of the first (secondary) column (in the grid) to return
     * to the browser.
     * 
     * @param col
     *                An integer value specifying the first (secondary) column
     *                (in the grid) to return to the browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGraphStartCol(int col) throws UnsupportedOperationException;

    /**
     * Gets the maximum number of (secondary) columns (in the grid) to return to
     * the browser.
     * 
     * @return An integer value specifying the maximum number of (secondary)
     *         columns (in the grid) to return to the browser.
     */
    public int getGraphMaxCols();

    /**
     * Sets the maximum number of (secondary) columns (in the grid) to return to
     * the browser.
     * 
     * @param cols
     *                An integer value specifying the maximum number of
     *                (secondary) columns (in the grid) to return to the
     *                browser.     
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGraphMaxCols(int cols) throws UnsupportedOperationException;

    /**
     * Clears the object, resetting all of the values.
     * 
     * @exception UnsupportedOperationException
     *                Thrown if this object is read-only.
     */
    public void clear() throws UnsupportedOperationException;
}
