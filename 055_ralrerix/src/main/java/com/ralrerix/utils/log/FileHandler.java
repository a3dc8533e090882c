package com.ralrerix.utils.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes formatted records to a file, opened when its name is set.
 * <p>
 * Settings read by {@link #configure(String)} besides the handler's: <code>pattern</code> (the
 * file name), <code>append</code> (keep the existing content, default false), <code>limit</code>
 * (bytes per file before the next file is started, 0 for no limit) and <code>count</code> (number
 * of files used in turn, default 1). With a count above 1 the file names carry the file number:
 * "%g" in the pattern is replaced by it, otherwise "_&lt;number&gt;" is added before the extension.
 */
public class FileHandler extends StreamHandler {

	private String baseFileName;

	private boolean append;

	private long limit;

	private int count = 1;

	private int generation;

	private String openFileName;

	private MeteredStream meter;

	public FileHandler() {
		super();
	}

	public FileHandler(String pattern, boolean append) {
		super();
		this.baseFileName = pattern;
		this.append = append;
	}

	public void configure(String prefix) {
		super.configure(prefix);
		LogManager manager = LogManager.getLogManager();
		append = manager.getBooleanProperty(prefix, "append", append);
		limit = Math.max(0, manager.getIntProperty(prefix, "limit", (int) limit));
		count = Math.max(1, manager.getIntProperty(prefix, "count", count));
		String pattern = manager.getProperty(prefix, "pattern");
		if (pattern != null && pattern.trim().length() > 0) {
			setBaseFileName(pattern.trim());
		}
	}

	/**
	 * Sets the file name (pattern) to write to: an open file is closed and the new one opened.
	 */
	public synchronized void setBaseFileName(String fileName) {
		if (fileName != null && fileName.equals(baseFileName)) {
			return;
		}
		closeFile();
		baseFileName = fileName;
		setupFile();
	}

	public synchronized String getBaseFileName() {
		return baseFileName;
	}

	/**
	 * The name of the file for the given file number (0 based).
	 */
	protected String getFileName(int generation) {
		String name = baseFileName;
		if (name.indexOf("%g") >= 0) {
			return name.replace("%g", String.valueOf(generation));
		}
		if (count > 1) {
			return insertBeforeExtension(name, "_" + generation);
		}
		return name;
	}

	/**
	 * Makes the given file number (0 based) the current one; its file is opened on the next
	 * record.
	 */
	protected synchronized void setGeneration(int generation) {
		this.generation = generation;
	}

	static String insertBeforeExtension(String name, String text) {
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		int dot = name.lastIndexOf('.');
		if (dot > slash) {
			return name.substring(0, dot) + text + name.substring(dot);
		}
		return name + text;
	}

	/**
	 * Opens the current file if it is not open or if its name has changed. Does nothing while no
	 * file name is set.
	 */
	public synchronized void setupFile() {
		if (baseFileName == null) {
			return;
		}
		String name = getFileName(generation);
		if (meter != null && name.equals(openFileName)) {
			return;
		}
		open(name, append);
	}

	private void open(String name, boolean appendToFile) {
		try {
			File f = new File(name);
			File parent = f.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			long written = appendToFile && f.exists() ? f.length() : 0;
			meter = new MeteredStream(new FileOutputStream(f, appendToFile), written);
			openFileName = name;
			setOutputStream(meter);
		} catch (IOException e) {
			reportError("Could not open log file " + name, e);
			meter = null;
			openFileName = null;
		}
	}

	public synchronized void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}
		setupFile();
		// A full file is left as it is until a record has to be written; the next file is then
		// started empty.
		if (limit > 0 && meter != null && meter.written >= limit) {
			generation = (generation + 1) % count;
			open(getFileName(generation), false);
		}
		write(record);
		flush();
	}

	private void closeFile() {
		if (meter != null) {
			super.close();
			meter = null;
			openFileName = null;
		}
	}

	public synchronized void close() {
		closeFile();
	}

	/**
	 * Counts the bytes written to the file.
	 */
	private static class MeteredStream extends FilterOutputStream {

		long written;

		MeteredStream(OutputStream out, long written) {
			super(out);
			this.written = written;
		}

		public void write(int b) throws IOException {
			out.write(b);
			written++;
		}

		public void write(byte[] buff, int off, int len) throws IOException {
			out.write(buff, off, len);
			written += len;
		}
	}
}
