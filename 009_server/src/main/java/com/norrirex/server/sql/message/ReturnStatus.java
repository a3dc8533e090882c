/*
 * Writes a RETURNSTATUS token: the token byte, then the value as a four-byte int. setValue may be
 * called any number of times before write, and the last value is the one sent.
 */
package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.PacketDataOutput;
import com.norrirex.server.sql.lang.PacketRWException;

import java.io.IOException;

/**
 * RETURNSTATUS token: the return value of a procedure, 0 unless set.
 */
public class ReturnStatus extends TokenStream {
	private int value = 0;

	public ReturnStatus(SqlSession session) {
		super(session);
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		out.write(getToken().getValue());
		out.writeInt(value);
	}

	@Override
	public Token getToken() {
		return Token.RETURNSTATUS;
	}
}
