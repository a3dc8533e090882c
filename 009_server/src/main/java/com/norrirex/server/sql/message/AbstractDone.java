package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.GenULongLong;
import com.norrirex.server.sql.lang.GenUShort;

/**
 * The DONE, DONEPROC and DONEINPROC tokens closing a statement, a procedure or a statement inside
 * a procedure; they differ only in their token code.
 */
public abstract class AbstractDone extends TokenStream {

	/**
	 * Values of the current command field.
	 */
	public enum Command {
		SELECT((short) 0xC1),
		SP_PREPEXEC((short) 0xE0);

		private final short value;

		private Command(short value) {
			this.value = value;
		}

		public short getValue() {
			return value;
		}
	}

	protected AbstractDone(SqlSession session) {
		super(session);
	}

	public static AbstractDone createInstance(SqlSession session, Token token) {
		switch (token) {
		case DONE:
			return new Done(session);
		case DONE_PROC:
			return new DoneProc(session);
		case DONE_IN_PROC:
			return new DoneInProc(session);
		default:
			throw new IllegalArgumentException(String.format("%s is not a done token.", token));
		}
	}

	public abstract void setStatusFlag(short flag);

	public abstract void setCurCmd(GenUShort curCmd);

	public abstract void setRowCount(GenULongLong rowCount);

	public void setCurCmd(Command cmd) {
		setCurCmd(new GenUShort(cmd.getValue()));
	}
}
