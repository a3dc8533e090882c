/*
 * Builds and serializes an error message for the client. getInstance takes one of the fixed error
 * kinds and fills its format string into the message text. write builds the body in a buffer: the
 * number, a state of 1, the class, the text, the name from the SqlServer singleton, an empty
 * procedure name and a line number of 0. The buffer's size goes out before the body.
 */
package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlServer;
import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.GenBVarChar;
import com.norrirex.server.sql.lang.GenUSVarChar;
import com.norrirex.server.sql.lang.PacketBuffer;
import com.norrirex.server.sql.lang.PacketDataOutput;
import com.norrirex.server.sql.lang.PacketRWException;

import java.io.IOException;

/**
 * ERROR token: number, state, class (severity), message text, server name, procedure name and
 * line number.
 */
public class ErrorStream extends TokenStream {

	/**
	 * Each error carries its number, class and message format; the arguments of getInstance fill
	 * the format.
	 */
	public enum Number {
		LOGIN_FAILED(18456, (byte) 14, "Login failed for user '%s'."),
		POST_LOGIN_FAILED(18452, (byte) 14, "Login failed: the catalog of the session could not be built."),
		QUERY_EXECUTION_FAILED(50000, (byte) 16, "Query execution failed."),
		INCORRECT_INCOMING_TDS(8009, (byte) 16, "The incoming tabular data stream (TDS) protocol stream is incorrect."),
		NETWORK_FATAL_ERROR(4014, (byte) 20, "A fatal error occurred while reading the input stream from the network. %s %s");

		private final int number;
		private final byte errorClass;
		private final String format;

		private Number(int number, byte errorClass, String format) {
			this.number = number;
			this.errorClass = errorClass;
			this.format = format;
		}
	}

	private final Number number;
	private final String msgText;

	private ErrorStream(SqlSession session, Number number, String msgText) {
		super(session);
		this.number = number;
		this.msgText = msgText;
	}

	/**
	 * Missing arguments are filled with empty strings.
	 */
	public static ErrorStream getInstance(SqlSession session, Number number, Object... args) {
		// Counts the %s placeholders by splitting with limit -1, which keeps trailing empty
		// pieces. NETWORK_FATAL_ERROR's format ends in "%s %s", so the split gives 3 pieces and n
		// = 2. Without -1 the trailing empty piece would be dropped and n would be 1.
		int n = number.format.split("%s", -1).length - 1;
		Object[] a = new Object[n];
		// Arguments beyond the placeholder count are dropped, and missing or null ones become "",
		// so each placeholder prints as empty rather than as "null".
		for (int i = 0; i < n; i++)
			a[i] = (args != null && i < args.length && args[i] != null) ? args[i] : "";
		return new ErrorStream(session, number, String.format(number.format, a));
	}

	public GenUSVarChar getMsgText() {
		return new GenUSVarChar(msgText);
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		PacketBuffer b = new PacketBuffer();
		b.writeInt(number.number);
		// Every error is sent with a state of 1.
		b.writeByte(1);
		b.writeByte(number.errorClass);
		b.write(new GenUSVarChar(msgText));
		b.write(SqlServer.getInstance().getName());
		// Every error is sent with an empty procedure name and a line number of 0.
		b.write(new GenBVarChar(""));
		b.writeInt(0);
		out.write(getToken().getValue());
		// The length short counts only the body, not the token byte or the short itself.
		out.writeShort(b.size());
		out.writeBytes(b.toByteArray());
	}

	@Override
	public Token getToken() {
		return Token.ERROR;
	}

	@Override
	public String toString() {
		return String.format("%s{number = %d, class = %d, msgText = %s}", getClass().getSimpleName(), number.number, number.errorClass,
				msgText);
	}
}
