/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parameter sets of one execution, one context per set.
 */
public class ExecutionContexts {
	private final List<ParameterMetadata> metadata;
	private final List<ExecutionContext> contexts = new ArrayList<>();

	public ExecutionContexts(List<ParameterMetadata> metadata, List<? extends List<ParameterInputValue>> inputData) {
		this.metadata = metadata;
		for (List<ParameterInputValue> inputs : inputData)
			contexts.add(new ExecutionContext(inputs));
	}

	public List<ParameterMetadata> getMetadata() {
		return metadata;
	}

	public int getCount() {
		return contexts.size();
	}

	public Iterator<ExecutionContext> contextIterator() {
		return contexts.iterator();
	}
}
