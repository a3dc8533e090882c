/*
 * Builds a RETURNVALUE token from setter-supplied fields and writes it. Every field except the
 * type has a default, so write fails until setTypeInfo has been called. The value is encoded by
 * that same TypeInfo, so the type and the value must match.
 */
package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.GenBVarChar;
import com.norrirex.server.sql.lang.GenULong;
import com.norrirex.server.sql.lang.GenUShort;
import com.norrirex.server.sql.lang.PacketDataOutput;
import com.norrirex.server.sql.lang.PacketRWException;
import com.norrirex.server.sql.lang.SqlValue;
import com.norrirex.server.sql.lang.TypeInfo;

import java.io.IOException;

/**
 * RETURNVALUE token: an output parameter of a procedure with its type and value.
 */
public class ReturnValue extends TokenStream {

	public enum Status {
		OUTPUT((byte) 0x01),
		UDF((byte) 0x02);

		private final byte value;

		private Status(byte value) {
			this.value = value;
		}
	}

	/**
	 * Defaults are ordinal 0, an empty name, OUTPUT status and user type 0.
	 */
	private GenUShort paramOrdinal = new GenUShort((short) 0);
	private GenBVarChar paramName = new GenBVarChar("");
	private Status status = Status.OUTPUT;
	private GenULong userType = new GenULong(0);
	private TypeInfo typeInfo;
	private SqlValue value;

	public ReturnValue(SqlSession session) {
		super(session);
	}

	public void setParamOrdinal(GenUShort paramOrdinal) {
		this.paramOrdinal = paramOrdinal;
	}

	public void setParamName(GenBVarChar paramName) {
		this.paramName = paramName;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setUserType(GenULong userType) {
		this.userType = userType;
	}

	public void setTypeInfo(TypeInfo typeInfo) {
		this.typeInfo = typeInfo;
	}

	public void setValue(SqlValue value) {
		this.value = value;
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		// Checks before any byte is written, so a missing type leaves no partial token in the
		// output.
		if (typeInfo == null)
			throw new PacketRWException("Return value %s has no type.", paramName);
		// The order is fixed: ordinal, name, status byte, user type, a 16-bit zero, TYPE_INFO,
		// then the value encoded by that TYPE_INFO.
		out.write(getToken().getValue());
		out.write(paramOrdinal);
		out.write(paramName);
		out.writeByte(status.value);
		out.write(userType);
		out.writeShort(0);
		out.write(typeInfo);
		typeInfo.writeValue(out, value);
	}

	@Override
	public Token getToken() {
		return Token.RETURNVALUE;
	}
}
