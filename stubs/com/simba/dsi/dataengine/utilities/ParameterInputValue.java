/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

/**
 * A value given for a parameter.
 */
public class ParameterInputValue {
	private final ParameterMetadata metadata;
	private final DataWrapper data;

	public ParameterInputValue(ParameterMetadata metadata, DataWrapper data) {
		this.metadata = metadata;
		this.data = data;
	}

	public ParameterMetadata getMetadata() {
		return metadata;
	}

	public DataWrapper getData() {
		return data;
	}
}
