package com.norrirex.server.postgresql;

/**
 * Each constant carries the one-byte type code that opens a front-end message. The startup
 * message has no type code and is not listed; UNKNOWN stands for any code not listed here.
 */
enum PgFrontEndMessage {
	QUERY('Q'),
	PARSE('P'),
	BIND('B'),
	DESCRIBE('D'),
	EXECUTE('E'),
	SYNC('S'),
	CLOSE('C'),
	TERMINATE('X'),
	PASSWORD('p'),
	UNKNOWN('\0');

	private final char type;

	private PgFrontEndMessage(char type) {
		this.type = type;
	}

	char getType() {
		return type;
	}

	/**
	 * Codes are case-sensitive: 'p' is PASSWORD while 'P' is PARSE; a code not listed gives UNKNOWN.
	 */
	static PgFrontEndMessage fromType(char type) {
		for (PgFrontEndMessage m : values()) {
			if (m != UNKNOWN && m.type == type)
				return m;
		}
		return UNKNOWN;
	}

	@Override
	public String toString() {
		return name() + "('" + type + "')";
	}
}
