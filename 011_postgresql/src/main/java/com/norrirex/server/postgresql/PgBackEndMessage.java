package com.norrirex.server.postgresql;

/**
 * Each constant carries the one-byte type code that opens a back-end message; codes are
 * case-sensitive, so 'T' and 't' are different messages.
 */
enum PgBackEndMessage {
	AUTHENTICATION('R'),
	PARAMETER_STATUS('S'),
	BACKEND_KEY_DATA('K'),
	READY_FOR_QUERY('Z'),
	ROW_DESCRIPTION('T'),
	PARAMETER_DESCRIPTION('t'),
	DATA_ROW('D'),
	COMMAND_COMPLETE('C'),
	EMPTY_QUERY_RESPONSE('I'),
	PARSE_COMPLETE('1'),
	BIND_COMPLETE('2'),
	CLOSE_COMPLETE('3'),
	ERROR('E'),
	NOTICE('N'),
	NO_DATA('n');

	/**
	 * Sub-codes sent inside an AUTHENTICATION ('R') message.
	 */
	static enum Authentication {
		OK(0),
		CLEARTEXT(3);

		private final int code;

		private Authentication(int code) {
			this.code = code;
		}

		int getCode() {
			return code;
		}
	}

	private final char type;

	private PgBackEndMessage(char type) {
		this.type = type;
	}

	char getType() {
		return type;
	}

	@Override
	public String toString() {
		return name() + "('" + type + "')";
	}
}
