/*
 * Serializes a notice that a session setting changed. write first builds the body in its own
 * PacketBuffer so its byte count is known. It then emits the token byte, that count as a short,
 * and the body. The type and both values are fixed at construction.
 */
package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.GenBVarChar;
import com.norrirex.server.sql.lang.PacketBuffer;
import com.norrirex.server.sql.lang.PacketDataOutput;
import com.norrirex.server.sql.lang.PacketRWException;

import java.io.IOException;

/**
 * ENVCHANGE token telling the client of a changed setting: the type, then the new value and the
 * old value.
 */
public class EnvChange extends TokenStream {

	public enum Type {
		DATABASE((byte) 1),
		LANGUAGE((byte) 2),
		CHARSET((byte) 3),
		PACKET_SIZE((byte) 4);

		private final byte value;

		private Type(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	private final Type type;
	private final String oldValue;
	private final String newValue;

	public EnvChange(SqlSession session, Type type, String oldValue, String newValue) {
		super(session);
		this.type = type;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		PacketBuffer b = new PacketBuffer();
		b.writeByte(type.getValue());
		// The new value goes before the old one, which is the reverse of the constructor's
		// argument order.
		b.write(new GenBVarChar(newValue));
		b.write(new GenBVarChar(oldValue));
		out.write(getToken().getValue());
		out.writeShort(b.size());
		out.writeBytes(b.toByteArray());
	}

	@Override
	public Token getToken() {
		return Token.ENVCHANGE;
	}
}
