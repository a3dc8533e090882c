/*
 * Writes an SSPI token: the token byte, then the security blob. The blob starts as a GenUSVarByte
 * wrapping null until setSSPI supplies the server's next token.
 */
package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.GenUSVarByte;
import com.norrirex.server.sql.lang.PacketDataOutput;
import com.norrirex.server.sql.lang.PacketRWException;

import java.io.IOException;

/**
 * SSPI token carrying the server's next security token of an integrated login.
 */
public class SSPI extends TokenStream {
	private GenUSVarByte sspi = new GenUSVarByte(null);

	public SSPI(SqlSession session) {
		super(session);
	}

	public void setSSPI(GenUSVarByte sspi) {
		this.sspi = sspi;
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		out.write(getToken().getValue());
		out.write(sspi);
	}

	@Override
	public Token getToken() {
		return Token.SSPI;
	}
}
