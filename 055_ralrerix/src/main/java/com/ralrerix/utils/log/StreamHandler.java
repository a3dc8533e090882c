package com.ralrerix.utils.log;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Writes formatted records to an output stream. Nothing is written until a stream is set.
 */
public class StreamHandler extends Handler {

	private OutputStream output;

	private Writer writer;

	private boolean doneHeader;

	public StreamHandler() {
		setFormatter(new SimpleFormatter());
	}

	public StreamHandler(OutputStream out, Formatter formatter) {
		setFormatter(formatter);
		setOutputStream(out);
	}

	/**
	 * Closes the current writer, writing the formatter's tail, and starts writing to the given
	 * stream.
	 */
	protected synchronized void setOutputStream(OutputStream out) {
		if (out == null) {
			throw new NullPointerException();
		}
		flushAndClose();
		output = out;
		doneHeader = false;
		String encoding = getEncoding();
		if (encoding == null) {
			writer = new OutputStreamWriter(output);
		} else {
			try {
				writer = new OutputStreamWriter(output, encoding);
			} catch (UnsupportedEncodingException e) {
				writer = new OutputStreamWriter(output);
			}
		}
	}

	/**
	 * The writer over the current stream, or null when no stream is set.
	 */
	protected synchronized Writer getWriter() {
		return writer;
	}

	public synchronized void setEncoding(String encoding) {
		super.setEncoding(encoding);
		if (output == null) {
			return;
		}
		flush();
		writer = encoding == null ? new OutputStreamWriter(output) : new OutputStreamWriter(output, java.nio.charset.Charset.forName(encoding));
	}

	public synchronized void publish(LogRecord record) {
		if (writer == null || !isLoggable(record)) {
			return;
		}
		write(record);
	}

	/**
	 * Formats the record and writes it, after the formatter's head if nothing was written yet.
	 * Does nothing while no stream is set.
	 */
	protected synchronized void write(LogRecord record) {
		if (writer == null) {
			return;
		}
		String msg;
		try {
			msg = getFormatter().format(record);
		} catch (Exception e) {
			reportError("Formatting failed", e);
			return;
		}
		try {
			if (!doneHeader) {
				writer.write(getFormatter().getHead(this));
				doneHeader = true;
			}
			writer.write(msg);
		} catch (Exception e) {
			reportError("Writing failed", e);
		}
	}

	public synchronized void flush() {
		if (writer != null) {
			try {
				writer.flush();
			} catch (Exception e) {
				reportError("Flush failed", e);
			}
		}
	}

	private synchronized void flushAndClose() {
		if (writer != null) {
			try {
				if (!doneHeader) {
					writer.write(getFormatter().getHead(this));
					doneHeader = true;
				}
				writer.write(getFormatter().getTail(this));
				writer.flush();
				writer.close();
			} catch (Exception e) {
				reportError("Close failed", e);
			}
			writer = null;
			output = null;
		}
	}

	public synchronized void close() {
		flushAndClose();
	}
}
