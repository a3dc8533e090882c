/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.interfaces;

import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * Rows of a result read one at a time: moveToNextRow positions on the next row, getData reads a
 * column (0-based) of it.
 */
public interface IResultSet {
	ArrayList<? extends IColumn> getSelectColumns();

	boolean hasMoreRows() throws ErrorException;

	boolean moveToNextRow() throws ErrorException;

	boolean getData(int columnIdx, long offset, long maxSize, DataWrapper data) throws ErrorException;

	void closeCursor() throws ErrorException;

	void close();
}
