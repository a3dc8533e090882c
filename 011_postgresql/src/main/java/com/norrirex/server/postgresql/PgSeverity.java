package com.norrirex.server.postgresql;

/**
 * Severity sent in the 'S' field of an error or notice response; the constant name is the text
 * sent.
 */
enum PgSeverity {
	ERROR,
	FATAL,
	PANIC,
	WARNING,
	NOTICE,
	DEBUG,
	INFO,
	LOG
}
