package com.norrirex.server.sql;

/**
 * Severity sent in the 'S' field of an error or notice response; the constant name is the text
 * sent.
 */
enum SqlSeverity {
	ERROR,
	FATAL,
	PANIC,
	WARNING,
	NOTICE,
	DEBUG,
	INFO,
	LOG
}
