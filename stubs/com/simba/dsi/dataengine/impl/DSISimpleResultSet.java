/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.impl;

import com.simba.dsi.dataengine.interfaces.IResultSet;
import com.simba.support.exceptions.ErrorException;

/**
 * Base of a forward-only result set; moving and closing the cursor go to the do-methods of the
 * subclass.
 */
public abstract class DSISimpleResultSet implements IResultSet {
	private boolean closed = false;

	@Override
	public boolean moveToNextRow() throws ErrorException {
		return !closed && doMoveToNextRow();
	}

	@Override
	public void closeCursor() throws ErrorException {
		doCloseCursor();
	}

	@Override
	public void close() {
		closed = true;
	}

	public abstract long getRowCount();

	public abstract boolean hasRowCount();

	protected abstract boolean doMoveToNextRow() throws ErrorException;

	protected abstract void doCloseCursor() throws ErrorException;
}
