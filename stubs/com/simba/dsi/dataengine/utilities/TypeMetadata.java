/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

import com.simba.dsi.exceptions.NumericOverflowException;
import com.simba.support.exceptions.ErrorException;

import java.sql.JDBCType;

/**
 * Type of a column or parameter: the JDBC type code, its name, and precision and scale.
 */
public class TypeMetadata {
	private final int type;
	private short precision;
	private short scale;

	private TypeMetadata(int type) {
		this.type = type;
	}

	/**
	 * Fails for a code that is not a JDBC type.
	 */
	public static TypeMetadata createTypeMetadata(int type) throws ErrorException {
		try {
			JDBCType.valueOf(type);
		} catch (IllegalArgumentException ex) {
			throw new ErrorException("INVALID_TYPE", String.format("Unknown data type %d.", type), type);
		}
		return new TypeMetadata(type);
	}

	public int getType() {
		return type;
	}

	public String getTypeName() {
		return JDBCType.valueOf(type).getName();
	}

	public short getPrecision() {
		return precision;
	}

	public void setPrecision(short precision) throws NumericOverflowException {
		if (precision < 0)
			throw new NumericOverflowException(String.format("Negative precision %d.", precision));
		this.precision = precision;
	}

	public short getScale() {
		return scale;
	}

	public void setScale(short scale) throws NumericOverflowException {
		if (scale < 0)
			throw new NumericOverflowException(String.format("Negative scale %d.", scale));
		this.scale = scale;
	}

	@Override
	public String toString() {
		return getTypeName();
	}
}
