/*
 * Serializes the login acknowledgement. The body is built in a buffer: the client's SQL interface
 * byte given at construction, the TDS version from SqlServer, the program name, the major and
 * minor versions, and the build as two bytes. The token byte, the body size and the body are then
 * written to the output.
 */
package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlServer;
import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.GenUByte;
import com.norrirex.server.sql.lang.PacketBuffer;
import com.norrirex.server.sql.lang.PacketDataOutput;
import com.norrirex.server.sql.lang.PacketRWException;

import java.io.IOException;

/**
 * LOGINACK token: the SQL interface of the client, the TDS version (sent big-endian), the
 * program name and the server version.
 */
public class LoginAck extends TokenStream {
	private final GenUByte sqlInterface;

	public LoginAck(SqlSession session, GenUByte sqlInterface) {
		super(session);
		this.sqlInterface = sqlInterface;
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		PacketBuffer b = new PacketBuffer();
		b.write(sqlInterface);
		int v = SqlServer.TDS_VERSION.getValue();
		// The shifts put the most significant byte first whatever the buffer's own byte order is.
		// For example, 0x01020304 goes out as 01 02 03 04.
		b.writeBytes(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v });
		b.write(SqlServer.PROG_NAME);
		b.write(SqlServer.MAJOR_VERISON);
		b.write(SqlServer.MINOR_VERISON);
		int build = SqlServer.BUILD.intValue();
		// Only the low 16 bits of the build are sent, high byte first.
		b.writeByte(build >> 8);
		b.writeByte(build);
		out.write(getToken().getValue());
		out.writeShort(b.size());
		out.writeBytes(b.toByteArray());
	}

	@Override
	public Token getToken() {
		return Token.LOGINACK;
	}
}
