package com.norrirex.server.sql.lang;

/**
 * A TDS message that cannot be read or written: malformed input, an unexpected type or a value
 * that does not fit its field. The message is built with String.format.
 */
public class PacketRWException extends Exception {
	private static final long serialVersionUID = 1L;

	public PacketRWException(String format, Object... args) {
		super(args.length == 0 ? format : String.format(format, args));
	}

	public PacketRWException(Throwable cause, String format, Object... args) {
		super(args.length == 0 ? format : String.format(format, args), cause);
	}
}
