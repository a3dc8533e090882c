/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

import com.simba.support.exceptions.ErrorException;

/**
 * Description of a statement parameter.
 */
public class ParameterMetadata {
	private final int parameterNumber;
	private final ParameterType parameterType;
	private final TypeMetadata typeMetadata;
	private String name;
	private long columnLength;
	private Nullable nullable = Nullable.UNKNOWN;

	public ParameterMetadata(int parameterNumber, ParameterType parameterType, int type) throws ErrorException {
		this.parameterNumber = parameterNumber;
		this.parameterType = parameterType;
		this.typeMetadata = TypeMetadata.createTypeMetadata(type);
	}

	public int getParameterNumber() {
		return parameterNumber;
	}

	public ParameterType getParameterType() {
		return parameterType;
	}

	public TypeMetadata getTypeMetadata() {
		return typeMetadata;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getColumnLength() {
		return columnLength;
	}

	public void setColumnLength(long columnLength) {
		this.columnLength = columnLength;
	}

	public Nullable getNullable() {
		return nullable;
	}

	public void setNullable(Nullable nullable) {
		this.nullable = nullable;
	}

	@Override
	public String toString() {
		return String.format("(%d, %s, %s)", parameterNumber, parameterType, typeMetadata);
	}
}
