package com.norrirex.server.postgresql;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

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
	
	/**
	 * The error or notice response sent for this error: the type byte, the length, then the
	 * severity ('S'), code ('C'), message ('M') and, when set, detail ('D') fields, each a
	 * zero-terminated string, and a closing zero byte.
	 */
	byte[] toMessage(PgBackEndMessage beMsg, Charset cs) {
		try {
			ByteArrayOutputStream fields = new ByteArrayOutputStream();
			field(fields, 'S', severity.name(), cs);
			field(fields, 'C', code.getCode(), cs);
			field(fields, 'M', getMessage(), cs);
			if (detail != null)
				field(fields, 'D', detail, cs);
			fields.write(0);
			ByteArrayOutputStream msg = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(msg);
			out.writeByte(beMsg.getType());
			out.writeInt(4 + fields.size());
			fields.writeTo(out);
			return msg.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void field(ByteArrayOutputStream out, char type, String value, Charset cs) throws IOException {
		out.write(type);
		out.write(value.getBytes(cs));
		out.write(0);
	}

	@Override
	public String toString() {
		return String.format("%s (severity: %s, code: %s, message: %s, detail: %s)", 
				this.getClass().getSimpleName(),
				severity, code, getMessage(), detail);
	}
}
