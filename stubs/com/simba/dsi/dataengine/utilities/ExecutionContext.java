/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

import java.util.List;

/**
 * One set of parameter values to run a statement with, and how that run went.
 */
public class ExecutionContext {
	private final List<ParameterInputValue> inputs;
	private ExecutionContextStatus status = ExecutionContextStatus.NOT_EXECUTED;

	public ExecutionContext(List<ParameterInputValue> inputs) {
		this.inputs = inputs;
	}

	public List<ParameterInputValue> getInputs() {
		return inputs;
	}

	public ExecutionContextStatus getStatus() {
		return status;
	}

	public void setStatus(ExecutionContextStatus status) {
		this.status = status;
	}
}
