/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

import com.simba.dsi.dataengine.interfaces.IResultSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The results of an execution, in order.
 */
public class ExecutionResults {
	private final List<ExecutionResult> results = new ArrayList<>();

	public void addResultSet(IResultSet rs) {
		results.add(new ExecutionResult(ExecutionResultType.RESULT_SET, rs));
	}

	public void addRowCount(long count) {
		results.add(new ExecutionResult(ExecutionResultType.ROW_COUNT, count));
	}

	public Iterator<ExecutionResult> getResultItr() {
		return results.iterator();
	}
}
