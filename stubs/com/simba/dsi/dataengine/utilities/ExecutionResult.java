/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

/**
 * One result of an execution: a result set or a row count.
 */
public class ExecutionResult {
	private final ExecutionResultType type;
	private final Object result;

	public ExecutionResult(ExecutionResultType type, Object result) {
		this.type = type;
		this.result = result;
	}

	public ExecutionResultType getType() {
		return type;
	}

	public Object getResult() {
		return result;
	}
}
