package com.norrirex.server.postgresql;

/**
 * Checked error that carries the severity, SQLSTATE code and detail to report; the message is
 * never null and falls back to "Undefined".
 */
class PgError extends Exception {
	private static final long serialVersionUID = 1L;

	private final PgSeverity severity;
	private final PgCode code;
	private final String detail;
	
	PgError(PgSeverity severity, PgCode code, String message, String detail) {
		super((message == null) ? "Undefined" : message);
		this.severity = severity;
		this.code = code;
		this.detail = detail;
	}

	/**
	 * Same as the other constructor, but keeps the cause for the stack trace.
	 */
	PgError(Throwable th, PgSeverity severity, PgCode code, String message, String detail) {
		super((message == null) ? "Undefined" : message, th);
		this.severity = severity;
		this.code = code;
		this.detail = detail;
	}
	
	PgSeverity getSeverity() {
		return severity;
	}
	
	PgCode getCode() {
		return code;
	}
	
	String getDetail() {
		return detail;
	}
	
	@Override
	public String toString() {
		return String.format("%s (severity: %s, code: %s, message: %s, detail: %s)", 
				this.getClass().getSimpleName(),
				severity, code, getMessage(), detail);
	}
}
