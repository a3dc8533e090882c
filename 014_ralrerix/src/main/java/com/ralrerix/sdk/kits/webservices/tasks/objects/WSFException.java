/*
 * Checked exception raised by the report search code, which wraps lower-level failures through the
 * Throwable constructors; the search task turns it into a malformed-request error that carries
 * only its message. Every constructor passes its arguments unchanged to the parent class.
 */
package com.ralrerix.sdk.kits.webservices.tasks.objects;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * This is a WSF-specific exception for handling errors that occur during the
 * processing of WSF tasks.
 */
public final class WSFException extends MSTRCheckedException {

	static final long serialVersionUID = 4011L;

	public WSFException() {
		super();
	}

	public WSFException(String errorMsg) {
		super(errorMsg);

	}

	public WSFException(String errorMsg, int errorCode) {
		super(errorMsg, errorCode);
	}

	public WSFException(String errorMsg, int errorCode, Throwable e) {
		super(errorMsg, errorCode, e);
	}

	public WSFException(Throwable e) {
		super(e);
	}

	public WSFException(LocalizableMessage errorMsg) {
		super(errorMsg);
	}

	public WSFException(LocalizableMessage errorMsg, Throwable e) {
		super(errorMsg, e);
	}

	/**
	 * Prints the stack trace into an in-memory byte buffer and returns it decoded with the
	 * platform default charset, giving the trace as text.
	 */
	public String getStackTraceString() {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		PrintStream pOut = new PrintStream(bOut);

		this.printStackTrace(pOut);
		return bOut.toString();
	}

}
