/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.utilities;

import com.simba.dsi.exceptions.IncorrectTypeException;
import com.simba.dsi.exceptions.NumericOverflowException;

import java.math.BigInteger;

/**
 * A typed property value. Type codes: 0 string, 1 char, 2 signed byte, 3 unsigned long (32-bit),
 * 4 unsigned short, 5 signed short, 6 signed int, 7 unsigned int, 8 signed long, 9 unsigned byte.
 * The constructor checks that the value is of the type and fits its range.
 */
public class Variant {
	public static final int TYPE_WSTRING = 0;
	public static final int TYPE_CHAR = 1;
	public static final int TYPE_INT8 = 2;
	public static final int TYPE_UINT32 = 3;
	public static final int TYPE_UINT16 = 4;
	public static final int TYPE_INT16 = 5;
	public static final int TYPE_INT32 = 6;
	public static final int TYPE_UINT32_ALT = 7;
	public static final int TYPE_INT64 = 8;
	public static final int TYPE_UINT8 = 9;

	private final int type;
	private final Object value;

	public Variant(int type, Object value) throws IncorrectTypeException, NumericOverflowException {
		this.type = type;
		if (value == null) {
			this.value = null;
			return;
		}
		switch (type) {
		case TYPE_WSTRING:
			if (!(value instanceof String))
				throw new IncorrectTypeException(String.format("%s is not a string.", value.getClass().getName()));
			break;
		case TYPE_CHAR:
			if (!(value instanceof Character) && !(value instanceof String))
				throw new IncorrectTypeException(String.format("%s is not a character.", value.getClass().getName()));
			break;
		default:
			if (!(value instanceof Number))
				throw new IncorrectTypeException(String.format("%s is not a number.", value.getClass().getName()));
			long l = ((Number) value).longValue();
			long min;
			long max;
			switch (type) {
			case TYPE_INT8:
				min = Byte.MIN_VALUE;
				max = Byte.MAX_VALUE;
				break;
			case TYPE_UINT8:
				min = 0;
				max = 0xFF;
				break;
			case TYPE_INT16:
				min = Short.MIN_VALUE;
				max = Short.MAX_VALUE;
				break;
			case TYPE_UINT16:
				min = 0;
				max = 0xFFFF;
				break;
			case TYPE_INT32:
				min = Integer.MIN_VALUE;
				max = Integer.MAX_VALUE;
				break;
			case TYPE_UINT32:
			case TYPE_UINT32_ALT:
				min = 0;
				max = 0xFFFFFFFFL;
				break;
			case TYPE_INT64:
				min = Long.MIN_VALUE;
				max = Long.MAX_VALUE;
				break;
			default:
				throw new IncorrectTypeException(String.format("Unknown variant type %d.", type));
			}
			if (value instanceof BigInteger || l < min || l > max)
				throw new NumericOverflowException(String.format("%s does not fit variant type %d.", value, type));
		}
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public String getString() {
		return value == null ? null : String.valueOf(value);
	}

	public long getLong() throws IncorrectTypeException {
		if (!(value instanceof Number))
			throw new IncorrectTypeException(String.format("%s is not a number.", value));
		return ((Number) value).longValue();
	}

	@Override
	public String toString() {
		return getString();
	}
}
