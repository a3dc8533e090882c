package com.norrirex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends to a file that is rolled over when it would grow past a size: name.csv becomes
 * name.csv.1, name.csv.1 becomes name.csv.2 and so on, keeping at most the given number of files.
 * A write is never split over two files.
 */
public class RollingFileOutputStream extends OutputStream {

	/**
	 * Told when a new, empty file has been started after a rollover.
	 */
	public interface Listener {
		void newFileCreated(RollingFileOutputStream rfos) throws IOException;
	}

	private final File file;
	private final long maxBytes;
	private final int maxFiles;
	private OutputStream out;
	private long byteCount;
	private Listener listener;

	public RollingFileOutputStream(File file, long maxBytes, int maxFiles) throws IOException {
		if (maxBytes <= 0 || maxFiles < 1) {
			throw new IllegalArgumentException("Parameters maxBytes and maxFiles must be positive.");
		}
		this.file = file;
		this.maxBytes = maxBytes;
		this.maxFiles = maxFiles;
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		this.out = new FileOutputStream(file, true);
		this.byteCount = file.length();
	}

	public long getByteCount() {
		return byteCount;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		if (byteCount > 0 && byteCount + len > maxBytes) {
			roll();
		}
		out.write(b, off, len);
		byteCount += len;
	}

	@Override
	public synchronized void flush() throws IOException {
		out.flush();
	}

	@Override
	public synchronized void close() throws IOException {
		out.close();
	}

	private void roll() throws IOException {
		out.close();
		new File(file.getPath() + "." + (maxFiles - 1)).delete();
		for (int i = maxFiles - 2; i >= 1; i--) {
			File f = new File(file.getPath() + "." + i);
			if (f.exists()) {
				f.renameTo(new File(file.getPath() + "." + (i + 1)));
			}
		}
		if (maxFiles > 1) {
			file.renameTo(new File(file.getPath() + ".1"));
		} else {
			file.delete();
		}
		out = new FileOutputStream(file, false);
		byteCount = 0;
		if (listener != null) {
			listener.newFileCreated(this);
		}
	}
}
